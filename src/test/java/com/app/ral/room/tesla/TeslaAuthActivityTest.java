/*
 * Drives the auth activity's WebView by hand under Robolectric. It starts the activity with a
 * MsgBean holding the sign-in URL and a code verifier, then checks that the URL was loaded. Next
 * it plays the page-finished event, the answer to the page's JavaScript, and a redirect to the
 * callback URL. The activity must finish with RESULT_OK and an Intent holding the callback's code,
 * the verifier passed in, and the e-mail read from the page.
 */
package com.app.ral.room.tesla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.app.ral.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TeslaAuthActivityTest {

    /** The WebView's part: the page reports the typed e-mail, then the sign-in redirects to the callback URL. */
    @Test
    public void handsBackCodeVerifierAndEmailFromTheCallback() {
        MsgBean info = new MsgBean();
        info.url = "https://auth.tesla.com/oauth2/v3/authorize?client_id=ownerapi";
        info.code_verifier = "verifier-42";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TeslaAuthActivity.class).putExtra("info", info);
        TeslaAuthActivity activity = Robolectric.buildActivity(TeslaAuthActivity.class, start).setup().get();
        WebView web = activity.findViewById(R.id.web_register);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(info.url, shadow.getLastLoadedUrl());

        // Finishing the page makes the activity evaluate JavaScript; the test answers it with a
        // JSON-quoted string, and the activity must strip the quotes to return the bare e-mail.
        shadow.getWebViewClient().onPageFinished(web, info.url);
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"owner@example.com\"");
        // code is read from the callback's code query parameter.
        Uri callback = Uri.parse("https://auth.tesla.com/void/callback?code=abc123&state=s");
        // The redirect comes in as a main-frame GET redirect whose URL is the callback.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return callback; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent back = shadowOf(activity).getResultIntent();
        assertEquals("abc123", back.getStringExtra("code"));
        assertEquals("verifier-42", back.getStringExtra("code_verifier"));
        assertEquals("owner@example.com", back.getStringExtra("email"));
    }
}
