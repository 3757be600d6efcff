package com.jalnelix.android.lib.ut;

import android.util.Log;

import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.core.manager.UTPageManager;

import java.util.Map;

/**
 * Stand-in for the maker's UT analytics: names a page by its simple class name, writes each
 * event to the log (tag "WDUT") with all its fields, and gives the page that
 * {@link UTPageManager#enterPage} entered last.
 */
public class WDUT {
    public static final String TAG = "WDUT";

    public static String getPageName(Object page) {
        return page == null ? null : page.getClass().getSimpleName();
    }

    public static void commitEvent(TraceInfo.TraceBuilder builder) {
        Log.i(TAG, builder.toString());
    }

    public static void commitClickEvent(String name, Map<String, String> args) {
        Log.i(TAG, "click " + name + " " + args);
    }

    public static Page getCurPageObj() {
        return UTPageManager.getInstance().getCurPage();
    }
}
