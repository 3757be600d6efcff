package com.jalnelix.android.wdb.business.tool.examine;

/**
 * Stand-in for the maker's review-state tool: told when the review state changes.
 */
public interface AppExamineStateCallBack {
    void onExamineStateChange(boolean isAppExamine);
}
