package com.jalnelix.android.lib.ut.bean;

import java.util.Map;

/**
 * Stand-in for the maker's UT analytics: a page that was entered, with its properties.
 */
public class Page {
    public String name;
    public Map<String, String> properties;
}
