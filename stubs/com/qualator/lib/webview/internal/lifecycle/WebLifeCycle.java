package com.qualator.lib.webview.internal.lifecycle;

import com.tencent.smtt.sdk.WebView;

/**
 * Stand-in for the maker's web view kit: hands the page's lifecycle on to its web view.
 */
public class WebLifeCycle {
    private final WebView webView;

    public WebLifeCycle(WebView webView) {
        this.webView = webView;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onStop() {
        webView.stopLoading();
    }
}
