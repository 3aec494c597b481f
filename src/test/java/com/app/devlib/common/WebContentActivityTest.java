/*
 * Opens the about, help and function-description pages from the Me screen and its settings page.
 * Each page is checked for the URL it loads, and for its progress bar and title while the test
 * plays the WebView by hand. Then each page is left with back or close, and the test confirms
 * which fragment is gone. The MQTT connection is ended after each test.
 */
package com.app.devlib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.ral.R;
import com.app.ral.host.Host;
import com.app.ral.me.MeFragment;
import com.app.ral.me.MeFragmentTest;
import com.app.ral.me.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebContentActivityTest {
    /**
     * The base the pages' addresses are built on.
     */
    private static final String WEB = "https://api.smarthub.example/web/";

    @After
    public void tearDown() {
        // Ends the MQTT connection that opening the Me screen starts, so it does not carry over
        // into the next test.
        Host.endMqtt();
    }

    /** Checks the page loads the url and, playing the WebView, that it shows the page's title and progress. */
    private static void loads(WebContentActivity page, String url, String title) {
        WebView web = page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        View progress = page.findViewById(R.id.progressabr);
        // The shadow does not load pages, so the test calls the clients itself: onPageStarted must
        // show the progress bar and onPageFinished must hide it.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onReceivedTitle(web, title);
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(title, ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void aboutUsHelpAndFunctionPagesOpenGoBackAndClose() {
        MeFragment me = MeFragmentTest.openMe();
        me.view.findViewById(R.id.aboutus_tv).performClick();
        WebContentActivity about = MeFragmentTest.page(me, "WebContentActivity", WebContentActivity.class);
        loads(about, WEB + "about.html", "关于我们");
        // A page opened straight from Me has nothing to go back to, so its back button is hidden.
        assertEquals(View.GONE, about.findViewById(R.id.back_btn).getVisibility());
        about.findViewById(R.id.close_btn).performClick();
        // Closing removes the page's own fragment, tagged "WebContentActivity".
        assertTrue(Host.pump(() -> me.getChildFragmentManager().findFragmentByTag("WebContentActivity") == null, 5000));

        me.view.findViewById(R.id.setting_tv).performClick();
        SettingActivity settings = MeFragmentTest.page(me, "SettingActivity", SettingActivity.class);
        settings.findViewById(R.id.help_tv).performClick();
        // Help opens inside the settings fragment, so it is found under the "SettingActivity" tag.
        WebContentActivity help = MeFragmentTest.page(me, "SettingActivity", WebContentActivity.class);
        loads(help, WEB + "help.html", "帮助");
        // Back returns to the settings page inside the same fragment.
        help.findViewById(R.id.back_btn).performClick();
        settings = MeFragmentTest.page(me, "SettingActivity", SettingActivity.class);
        assertNotNull(settings);
        settings.findViewById(R.id.functiondesc_tv).performClick();
        WebContentActivity intro = MeFragmentTest.page(me, "SettingActivity", WebContentActivity.class);
        loads(intro, WEB + "intro.html", "功能介绍");
        intro.findViewById(R.id.close_btn).performClick();
        // Close on a page inside settings removes the whole "SettingActivity" fragment, not just
        // the page.
        assertTrue(Host.pump(() -> me.getChildFragmentManager().findFragmentByTag("SettingActivity") == null, 5000));
    }
}
