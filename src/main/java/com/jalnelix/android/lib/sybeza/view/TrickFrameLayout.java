/*
 * Hosts overlay views (web views and image pop-ups) that each follow a target "aim" view, keeping
 * them in viewCache by page tag with only a weak reference to the target. The add methods build a
 * child, insert it at index 0 with top and bottom margins, and record it in the cache. On every
 * pre-draw, updateView shows, hides or shifts each child to follow its target, and drops entries
 * whose target is gone. While the activity is resumed, layout changes trigger updateConfig, which
 * asks SybeZa to refresh this layout at most about once per second; extra calls are deferred
 * through a posted runnable. Listeners are registered on attach, and detaching unregisters them
 * and destroys every cached child.
 */
package com.jalnelix.android.lib.sybeza.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.sybeza.R;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.data.BuyerSybeZaConfig;
import com.jalnelix.android.lib.sybeza.view.impl.ViewStateListener;
import com.jalnelix.android.wdb.webview.util.WebViewHookUtil;
import com.qualator.lib.webview.WDWebX5;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrickFrameLayout extends FrameLayout {

    /**
     * Minimum gap in milliseconds between two updateConfig runs; layout callbacks inside this
     * window are deferred, not dropped.
     */
    protected static final long CONFIG_UPDATE_TIME = 1000;
    /**
     * Set by setActivityResumed; while false, layout changes never schedule a config update.
     */
    protected boolean isActivityResumed = false;
    /**
     * Keys are the page name for web overlays and the page name plus "image" for image overlays,
     * so one page can hold one of each.
     */
    Map<String, ViewContact> viewCache = new HashMap<>();
    /**
     * 点位显示的ID
     */
    private List<Long> showList = new ArrayList<>();
    /**
     * 点位显示的页面key
     */
    private List<String> showPageList = new ArrayList<>();
    /**
     * Time of the latest updateConfig call; it starts at 0, so the first layout pass while resumed
     * updates at once.
     */
    protected long lastUpdateTime;
    /**
     * Scratch list reused by updateView to collect tags whose removal must wait until iteration
     * over viewCache ends.
     */
    List<String> deleteTagCache = new ArrayList<>();
    /**
     * Reused rectangle filled by getGlobalVisibleRect in updateView, so no rectangle is allocated
     * on each frame.
     */
    Rect aimViewRect = new Rect();

    // Listener that will update any overlay views on screen.
    private ViewTreeObserver.OnPreDrawListener preDrawListener =
            new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    updateView();
                    // Returning true lets the current frame draw, with the overlays already
                    // repositioned for it.
                    return true;
                }
            };

    // Listener that updates the config on layout changes, at most once per CONFIG_UPDATE_TIME.
    protected ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (!isActivityResumed) {
                        return;
                    }

                    // Milliseconds since the last updateConfig; while lastUpdateTime is still 0
                    // this is large, so the update runs immediately.
                    long livingTime = System.currentTimeMillis() - lastUpdateTime;
                    if (livingTime > CONFIG_UPDATE_TIME) {
                        updateConfig();
                    } else {
                        // 如果两次updateConfig间隔时间小于(CONFIG_UPDATE_TIME)毫秒，
                        // 则放到一定时时器里一定时间后再更新
                        removeCallbacks(updateConfigRunnable);
                        // The removeCallbacks just before keeps at most one pending runnable.
                        // Example: a layout 300 ms after the last update posts it with a 700 ms
                        // delay, so a burst of layouts collapses into one update.
                        postDelayed(updateConfigRunnable, CONFIG_UPDATE_TIME - livingTime);
                    }


                }
            };

    protected Runnable updateConfigRunnable = new Runnable() {
        @Override
        public void run() {
            // Rechecks the gap because updateConfig may have run directly since this was posted;
            // it uses >= while the listener uses >, so a run exactly 1000 ms later still updates.
            if (System.currentTimeMillis() - lastUpdateTime >= CONFIG_UPDATE_TIME) {
                updateConfig();
            }
        }
    };


    public TrickFrameLayout(Context context) {
        super(context);
    }

    public TrickFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrickFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TrickFrameLayout(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 添加webView,默认不覆盖
     */
    public TrickWebView addWebView(String pageName, View aimView) {
        // Delegates with replace false, so an existing overlay for the page is returned as is.
        return addWebView(pageName, aimView, false);
    }

    /**
     * 添加webView
     *
     * @param replace  是否覆盖旧的webView
     */
    public TrickWebView addWebView(String pageName, View aimView, boolean replace) {
        // With replace true the old overlay is removed and destroyed before a new one is built;
        // otherwise the cached child is returned and its stored target is not changed to aimView.
        if (getViewCache().containsKey(pageName)) {
            if (replace) {
                //销毁旧的ViewContact
                removeTrickView(pageName);
            } else {
                return (TrickWebView) getViewCache().get(pageName).childView;
            }

        }
        TrickWebView trickWebView = createTrickWebView();
        // Creation can still fail after retries; nothing is added to the layout or cache then.
        if (trickWebView == null)
            return null;
        // The overlay covers the whole layout apart from its margins.
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View decorView = null;
        int top = 0;
        // The top margin is the padding top of the decor view's first child; outside an Activity
        // context, or without a decor ViewGroup, it stays 0.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.getWindow() != null) {
                decorView = activity.getWindow().getDecorView();
            }
            if (decorView instanceof ViewGroup) {
                ViewGroup decor = (ViewGroup) decorView;
                View contentChild = decor.getChildAt(0);
                top = contentChild.getPaddingTop();
            }
        }

        //首页去掉一个底bar的距离
        if (judgeIsHomePage(pageName, aimView)) {
            // Leaves 49 dp at the bottom, rounded to the nearest pixel: at density 3.0, 49 × 3 +
            // 0.5 = 147.5, cast to 147 px.
            layoutParams.setMargins(0, top, 0, (int) (49 * getResources().getDisplayMetrics().density + 0.5f));
        } else {
            layoutParams.setMargins(0, top, 0, 0);
        }
        // Index 0 puts the overlay first in drawing order, so children added earlier are drawn
        // above it.
        addView(trickWebView, 0, layoutParams);

        ViewContact viewContact = new ViewContact<TrickWebView>();
        viewContact.childView = trickWebView;
        // Only a weak reference to the target is held; once it is cleared, updateView removes the
        // entry.
        viewContact.aimView = new WeakReference<>(aimView);
        getViewCache().put(pageName, viewContact);
        return trickWebView;
    }

    /**
     * 添加TrickImageView,不覆盖旧的imageView
     */
    public TrickImageView addImageView(String pageName, View aimView, BuyerSybeZaConfig.Action action) {
        return addImageView(pageName, aimView, action, false);
    }

    /**
     * 添加TrickImageView
     *
     * @param replace  是否覆盖旧的imageView
     */
    public TrickImageView addImageView(String pageName, View aimView, BuyerSybeZaConfig.Action action, boolean replace) {
        // Image overlays use the page name plus "image" as key, kept apart from the web overlay of
        // the same page.
        if (getViewCache().containsKey(pageName + "image")) {
            if (replace) {
                //销毁旧的ViewContact
                removeTrickView(pageName + "image");
            } else {
                return (TrickImageView) getViewCache().get(pageName + "image").childView;
            }
        }
        // Null when construction fails even after a retry; the layout and cache are left
        // unchanged.
        TrickImageView trickImageView = createTrickImageView(action, pageName);
        if (trickImageView == null) {
            return null;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View decorView = null;
        int top = 0;
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.getWindow() != null) {
                decorView = activity.getWindow().getDecorView();
            }
            if (decorView instanceof ViewGroup) {
                ViewGroup decor = (ViewGroup) decorView;
                View contentChild = decor.getChildAt(0);
                top = contentChild.getPaddingTop();
            }
        }

        //首页去掉一个底bar的距离
        if (judgeIsHomePage(pageName, aimView)) {
            // Same 49 dp bottom gap as addWebView, e.g. 135 px at density 2.75 (134.75 + 0.5
            // truncated).
            layoutParams.setMargins(0, top, 0, (int) (49 * getResources().getDisplayMetrics().density + 0.5f));
        } else {
            layoutParams.setMargins(0, top, 0, 0);
        }
        addView(trickImageView, 0, layoutParams);

        ViewContact viewContact = new ViewContact<TrickImageView>();
        viewContact.childView = trickImageView;
        viewContact.aimView = new WeakReference<>(aimView);
        getViewCache().put(pageName + "image", viewContact);
        return trickImageView;
    }

    /**
     * 创建TrickImageView
     */
    private TrickImageView createTrickImageView(BuyerSybeZaConfig.Action action, String pageName) {
        // Tries construction with this view's context first.
        try {
            TrickImageView imageView = createImageView(action, getContext(), pageName);
            imageView.setVisibility(VISIBLE);
            return imageView;
        } catch (RuntimeException e) {
            // A missing resource retries with the application context, whose exceptions are not
            // caught here; any other runtime failure retries once with the same context and gives
            // null if that throws too.
            if (e instanceof Resources.NotFoundException) {
                TrickImageView imageView = createImageView(action, getContext().getApplicationContext(), pageName);
                imageView.setVisibility(VISIBLE);
                return imageView;
            } else {
                try {
                    TrickImageView imageView = createImageView(action, getContext(), pageName);
                    imageView.setVisibility(VISIBLE);
                    return imageView;
                } catch (Exception exp) {
                    return null;
                }
            }
        }
    }

    /**
     * 根据位置创建不同的样式
     */
    private TrickImageView createImageView(BuyerSybeZaConfig.Action action, Context context, String pageName) {
        // A null or empty location type counts as "center".
        String locationType = action.getLocationType();
        if (TextUtils.isEmpty(action.getLocationType())) {
            locationType = "center";
        }
        //广告点上报
        if (locationType.equals("center")) {
            // Reports load_success before the view is built; the window flag is true only for
            // "center".
            reportImageEvent(pageName, action, true, "load_success");
        } else {
            reportImageEvent(pageName, action, false, "load_success");
        }
        if (locationType.equals("center")) {
            // "center" yields a window view; any other location type yields a floating pop view.
            return createWindowView(action, context, pageName);
        }
        return createPopView(action, context, pageName);
    }

    /**
     * 创建浮动弹窗
     */
    private TrickPopView createPopView(final BuyerSybeZaConfig.Action action, Context context, final String pageName) {
        final TrickPopView popView = new TrickPopView(context);
        popView.setBackgroundImage(action.getImg());
        popView.setCloseImage(R.drawable.wdb_sybeza_close_pop);
        popView.setActId(action.getActId());
        // onShow always reports page_hidden and removes the view; onDismiss navigates, reports a
        // click and page_hidden only when a jump URL exists, and removes the view in either case.
        popView.setWdTrickViewListener(new ViewStateListener() {
            @Override
            public void onShow() {
                //上报广告点信息
                reportImageEvent(pageName, action, false, "page_hidden");
                removeView(popView);
            }

            @Override
            public void onDismiss() {
                if (action.getPicJumpUrl() != null) {
                    // Navigation uses this layout's context, not the pop view's.
                    Nav.from(getContext()).toUri(action.getPicJumpUrl());
                    reportJumpClick(false, action);
                    //上报广告点信息
                    reportImageEvent(pageName, action, false, "page_hidden");
                }
                removeView(popView);
            }
        });
        popView.setVisibility(VISIBLE);
        return popView;
    }

    /**
     * 创建窗口弹窗
     */
    private TrickWindowView createWindowView(final BuyerSybeZaConfig.Action action, Context context, final String pageName) {
        final TrickWindowView windowView = new TrickWindowView(context);
        windowView.setBackgroundImage(action.getImg());
        windowView.setActId(action.getActId());
        windowView.setCloseImage(R.drawable.wdb_sybeza_close_window);
        // Same callbacks as the pop view but reported with the window flag, so actionName becomes
        // rs_popup.
        windowView.setWdTrickViewListener(new ViewStateListener() {
            @Override
            public void onShow() {
                //上报广告点信息
                reportImageEvent(pageName, action, true, "page_hidden");
                removeView(windowView);
            }

            @Override
            public void onDismiss() {
                if (action.getPicJumpUrl() != null) {
                    Nav.from(getContext()).toUri(action.getPicJumpUrl());
                    reportJumpClick(true, action);
                    //上报广告点信息
                    reportImageEvent(pageName, action, true, "page_hidden");
                }
                removeView(windowView);
            }
        });
        windowView.setVisibility(VISIBLE);
        return windowView;
    }

    /**
     * 广告点按钮跳转的上报
     */
    private void reportJumpClick(boolean isWindow, BuyerSybeZaConfig.Action action) {
        // Click event under the "trick" name; actionName tells a window (rs_popup) from a floating
        // layer (rs_floatinglayer). Unlike reportImageEvent, null values go into the map as they
        // are.
        Map<String, String> args = new HashMap<>();
        args.put("toUrl", action.getPicJumpUrl());
        if (isWindow) {
            args.put("actionName", "rs_popup");
        } else {
            args.put("actionName", "rs_floatinglayer"); //浮动弹窗
        }
        if (action != null) {
            // The reported actId is the action's unique code, not getActId.
            args.put("actId", action.getUniqueCode() + "");
            args.put("locType", action.getLocationType());
            args.put("materialId", action.getMaterialId() + "");
            args.put("materialKey", action.getMaterialKey());
            args.put("source", action.getSource());
        }
        WDUT.commitClickEvent("trick", args);
    }

    /**
     * 图片弹窗的广告点上报
     */
    private void reportImageEvent(String pageName, BuyerSybeZaConfig.Action action, boolean isWindow, String code) {
        // Extras for a custom event with id 7001, whose arg1 is code (load_success or page_hidden)
        // and whose page is pageName.
        HashMap<String, String> extend = new HashMap<>();
        putNotNullString(extend, "keyword", action.getKeyword());
        putNotNullString(extend, "url", action.getUrl());
        if (action != null) {
            // Numbers are concatenated into strings, so these values are never empty and are
            // always included.
            putNotNullString(extend, "actId", action.getUniqueCode() + "");
            putNotNullString(extend, "locType", action.getLocationType());
            putNotNullString(extend, "materialId", action.getMaterialId() + "");
            putNotNullString(extend, "materialKey", action.getMaterialKey());
            putNotNullString(extend, "source", action.getSource());
            putNotNullString(extend, "toUrl", action.getPicJumpUrl());
        }
        if (isWindow) {
            extend.put("actionName", "rs_popup");
        } else {
            extend.put("actionName", "rs_floatinglayer"); //浮动弹窗
        }
        WDUT.commitEvent(new TraceInfo.TraceBuilder()
                .setArg1(code)
                .setPage(pageName)
                .setArgs(extend)
                .setEventId(7001));
    }

    /**
     * Skips null and empty values so the event map carries only fields that are present.
     */
    private void putNotNullString(HashMap<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    public Set<String> getTags() {
        // Returns the map's live key set, which changes as overlays are added or removed.
        return viewCache.keySet();
    }

    /**
     * Set whether the activity is resumed or not.
     *
     * @param activityResumed the activity resumed status.
     */
    public void setActivityResumed(boolean activityResumed) {
        // Every overlay is flagged for reload; when resumed, each web view lifecycle is also
        // resumed.
        isActivityResumed = activityResumed;
        //所有子View标记为需要重新加载
        setAllViewReload(activityResumed);
    }


    /**
     * 手机后台activity onPause
     */
    public void onActivityPaused() {
        // Only web views with a lifecycle are paused; image overlays are untouched.
        setAllViewPaused();
    }

    /**
     * 手机后台activity stop
     */
    public void onActivityStopped() {
        setAllViewStopped();
    }


    /**
     * Get whether the activity is currently resumed (got onResume(), but not onPause()).
     */
    public boolean isActivityResumed() {
        return isActivityResumed;
    }


    /**
     * Get the overlay view based on its tag.
     *
     * @param tag the tag of the overlay view.
     * @return the overlay view
     */
    public View getView(String tag) {
        // Null for an unknown tag; image overlays need the "image" suffix on the tag.
        if (viewCache.containsKey(tag)) {
            ViewContact contact = viewCache.get(tag);
            return contact.childView;
        }
        return null;
    }

    /**
     * Returns the live cache; changing it directly skips view removal and destruction.
     */
    public Map<String, ViewContact> getViewCache() {
        return viewCache;
    }

    /**
     * 根据tag值删除相应的webView
     */
    public void removeTrickView(String tag) {
        // Unknown tags are ignored.
        if (viewCache.containsKey(tag)) {
            ViewContact contact = viewCache.get(tag);
            //先remove view
            removeView(contact.childView);
            // Web views are destroyed, while image overlays only lose their child views.
            if (contact.childView instanceof TrickWebView) {
                ((TrickWebView) contact.childView).destroy();
            } else if (contact.childView instanceof TrickImageView) {
                ((TrickImageView) contact.childView).removeChildViews();
            }
            viewCache.remove(tag);
        }
    }

    /**
     * Destroy current layout.
     */
    public void destroy() {
        // Removes and releases every child, then empties the cache and cancels any pending config
        // update; the tree observer listeners stay registered.
        for (ViewContact contact : viewCache.values()) {
            removeView(contact.childView);
            if (contact.childView instanceof TrickWebView) {
                ((TrickWebView) contact.childView).destroy();
            } else {
                if (contact.childView instanceof TrickImageView) {
                    ((TrickImageView) contact.childView).removeChildViews();
                }
            }
        }
        viewCache.clear();
        removeCallbacks(updateConfigRunnable);
    }

    /**
     * 设置viewCache中所有View为全新的
     */
    public void setAllViewNew() {
        // Marks every web and image overlay as new; entries with a null child are skipped.
        if (getViewCache() != null && !getViewCache().isEmpty()) {
            for (ViewContact viewContact : getViewCache().values()) {
                if (viewContact != null && viewContact.childView != null) {
                    if (viewContact.childView instanceof TrickWebView) {
                        ((TrickWebView) viewContact.childView).setNew(true);
                    } else if (viewContact.childView instanceof TrickImageView) {
                        ((TrickImageView) viewContact.childView).setNew(true);
                    }
                }
            }
        }
    }

    /**
     * 设置viewCache中所有View为需要重新加载
     */
    public void setAllViewReload(boolean hasFocus) {
        // Every image view and every web view with a lifecycle get shouldReload set; web views
        // without a lifecycle are skipped entirely.
        if (getViewCache() != null && !getViewCache().isEmpty()) {
            for (ViewContact viewContact : getViewCache().values()) {
                if (viewContact != null && viewContact.childView != null) {
                    if (viewContact.childView instanceof TrickWebView) {
                        TrickWebView trickWebView = (TrickWebView)viewContact.childView;
                        if (trickWebView.getLifeCycle() != null) {
                            trickWebView.setShouldReload(true);
                            if (hasFocus) {
                                trickWebView.getLifeCycle().onResume();
                            }
                        }
                    } else if (viewContact.childView instanceof TrickImageView) {
                        ((TrickImageView)viewContact.childView).setShouldReload(true);
                    }
                }
            }
        }

    }

    /**
     * 手机后台时，暂停所有webView
     */
    public void setAllViewPaused() {
        if (getViewCache() != null && !getViewCache().isEmpty()) {
            for (ViewContact viewContact : getViewCache().values()) {
                if (viewContact != null && viewContact.childView != null) {
                    if (viewContact.childView instanceof TrickWebView) {
                        TrickWebView trickWebView = (TrickWebView)viewContact.childView;
                        if (trickWebView.getLifeCycle() != null) {
                            trickWebView.getLifeCycle().onPause();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops each web view lifecycle when the activity stops; image overlays are unaffected.
     */
    public void setAllViewStopped() {
        if (getViewCache() != null && !getViewCache().isEmpty()) {
            for (ViewContact viewContact : getViewCache().values()) {
                if (viewContact != null && viewContact.childView != null) {
                    if (viewContact.childView instanceof TrickWebView) {
                        TrickWebView trickWebView = (TrickWebView)viewContact.childView;
                        if (trickWebView.getLifeCycle() != null) {
                            trickWebView.getLifeCycle().onStop();
                        }
                    }
                }
            }
        }
    }

    /**
     * Factory to create a TrickWebView.
     *
     * @return a TrickWebView, or <code>null</code> if creation fails.
     */
    protected TrickWebView createTrickWebView() {
        // Taken before any retry, so the logged cost includes failed attempts.
        long startTime = System.currentTimeMillis();
        TrickWebView trickWebView;
        try {
            trickWebView = new TrickWebView(getContext());
        } catch (RuntimeException e) {
            // Missing resources retry with the application context; other failures are reported,
            // hookWebViewDelegate is called, and construction is tried once more, returning null
            // if it throws again.
            if (e instanceof Resources.NotFoundException) {
                trickWebView = new TrickWebView(getContext().getApplicationContext());
            } else {
                WebViewHookUtil.reportWebViewIssue("WebViewCrash", new Object[]{"exception", e.getMessage()});
                WebViewHookUtil.hookWebViewDelegate();
                try {
                    trickWebView = new TrickWebView(getContext());
                } catch (Exception exp) {
                    WebViewHookUtil.reportWebViewIssue("WebViewCrash2", new Object[]{"exception", e.getMessage()});
                    return null;
                }
            }
        }
        trickWebView.setWebViewInitStartTime(startTime);
        long cost = System.currentTimeMillis() - startTime;
        // The timing log is written only when BPluginDebugUtil reports debug mode.
        if (BPluginDebugUtil.isDebug()) {
            Log.e("WDWebView_Create", "WebView create time:" + cost + ";tbs_webview_create_count:" + WDWebX5.getInstance().getCreateTimes() + ";tbs_webview_core:" + WDWebX5.getInstance().getCurrentWebViewType());
        }
        return trickWebView;
    }

    protected void registerListener() {
        // Pre-draw drives per-frame overlay positioning; global layout drives the throttled config
        // refresh.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    protected void unregisterListener() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        // removeGlobalOnLayoutListener is the older, deprecated name of
        // removeOnGlobalLayoutListener.
        getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching both unregisters and destroys, so a re-attached layout starts with an empty
        // cache.
        unregisterListener();
        destroy();
    }

    // Update all overlay views on screen.
    private void updateView() {

        // Removal waits for the second loop because removing from viewCache while iterating its
        // key set would throw ConcurrentModificationException.
        deleteTagCache.clear();
        for (String tag : viewCache.keySet()) {
            ViewContact contact = viewCache.get(tag);
            View rootAimView = (View) contact.aimView.get();
            if (rootAimView != null && contact.childView != null) {
                // The target counts as visible only if part of it is on screen, it is VISIBLE, it
                // is attached, and its visible rect has positive width.
                boolean visible = rootAimView.getGlobalVisibleRect(aimViewRect);
                visible &= (rootAimView.getVisibility() == VISIBLE);
                visible &= ViewCompat.isAttachedToWindow(rootAimView);
                visible &= (aimViewRect.width() > 0);

                if (visible) {
                    // Visible web overlays get setStateBit16 and image overlays become VISIBLE;
                    // hidden targets get the opposite.
                    if (contact.childView instanceof TrickWebView) {
                        ((TrickWebView) contact.childView).setStateBit16();
                    } else if (contact.childView instanceof TrickImageView) {
                        ((TrickImageView) contact.childView).setVisibility(VISIBLE);
                    }
                    int offsetLeft = getOffsetLeftOfScreen(rootAimView);
                    // Shifts the overlay horizontally so its left edge lines up with the target's
                    // left edge on screen.
                    contact.childView.setTranslationX(offsetLeft);
                } else {
                    if (contact.childView instanceof TrickWebView) {
                        ((TrickWebView) contact.childView).clearStateBit16();
                    } else if (contact.childView instanceof TrickImageView) {
                        ((TrickImageView) contact.childView).setVisibility(INVISIBLE);
                    }
                }
            } else {
                // All these child views will be removed.
                deleteTagCache.add(tag);
            }
        }

        // Each stale entry is dropped from the cache and from this layout.
        for (String tag : deleteTagCache) {
            ViewContact contact = viewCache.get(tag);
            viewCache.remove(tag);
            removeView(contact.childView);
            if (contact.childView instanceof TrickWebView) {
                ((TrickWebView) contact.childView).destroy();
            }
        }
    }

    // Get left distance between target view and screen.
    private int getOffsetLeftOfScreen(View view) {
        // Walks from the view up through each View parent, adding left + translationX - scrollX at
        // every level. Example: a target at left 200 inside a parent at left 0 scrolled by 300
        // gives 200 - 300 = -100.
        float offset = 0;
        do {
            offset += view.getLeft() + view.getTranslationX() - view.getScrollX();
            // The walk stops at the first parent that is not a View, such as the view root.
            view = (view.getParent() != null && view.getParent() instanceof View)
                    ? (View) view.getParent() : null;
        } while (view != null);
        // Fractions from translations are truncated toward zero.
        return (int) offset;
    }


    /**
     * 刷新点位的配置，初始进入直接调用，后面触发间隔一定时间后再调用
     */
    public void updateConfig() {
        // The timestamp is set even when detached, which still restarts the throttle window.
        lastUpdateTime = System.currentTimeMillis();


        if (ViewCompat.isAttachedToWindow(this)) {
            // Only an attached layout is passed to SybeZa for refresh.
            SybeZa.INSTANCE.updateTrickViewByView(this);
        }
        // Cancels any deferred update, since an update has just run.
        removeCallbacks(updateConfigRunnable);
    }


    /**
     * 判断广告点是否在首页的
     *
     * @param pageName 自定义的页面标识
     * @return true是首页的广告点
     */

    private boolean judgeIsHomePage(String pageName, View aimView) {
        // "home" counts only when the target is not the window's content view; "follow",
        // "message", "cart" and "me" always count. Example: "home" with target id
        // android.R.id.content returns false, so no bottom gap is left.
        return (android.R.id.content != aimView.getId() && "home".equals(pageName)) || "follow".equals(pageName) || "message".equals(pageName) || "cart".equals(pageName) || "me".equals(pageName);

    }

    public List<Long> getShowList() {
        return showList;
    }

    public void setShowList(List<Long> showList) {
        // Replaces the list reference; later add and remove calls act on the caller's list.
        this.showList = showList;
    }

    public void addShowId(Long id){
        this.showList.add(id);
    }

    public void removeShowId(Long id){
        // A boxed Long selects List.remove(Object), so the first equal id is dropped rather than
        // an index.
        this.showList.remove(id);
    }

    public void clearShowList(){
        this.showList.clear();
    }

    public List<String> getShowPageList() {
        return showPageList;
    }

    public void setShowPageList(List<String> showPageList) {
        this.showPageList = showPageList;
    }

    public void addShowPage(String key){
        this.showPageList.add(key);
    }

    public void removeShowPage(String key){
        // Removes only the first matching key.
        this.showPageList.remove(key);
    }

    public void clearShowPageList(){
        this.showPageList.clear();
    }
}
