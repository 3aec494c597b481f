/*
 * Shows a web page inside a fragment: a WebView loads the "url" argument, a progress bar tracks
 * loading and a title view shows the page title. initViews must run before initListeners and
 * initDatas, since both use the view fields it fills. The back and close buttons do not navigate
 * by themselves; they send local broadcasts for a host listening on
 * RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION to act on. initDatas stores pre_fragment, and the
 * back click reads it later.
 */
package com.app.devlib.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.R;
import com.app.devlib.base.BaseCompatFragment;
import com.app.devlib.base.RightDialogFragment;

public class WebContentActivity extends BaseCompatFragment {
    private View back_btn;
    private WebView webview;
    /**
     * Fragment path from the "pre_fragment" argument; null or empty means there is no page to
     * return to.
     */
    private String pre_fragment;
    private ProgressBar progressabr;
    private TextView title_tv ;
    @Override
    public int getContentView() {
        return R.layout.webview_layout;
    }

    @Override
    public void initViews() {
        // back_btn stays a plain View because only its click listener and visibility are used.
        back_btn=getView(R.id.back_btn);
        title_tv= (TextView) getView(R.id.title_tv);
        webview=(WebView)getView(R.id.webview);
        progressabr=(ProgressBar)getView(R.id.progressabr);
    }

    @Override
    public void initListeners() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_BACK asks the host to go back to pre_fragment. The field is read at click
                // time, so it holds the value that initDatas sets later.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION)
                                .putExtra("action", RightDialogFragment.ACTION_BACK)
                                .putExtra(RightDialogFragment.FRAGMENT_PATH, pre_fragment));
            }
        });
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CLOSE carries no fragment path and asks the host to close the panel.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_CLOSE));
            }
        });
        //设置WebView属性，能够执行JavaScript脚本
        WebSettings webSettings = webview.getSettings();
        // JavaScript and DOM storage are turned on so pages that rely on scripts or localStorage
        // can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override// 重写父类方法，让新打开的网页在当前的WebView中显示
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request); // 返回false
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar appears as each page starts and hides in onPageFinished, while
                // onProgressChanged fills in values from 0 to 100 in between.
                progressabr.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                progressabr.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                progressabr.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each page's own title replaces the header text, so following links inside the
                // WebView updates it too.
                title_tv.setText(title);

            }
        });
    }

    @Override
    public void initDatas() {
        // getArguments() must be non-null here, and the url string goes to loadUrl unchanged.
        String url =getArguments().getString("url");
        // The assignment inside the test stores pre_fragment even when it is empty. The back
        // button is only ever made visible here, so without a path it keeps the visibility set in
        // the layout.
        if(!TextUtils.isEmpty(pre_fragment=getArguments().getString("pre_fragment"))){
            back_btn.setVisibility(View.VISIBLE);
        }
        webview.loadUrl(url);
    }

}
