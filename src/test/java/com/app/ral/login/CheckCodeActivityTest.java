/*
 * Drives the forgot-password side panel of the login screen that Host.start routes to. Each test
 * opens the RightDialogFragment, finds its current step as the child fragment that is not hidden,
 * and types a phone and a code into it. The check-code step's resend countdown is run out by
 * advancing the main looper's clock, then the step hands over to the reset step, whose commit
 * closes the panel. Local checks are read from the latest toast right after each click.
 */
package com.app.ral.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.devlib.base.RightDialogFragment;
import com.app.ral.R;
import com.app.ral.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CheckCodeActivityTest {
    /**
     * Runs for each test instance, so every test starts from a fresh process; the cast fails the
     * test if Welcome routes anywhere but LoginActivity.
     */
    private final LoginActivity activity = (LoginActivity) Host.start();
    /**
     * Set only as a side effect of openPanel's pump condition; shown() dereferences it, so it may
     * be called only after openPanel.
     */
    private RightDialogFragment panel;

    /** Opens the side panel from "forgot password" and returns the check-code step shown in it. */
    private Fragment openPanel() {
        activity.findViewById(R.id.forgetpwd_tv).performClick();
        // The condition stores the panel and requires CheckCodeActivity to be the visible step, so
        // the pump runs until the fragment transactions have executed; if it never does, shown()
        // below throws on the null panel.
        Host.pump(() -> (panel = (RightDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RightDialogFragment")) != null
                && shown() instanceof CheckCodeActivity, 5000);
        return shown();
    }

    private Fragment shown() {
        // The first child that is not hidden is the current step; null when there are no children
        // or all are hidden.
        for (Fragment f : panel.getChildFragmentManager().getFragments()) {
            if (!f.isHidden()) return f;
        }
        return null;
    }

    /**
     * Both steps are filled through this helper, so each step's layout needs phone_edittext and
     * checkcode_edittext.
     */
    private static void type(Fragment step, String phone, String code) {
        ((EditText) step.getView().findViewById(R.id.phone_edittext)).setText(phone);
        ((EditText) step.getView().findViewById(R.id.checkcode_edittext)).setText(code);
    }

    @Test
    public void checkCodeThenResetThenClose() {
        Fragment check = openPanel();
        TextView resend = check.getView().findViewById(R.id.checkcode_tv);
        resend.performClick();
        // The button is disabled synchronously by the click, while the 60-second label appears
        // only once the looper runs, hence the pump with a 1-second cap.
        assertFalse(resend.isEnabled());
        String sixty = activity.getString(R.string.reget_checkcode, 60);
        assertTrue(Host.pump(() -> sixty.equals(resend.getText().toString()), 1000));
        // 61 seconds of looper time, one more than the 60 shown, runs every pending countdown tick
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        assertEquals(activity.getString(R.string.get_checkcode), resend.getText().toString());

        type(check, Host.PHONE, "1234");
        check.getView().findViewById(R.id.next_btn).performClick();
        // With a valid phone and a non-empty code, next must move the panel to the reset step.
        assertTrue(Host.pump(() -> shown() instanceof ForgetPwdActivity, 5000));
        Fragment reset = shown();
        type(reset, Host.PHONE, "1234");
        reset.getView().findViewById(R.id.commit_btn).performClick();
        // Success means the panel's tag is gone from the activity's fragment manager, so the whole
        // panel was dismissed.
        assertTrue(Host.pump(() -> activity.getSupportFragmentManager().findFragmentByTag("RightDialogFragment") == null, 5000));
    }

    @Test
    public void aSecondRequestCountsDownAgain() {
        // The countdown must restart: after the first has run out, a second click shows 60 again
        // and disables the button.
        TextView resend = openPanel().getView().findViewById(R.id.checkcode_tv);
        resend.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        resend.performClick();
        assertTrue(Host.pump(() -> activity.getString(R.string.reget_checkcode, 60).equals(resend.getText().toString()), 1000));
        assertFalse(resend.isEnabled());
    }

    @Test
    public void bothStepsRejectABadPhoneOrAnEmptyCode() {
        Fragment check = openPanel();
        // "12800138000" has eleven digits like Host.PHONE but starts with 12; the reset step later
        // gets "1380013800", one digit short, so each step meets a different kind of bad phone.
        rejectsBadPhoneAndEmptyCode(check, R.id.next_btn, "12800138000");
        assertTrue(shown() instanceof CheckCodeActivity);

        type(check, Host.PHONE, "1234");
        check.getView().findViewById(R.id.next_btn).performClick();
        Host.pump(() -> shown() instanceof ForgetPwdActivity, 5000);
        // shown() is read again after the pump so the checks reach the reset step and its commit
        // button.
        rejectsBadPhoneAndEmptyCode(shown(), R.id.commit_btn, "1380013800");
        assertTrue(shown() instanceof ForgetPwdActivity);
    }

    /** A step given a bad phone, then an empty code, shows each one's message and stays. */
    private void rejectsBadPhoneAndEmptyCode(Fragment step, int button, String badPhone) {
        // Each message must be the latest toast right after its click, without pumping, so both
        // checks run before any request; a bad phone with a code fails on the phone first.
        type(step, badPhone, "1234");
        step.getView().findViewById(button).performClick();
        assertEquals(activity.getString(R.string.unvalid_phone), ShadowToast.getTextOfLatestToast());
        type(step, Host.PHONE, "");
        step.getView().findViewById(button).performClick();
        assertEquals(activity.getString(R.string.check_code_hint), ShadowToast.getTextOfLatestToast());
        // Lets anything the clicks posted run before the caller asserts the step is still shown.
        Host.pump(() -> false, 200);
    }
}
