/*
 * Drives the sliding panel through the login screen. Tapping forget-password opens the panel
 * tagged "RightDialogFragment" with CheckCodeActivity as its page. Local broadcasts carrying
 * "action" and FRAGMENT_PATH then switch pages, go back or close it. Each check polls with
 * Host.pump until the fragment state matches or the limit runs out.
 */
package com.app.devlib.base;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.ral.R;
import com.app.ral.host.Host;
import com.app.ral.login.CheckCodeActivity;
import com.app.ral.login.ForgetPwdActivity;
import com.app.ral.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RightDialogFragmentTest {
    /**
     * One login screen per test instance, started by Host.start.
     */
    private final LoginActivity login = (LoginActivity) Host.start();

    private RightDialogFragment open() {
        return open(login);
    }

    private static RightDialogFragment open(LoginActivity login) {
        login.findViewById(R.id.forgetpwd_tv).performClick();
        // A one-element array lets the polling lambda hand back the panel it found.
        RightDialogFragment[] panel = {null};
        assertTrue(Host.pump(() -> (panel[0] = (RightDialogFragment) login.getSupportFragmentManager().findFragmentByTag("RightDialogFragment")) != null
                && panel[0].isAdded() && showing(panel[0], CheckCodeActivity.class), 5000));
        return panel[0];
    }

    /** True when the panel's only shown page is of that class. */
    private static boolean showing(RightDialogFragment panel, Class<?> page) {
        // Counts visible child pages; a visible page of any other class fails at once, so a stale
        // page left visible is caught.
        int shown = 0;
        for (Fragment f : panel.getChildFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                if (f.getClass() != page) return false;
                shown++;
            }
        }
        return shown == 1;
    }

    private void send(int action, String path) {
        LocalBroadcastManager.getInstance(login).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION)
                .putExtra("action", action).putExtra(RightDialogFragment.FRAGMENT_PATH, path));
    }

    @Test
    public void newAndBackWithAPathSwitchPagesBackWithoutOneOrCloseDismissesOthersAreIgnored() {
        RightDialogFragment panel = open();
        send(RightDialogFragment.ACTION_NEW, ForgetPwdActivity.class.getName());
        assertTrue(Host.pump(() -> showing(panel, ForgetPwdActivity.class), 5000));
        send(RightDialogFragment.ACTION_BACK, CheckCodeActivity.class.getName());
        assertTrue(Host.pump(() -> showing(panel, CheckCodeActivity.class), 5000));
        // 7 is none of the panel's actions; the pump's condition is never true, so it only lets
        // the looper run for the limit before checking that nothing changed.
        send(7, ForgetPwdActivity.class.getName());
        Host.pump(() -> false, 300);
        assertTrue(panel.isAdded() && showing(panel, CheckCodeActivity.class));
        // BACK with no path has no page to return to, so the panel closes.
        send(RightDialogFragment.ACTION_BACK, null);
        assertTrue(Host.pump(() -> !panel.isAdded(), 5000));

        // A second panel opened after the first one closed must also close on ACTION_CLOSE.
        RightDialogFragment second = open();
        send(RightDialogFragment.ACTION_CLOSE, null);
        assertTrue(Host.pump(() -> !second.isAdded(), 5000));
    }

    /** The screen is rebuilt (rotation, restore) with the panel open: its restored page is the only one shown. */
    @Test
    public void recreatedPanelShowsItsPageOnce() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        open(screen.get());
        // After recreate, the panel is looked up on the new activity from screen.get(), since the
        // fragment manager restores it there.
        screen.recreate();
        assertTrue(Host.pump(() -> {
            RightDialogFragment panel = (RightDialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("RightDialogFragment");
            return panel != null && panel.isAdded() && showing(panel, CheckCodeActivity.class);
        }, 5000));
    }
}
