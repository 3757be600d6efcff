package com.qualator.lib.webview.external.listener;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * Stand-in for the maker's web view kit: the page-load callbacks of a web view.
 */
public interface ILoadListener {
    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    void onProgressChanged(WebView webView, int progress);

    void onReceivedTitle(WebView webView, String title);

    boolean shouldOverrideUrlLoading(WebView webView, String url);

    void doUpdateVisitedHistory();

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback);
}
