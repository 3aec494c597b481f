/*
 * Shows a login page in a WebView and returns the authorization result to whichever activity
 * started it. The caller must pass a serializable MsgBean extra named info: its url is loaded and
 * its code_verifier is echoed back, and without it the activity closes at once. While pages load,
 * the client keeps copying the value of the form's identity field into email. When a navigation
 * targets the callback address, the code query parameter, the verifier and the last email read are
 * returned as an OK result, and the activity finishes.
 */
package com.app.ral.room.tesla;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.app.ral.R;

public class TeslaAuthActivity extends AppCompatActivity {
    WebView _webView;
    private MsgBean info;
    private  String email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tesla_login_web);

        _webView = (WebView) findViewById(R.id.web_register);

        info = (MsgBean) getIntent().getSerializableExtra("info");
        if (info == null) {
            finish();
            return;
        }
        // Cookies are cleared so each login starts without an earlier session. JavaScript is
        // enabled both for the login page and for the evaluateJavascript reads below.
        CookieManager.getInstance().removeAllCookie();
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        _webView.setWebViewClient(new LoginWebClient());
        _webView.loadUrl(info.url);
    }


    public void toFinish(View view) {
        finish();
    }

    class LoginWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // evaluateJavascript returns the field value as a JSON string, so the quotes are
            // stripped. A result of five characters or fewer, such as the literal null or an empty
            // quoted string, leaves email unchanged.
            view.evaluateJavascript("javascript:document.getElementById(\"form\").querySelector(\"#form-input-identity\").value", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value.length() > 5) {
                        email = value.replace("\"","");
                    }
                }
            });
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // 读取登录表单中输入的邮箱
            TeslaAuthActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript("javascript:document.getElementById(\"form\").querySelector(\"#form-input-identity\").value", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (value.length() > 5) {
                                email = value.replace("\"","");
                            }
                        }
                    });
                }
            });
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The address is matched as a substring of the full URL. code is null when the URL
            // lacks that parameter, and email stays null if no value longer than five characters
            // was ever read.
            if (request.getUrl().toString().contains("https://auth.tesla.com/void/callback?")) {
                String code = Uri.parse(request.getUrl().toString()).getQueryParameter("code");
                Intent backIntent = new Intent();
                backIntent.putExtra("code", code);
                backIntent.putExtra("code_verifier", info.code_verifier);
                backIntent.putExtra("email", email);

                TeslaAuthActivity.this.setResult(RESULT_OK, backIntent);
                TeslaAuthActivity.this.finish();
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
