/*
 * Exercises token handling around signed cloud calls: renewal of an expired token with the stored
 * account, the expiry arithmetic, a refused renewal, and a transport failure. Tokens and their
 * expiry live in SharedPrefUtils. ApiRequest.password is a static field that each test that
 * changes it restores in finally. Listener results land in one-element arrays, and Host.pump runs
 * the looper until an answer arrives.
 */
package com.app.devlib.util.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.app.devlib.biz.AccountBiz;
import com.app.devlib.biz.CarBiz;
import com.app.devlib.models.AccountBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.ral.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Integer.MIN_VALUE marks that the listener has not answered yet, since every real code
     * replaces it.
     */
    private final int[] code = {Integer.MIN_VALUE};
    private final AccountBean[] user = {null};

    private long now() {
        // Epoch seconds, the unit in which expire is stored and compared.
        return System.currentTimeMillis() / 1000;
    }

    /** A signed call with an expired token, as the app makes it; returns once the listener has answered. */
    private void profileWithExpiredToken() {
        SharedPrefUtils.saveData(app, "token", "stale");
        // The expiry lies one second in the past, so the next call has to renew the token first.
        SharedPrefUtils.saveLongData(app, "expire", now() - 1);
        AccountBiz.getUserInfo(app, (c, msg, data) -> {
            user[0] = data;
            code[0] = c;
        });
        assertTrue(Host.pump(() -> code[0] != Integer.MIN_VALUE, 15000));
    }

    @Test
    public void expiredTokenIsRenewedWithTheStoredAccountBeforeTheCall() {
        Host.login();
        profileWithExpiredToken();
        assertEquals(0, code[0]);
        assertEquals(Host.PHONE, user[0].userName);
        assertNotEquals("stale", SharedPrefUtils.obtainData(app, "token", null));
        // checkIsExpire returns the seconds left, so a renewed token must have more than 7000
        // seconds to run.
        assertTrue(TokenUtils.checkIsExpire(SharedPrefUtils.obtainLongData(app, "expire", 0)) > 7000);
    }

    @Test
    public void expiryRulesAndARefusedRenewal() {
        // An expiry of 0 or one already past leaves 0 seconds, and one 100 seconds ahead leaves
        // more than 95.
        assertEquals(0, TokenUtils.checkIsExpire(0));
        assertEquals(0, TokenUtils.checkIsExpire(now() - 5));
        assertTrue(TokenUtils.checkIsExpire(now() + 100) > 95);

        Host.login();
        // A wrong password makes the renewal login fail, and the field is restored even if the
        // call throws.
        ApiRequest.password = "654321";
        try {
            profileWithExpiredToken();
        } finally {
            ApiRequest.password = Host.PASSWORD;
        }
        assertEquals(-1, code[0]);
        assertEquals("stale", SharedPrefUtils.obtainData(app, "token", null));
        // After the refusal the stored expiry still counts as expired, so the next call tries to
        // renew again.
        assertEquals(0, TokenUtils.checkIsExpire(SharedPrefUtils.obtainLongData(app, "expire", 0)));
    }

    /** A refused renewal stops the call, also while the cloud would still take the old token. */
    @Test
    public void refusedRenewalDoesNotSendTheOldToken() {
        Host.login();
        // Only the expiry is aged here, so the stored token is the one Host.login gave.
        SharedPrefUtils.saveLongData(app, "expire", now() - 1);
        ApiRequest.password = "654321";
        try {
            AccountBiz.getUserInfo(app, (c, msg, data) -> code[0] = c);
            assertTrue(Host.pump(() -> code[0] != Integer.MIN_VALUE, 15000));
        } finally {
            ApiRequest.password = Host.PASSWORD;
        }
        assertEquals(-1, code[0]);
    }

    /** The device is offline (every https request fails): a call that does not read the body still reports failure. */
    @Test
    public void transportFailureReachesOnFailure() throws IOException {
        Host.login();
        Host.offline(() -> {
            // No body is read from this call's answer; only the code passed to the listener
            // matters.
            CarBiz.postTeslaInfo(app, "EDGE202400001", null, "Model 3", "c1", "t1", (c, msg, data) -> code[0] = c);
            assertTrue(Host.pump(() -> code[0] != Integer.MIN_VALUE, 15000));
        });
        assertEquals(-1, code[0]);
    }
}
