package com.qualator.lib.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * Stand-in for the maker's web view kit: the Tencent X5 web view, counted by {@link WDWebX5}.
 */
public class WDWebView extends WebView {
    public WDWebView(Context context) {
        super(context);
        WDWebX5.getInstance().created(this);
    }

    public WDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WDWebX5.getInstance().created(this);
    }

    public WDWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        WDWebX5.getInstance().created(this);
    }
}
