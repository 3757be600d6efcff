/*
 * Adds per-load bookkeeping to the H5 popup. loadWithActId records the action id, clears the new
 * flag and stamps the load start only when no start time is already set, so a time given through
 * setWebViewInitStartTime survives the first load. hide runs the parent's hide before telling the
 * listener. The other flags and the show list are plain state that other code reads and writes
 * through the accessors.
 */
package com.jalnelix.android.lib.sybeza.view;

import android.content.Context;

import com.jalnelix.android.lib.sybeza.view.impl.ViewHideListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * H5弹窗: 在TrickBaseWebView的加载和状态之上记录当前广告id、是否全新、是否需要重新加载,
 * 隐藏时通知viewHideListener
 */
public class TrickWebView extends TrickBaseWebView {
    /**
     * 加载开始时间,为0时表示当前没有加载
     */
    public long loadStartTime;
    /**
     * 当前广告id
     */
    private long actId;
    /**
     * 是否全新的,绑定数据前为true
     */
    private boolean isNew = true;
    /**
     * 是否需要重新加载
     */
    private boolean shouldReload = false;
    /**
     * 是否需要在配置更新时删除
     */
    private boolean shouldRemoveWhenConfigUpdate = true;
    /**
     * 已显示过的action
     */
    private List<Long> showList = new ArrayList<>();
    private ViewHideListener<TrickWebView> viewHideListener;

    public TrickWebView(Context context) {
        super(context);
    }

    /**
     * 绑定actId并加载url
     *
     * @return 是否开始加载
     */
    public boolean loadWithActId(String url, Map<String, String> params, boolean forceLoad, long actId) {
        this.actId = actId;
        isNew = false;
        boolean loaded = loadUrlWithParams(url, params, forceLoad);
        // Zero means no timing is running; a non-zero value, for example the creation time from
        // setWebViewInitStartTime, is kept so the first load is measured from creation.
        if (loaded && loadStartTime == 0) {
            loadStartTime = System.currentTimeMillis();
        }
        return loaded;
    }

    /**
     * 第一次加载的耗时从WebView创建开始算
     */
    public void setWebViewInitStartTime(long webViewInitStartTime) {
        loadStartTime = webViewInitStartTime;
    }

    @Override
    public void hide() {
        super.hide();
        if (viewHideListener != null) {
            viewHideListener.onViewHidden(this);
        }
    }

    public long getActId() {
        return actId;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isShouldReload() {
        return shouldReload;
    }

    public void setShouldReload(boolean shouldReload) {
        this.shouldReload = shouldReload;
    }

    public boolean isShouldRemoveWhenConfigUpdate() {
        return shouldRemoveWhenConfigUpdate;
    }

    public void setShouldRemoveWhenConfigUpdate(boolean shouldRemoveWhenConfigUpdate) {
        this.shouldRemoveWhenConfigUpdate = shouldRemoveWhenConfigUpdate;
    }

    public List<Long> getShowList() {
        // Returns the live list, not a copy, so callers add to it directly.
        return showList;
    }

    public void setViewHideListener(ViewHideListener viewHideListener) {
        this.viewHideListener = viewHideListener;
    }
}
