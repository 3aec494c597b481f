/*
 * Covers MainActivity from start to exit with Robolectric and the Host helpers. The static helpers
 * here (starting Main with a session, publishing until an effect shows, finding the offline dialog
 * and finding a shown view by text) are reused by other screen tests. Each test ends the MQTT
 * session in tearDown.
 */
package com.app.ral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.app.devlib.app.App;
import com.app.devlib.util.SharedPrefUtils;
import com.app.ral.home.HomeFragment;
import com.app.ral.host.Host;
import com.app.ral.login.LoginActivity;
import com.app.ral.views.dialogs.ConfirmDialog;
import com.app.ral.views.dialogs.VersionUpGradeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String BOX1 = "EDGE202400001", BOX2 = "EDGE202400002";

    @After
    public void tearDown() {
        // Stops the MQTT link so nothing from one test reaches the next.
        Host.endMqtt();
    }

    /**
     * Starts the app with auto-login chosen and a live session (the countdown runs on the fake clock and may beat the
     * sign-in); returns Main once Home shows its state and the start's upgrade dialog is up.
     */
    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        Host.login();
        // These stored credentials and the auto_login flag make the start screen sign in again by
        // itself.
        SharedPrefUtils.saveBooleanData(app, "auto_login", true);
        SharedPrefUtils.saveData(app, "username", Host.PHONE);
        SharedPrefUtils.saveData(app, "password", Host.PASSWORD);
        MainActivity main = (MainActivity) Host.start();
        // Home counts as ready only once it is resumed and the upgrade dialog of the start has
        // been shown.
        assertTrue(Host.pump(() -> main.fragment instanceof HomeFragment && main.fragment.isResumed()
                && ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof VersionUpGradeDialog), 15000));
        return main;
    }

    /** Publishes as the box until the app shows the effect (the app subscribes once its MQTT link is up). */
    public static boolean publishUntil(String topic, String payload, BooleanSupplier shown) {
        // Up to 30 rounds of publishing and waiting 500 ms each, about 15 seconds in all; the
        // publish is repeated because early copies can arrive before the app has subscribed.
        for (int i = 0; i < 30; i++) {
            Host.publish(topic, payload);
            if (Host.pump(shown, 500)) return true;
        }
        return false;
    }

    public static boolean offlineDialogShown(MainActivity main) {
        // The offline dialog is the showing ConfirmDialog whose title is the device_offline_title
        // string.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ConfirmDialog && d.isShowing()
                && main.getString(R.string.device_offline_title).equals(((TextView) d.findViewById(R.id.title_tv)).getText().toString()));
    }

    /** The shown view under root whose text is text, or null. */
    public static View withText(View root, String text) {
        // Depth-first search that skips hidden subtrees and returns the first TextView whose text
        // matches exactly.
        if (!root.isShown()) return null;
        if (root instanceof TextView) return text.equals(((TextView) root).getText().toString()) ? root : null;
        // The instanceof check in the loop condition stops the loop at once for views that are
        // neither groups nor text.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    @Test
    public void savedBoxIsKeptItsStateShownItsTopicsHeardAndMenuSwitchesPages() {
        // A box saved before start must be kept as the selected box rather than replaced.
        SharedPrefUtils.saveData(RuntimeEnvironment.getApplication(), "select_box", BOX2);
        MainActivity main = startMain();
        assertEquals(BOX2, App.selectBoxDeviceNo);
        assertEquals(BOX2, SharedPrefUtils.obtainData(main, "select_box", null));
        View home = main.fragment.getView();
        assertTrue(Host.pump(() -> Host.visibleTexts(home).contains("22"), 5000));
        assertEquals("低速", ((TextView) home.findViewById(R.id.windspeed_tv)).getText().toString());
        // The saved box starts offline, so its offline dialog is up.
        assertTrue(offlineDialogShown(main));

        // The box reports highWind, which Home shows as the high-speed label.
        assertTrue(publishUntil("edge/" + BOX2 + "/systemstate/sync", "{\"content\":{\"fanSpeed\":\"highWind\"}}",
                () -> "高速".equals(((TextView) home.findViewById(R.id.windspeed_tv)).getText().toString())));

        ViewPager pager = main.findViewById(R.id.viewpager);
        // Each pair is a menu entry's text and the ViewPager page index it must open.
        for (String[] item : new String[][]{{"我的", "2"}, {"智能家居", "1"}, {"首页", "0"}}) {
            main.findViewById(R.id.btn_menu).performClick();
            // The menu opens as a popup window, whose content view is then searched for the entry.
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            View[] entry = new View[1];
            assertTrue(Host.pump(() -> (entry[0] = withText(menu, item[0])) != null, 5000));
            entry[0].performClick();
            assertEquals(Integer.parseInt(item[1]), pager.getCurrentItem());
            // Choosing an entry also dismisses the popup.
            assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        }
    }

    @Test
    public void backOnceWarnsBackTwiceLeaves() {
        MainActivity main = startMain();
        main.onBackPressed();
        // The first back press only shows the double-click warning toast and keeps Main open.
        assertEquals(main.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The device ends the process on System.exit; here the exit is stopped so the test JVM lives on.
        SecurityManager before = System.getSecurityManager();
        // Every permission is allowed except exit, which throws with the status so the test can
        // check it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The second back press finishes Main and then calls System.exit(0), which the manager
            // turns into the exception.
            main.onBackPressed();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager is put back even if the assertion throws.
            System.setSecurityManager(before);
        }
        // Main was already finishing before the exit was attempted.
        assertTrue(main.isFinishing());
    }

    @Test
    public void reloginBroadcastReturnsToLogin() {
        MainActivity main = startMain();
        // The action is the package name followed by ".relogin", sent through the local broadcast
        // manager.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(main.getPackageName() + ".relogin"));
        assertTrue(Host.pump(main::isFinishing, 5000));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Going back to login clears the selected box and switches auto-login off.
        assertEquals(null, SharedPrefUtils.obtainData(main, "select_box", null));
        assertFalse(SharedPrefUtils.obtainBooleanData(main, "auto_login", true));
    }
}
