package com.jalnelix.android.wdb.webview;

import android.graphics.Bitmap;
import android.view.View;

import com.qualator.lib.webview.external.IWebSettingsCallback;
import com.qualator.lib.webview.external.listener.IFixErrorListener;
import com.qualator.lib.webview.external.listener.ILoadListener;
import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Stand-in for the maker's web view builder: applies the settings callback, hands every page and
 * error callback of the Tencent web view on to the load and error listeners, and sets the
 * long-click callback and the JS bridge.
 */
public class WDBWebCreator {
    private final WebView webView;
    private final WebLifeCycle webLifeCycle;
    private IWebSettingsCallback webSettings;
    private ILoadListener loadListener;
    private IFixErrorListener errorListener;
    private View.OnLongClickListener longClickCallback;
    private WDBJSBridge jsBridge;

    private WDBWebCreator(WebView webView) {
        this.webView = webView;
        this.webLifeCycle = new WebLifeCycle(webView);
    }

    public static WDBWebCreator with(WebView webView) {
        return new WDBWebCreator(webView);
    }

    public WDBWebCreator setWebSettings(IWebSettingsCallback webSettings) {
        this.webSettings = webSettings;
        return this;
    }

    public WDBWebCreator setLoadListener(ILoadListener loadListener) {
        this.loadListener = loadListener;
        return this;
    }

    public WDBWebCreator setErrorListener(IFixErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public WDBWebCreator setLongClickCallback(View.OnLongClickListener longClickCallback) {
        this.longClickCallback = longClickCallback;
        return this;
    }

    public WDBWebCreator setJSBridge(WDBJSBridge jsBridge) {
        this.jsBridge = jsBridge;
        return this;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public WDBWebCreator createWDWeb() {
        webView.getSettings().setJavaScriptEnabled(true);
        if (webSettings != null) {
            webSettings.updateSettings(webView.getSettings());
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loadListener != null) loadListener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadListener != null) loadListener.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return loadListener != null && loadListener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (loadListener != null) loadListener.doUpdateVisitedHistory();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (errorListener != null) errorListener.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (errorListener != null) errorListener.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                if (errorListener != null) errorListener.onReceivedHttpError(view, request, response);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (errorListener != null) {
                    errorListener.onReceivedSslError(view, handler, error);
                } else {
                    handler.cancel();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (loadListener != null) loadListener.onProgressChanged(view, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (loadListener != null) loadListener.onReceivedTitle(view, title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                if (loadListener != null) loadListener.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webView.setOnLongClickListener(longClickCallback);
        if (jsBridge != null) {
            webView.addJavascriptInterface(jsBridge, WDBJSBridge.NAME);
        }
        return this;
    }
}
