package com.jalnelix.android.wdb.business.tool.examine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's review-state tool: whether the app is under app-store review. False
 * until {@link #setAppExamine}, the one input standing in for the host, sets it; a change is told
 * to the registered callbacks.
 */
public class AppExamineUtil {
    public static final Companion Companion = new Companion();
    private static final AppExamineUtil INSTANCE = new AppExamineUtil();

    private boolean appExamine;
    private final List<AppExamineStateCallBack> callBacks = new ArrayList<>();

    public static final class Companion {
        public AppExamineUtil getInstance() {
            return INSTANCE;
        }
    }

    public boolean isAppExamine() {
        return appExamine;
    }

    public void registerAppExamineStateCallBack(AppExamineStateCallBack callBack) {
        callBacks.add(callBack);
    }

    public void setAppExamine(boolean appExamine) {
        this.appExamine = appExamine;
        for (AppExamineStateCallBack callBack : new ArrayList<>(callBacks)) {
            callBack.onExamineStateChange(appExamine);
        }
    }
}
