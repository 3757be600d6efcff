package com.jalnelix.android.wdb.webview.util;

import android.util.Log;

import java.util.Arrays;

/**
 * Plain stand-in for the maker's web view crash tools: it logs the issue and the hook request.
 */
public class WebViewHookUtil {
    public static void reportWebViewIssue(String issue, Object[] args) {
        Log.w("WebViewHookUtil", issue + " " + Arrays.toString(args));
    }

    public static void hookWebViewDelegate() {
        Log.w("WebViewHookUtil", "hookWebViewDelegate");
    }
}
