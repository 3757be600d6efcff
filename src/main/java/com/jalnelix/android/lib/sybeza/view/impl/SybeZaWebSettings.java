/*
 * Adjusts the WebSettings of these web views: zoom is turned off and, from Lollipop on, mixed HTTP
 * and HTTPS content uses compatibility mode; the same settings object is returned.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

import android.os.Build;

import com.tencent.smtt.sdk.WebSettings;
import com.qualator.lib.webview.external.IWebSettingsCallback;

public class SybeZaWebSettings implements IWebSettingsCallback {
    @Override
    public WebSettings updateSettings(WebSettings webSettings) {
        webSettings.setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        return webSettings;
    }
}
