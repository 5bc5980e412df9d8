package com.qualevel.solrebex.controller.page.other;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceActivity;
import com.qualevel.solrebex.util.Util;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * A web page (terms, privacy, FAQ, contact, TV login, promotion banners) under its title. Extras:
 * "title" (may be empty) and "url"; links stay in the page, and back goes back through them.
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends AbsSpiceActivity {

    private static String TAG = "WebActivity";

    @InjectExtra(value = "title", optional = true)
    String mTitle;
    @InjectExtra(value = "url", optional = true)
    String mUrl;

    @InjectView(R.id.tv_web_title)
    TextView mTv_web_title;
    @InjectView(R.id.wv_web)
    WebView mWv_web;
    @InjectView(R.id.pb_web)
    ProgressBar mPb_web;

    /**
     * Accept-Language is sent with the page, so it matches the app language.
     */
    Map<String, String> headers = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setUserInterfaceLanguage(this);
        super.onCreate(savedInstanceState);

        // An empty title hides the title bar text, e.g. for promotion banners.
        mTv_web_title.setText(mTitle);
        mTv_web_title.setVisibility(mTitle == null || mTitle.isEmpty() ? View.GONE : View.VISIBLE);

        WebSettings webSettings = mWv_web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWv_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps the link in this page instead of a browser.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mPb_web.setVisibility(View.GONE);
            }
        });

        headers.put("Accept-Language", Util.getCurrentLanguage(this));
        // A missing link (no weblink saved yet) leaves the page blank.
        if (mUrl != null && !mUrl.isEmpty() && !mUrl.equals("Null")) {
            mPb_web.setVisibility(View.VISIBLE);
            mWv_web.loadUrl(mUrl, headers);
        } else {
            mPb_web.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWv_web.canGoBack()) {
            mWv_web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mWv_web.destroy();
        super.onDestroy();
    }
}
