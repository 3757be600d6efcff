package com.qualator.lib.webview.external.listener;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * Stand-in for the maker's web view kit: the error callbacks of a web view.
 */
public interface IFixErrorListener {
    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error);

    void onReceivedHttpError();

    void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error);

    void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response);
}
