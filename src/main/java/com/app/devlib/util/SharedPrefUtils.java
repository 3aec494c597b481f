/*
 * Typed wrappers over one private SharedPreferences file: each save opens an editor, writes one
 * key and commits asynchronously with apply, and each obtain returns the stored value or the
 * caller's default.
 */
package com.app.devlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in one preferences file. Saving a null string removes the key.
 */
public class SharedPrefUtils {
    /**
     * Changing this name leaves every value saved earlier in the old file, where no method here
     * reads it.
     */
    private static final String PREF_NAME = "app_data";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, String value) {
        if (value == null) {
            // After removal, obtainData returns the caller's default, so saving null reads back as
            // unset.
            getPrefs(context).edit().remove(key).apply();
        } else {
            getPrefs(context).edit().putString(key, value).apply();
        }
    }

    public static String obtainData(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void saveBooleanData(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean obtainBooleanData(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void saveIntData(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static int obtainIntData(Context context, String key, int defValue) {
        // Reading a key stored under another type, say a string read here as an int, throws
        // ClassCastException, so keep one type per key.
        return getPrefs(context).getInt(key, defValue);
    }

    public static void saveLongData(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static long obtainLongData(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }
}
