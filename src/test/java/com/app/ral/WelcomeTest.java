/*
 * Checks the Welcome start screen: with auto-login chosen it loads the app config, signs in again
 * and opens Main; when offline only its countdown or a tap moves on, to the login screen.
 * AppData.appConf is cleared first, so a non-null value afterwards proves that the config was
 * loaded.
 */
package com.app.ral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.app.devlib.util.SharedPrefUtils;
import com.app.ral.host.Host;
import com.app.ral.login.LoginActivity;
import com.app.ral.utils.AppData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @After
    public void tearDown() {
        Host.endMqtt();
    }

    /** A returning user who chose auto-login: the app logs in again with the stored account and opens Main. */
    @Test
    public void loadsConfigAndLogsInAgainWhenAutoLoginWasChosen() {
        Context app = RuntimeEnvironment.getApplication();
        Host.login();
        // The token held before start, so the test can detect a new one.
        String before = SharedPrefUtils.obtainData(app, "token", null);
        SharedPrefUtils.saveBooleanData(app, "auto_login", true);
        SharedPrefUtils.saveData(app, "username", Host.PHONE);
        SharedPrefUtils.saveData(app, "password", Host.PASSWORD);
        AppData.appConf = null;
        assertEquals(MainActivity.class, Host.start().getClass());
        // A changed token shows that a fresh login ran with the stored account.
        assertTrue(Host.pump(() -> !before.equals(SharedPrefUtils.obtainData(app, "token", null)), 15000));
        // The about URL is read from the app config the start fetched.
        assertEquals("https://api.smarthub.example/web/about.html", AppData.appConf.aboutUsUrl);
    }

    /** The device is offline (every https request fails), so only the countdown or a tap can move the screen on. */
    @Test
    public void countdownMovesOnByItselfAndTapSkips() throws IOException {
        AppData.appConf = null;
        Host.offline(() -> {
            Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
            // The countdown label begins at 3 seconds.
            assertEquals("3秒后跳转", ((TextView) welcome.findViewById(R.id.pass_tv)).getText().toString());
            // Host.follow runs the fake clock until Welcome starts another activity, and returns
            // that activity.
            Activity next = Host.follow(welcome, 15000);
            assertNotNull(next);
            assertEquals(LoginActivity.class, next.getClass());
            // Offline, the config request fails and appConf stays null.
            assertNull(AppData.appConf);

            welcome = Robolectric.buildActivity(Welcome.class).setup().get();
            // Tapping the countdown label skips the wait and starts login at once.
            welcome.findViewById(R.id.pass_tv).performClick();
            Intent skip = shadowOf(welcome).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), skip.getComponent().getClassName());
        });
    }
}
