/*
 * Turns WebView load failures into a state change on a TrickWebView. The four-argument,
 * resource-error, SSL and HTTP-error callbacks all reach hideWebView, which rewrites the view's
 * state bits and forwards the code, description and URL to the view's load status listener. Views
 * that are not a TrickWebView are ignored.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.qualator.lib.webview.external.listener.IFixErrorListener;

public class ErrorListener implements IFixErrorListener {
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        hideWebView(webView, errorCode, description, failingUrl);
    }

    private void hideWebView(WebView webView, int errorCode, String description, String failingUrl) {
        if (webView != null && webView instanceof TrickWebView) {
            TrickWebView trickWebView = (TrickWebView) webView;
            // Clears bits 1, 2 and 4, sets bit 8 and keeps the higher bits; for example, state 5
            // becomes 5 & ~7 = 0, then 0 | 8 = 8.
            int newState = trickWebView.getState() & ~7;
            newState = newState | 8;
            trickWebView.setState(newState);
            if (trickWebView.getLoadStatusListener() != null) {
                trickWebView.getLoadStatusListener().onReceivedError(errorCode, description, failingUrl);
            }
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Unpacks the resource error into the four-argument form so both paths share one handler.
        onReceivedError(webView, webResourceError.getErrorCode(), webResourceError.getDescription().toString(), webResourceRequest.getUrl().toString());
    }

    @Override
    public void onReceivedHttpError() {
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The SSL load is cancelled, not continued, and is then handled like any other error, with
        // the primary SSL error as the error code.
        sslErrorHandler.cancel();
        hideWebView(webView, sslError.getPrimaryError(), "ssl error", sslError.getUrl());
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        hideWebView(webView, webResourceResponse.getStatusCode(), webResourceResponse.getReasonPhrase(), webResourceRequest.getUrl().toString());
    }
}
