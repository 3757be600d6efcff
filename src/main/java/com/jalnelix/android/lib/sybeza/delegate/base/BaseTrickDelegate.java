/*
 * Drives the per-page views that an activity shows over its content. injectTrickView adds a
 * TrickFrameLayout to the window's decor view and registers a login receiver, and destroyTrickView
 * undoes both. updateTrickViewByConfig passes the activity and each of its fragments through
 * solvePager. For each page, solvePager asks the subclass for data with beforeApplyDataToWebView
 * and, when no usable view exists for the page key, builds one through createView, which hands off
 * to applyDataToView. matchKeyword and load add views for a page found through SybeZa.INSTANCE,
 * and the receiver map and the lazily built filter are shared by every activity that one delegate
 * instance handles.
 */
package com.jalnelix.android.lib.sybeza.delegate.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.util.Urls;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.IPageNameView;
import com.jalnelix.android.lib.sybeza.R;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.data.BuyerSybeZaConfig;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.jalnelix.android.lib.sybeza.view.ViewContact;
import com.jalnelix.login.constants.LoginConstants;

import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base delegate that places one TrickWebView per page (an Activity or Fragment) inside a
 * TrickFrameLayout, or a TrickImageView for an image action. T is the page data produced by
 * beforeApplyDataToWebView. One login broadcast receiver is kept per activity.
 */
public abstract class BaseTrickDelegate<T> extends EmptyLifecycleCallbackDelegate {
    /**
     * Keyed by activity so destroyTrickView unregisters the receiver that injectTrickView
     * registered for that activity; an entry stays until destroyTrickView runs for it.
     */
    private Map<AppCompatActivity, BroadcastReceiver> activityBroadcastMap = new HashMap<>();
    /**
     * Built on the first registration and reused by every later receiver; it matches the redirect,
     * login-or-register and logout actions.
     */
    private IntentFilter loginFilter;
    protected boolean forbidden;
    protected int failedTime;

    /**
     * 两种使用方式：  1. 业务内部在 Activity 或 Fragment 中重写 IPageNameView 接口方法  2. WDUT.getPageName(page)
     * 落单位：Activity 或 Fragment
     */
    protected String getTrickPageName(Object page) {
        String result;
        if (page instanceof IPageNameView && !TextUtils.isEmpty(
                ((IPageNameView) page).getTrickPageName())) {
            result = ((IPageNameView) page).getTrickPageName();
        } else {
            // Fallback to the UT page name, the name config pages and SybeZa's lookups use, so a
            // non-null page never yields an empty key. The page must not be null.
            result = WDUT.getPageName(page);
        }
        return result;
    }

    protected void solvePager(TrickFrameLayout frameLayout, Object page) {
        // The page key is used both to find an existing view in the frame layout and as the key
        // for the data lookup.
        String key = getTrickPageName(page);
        T data;
        TrickWebView webView = (TrickWebView) frameLayout.getView(key);
        String keyword = null;
        if (webView != null) {
            // matchKeyword tags a keyword on a view while its page is not resumed, and it is read
            // back here so the view built later still gets that keyword.
            keyword = (String) webView.getTag(R.id.wdb_sybeza_search_keyword);
        }
        // Data is requested on every pass, but the reuse branch below ignores it.
        data = beforeApplyDataToWebView(key, keyword, frameLayout);
        // A view is built when none exists for the key, when it never got a URL, or when
        // updateTrickViewByConfig marked it new; null data leaves the page without a view.
        if (webView == null || TextUtils.isEmpty(webView.getOriginUrl()) || webView.isNew()) {
            if (data != null) {
                createView(data, frameLayout, key, page, keyword);
            }
        } else {
            // An existing loaded view reloads only when it is flagged and its own URL opts in. For
            // an origin URL ending in ?reload=1 the parameter map holds reload -> "1", so the view
            // reloads and drops the flag; any other value leaves the flag set for a later pass.
            if (webView.isShouldReload()) {
                String originUrl = webView.getOriginUrl();
                Map<String, String> encodeParams = Urls.getEncodeParams(originUrl, true);
                if ("1".equals(encodeParams.get("reload"))) {
                    webView.loadUrlWithParams(originUrl, null, true);
                    webView.setShouldReload(false);
                }
            }
        }
    }

    @Override
    public void updateTrickViewByConfig(TrickFrameLayout frameLayout, boolean shouldRemoveOldPageView) {
        // Only FragmentActivity contexts are handled, because solveFragments reads the support
        // fragment manager; any other context leaves the layout unchanged.
        if (frameLayout.getContext() instanceof FragmentActivity) {
            // Marking every view new first makes solvePager rebuild each page instead of reusing
            // it, and removeDirtyPage runs only after all pages have been solved.
            if (shouldRemoveOldPageView) {
                frameLayout.setAllViewNew();
            }
            FragmentActivity activity = (FragmentActivity) frameLayout.getContext();
            solvePager(frameLayout, activity);
            solveFragments(frameLayout);
            if (shouldRemoveOldPageView) {
                removeDirtyPage(frameLayout);
            }
        }
    }

    protected void solveFragments(TrickFrameLayout frameLayout) {
        FragmentActivity activity = (FragmentActivity) frameLayout.getContext();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Only fragments held by the activity's own manager are visited, not nested child
        // fragments; a fragment needs a view and a non-empty page name to get a view of its own.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null &&
                    fragment.getView() != null &&
                    !TextUtils.isEmpty(getTrickPageName(fragment)))
                    solvePager(frameLayout, fragment);
            }
        }
    }

    /**
     * Adds the view for data: an image action (templateNew) gets a TrickImageView, anything else
     * the page's TrickWebView. The view is tagged with the page key and the data is applied.
     */
    protected View createView(T data, TrickFrameLayout frameLayout, String key, Object page, String keyword) {
        View view;
        // The target is the activity's content view or the fragment's root view, and falls back to
        // the frame layout itself.
        View aimView = getTargetViewForTrickView(page, frameLayout);
        // Only a BuyerSybeZaConfig.Action with templateNew set gets an image view; every other
        // data type, and an Action without that flag, gets a web view.
        if (data instanceof BuyerSybeZaConfig.Action && ((BuyerSybeZaConfig.Action) data).isTemplateNew()) {
            view = frameLayout.addImageView(key, aimView, (BuyerSybeZaConfig.Action) data);
        } else {
            view = frameLayout.addWebView(key, aimView);
        }
        view.setTag(R.id.wdb_sybeza_page_name, key);
        applyDataToView(page, key, frameLayout, view, data, keyword);
        return view;
    }

    /**
     * Maps null to an empty string and returns any other text unchanged.
     */
    protected String safeText(String text) {
        return text == null ? "" : text;
    }

    @Override
    public TrickFrameLayout injectTrickView(AppCompatActivity activity) {
        TrickFrameLayout frameLayout = null;
        if (activity != null) {
            // The result stays null when the activity is null, has no window, or has a decor view
            // that is not a ViewGroup.
            View rootView = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
            if (rootView instanceof ViewGroup) {
                ViewGroup rootViewGroup = (ViewGroup) rootView;
                frameLayout = createTrickFrameLayout(activity);
                // Copies the layout params of the decor view's first child so the overlay gets the
                // same layout; this needs the decor view to have at least one child.
                ViewGroup.LayoutParams lps = rootViewGroup.getChildAt(0).getLayoutParams();
                if (lps != null) {
                    rootViewGroup.addView(frameLayout, lps);
                } else {
                    rootViewGroup.addView(frameLayout);
                }
                // The receiver is registered only after the layout is attached, and the map keeps
                // it so destroyTrickView can unregister it.
                registerBroadcast(activity, frameLayout);
            }
        }
        return frameLayout;
    }


    @Override
    public void destroyTrickView(AppCompatActivity activity) {
        if (activity != null) {
            // Unregistering happens first, so a late broadcast no longer reaches views that are
            // about to be detached.
            unregisterBroadcast(activity);
            View rootView = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
            if (rootView instanceof ViewGroup) {
                ViewGroup rootViewGroup = (ViewGroup) rootView;
                // Scans from the last child down and removes only the first TrickFrameLayout it
                // finds, which is the one added most recently.
                for (int i = rootViewGroup.getChildCount() - 1; i >= 0; i--) {
                    View view = rootViewGroup.getChildAt(i);
                    if (view instanceof TrickFrameLayout) {
                        rootViewGroup.removeView(view);
                        break;
                    }
                }
            }
        }
    }

    private void registerBroadcast(AppCompatActivity activity, final TrickFrameLayout frameLayout) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each cached TrickWebView is checked on its own, and image views in the cache are
                // skipped.
                if (frameLayout.getViewCache() != null && !frameLayout.getViewCache().isEmpty()) {
                    Collection<ViewContact> container = frameLayout.getViewCache().values();
                    for (ViewContact contact : container) {
                        if (!(contact.childView instanceof TrickWebView)) {
                            continue;
                        }
                        TrickWebView webView = (TrickWebView) contact.childView;
                        // A redirect broadcast loads its decoded URL only in a view whose stored
                        // redirect string equals the encoded extra. LoadListener stores that
                        // string when the view navigates to a login URL, and clearing it
                        // afterwards stops the same redirect from firing twice.
                        if (judgeShouldRedirect(intent, webView)) {
                            String url = URLDecoder.decode(intent.getStringExtra("redirect"));
                            webView.loadUrl(url);
                            webView.clearRedirectString();
                        } else if (LoginConstants.ACTION_LOGIN_OR_REGISTER.equals(intent.getAction())) {
                            // A missing code defaults to 1, so only an explicit code 5 clears the
                            // stored redirect; the page in the view is left as it is.
                            int code = intent.getIntExtra("code", 1);
                            if (code == 5) {
                                webView.clearRedirectString();
                            }
                        }
                    }
                }
            }

            private boolean judgeShouldRedirect(Intent intent, TrickWebView webView) {
                boolean result = false;
                String encodeUrl;
                // The raw extra is compared before any decoding, so both sides must be encoded the
                // same way; an empty or missing extra never matches.
                if (LoginConstants.ACTION_REDIRECT.equals(intent.getAction())) {
                    encodeUrl = intent.getStringExtra("redirect");
                    if (!TextUtils.isEmpty(encodeUrl)) {
                        if (encodeUrl.equals(webView.getRedirectString())) {
                            result = true;
                        }
                    }
                }
                return result;
            }
        };
        if (loginFilter == null) {
            loginFilter = new IntentFilter();
            loginFilter.addAction(LoginConstants.ACTION_REDIRECT);
            loginFilter.addAction(LoginConstants.ACTION_LOGIN_OR_REGISTER);
            loginFilter.addAction(LoginConstants.ACTION_LOGOUT);
        }
        activityBroadcastMap.put(activity, receiver);
        activity.registerReceiver(receiver, loginFilter);
    }

    private void unregisterBroadcast(AppCompatActivity activity) {
        // This is a no-op for an activity with no stored receiver, so a second destroy call
        // changes nothing.
        if (activityBroadcastMap.containsKey(activity) &&
            activityBroadcastMap.get(activity) != null) {
            BroadcastReceiver receiver = activityBroadcastMap.get(activity);
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
            }
            activityBroadcastMap.remove(activity);
        }
    }

    protected abstract void removeDirtyPage(TrickFrameLayout frameLayout);

    /**
     * Returns the data for a page key and an optional search keyword, or null when that page
     * should get no view.
     */
    protected abstract T beforeApplyDataToWebView(String pageKey, String keyword, TrickFrameLayout frameLayout);

    /**
     * createView calls this after it has added the view and tagged it with the page key.
     */
    protected abstract void applyDataToView(Object page,
                                            String pageKey, TrickFrameLayout frameLayout, View view,
                                            T data, String keyword);

    @Override
    public void matchKeyword(Object page, String keyword) {
        String key = getTrickPageName(page);
        // Pages without a name are ignored, and so are pages with no frame layout in SybeZa.
        if (TextUtils.isEmpty(key))
            return;
        TrickFrameLayout frameLayout = SybeZa.INSTANCE.getTrickFrameLayout(page);
        if (frameLayout != null) {
            T data = beforeApplyDataToWebView(key, keyword, frameLayout);
            if (data != null) {
                // A resumed page gets its view built now. Otherwise only an empty web view is
                // added, and the keyword tag lets solvePager build it later with that keyword. A
                // null result from beforeApplyDataToWebView adds nothing in either case.
                View view = frameLayout.isActivityResumed() ? createView(data, frameLayout, key, page, keyword)
                        : frameLayout.addWebView(key, getTargetViewForTrickView(page, frameLayout));
                view.setTag(R.id.wdb_sybeza_search_keyword, keyword);
            }
        }
    }

    protected View getTargetViewForTrickView(Object page, TrickFrameLayout frameLayout) {
        View result = null;
        // An activity maps to its android.R.id.content view and a fragment to its root view; a
        // page that is neither, or that has no such view, falls back to frameLayout.
        if (page instanceof AppCompatActivity && ((AppCompatActivity) page).getWindow() != null) {
            result = ((AppCompatActivity) page).getWindow().findViewById(android.R.id.content);
        }
        if (page instanceof Fragment) result = ((Fragment) page).getView();
        return result != null ? result : frameLayout;
    }

    /**
     * Factory hook through which a subclass can supply its own TrickFrameLayout type.
     */
    protected TrickFrameLayout createTrickFrameLayout(AppCompatActivity activity) {
        return new TrickFrameLayout(activity);
    }

    @Override
    public void load(Object page, String url) {
        String key = getTrickPageName(page);
        if (TextUtils.isEmpty(key))
            return;
        TrickFrameLayout frameLayout = SybeZa.INSTANCE.getTrickFrameLayout(page);
        if (frameLayout != null) {
            // The web view loads only while it has no origin URL, so repeated calls for the same
            // page keep the first URL; it is also marked not to be removed on config updates.
            TrickWebView webView = frameLayout.addWebView(key, getTargetViewForTrickView(page, frameLayout));
            if (TextUtils.isEmpty(webView.getOriginUrl())) {
                webView.setShouldRemoveWhenConfigUpdate(false);
                webView.loadUrlWithParams(url, null, false);
            }
        }
    }
}
