/*
 * Static helpers that show a Toast with the given text or string resource, a short or long
 * duration, and an optional gravity. Every helper builds a new Toast on each call, except
 * showToast, which keeps reusing one static instance.
 */
package com.app.devlib.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast统一管理类
 */

public class ToastUtils extends Toast {

    /**
     * Used only by showToast; it is created from the application context on first use and reused,
     * so repeated calls update a single Toast.
     */
    public static Toast toast;
    private static final boolean isShow = true;

    public ToastUtils(Context context) {
        super(context);
    }

    public static void toast(Context context, String msg) {
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }

    public static void toast(Context context, int resId) {
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        toast.setText(context.getString(resId));
        toast.show();
    }

    public static void toastCenter(Context context, String msg) {
        showShort(context, msg, Gravity.CENTER);
    }

    public static void showShort(Context context, String msg) {
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }

    public static void showShort(Context context, String msg, int pos) {
        // Shows nothing when context is null; this overload is the only one that checks.
        if (context != null) {
            Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
            toast.setText(msg);
            // Gravity is applied with zero x and y offsets, for example Gravity.CENTER when called
            // from toastCenter.
            toast.setGravity(pos, 0, 0);
            toast.show();
        }
    }

    public static void showLong(Context context, String msg) {
        Toast mToast = Toast.makeText(context, null, Toast.LENGTH_LONG);
        mToast.setText(msg);
        mToast.show();
    }

    public static void showLong(Context context, String msg, int pos) {
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
        toast.setText(msg);
        toast.setGravity(pos, 0, 0);
        toast.show();
    }

    public static void showToast(Context mContext, String text) {
        if (toast == null) {
            // Created from the application context so the shared static Toast does not keep the
            // caller's Context.
            toast = Toast.makeText(mContext.getApplicationContext(), null, Toast.LENGTH_SHORT);

        }
        toast.setText(null);
        toast.setText(text);
        toast.show();
    }

}
