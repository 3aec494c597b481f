/*
 * Tests the Settings screen opened from the Me page: cache size and clearing, logging out through
 * a confirm dialog, and the version check's upgrade dialog. The cache test writes a real file
 * under the app's device cache path, then deletes only the directories it had to create. Logging
 * out must reach LoginActivity, finish Main and clear the saved box and auto-login.
 */
package com.app.ral.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.app.devlib.app.App;
import com.app.devlib.util.SharedPrefUtils;
import com.app.ral.R;
import com.app.ral.host.Host;
import com.app.ral.login.LoginActivity;
import com.app.ral.views.dialogs.VersionUpGradeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final MeFragment me = MeFragmentTest.openMe();
    private final Activity main = me.getActivity();

    @After
    public void tearDown() {
        Host.endMqtt();
    }

    private SettingActivity open() {
        me.view.findViewById(R.id.setting_tv).performClick();
        return MeFragmentTest.page(me, "SettingActivity", SettingActivity.class);
    }

    @Test
    public void showsAndClearsTheCacheThenLogsOutToLogin() throws Exception {
        // SettingActivity measures the device's cache path of the app, which the test host lacks: the test makes it.
        File cache = new File("/data/data/" + main.getPackageName() + "/cache/");
        // The walk stops at the highest ancestor that is missing, so the finally block deletes
        // only what this test created; if the cache path already existed, nothing is deleted.
        File made = cache;
        while (!made.getParentFile().exists()) made = made.getParentFile();
        boolean existed = made.exists();
        try {
            cache.mkdirs();
            File file = new File(cache, "http/entry");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 2048 zero bytes show as 2048 / 1024 = "2.0KB".
                out.write(new byte[2048]);
            }
            SettingActivity settings = open();
            TextView size = settings.findViewById(R.id.cache_tv);
            assertEquals("2.0KB", size.getText().toString());
            settings.findViewById(R.id.clearcache_layout).performClick();
            // Clearing deletes the files but keeps the cache directory itself.
            assertEquals("0B", size.getText().toString());
            assertFalse(file.exists());
            assertTrue(cache.exists());

            settings.findViewById(R.id.logout_tv).performClick();
            // right_tv confirms the logout dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
            assertEquals(LoginActivity.class, Host.follow(main, 5000).getClass());
            assertTrue(main.isFinishing());
            assertNull(SharedPrefUtils.obtainData(main, "select_box", null));
            assertFalse(SharedPrefUtils.obtainBooleanData(main, "auto_login", true));
            assertNull(App.selectBoxDeviceNo);
        } finally {
            if (!existed) deleteTree(made);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, which ends the recursion there.
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    @Test
    public void checkVersionShowsTheUpgradeDialog() {
        // The startup dialog is waited for first, so a count of 2 shows that the tap added one of
        // its own.
        assertTrue(Host.pump(() -> upgradeDialogs() == 1, 15000));
        open().findViewById(R.id.checkversion_tv).performClick();
        assertTrue(Host.pump(() -> upgradeDialogs() == 2, 15000));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest.isShowing());
        assertEquals("1. 新增汽车绑定\n2. 优化房间温度调节", ((TextView) latest.findViewById(R.id.content_tv)).getText().toString());
    }

    /** How many upgrade dialogs were shown: one comes from the check at start. */
    private static long upgradeDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof VersionUpGradeDialog).count();
    }
}
