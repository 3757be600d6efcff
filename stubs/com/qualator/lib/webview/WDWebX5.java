package com.qualator.lib.webview;

/**
 * Stand-in for the maker's web view kit: how many web views were made, and on which core the
 * last one runs.
 */
public class WDWebX5 {
    private static final WDWebX5 INSTANCE = new WDWebX5();
    private int createTimes;
    private String currentWebViewType = "none";

    public static WDWebX5 getInstance() {
        return INSTANCE;
    }

    synchronized void created(WDWebView webView) {
        createTimes++;
        currentWebViewType = webView.getIsX5Core() ? "x5" : "system";
    }

    public synchronized int getCreateTimes() {
        return createTimes;
    }

    public synchronized String getCurrentWebViewType() {
        return currentWebViewType;
    }
}
