/*
 * Attaches an overlay layer of web and image views to each AppCompatActivity and sends loading,
 * lifecycle and removal requests for it to a single ITrickDelegate. init registers one lifecycle
 * callback on the Application and installs the delegate. From then on each created activity gets a
 * TrickFrameLayout from delegate.injectTrickView, stored in a weak-keyed map that
 * getTrickFrameLayout reads and onActivityDestroyed clears. The public showTrickUrl and showPicUrl
 * methods pass URLs to the delegate, or to the visible fragments when the page name contains
 * "MainTabsActivity", and return early while the examine flag kept in sync through AppExamineUtil
 * is true.
 */
package com.jalnelix.android.lib.sybeza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.util.Urls;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.delegate.WDTrickDelegate;
import com.jalnelix.android.lib.sybeza.delegate.base.ITrickDelegate;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.lib.sybeza.view.TrickImageView;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.jalnelix.android.wdb.business.tool.examine.AppExamineStateCallBack;
import com.jalnelix.android.wdb.business.tool.examine.AppExamineUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A single-element enum, so INSTANCE is the one process-wide holder of the delegate, the layout
 * map, the ignore list and the examine flag.
 */
public enum SybeZa {
    INSTANCE;

    /**
     * Keys are held weakly by the WeakHashMap and values wrap the layout in a WeakReference. A
     * lookup can therefore return null once either the activity or its layout has been collected,
     * even if onActivityDestroyed never ran.
     */
    private Map<AppCompatActivity, WeakReference<TrickFrameLayout>> trickFrameLayoutMap = new WeakHashMap<>();
    /**
     * Checked only in onActivityCreated and compared by exact class, so a subclass of an ignored
     * activity is still handled.
     */
    private List<Class> ignoreClassList = new ArrayList<>();
    /**
     * Written at init and by the examine callback. While true, every public show method returns
     * before reaching the delegate; clearViewAndData does not read it.
     */
    private boolean mAppExamine;

    /**
     * Created once with the enum, so init can unregister and re-register this same instance.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new SybeZaActivityLifecycleCallbacks();

    public void init(Context context) {
        init(context, new WDTrickDelegate(context));
    }

    public void init(Context context, Map<String, String> extraParams) {
        init(context, new WDTrickDelegate(context, extraParams));
    }


    /**
     * An Activity context is swapped for its application context. Any other context that is not an
     * Application throws IllegalArgumentException before anything is registered.
     */
    public void init(Context context, ITrickDelegate delegate) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("the context must be application");
        }
        Application application = (Application) context;
        // Unregistering first means repeated init calls keep one registration instead of
        // delivering each lifecycle event twice.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        setDelegate(delegate);

        configAppExamine();
    }

    /**
     * 配置审核参数
     */
    private void configAppExamine(){
        // Reads the current state once, then relies on the registered callback to keep mAppExamine
        // updated when the state changes.
        boolean isAppExamine = AppExamineUtil.Companion.getInstance().isAppExamine();
        setAppExamineState(isAppExamine);
        AppExamineUtil.Companion.getInstance().registerAppExamineStateCallBack(new AppExamineStateCallBack() {
            @Override
            public void onExamineStateChange(boolean isAppExamine) {
                setAppExamineState(isAppExamine);
            }
        });
    }

    private void setAppExamineState(boolean isAppExamine){
        mAppExamine = isAppExamine;
    }

    public boolean isAppExamine(){
        return mAppExamine;
    }

    /**
     * Null until init. The lifecycle callbacks and the update methods skip their work while it is
     * null, whereas getDelegate throws.
     */
    private ITrickDelegate delegate;

    public ITrickDelegate getDelegate() {
        if (delegate == null) {
            throw new RuntimeException("Must init SybeZa first");
        }
        return delegate;
    }

    /**
     * A fragment resolves through its host context. A fragment with no context, a host that is not
     * an AppCompatActivity, or any other kind of object all yield null.
     */
    public TrickFrameLayout getTrickFrameLayout(Object object) {
        TrickFrameLayout frameLayout = null;
        if (object instanceof AppCompatActivity) {
            frameLayout = getTrickFrameLayout((AppCompatActivity) object);
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            Context context = fragment.getContext();
            if (context instanceof AppCompatActivity) {
                AppCompatActivity activity = (AppCompatActivity) context;
                frameLayout = getTrickFrameLayout(activity);
            }
        }
        return frameLayout;
    }

    /**
     * Returns null both when the activity never got a layout and when the weak reference has been
     * cleared, so callers must handle null.
     */
    public TrickFrameLayout getTrickFrameLayout(AppCompatActivity activity) {
        WeakReference<TrickFrameLayout> frameLayoutWeakReference = trickFrameLayoutMap.get(activity);
        if (frameLayoutWeakReference == null) {
            return null;
        }
        return frameLayoutWeakReference.get();
    }

    /**
     * Replaces any earlier entry for the same activity and returns its argument unchanged.
     */
    public TrickFrameLayout putTrickFrameLayout(AppCompatActivity activity, TrickFrameLayout frameLayout) {
        trickFrameLayoutMap.put(activity, new WeakReference<TrickFrameLayout>(frameLayout));
        return frameLayout;
    }

    public void clearTrickFrameLayout(AppCompatActivity activity) {
        trickFrameLayoutMap.remove(activity);
    }

    public Map<AppCompatActivity, WeakReference<TrickFrameLayout>> getTrickFrameLayoutMap() {
        return trickFrameLayoutMap;
    }

    public class SybeZaActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Holds ignored instances so that their later callbacks are skipped even if the class is
         * removed from ignoreClassList while the activity is alive.
         */
        private Set<Activity> ignoreActivitySet = new HashSet<>();

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            if (ignoreClassList.contains(activity.getClass())) {
                ignoreActivitySet.add(activity);
                return;
            }
            if (activity instanceof AppCompatActivity && delegate != null) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                // The layout is stored in the map before the launch URL is loaded, so it is
                // already registered when the delegate's load runs.
                TrickFrameLayout trickFrameLayout = delegate.injectTrickView(appCompatActivity);
                INSTANCE.putTrickFrameLayout(appCompatActivity, trickFrameLayout);
                showTrickUrl(activity);
            }
        }

        /**
         * Decodes the query of the launching intent's data URI with Urls.getEncodeParams and loads
         * the trickUrl value if that key is present. Unlike the public showTrickUrl methods, this
         * path does not consult the examine flag.
         */
        private void showTrickUrl(Activity activity) {
            String url = getUrl(activity.getIntent());
            if (!TextUtils.isEmpty(url)) {
                ArrayMap params = Urls.getEncodeParams(url, true);
                if (params.containsKey("trickUrl")) {
                    INSTANCE.getDelegate().load(activity, (String) params.get("trickUrl"));
                }
            }
        }

        /**
         * Returns null for a missing intent or an intent without data, and TextUtils.isEmpty
         * treats that null as empty.
         */
        protected String getUrl(Intent intent) {
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    return data.toString();
                }
            }
            return null;
        }


        @Override
        public void onActivityStarted(Activity activity) {
            // After creation, ignored activities are matched by instance rather than by class.
            if (ignoreActivitySet.contains(activity)) {
                return;
            }
            if (delegate != null && activity instanceof AppCompatActivity)
                delegate.onActivityStarted((AppCompatActivity) activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (ignoreActivitySet.contains(activity)) {
                return;
            }
            if (delegate != null && activity instanceof AppCompatActivity)
                delegate.onActivityResumed((AppCompatActivity) activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (ignoreActivitySet.contains(activity)) {
                return;
            }
            if (delegate != null && activity instanceof AppCompatActivity)
                delegate.onActivityPaused((AppCompatActivity) activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (ignoreActivitySet.contains(activity)) {
                return;
            }
            if (delegate != null && activity instanceof AppCompatActivity)
                delegate.onActivityStopped((AppCompatActivity) activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            if (ignoreActivitySet.contains(activity)) {
                return;
            }
            if (delegate != null && activity instanceof AppCompatActivity)
                delegate.onActivitySaveInstanceState((AppCompatActivity) activity, bundle);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removing the instance here stops the set from keeping destroyed activities
            // reachable.
            if (ignoreActivitySet.contains(activity)) {
                ignoreActivitySet.remove(activity);
                return;
            }
            if (delegate != null && activity instanceof AppCompatActivity) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                // The delegate tears down its views first, and then the weak map entry is dropped.
                delegate.destroyTrickView(appCompatActivity);
                INSTANCE.clearTrickFrameLayout(appCompatActivity);
            }
        }
    }

    /**
     * Both update methods call the delegate's updateTrickViewByConfig and differ only in the flag:
     * true here, false in updateTrickViewByView. Before init they do nothing.
     */
    public void updateTrickViewByConfig(TrickFrameLayout trickFrameLayout) {
        if (delegate != null) {
            delegate.updateTrickViewByConfig(trickFrameLayout, true);
        }
    }

    public void updateTrickViewByView(TrickFrameLayout trickFrameLayout) {
        if (delegate != null) {
            delegate.updateTrickViewByConfig(trickFrameLayout, false);
        }
    }

    /**
     * Duplicates are skipped, so each class appears at most once and a single remove call clears
     * it.
     */
    public void addIgnoreActivity(Class activityClass) {
        if (ignoreClassList.contains(activityClass)) {
            return;
        }
        ignoreClassList.add(activityClass);
    }

    public void removeIgnoreActivity(Class activityClass) {
        if (!ignoreClassList.contains(activityClass)) {
            return;
        }
        ignoreClassList.remove(activityClass);
    }


    /**
     * The old delegate gets onRemove before the new one gets onAdded, so re-init replaces the
     * delegate instead of running two at once.
     */
    private void setDelegate(ITrickDelegate newDelegate) {
        if (this.delegate != null) {
            delegate.onRemove(this);
        }
        delegate = newDelegate;
        delegate.onAdded(this);
    }

    /**
     * Lets callers check for init without hitting the RuntimeException in getDelegate.
     */
    public boolean hasInit() {
        return this.delegate != null;
    }

    /**
     * Because the argument is typed Activity, this calls the Object overload, which looks up the
     * layout only for an AppCompatActivity. The method returns true as soon as any child is
     * VISIBLE and false for a layout with no visible children.
     */
    private boolean pageTrickVisible(Activity activity) {
        TrickFrameLayout trickFrameLayout = getTrickFrameLayout(activity);
        for (int i = 0; i < trickFrameLayout.getChildCount(); i++) {
            if (trickFrameLayout.getChildAt(i) != null && trickFrameLayout.getChildAt(i).getVisibility() == View.VISIBLE)
                return true;
        }
        return false;
    }


    /**
     * A null or empty URL does nothing. Otherwise getDelegate throws if init has not run.
     */
    public void showTrickUrl(Activity activity, String trickUrl) {
        if(mAppExamine){
            return;
        }
        if (!TextUtils.isEmpty(trickUrl)) {
            INSTANCE.getDelegate().load(activity, trickUrl);
        }
    }

    /**
     * actId is parsed leniently: null or empty becomes "0", "42" becomes 42, and a non-numeric
     * value such as "4x" fails parsing and falls back to 0. On the main tabs page, every visible
     * fragment receives the load, which may be several fragments or none.
     */
    public void showTrickUrl(Activity activity, String trickUrl, String actId) {
        if(mAppExamine){
            return;
        }

        if (TextUtils.isEmpty(actId)) {
            actId = "0";
        }
        long actIdLong = 0L;
        try {
            actIdLong = Long.valueOf(actId);
        } catch (Exception e) {
            actIdLong = 0L;
        }
        if (!TextUtils.isEmpty(trickUrl)) {
            if (WDUT.getPageName(activity).contains("MainTabsActivity")) {
                List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i).isVisible()) {
                        INSTANCE.getDelegate().load(fragments.get(i), trickUrl, actIdLong);
                    }
                }
            } else {
                INSTANCE.getDelegate().load(activity, trickUrl, actIdLong);
            }
        }
    }

    /**
     * When delayShow is true, the URL goes straight to load through the two-argument overload.
     * When it is false, the URL is queued with addDynamicNextAction under the page name of the
     * activity or of each visible main-tab fragment.
     */
    public void showTrickUrl(Activity activity, String trickUrl, boolean delayShow) {
        if(mAppExamine){
            return;
        }
        if (delayShow) {
            showTrickUrl(activity, trickUrl);
        } else {
            if (!TextUtils.isEmpty(trickUrl)) {
                if (WDUT.getPageName(activity).contains("MainTabsActivity")) {
                    List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
                    for (int i = 0; i < fragments.size(); i++) {
                        if (fragments.get(i).isVisible()) {
                            INSTANCE.getDelegate().addDynamicNextAction(WDUT.getPageName(fragments.get(i)), trickUrl);
                        }
                    }
                } else {
                    INSTANCE.getDelegate().addDynamicNextAction(WDUT.getPageName(activity), trickUrl);
                }
            }
        }
    }

    /**
     * Defaults actId to "0" and locationType to empty, which the full overload then parses to 0.
     */
    public void showPicUrl(Activity activity, String picUrl, String linkUrl) {
        if(mAppExamine){
            return;
        }
        showPicUrl(activity, picUrl, linkUrl, "0", "");
    }

    /**
     * Uses the same actId parsing and main-tab fragment routing as the showTrickUrl overload with
     * actId, but calls the delegate's loadImg.
     */
    public void showPicUrl(Activity activity, String picUrl, String linkUrl, String actId, String locationType) {
        if(mAppExamine){
            return;
        }
        if (TextUtils.isEmpty(actId)) {
            actId = "0";
        }

        long actIdLong = 0L;
        try {
            actIdLong = Long.valueOf(actId);
        } catch (Exception e) {
            actIdLong = 0L;
        }
        if (!TextUtils.isEmpty(picUrl)) {
            if (WDUT.getPageName(activity).contains("MainTabsActivity")) {
                List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i).isVisible()) {
                        INSTANCE.getDelegate().loadImg(fragments.get(i), picUrl, linkUrl, actIdLong, locationType);
                    }
                }
            } else {
                INSTANCE.getDelegate().loadImg(activity, picUrl, linkUrl, actIdLong, locationType);
            }

        }
    }

    /**
     * Returns without change for an empty, non-numeric or zero actId, or when the activity has no
     * layout. For example, with actId "7" and page name P, the web view under P is removed if its
     * actId is 7; otherwise the image under "Pimage" is removed if its actId is 7.
     */
    public void clearViewAndData(String actId, Activity activity) {
        if (TextUtils.isEmpty(actId)) {
            return;
        }
        long actIdLong = 0;
        try {
            actIdLong = Long.valueOf(actId);
        } catch (Exception e) {
            return;
        }
        if (actIdLong == 0) {
            return;
        }
        TrickFrameLayout trickFrameLayout = getTrickFrameLayout(activity);
        if (trickFrameLayout == null) {
            return;
        }
        String pageName = WDUT.getPageName(activity);
        // On the main tabs page, the first visible fragment's page name replaces the activity's,
        // and later visible fragments are not checked.
        if (WDUT.getPageName(activity).contains("MainTabsActivity")) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i).isVisible()) {
                    pageName = WDUT.getPageName(fragments.get(i));
                    break;
                }
            }
        }
        // Web views are looked up under the bare page name and image views under the page name
        // with "image" appended, and these casts rely on that split.
        TrickWebView trickWebView = (TrickWebView) trickFrameLayout.getView(pageName);
        if (trickWebView != null && trickWebView.getActId() == actIdLong) {
            trickFrameLayout.removeTrickView(pageName);
            return;
        } else {
            TrickImageView content = (TrickImageView) trickFrameLayout.getView(pageName + "image");
            if (content != null && content.getActId() == actIdLong) {
                trickFrameLayout.removeTrickView(pageName + "image");
                return;
            }
        }
    }
}
