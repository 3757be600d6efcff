package com.jalnelix.android.messager;

import android.util.Log;

import com.jalnelix.android.messager.core.WDMessage;

/**
 * Stand-in for the maker's in-app message bus: it writes each posted message to the log (tag
 * "WDMessager").
 */
public class WDMessager {
    private static final WDMessager INSTANCE = new WDMessager();

    public static WDMessager getInstance() {
        return INSTANCE;
    }

    public void post(String key, WDMessage message) {
        Log.i("WDMessager", key + " " + message.getValue());
    }
}
