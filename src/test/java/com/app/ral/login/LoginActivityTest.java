/*
 * Tests the login screen a fresh start routes to: local checks on phone and password, a refused
 * sign-in, and a successful one that stores the remember-password and auto-login choices before
 * MainActivity opens. Each test instance gets its own start from the field initializer, and the
 * MQTT link is ended after each test.
 */
package com.app.ral.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;

import com.app.devlib.util.SharedPrefUtils;
import com.app.ral.MainActivity;
import com.app.ral.R;
import com.app.ral.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final LoginActivity activity = (LoginActivity) Host.start();

    @After
    public void tearDown() {
        // Ends the MQTT link and waits for Paho's disconnect threads while Robolectric is still
        // up, as they call back into Android.
        Host.endMqtt();
    }

    private void type(String phone, String password) {
        ((EditText) activity.findViewById(R.id.phone_edittext)).setText(phone);
        ((EditText) activity.findViewById(R.id.pwd_edittext)).setText(password);
    }

    @Test
    public void signInRemembersPasswordAndAutoLoginThenOpensMain() {
        type(Host.PHONE, Host.PASSWORD);
        // Each toggle is clicked once; the assertions after follow show their effect as the saved
        // username and a true auto_login flag.
        activity.findViewById(R.id.save_pwd_tv).performClick();
        activity.findViewById(R.id.auto_login_tv).performClick();
        // HideReturnsTransformationMethod shows the password as plain text.
        activity.findViewById(R.id.btn_showpwd).performClick();
        assertTrue(((EditText) activity.findViewById(R.id.pwd_edittext)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        activity.findViewById(R.id.login_btn).performClick();

        // Pumps the looper for up to 15 seconds until the login answer starts another activity,
        // returning null if none starts.
        Activity next = Host.follow(activity, 15000);
        assertNotNull(next);
        assertEquals(MainActivity.class, next.getClass());
        assertEquals(Host.PHONE, SharedPrefUtils.obtainData(activity, "username", null));
        assertTrue(SharedPrefUtils.obtainBooleanData(activity, "auto_login", false));
    }

    @Test
    public void localChecksComeBeforeAnyRequest() {
        // Every case toasts synchronously: an empty phone gets the phone hint, and passwords of 5
        // and 13 characters both get the invalid-password message while Host.PASSWORD's 6 passes.
        type("", Host.PASSWORD);
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.login_phone_hint), ShadowToast.getTextOfLatestToast());
        type(Host.PHONE, "12345");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.unvalid_pwd), ShadowToast.getTextOfLatestToast());
        type(Host.PHONE, "1234567890123");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.unvalid_pwd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedSignInShowsTheServersMessageAndStays() {
        type(Host.PHONE, "654321");
        activity.findViewById(R.id.login_btn).performClick();
        // A wrong password must bring a non-empty toast from the answer and start no activity;
        // only the toast's presence is checked, not its wording.
        assertTrue(Host.pump(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
