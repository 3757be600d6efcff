package com.jalnelix.android.lib.ut.core.manager;

import com.jalnelix.android.lib.ut.bean.Page;

import java.util.Map;

/**
 * Stand-in for the maker's UT analytics: keeps the current page and the one before it.
 * {@link #enterPage} is the one input, standing in for the host app's page tracking.
 */
public class UTPageManager {
    private static final UTPageManager INSTANCE = new UTPageManager();
    private Page curPage;
    private String prePageName;

    public static UTPageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void enterPage(String name, Map<String, String> properties) {
        prePageName = curPage == null ? null : curPage.name;
        Page page = new Page();
        page.name = name;
        page.properties = properties;
        curPage = page;
    }

    public synchronized Page getCurPage() {
        return curPage;
    }

    public synchronized String getPrePageName() {
        return prePageName;
    }
}
