package com.jalnelix.android.wdb.webview.impl;

import android.util.Log;
import android.view.View;

/**
 * Plain stand-in for the maker's long-click handler of web views: it logs the long click and
 * leaves it to the web view.
 */
public class DefaultWebViewLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
        Log.i("WDBWebView", "long click on " + view);
        return false;
    }
}
