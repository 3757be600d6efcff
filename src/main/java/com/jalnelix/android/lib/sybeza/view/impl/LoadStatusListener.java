/*
 * Callbacks an H5 popup raises for page finish, load errors, show state changes, overridden URLs
 * and title errors.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

/**
 * H5弹窗的加载状态回调
 */
public interface LoadStatusListener {
    void onPageFinished(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onWebViewShowStatus(boolean show, int state);

    void overrideUrlLoading(String newUrl, String oldUrl);

    void webViewTitleError(String title, String url);
}
