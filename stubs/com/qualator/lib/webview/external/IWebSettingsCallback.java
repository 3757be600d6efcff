package com.qualator.lib.webview.external;

import com.tencent.smtt.sdk.WebSettings;

/**
 * Stand-in for the maker's web view kit: adjusts a new web view's settings.
 */
public interface IWebSettingsCallback {
    WebSettings updateSettings(WebSettings webSettings);
}
