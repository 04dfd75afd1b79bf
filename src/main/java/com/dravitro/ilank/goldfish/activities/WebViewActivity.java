/*
 * Loads the page named by the "url" extra, after ApiManager.route, in a WebView with JavaScript
 * on, under the title from "topTitleStr".
 */
package com.dravitro.ilank.goldfish.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.raanana.R;

/**
 * Shows the page at the "url" extra under the "topTitleStr" title.
 */
public class WebViewActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        webView = findViewById(R.id.webView);

        topTitle.setText(getIntent().getStringExtra("topTitleStr"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ApiManager.route(getIntent().getStringExtra("url")));
    }
}
