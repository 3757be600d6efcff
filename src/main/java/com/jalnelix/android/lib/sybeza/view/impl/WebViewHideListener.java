/*
 * Declares one callback that receives a TrickWebView through hide.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

import com.jalnelix.android.lib.sybeza.view.TrickWebView;

public interface WebViewHideListener {
    void hide(TrickWebView webView);
}
