/*
 * Base overlay holding a background image and a close image: a background click forwards to the
 * ViewStateListener's onDismiss, a close click to its onShow, and each then notifies the
 * ViewHideListener. Visibility follows an integer bit state and bindData, which records the bound
 * URL and ad id and reports whether content needs loading. TrickFrameLayout sets the isNew and
 * shouldReload flags on these views.
 */
package com.jalnelix.android.lib.sybeza.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.view.impl.ViewHideListener;
import com.jalnelix.android.lib.sybeza.view.impl.ViewStateListener;
import com.jalnelix.android.wdb.business.ui.WDImageView;

import java.util.Map;

public class TrickImageView extends RelativeLayout {

    protected WDImageView backgroundImage;
    protected WDImageView closeImage;
    protected ViewStateListener trickViewListener;
    protected ViewHideListener<TrickImageView> viewHideListener;
    /**
     * 加载的状态
     */
    private int state;
    /**
     * 原生页广告点是否全新的
     */
    private boolean isNew = true;

    /**
     * 弹窗标识
     */
    private String originUrl;

    /**
     * 当前广告id
     */
    private long actId;

    /**
     * 是否需要在配置更新时删除
     */
    private boolean shouldRemoveWhenConfigUpdate = true;
    /**
     * 是否需要重新加载
     */
    private boolean shouldReload = false;

    public TrickImageView(Context context) {
        super(context);
        initViews();
    }

    public TrickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TrickImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void clearStateFlag() {
        // Clears bit 0 only; e.g. state 21 (0x15) becomes 20, which fails the mask and hides the
        // view.
        setState(state & ~1);
    }

    public int getState() {
        return state;
    }

    protected void onInit() {

    }

    private void initViews() {

        backgroundImage = new WDImageView(getContext());
        closeImage = new WDImageView(getContext());
        // Hook called after both images exist and before their click listeners are set; the base
        // version does nothing, and neither image is added to this layout here.
        onInit();

        backgroundImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Background click: onDismiss first, then the hide listener.
                if (trickViewListener != null) {
                    trickViewListener.onDismiss();
                }

                if (viewHideListener != null) {
                    viewHideListener.onViewHidden(TrickImageView.this);
                }
            }
        });

        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close click: onShow first, then the hide listener.
                if (trickViewListener != null) {
                    trickViewListener.onShow();
                }

                if (viewHideListener != null) {
                    viewHideListener.onViewHidden(TrickImageView.this);
                }
            }
        });
    }

    public void setBackgroundImage(int resId) {
        backgroundImage.load(resId);
    }

    public void setBackgroundImage(String imgUrl) {
        backgroundImage.load(imgUrl);
    }

    public void setCloseImage(String imgUrl) {
        closeImage.load(imgUrl);
    }

    public void setCloseImage(int resId) {
        closeImage.load(resId);
    }

    public void setWdTrickViewListener(ViewStateListener listener) {
        this.trickViewListener = listener;
    }

    public boolean shouldRemoveWhenConfigUpdate() {
        return shouldRemoveWhenConfigUpdate;
    }

    public void setShouldRemoveWhenConfigUpdate(boolean shouldRemoveWhenConfigUpdate) {
        this.shouldRemoveWhenConfigUpdate = shouldRemoveWhenConfigUpdate;
    }

    public void setShouldReload(boolean shouldReload) {
        this.shouldReload = shouldReload;
    }

    public ViewHideListener getViewHideListener() {
        return viewHideListener;
    }

    public void setViewHideListener(ViewHideListener viewHideListener) {
        this.viewHideListener = viewHideListener;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }


    /**
     * 设置imageview的返回的数据信息：url，actId
     *
     * @return 是否需要重新加载，是否可见可操作
     */
    public boolean bindData(String url, Map<String, String> data, boolean shouldReload, long actId) {

        // 已经绑定过这次的数据了
        isNew = false;

        // In app-examine mode bit 0 is cleared and no data is bound, though isNew is already
        // false.
        if (SybeZa.INSTANCE.isAppExamine()) {
            clearStateFlag();
            return false;
        }

        if (url == null) {
            // State 4 fails the visibility mask, so the view is hidden. If an earlier URL exists,
            // the method continues with that URL.
            setState(4);
            if (TextUtils.isEmpty(originUrl)) {
                return false;
            }
            url = originUrl;
        } else {
            // 相同数据源，不需要重新加载
            if (url.equals(originUrl) && !shouldReload) {
                return false;
            }
        }
        // Sets VISIBLE directly, outside the state mask; a later setState can hide the view again.
        setVisibility(VISIBLE);
        originUrl = url;
        this.actId = actId;
        return true;
    }


    public void removeChildViews() {
        removeAllViews();
    }

    public void setState(int state) {
        // Repeating the current state does nothing, so visibility changed elsewhere is not
        // reapplied.
        if (state == this.state) {
            return;
        }
        this.state = state;

        // Visible only when bits 0, 2 and 4 are all set (0x15). State 23 shows the view;
        // state 5 hides it.
        if ((this.state & 0x15) == 0x15) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    public String getOriginUrl() {
        // Null and empty both come back as an empty string.
        return TextUtils.isEmpty(originUrl) ? "" : originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public long getActId() {
        return actId;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }
}
