/*
 * Decides which configured popups, either H5 web views or image views, appear on each page, shows
 * them and chains to the next one when one is hidden. Configs come from the app config center,
 * from a network request that is repeated after login or logout broadcasts, and from dynamic
 * additions. All of them are merged into configDataMap by page and tagged with their source type,
 * then flattened into sortDataMap, which getNextAction filters by keyword, time window, show
 * count, previous page and a once-a-day rule for center popups. Show counts and last-show times
 * are persisted per page in SharedPreferences through OpenAction, and load, hide and config events
 * are reported to WDUT. onAdded must run first, since it registers the config listeners and does
 * the first load.
 */
package com.jalnelix.android.lib.sybeza.delegate;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.core.manager.UTPageManager;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.api.AresService;
import com.jalnelix.android.lib.sybeza.api.response.TrickThorRequest;
import com.jalnelix.android.lib.sybeza.api.response.TrickThorResponse;
import com.jalnelix.android.lib.sybeza.data.BaseSybeZaConfig;
import com.jalnelix.android.lib.sybeza.data.BuyerSybeZaConfig;
import com.jalnelix.android.lib.sybeza.data.SybeZaWithUt;
import com.jalnelix.android.lib.sybeza.delegate.base.BaseTrickDelegate;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.lib.sybeza.view.TrickImageView;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.jalnelix.android.lib.sybeza.view.ViewContact;
import com.jalnelix.android.lib.sybeza.view.impl.LoadStatusListener;
import com.jalnelix.android.lib.sybeza.view.impl.ViewHideListener;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.login.constants.LoginConstants;
import com.qualator.configcenter.ConfigCenter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import sybeza.util.DateUtils;
import sybeza.util.ObjectUtils;

/**
 * 买家端的弹窗代理。
 * 配置来源有App配置、vap接口和动态添加三种,按页面排序后通过{@link #getNextAction(String, String, View, TrickFrameLayout)}取出可展示的action。
 * 弹窗隐藏后记录展示次数,并继续展示下一个action。
 */

public class WDTrickDelegate extends BaseTrickDelegate<BuyerSybeZaConfig.Action> {

    /**
     * Config center key holding the JSON array of BuyerSybeZaConfig; updateFromAppConfig reads it
     * and SybeZaOnConfigChangedListener filters on it.
     */
    private static final String CONFIG_NAME = "VDTrick4Android";         //配置名

    /**
     * Only the "marketName" and "referrer" entries are copied into the network request built in
     * updateFromVap; other keys are ignored and null is allowed.
     */
    private Map<String,String> mExtraParams;                             //额外的请求参数(marketName、referrer)

    /**
     * Always an application context (see the constructor); used for the login receiver, the
     * preferences and a config center read, so it outlives any single activity.
     */
    private Context appContext;
    /**
     * Source of truth: page name to all configs for that page, each tagged with its source type so
     * removeConfigData can replace one source without touching the others.
     */
    private Map<String, List<BuyerSybeZaConfig>> configDataMap = new HashMap<>();   //临时缓存 更新本地config时候使用
    /**
     * Derived from configDataMap by updateSortData and read by getNextAction; any change to
     * configDataMap must be followed by updateSortData or the popups shown will lag behind.
     */
    private Map<String, List<BuyerSybeZaConfig.Action>> sortDataMap = new HashMap<>(); //根据page:List<Action> get Action 对象时候的使用的数据
    /**
     * Last WDUT page seen for each activity, filled in onActivityResumed and getOrUpdatePage and
     * dropped in destroyTrickView so no activity stays referenced after its views are gone.
     */
    private Map<AppCompatActivity, Page> activityParamMap = new HashMap<>(); //UT参数

    /**
     * Read only by getUrlParam; when false, no page properties are added to the loaded URLs.
     */
    private boolean isWithUt = false; //是否将Ut的Page参数带入h5页面

    /**
     * In-memory copy of the persisted per-page show records; null until readShowActionList runs,
     * which every reader calls first.
     */
    private List<OpenAction> openActionList; //本地存储缓存
    private static final String PREFERENCE_NAME = "SybeZaPreference"; //本地存储名
    private static final String PREFERENCE_KEY = "SybeZaPreferenceKey"; // sp key
    private SharedPreferences sp; //本地存储
    /**
     * Non-null exactly while registered; registerReceiver checks it to avoid a second registration
     * and onRemove clears it after unregistering.
     */
    private BroadcastReceiver loginReceiver; //登录状态监听,只注册一次
    private static final String SybeZaWithUt_KEY = "SybeZaWithUt"; // 是否将Ut的Page参数带入h5页面的配置key

    private ConfigCenter.OnConfigChangedListener mConfigChangedListener = new SybeZaOnConfigChangedListener();
    private ConfigCenter.OnConfigChangedListener mIsWithUtChangedListener = new SybeZaIsWithUtOnConfigChangedListener();

    /**
     * Same as the two-argument constructor with no extra request parameters.
     */
    public WDTrickDelegate(final Context context) {
        this(context, null);
    }

    //带入额外的请求参数
    public WDTrickDelegate(final Context context, Map<String, String> extraParams) {
        // Normalising to the application context here means an Activity passed in is never held by
        // this long-lived delegate.
        if (context instanceof Application) {
            this.appContext = context;
        } else {
            this.appContext = context.getApplicationContext();
        }
        this.mExtraParams = extraParams;
    }

    //更新App的缓存配置并重新加载弹窗
    @Override
    public void updateConfigData() {
        // The whole merged map is dropped first so configs that no longer exist in any source
        // disappear; each source below then repopulates its own type.
        getConfigDataMap().clear();
        updateIsWithUt(null);
        updateFromAppConfig(null, null);
        // Asynchronous: the VAP entries arrive later through the callback, which rebuilds the sort
        // table and refreshes layouts itself.
        updateFromVap();
        //删除动态配置
        removeConfigData(BuyerSybeZaConfig.DYNAMIC_TYPE);
        // Safe to call on every update because registerReceiver returns early once a receiver
        // exists.
        registerReceiver();
    }

    private void registerReceiver() {
        // Guards against stacking receivers when updateConfigData runs more than once.
        if (loginReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginConstants.ACTION_LOGIN_OR_REGISTER);
        filter.addAction(LoginConstants.ACTION_LOGOUT);
        appContext.registerReceiver(loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // && binds tighter than ||, so this is true for a login/register broadcast whose
                // "code" extra is 1, or a logout broadcast whose "code" is 3; the defaults 5 and 4
                // mean a missing extra never matches either case.
                if(LoginConstants.ACTION_LOGIN_OR_REGISTER.equals(intent.getAction())//登录或注册后更新配置
                && intent.getIntExtra("code", 5)
                == 1
                || LoginConstants.ACTION_LOGOUT.equals(intent.getAction())//退出登录后更新配置
                && intent.getIntExtra("code", 4)
                == 3){
                    // Only the network source depends on the login state, so app config and
                    // dynamic entries are left as they are.
                    updateFromVap();
                }
            }
        }, filter);
    }

    //更新VDTrickWithUt配置
    private void updateIsWithUt(String configString) {
        // Called with null from updateConfigData, so the value is then read synchronously from the
        // config center; the change listener passes the new string instead.
        if (TextUtils.isEmpty(configString)) {
            configString = ConfigCenter.getInstance().getConfigSync(SybeZaWithUt_KEY, String.class);
        }
        // A missing value or unparsable JSON leaves isWithUt unchanged, so it keeps its last value
        // (false initially).
        try {
            if (TextUtils.isEmpty(configString)) {
                return;
            }
            SybeZaWithUt withUtConfig = JSON.parseObject(configString, SybeZaWithUt.class);
            isWithUt = withUtConfig.getWithUt();
        } catch (Exception e) {
        }
    }

    //返回以页面为key的配置
    private Map<String, List<BuyerSybeZaConfig>> getConfigDataMap() {
        return configDataMap;
    }

    //更新App配置的弹窗
    private void updateFromAppConfig(String key, Object value) {
        String result;
        // The change listener passes the freshly changed value, which may not yet be what
        // getConfigSync returns; any other caller falls back to the synchronous read.
        if (getConfigName().equals(key) && value instanceof String) {
            result = (String) value;
        } else {
            result = ConfigCenter.getInstance().getConfigSync(getConfigName(), String.class);
        }

        try {
            // The raw config string is reported with location id "0" before parsing, so even a
            // malformed config is reported.
            uploadData("0", result);
            List<BuyerSybeZaConfig> configList = JSON.parseArray(result, BuyerSybeZaConfig.class);
            // Old app-config entries are removed only after parsing has succeeded, so an exception
            // during parsing keeps the previous ones; an exception thrown while adding is also
            // swallowed.
            removeConfigData(BuyerSybeZaConfig.CONFIG_TYPE);
            addNewData(configList, BuyerSybeZaConfig.CONFIG_TYPE);
        } catch (Exception e) {
            //走这里一般表示配置为空
        }
        // Runs even after a failure so sortDataMap always reflects whatever configDataMap holds
        // now.
        updateSortData();
    }

    //更新动态配置的弹窗
    public void updateFromDynamic(List<BuyerSybeZaConfig> dynamicList) {
        addNewData(dynamicList, BuyerSybeZaConfig.DYNAMIC_TYPE);
        updateSortData();
        updateTrickFrameLayouts();
    }

    /**
     * Tags each config with its source type and appends it to its page's list, creating the list
     * on first use; nulls and configs outside their version range are skipped.
     */
    private void addNewData(List<BuyerSybeZaConfig> dynamicList, int type) {
        for (BuyerSybeZaConfig config : dynamicList) {
            if (config == null) {
                continue;
            }
            // The type is set before the version check, so even a rejected config carries its tag.
            config.setType(type);
            if (!config.isVersionValid()) {//判断是是否在版本号范围内
                continue;
            }
            List<BuyerSybeZaConfig> subPageList;
            if (!getConfigDataMap().containsKey(config.getPage())) {
                subPageList = new ArrayList<>();
                getConfigDataMap().put(config.getPage(), subPageList);
            } else {
                subPageList = getConfigDataMap().get(config.getPage());
            }
            subPageList.add(config);
        }
    }

    /**
     * Rebuilds the per-page action list by concatenating the action lists of every config for the
     * page and sorting by the actions' natural order; pages with no configs get no entry, so
     * getNextAction returns null for them.
     */
    private void updateSortData() {
        sortDataMap.clear();

        for (String pageName : configDataMap.keySet()) {
            List<BuyerSybeZaConfig> configList = configDataMap.get(pageName);
            if (configList == null || configList.size() == 0) {
                continue;
            }
            List<BuyerSybeZaConfig.Action> allCurrentAction = new ArrayList<>();
            for (BuyerSybeZaConfig config : configList) {
                // Configs with a null action list contribute nothing but do not stop the page from
                // being listed.
                if (config.getAction() != null) allCurrentAction.addAll(config.getAction());
            }
            Collections.sort(allCurrentAction);
            sortDataMap.put(pageName, allCurrentAction);
        }
    }

    //移除某一类型的配置内容,如 BuyerSybeZaConfig.CONFIG_TYPE、BuyerSybeZaConfig.DYNAMIC_TYPE、BuyerSybeZaConfig.VAP_TYPE
    //按照类型分离
    private void removeConfigData(int removeType) {
        // Removes every config of one source type from all pages and drops pages left empty, which
        // keeps shouldRemove's "page exists" check meaningful.
        if (getConfigDataMap() == null || getConfigDataMap().isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, List<BuyerSybeZaConfig>>> entries = getConfigDataMap().entrySet().iterator();
        while (entries.hasNext()) {
            List<BuyerSybeZaConfig> targets = entries.next().getValue();
            for (int index = 0; index < targets.size(); index++) {
                BuyerSybeZaConfig target = targets.get(index);
                if (target.getType() == removeType) {
                    // Removing by index shifts the rest left, so the index is stepped back to
                    // examine the element that moved into this slot; for types [1,1,2] and
                    // removeType 1 both leading entries are removed.
                    targets.remove(index);
                    index--;
                }
            }
            if (targets.size() == 0) {
                // Removes the entry through the iterator so the map can be changed while it is
                // being walked.
                entries.remove();
            }
        }
    }

    //通过vap更新配置
    private void updateFromVap() {
        // Every path in this callback ends in updateTrickFrameLayouts, so layouts waiting on the
        // first load are refreshed whether the request succeeds, returns nothing or fails.
        ThorCallback<TrickThorResponse> thorCallback = new ThorCallback<TrickThorResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, TrickThorResponse trickThorResponse) {
                handleResponse(thorStatus, trickThorResponse);
            }

            public void handleResponse(ThorStatus thorStatus, TrickThorResponse response) {
                // An empty or missing dialog list keeps the previous network entries instead of
                // clearing them.
                if (response == null || response.dialogs == null || response.dialogs.isEmpty()) {
                    updateTrickFrameLayouts();
                    return;
                }
                removeConfigData(BuyerSybeZaConfig.VAP_TYPE);
                addNewData(response.dialogs, BuyerSybeZaConfig.VAP_TYPE);
                // Network dialogs are reported with location id "1", distinguishing them from the
                // app config upload ("0").
                uploadData("1", response.dialogs.toString());
                updateSortData();
                updateTrickFrameLayouts();
            }

            @Override
            public void onFailure(ThorException e) {
                updateTrickFrameLayouts();
            }
        };

        TrickThorRequest trickThorRequest = new TrickThorRequest();
        // Empty or null extra parameters leave the request with its defaults.
        if (mExtraParams != null && !mExtraParams.isEmpty()) {
            if (mExtraParams.containsKey("marketName")) {
                trickThorRequest.setMarketName(mExtraParams.get("marketName"));
            }
            if (mExtraParams.containsKey("referrer")) {
                trickThorRequest.setReferrer(mExtraParams.get("referrer"));
            }
        }
        AresService aresService = ThorManager.getInstance().getService(AresService.class);
        aresService.showDialog(trickThorRequest, thorCallback);
    }

    /**
     * Pushes the current config to every live layout; layouts already collected are skipped
     * because only weak references are kept.
     */
    private void updateTrickFrameLayouts() {
        Collection<WeakReference<TrickFrameLayout>> trickFrameLayoutList = SybeZa.INSTANCE.getTrickFrameLayoutMap().values();
        for (WeakReference<TrickFrameLayout> trickFrameLayoutWeakReference : trickFrameLayoutList) {
            TrickFrameLayout trickFrameLayout = trickFrameLayoutWeakReference.get();
            if (trickFrameLayout == null) {
                continue;
            }
            updateTrickViewByConfig(trickFrameLayout, true);
        }
    }

    /**
     * Returns the action to show when a page first loads; once forbidden is set no action is
     * chosen and nothing is shown.
     */
    @Override
    protected BuyerSybeZaConfig.Action beforeApplyDataToWebView(String pageName, String keyword, TrickFrameLayout trickFrameLayout) {
        if (forbidden) {
            return null;
        }
        // Passing no hidden view selects the first-show branch of getNextAction, which holds back
        // center actions on a page that has already shown one.
        return getCurrentAction(keyword, pageName, null, trickFrameLayout);
    }

    //为View赋值
    @Override
    protected void applyDataToView(Object context, String pageName, TrickFrameLayout trickFrameLayout, View view, BuyerSybeZaConfig.Action model, String keyword) {
        // Fills a freshly created view with the chosen action; the hide listener is attached only
        // when loading or binding reports success, so a failed load never chains to another
        // action.
        if (model == null) {
            return;
        }
        if (view == null) {
            return;
        }
        if (view instanceof TrickWebView) {
            TrickWebView trickWebView = (TrickWebView) view;
            trickWebView.setTouchType(model.getTouchType());
            // The status listener is attached before loading so the load_success or load_fail
            // report covers this load, with the keyword as the event's keyword.
            setWebViewLoadStatusListener(pageName, trickWebView, model, model.getUrl(), keyword, null);
            // Page UT properties are appended only when isWithUt is on (see getUrlParam).
            if (trickWebView.loadWithActId(model.getUrl(), getUrlParam(context, pageName), false, model.getActId())) {
                setWebHideListener(trickWebView, model, pageName, context, keyword, trickFrameLayout);
            }
        } else if (view instanceof TrickImageView) {
            TrickImageView trickImageView = (TrickImageView) view;
            boolean success = trickImageView.bindData(model.getPicJumpUrl(), getUrlParam(context, pageName), false, model.getActId());
            if (success) {
                setImageHideListener(trickImageView, model, pageName, context, keyword, trickFrameLayout);
            }
        }

    }

    //发送弹窗隐藏的通知,值为actId
    private void sendClickHideMessage(long actId) {
        try {
            WDMessage message = WDMessage.builder().value(String.valueOf(actId)).build();
            WDMessager.getInstance().post("kSybeZaRemoveActionViewNotification", message);
        } catch (Exception e) {
        }
    }

    /**
     * On hide, the action is recorded as shown in this layout and in the persisted counts, then
     * the next eligible action is displayed in whichever view type it needs.
     */
    private void setImageHideListener(final TrickImageView trickImageView, final BuyerSybeZaConfig.Action model, final String pageName, final Object context, final String keyword, final TrickFrameLayout trickFrameLayout) {
        trickImageView.setViewHideListener(new ViewHideListener<TrickImageView>() {
            @Override
            public void onViewHidden(TrickImageView view) {
                // These records are what getNextAction checks to avoid showing the same action
                // again in this layout and to hold back further center popups on this page.
                trickFrameLayout.addShowId(model.getUniqueCode());
                trickFrameLayout.addShowPage(pageName);
                // Ensures openActionList is loaded, because addShowTimes iterates it directly.
                readShowActionList();
                addShowTimes(pageName, model);
                showNextAction();
                sendClickHideMessage(trickImageView.getActId());
            }

            private void showNextAction() {
                // Asks for a follow-up with considerFlow set, so only non-center actions are
                // chained after a popup closes.
                BuyerSybeZaConfig.Action nextAction = getNextAction(keyword, pageName, trickImageView, trickFrameLayout);
                if (nextAction != null) {
                    if (nextAction.isTemplateNew()) {
                        // 下一个是同一张图片的弹窗,在当前view上重新绑定
                        if (trickImageView.getOriginUrl().equals(safeText(nextAction.getPicJumpUrl())) && trickImageView.getActId() == nextAction.getActId()) {
                            boolean success = trickImageView.bindData(nextAction.getPicJumpUrl(), getUrlParam(context, pageName), false, model.getActId());
                            if (success) {
                                setImageHideListener(trickImageView, nextAction, pageName, context, keyword, trickFrameLayout);
                            }
                        } else {
                            // 下一个是其他图片弹窗,移除旧view后重新创建
                            trickFrameLayout.removeTrickView(pageName + "image");
                            trickFrameLayout.removeTrickView(pageName);
                            View view = createView(nextAction, trickFrameLayout, pageName, context, keyword);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // 下一个是H5弹窗
                        TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(context);
                        if (trickFrameLayout != null) {
                            View targetView = trickFrameLayout.getView(pageName + "image");
                            // The image view is hidden and the web view under the page name is
                            // removed, so createView builds a fresh H5 view for the next action.
                            targetView.setVisibility(View.INVISIBLE);
                            trickFrameLayout.removeTrickView(pageName);
                            createView(nextAction, trickFrameLayout, pageName, context, keyword);
                        }
                    }
                } else {
                    // 没有下一个弹窗
                    if (context instanceof Activity) {
                        TrickFrameLayout trickFrameLayoutForResize = SybeZa.INSTANCE.getTrickFrameLayout(context);
                        solveFragments(trickFrameLayoutForResize);
                    }
                }
            }
        });
    }


    /**
     * Same flow as setImageHideListener for web views, except the id is also added to the web
     * view's own show list and a page_hidden event is reported after the next action is chosen.
     */
    private void setWebHideListener(final TrickWebView targetWebView, final BuyerSybeZaConfig.Action model, final String pageName, final Object context, final String keyword, final TrickFrameLayout trickFrameLayout) {
        targetWebView.setViewHideListener(new ViewHideListener<TrickWebView>() {
            @Override
            public void onViewHidden(TrickWebView trickWebView) {
                trickFrameLayout.addShowId(model.getUniqueCode());
                trickFrameLayout.addShowPage(pageName);
                targetWebView.getShowList().add(model.getUniqueCode());
                readShowActionList();
                addShowTimes(pageName, model);
                showNextAction();
                updateWebViewStatus(pageName, targetWebView.getOriginUrl(), keyword, model);
                sendClickHideMessage(targetWebView.getActId());
            }

            private void showNextAction() {
                BuyerSybeZaConfig.Action nextAction = getNextAction(keyword, pageName, targetWebView, trickFrameLayout);
                if (nextAction != null) {
                    // An image comes next: the web view is hidden, any earlier image view is
                    // removed and a new image view is created.
                    if (nextAction.isTemplateNew()) {
                        // 下一个是图片弹窗,隐藏当前H5后重新创建
                        TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(context);
                        if (trickFrameLayout != null) {
                            View targetView = trickFrameLayout.getView(pageName);
                            targetView.setVisibility(View.INVISIBLE);
                            trickFrameLayout.removeTrickView(pageName + "image");
                            createView(nextAction, trickFrameLayout, pageName, context, keyword);
                        }
                    } else {
                        // An H5 action comes next: the same web view reloads with the new URL and
                        // gets a fresh hide listener bound to that action, so the chain can
                        // continue.
                        boolean success = targetWebView.loadWithActId(nextAction.getUrl(), getUrlParam(context, pageName), false, nextAction.getActId());
                        if (success) {
                            setWebHideListener(targetWebView, nextAction, pageName, context, keyword, trickFrameLayout);
                        }
                    }
                } else {
                    if (context instanceof Activity) {
                        TrickFrameLayout trickFrameLayoutForResize = SybeZa.INSTANCE.getTrickFrameLayout(context);
                        solveFragments(trickFrameLayoutForResize);
                    }
                }
            }
        });
    }

    /**
     * Updates the per-page show count and last-show time; judgeShowTimes normally seeds the count
     * at 0 when the action is first judged, so the first hide raises it to 1 and showTimes 1 then
     * blocks the action.
     */
    private void addShowTimes(String pageName, BuyerSybeZaConfig.Action model) {
        Map<Long, Integer> pageShowTimes = null;
        // Requires openActionList to be loaded; if the page has no record nothing is counted or
        // saved.
        for (OpenAction openAction : openActionList) {
            if (ObjectUtils.equal(openAction.pageName, pageName)) {
                if (openAction.openActionIds == null) {
                    openAction.openActionIds = new HashMap<>();
                }
                // This timestamp is what judgeTodayIsShow compares against the current day.
                openAction.recentlyTime = System.currentTimeMillis();
                pageShowTimes = openAction.openActionIds;
                break;
            }
        }
        if (pageShowTimes != null) {
            long uniqueCode = model.getUniqueCode();
            Integer showTime = pageShowTimes.get(uniqueCode);
            if (showTime == null) {
                showTime = 0;
            } else {
                showTime = showTime + 1;
            }

            pageShowTimes.put(uniqueCode, showTime);
            saveOpenActionList();
        }
    }

    /**
     * Resets one action's count to 0 so it can be shown again; only pages that already have a
     * record are changed. openActionList must already be loaded.
     */
    private void clearActionShowTimes(String pageName, BuyerSybeZaConfig.Action model) {
        Map<Long, Integer> pageShowTimes = null;
        for (OpenAction openAction : openActionList) {
            if (ObjectUtils.equal(openAction.pageName, pageName)) {

                if (openAction.openActionIds == null) {
                    openAction.openActionIds = new HashMap<>();
                }
                pageShowTimes = openAction.openActionIds;
                break;
            }
        }
        if (pageShowTimes != null) {
            long uniqueCode = model.getUniqueCode();
            pageShowTimes.put(uniqueCode, 0);
            saveOpenActionList();
        }
    }

    @Override
    protected void removeDirtyPage(TrickFrameLayout trickFrameLayout) {
        //移除配置中已不存在的页面对应的view,不要脏页面留在缓存当中
        List<String> needRemove = new ArrayList<>();
        for (String tag : trickFrameLayout.getTags()) {
            ViewContact cacheView = trickFrameLayout.getViewCache().get(tag);
            if (shouldRemove(tag, cacheView)) {
                needRemove.add(tag);
            }
        }
        for (String removeTag : needRemove) {
            trickFrameLayout.removeTrickView(removeTag);
        }
    }

    /**
     * A view is removed only when its tag is not a page key in configDataMap and, for web and
     * image views, the view itself allows removal on config update; views created by load() switch
     * that off and so survive.
     */
    private boolean shouldRemove(String tag, ViewContact viewContact) {
        boolean isConfigExistPage = configDataMap != null && configDataMap.get(tag) != null;
        if (viewContact.childView instanceof TrickWebView) {
            return !isConfigExistPage && ((TrickWebView) viewContact.childView).isShouldRemoveWhenConfigUpdate();
        }
        if (viewContact.childView instanceof TrickImageView) {
            return !isConfigExistPage && ((TrickImageView) viewContact.childView).shouldRemoveWhenConfigUpdate();
        }
        return !isConfigExistPage;
    }

    @Override
    public void load(Object context, String url, final long actId) {
        load(context, url, null, actId);
    }

    @Override
    public void load(Object context, String url) {
        load(context, url, null, 0);
    }

    @Override
    public void load(Object context, String url, LoadStatusListener loadStatusListener) {
        load(context, url, loadStatusListener, 0);
    }

    @Override
    public void load(Object context, final String url, final LoadStatusListener loadStatusListener, final long actId) {
        // Shows an arbitrary URL on the page bound to the context, outside the configured actions.
        if (forbidden) {
            return;
        }
        String mapKey = getTrickPageName(context);
        if (TextUtils.isEmpty(mapKey)) {
            return;
        }
        TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(context);
        if (trickFrameLayout == null) {
           return;
        }
        // forbidden and failedTime are shared with the base class; once addWebView has failed
        // twice, all later load calls and configured shows stop.
        final TrickWebView targetWebView = trickFrameLayout.addWebView(mapKey, getTargetViewForTrickView(context, trickFrameLayout), true);
        if (targetWebView == null) {
            failedTime++;
            if (failedTime >= 2) {
                forbidden = true;
            }
            return;
        }
        if (actId > 0) {
            BuyerSybeZaConfig.Action action = new BuyerSybeZaConfig.Action();
            action.setActId(actId);
            setWebViewLoadStatusListener(mapKey, targetWebView, action, url, "", loadStatusListener);
        } else {
            setWebViewLoadStatusListener(mapKey, targetWebView, null, url, "", loadStatusListener);
        }
        targetWebView.setStateBit1();
        // The flags set here keep this manually loaded view apart from configured ones: auto touch
        // type, and it is kept when configs change (see shouldRemove).
        targetWebView.setTouchType(BuyerSybeZaConfig.Action.TOUCH_TYPE_AUTO);
        targetWebView.setShouldRemoveWhenConfigUpdate(false);
        boolean success = targetWebView.loadWithActId(url, getUrlParam(context, mapKey), true, actId);
        if (success) {
            // The hide listener only notifies and reports page_hidden; it does not chain to
            // another action or update show counts.
            targetWebView.setViewHideListener(new ViewHideListener() {
                @Override
                public void onViewHidden(View webView) {
                    sendClickHideMessage(actId);
                    updateWebViewStatusWithActId(mapKey, targetWebView.getOriginUrl(), String.valueOf(targetWebView.getActId()));
                }
            });
        }
    }

    @Override
    public void loadImg(Object context, String img, String picJumpUrl) {
        loadImg(context, img, picJumpUrl, 0, "");
    }

    @Override
    public void loadImg(Object context, final String img, final String picJumpUrl, final long actId, String locationType) {
        // Replaces any popup on the page with a single image view built from the given image and
        // jump URL.
        TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(context);
        if (trickFrameLayout == null) {
            return;
        }
        String pageName = getTrickPageName(context);
        // Both the image tag and the page tag are cleared first so the new image is the only popup
        // view on the page.
        trickFrameLayout.removeTrickView(pageName + "image");
        trickFrameLayout.removeTrickView(pageName);
        BuyerSybeZaConfig.Action action = new BuyerSybeZaConfig.Action();
        action.setImg(img);
        action.setPicJumpUrl(picJumpUrl);
        // An empty location type becomes "center", which makes this image count as a center popup
        // for isCenterConfig.
        if (!TextUtils.isEmpty(locationType)) {
            action.setLocationType(locationType);
        } else {
            action.setLocationType("center");
        }
        action.setTemplateNew(true);
        if (actId > 0) {
            action.setActId(actId);
        }
        TrickImageView targetImageView = trickFrameLayout.addImageView(pageName, getTargetViewForTrickView(context, trickFrameLayout), action);
        targetImageView.setNew(false);
        // The notification listener is added only for a positive actId and only if the view has no
        // listener yet, so an existing listener is not replaced.
        if (targetImageView.getViewHideListener() == null && actId > 0) {
            targetImageView.setViewHideListener(new ViewHideListener() {
                @Override
                public void onViewHidden(View view) {
                    sendClickHideMessage(actId);
                }
            });
        }
    }

    /**
     * Wraps the caller's listener: each callback is forwarded first, then a WDUT event is reported
     * with the action's fields, or with just the URL when action is null.
     */
    private void setWebViewLoadStatusListener(final String mapKey, final TrickWebView trickWebView, final BuyerSybeZaConfig.Action action,
                                              final String url, final String extensionKey, final LoadStatusListener loadStatusListener) {
        trickWebView.setLoadStatusListener(new LoadStatusListener() {
            @Override
            public void onPageFinished(String currentUrl) {
                if (loadStatusListener != null) {
                    loadStatusListener.onPageFinished(currentUrl);
                }
                //如果trickWebView.loadStartTime 为0，那么判定当前没有loading情况
                long now = 0L;
                if (trickWebView.loadStartTime != 0) {
                    now = System.currentTimeMillis();
                    now = now - trickWebView.loadStartTime;
                    trickWebView.loadStartTime = 0;
                }

                // A success is reported only when the finished URL has the same host and path as
                // the requested one, so redirects to another page are not counted.
                if (!TextUtils.isEmpty(currentUrl) && isSameUrlPath(currentUrl, url)) {
                    HashMap<String, String> map = new HashMap<>();
                    putNotNullString(map, "keyword", extensionKey);
                    putNotNullString(map, "url", action != null ? action.getUrl() : url);
                    putNotNullString(map, "loadUrl", trickWebView.getLoadOriginalUrl());
                    putNotNullString(map, "finalUrl", currentUrl);

                    if (action != null) {
                        putNotNullString(map, "actId", "" + action.getUniqueCode());
                        putNotNullString(map, "locType", action.getLocationType());
                        putNotNullString(map, "materialId", "" + action.getMaterialId());
                        putNotNullString(map, "materialKey", action.getMaterialKey());
                        putNotNullString(map, "source", action.getSource());
                    }
                    if (now != 0) {
                        map.put("loadingTime", String.valueOf(now));
                    }
                    // Center actions are reported as "rs_popup"; every other location, and a null
                    // action, as "rs_floatinglayer".
                    if (isCenterConfig(action)) {
                        map.put("actionName", "rs_popup");
                    } else {
                        map.put("actionName", "rs_floatinglayer");
                    }
                    WDUT.commitEvent(new TraceInfo.TraceBuilder()
                            .setArg1("load_success")
                            .setPage(mapKey)
                            .setArgs(map)
                            .setEventId(7001));
                }
            }

            private boolean isSameUrlPath(String currentUrl, String url) {
                //判断两个url的host和path是否一致
                if (TextUtils.isEmpty(currentUrl) || TextUtils.isEmpty(url)) {
                    return false;
                }

                Uri currentUri = Uri.parse(currentUrl);
                Uri uri = Uri.parse(url);
                if (!TextUtils.isEmpty(currentUri.getPath()) && !TextUtils.isEmpty(currentUri.getHost()) &&
                        !TextUtils.isEmpty(uri.getPath()) && !TextUtils.isEmpty(uri.getHost())) {
                    if (currentUri.getHost().equals(uri.getHost()) && currentUri.getPath().equals(uri.getPath())) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                if (loadStatusListener != null) {
                    loadStatusListener.onReceivedError(errorCode, description, failingUrl);
                }
                //如果trickWebView.loadStartTime 为0，那么判定当前没有loading情况
                long now = 0L;
                if (trickWebView.loadStartTime != 0) {
                    now = System.currentTimeMillis();
                    now = now - trickWebView.loadStartTime;
                    trickWebView.loadStartTime = 0;
                }
                HashMap<String, String> map = new HashMap<>();
                putNotNullString(map, "keyword", extensionKey);
                if (action != null) {
                    putNotNullString(map, "actId", "" + action.getUniqueCode());
                    putNotNullString(map, "locType", action.getLocationType());
                    putNotNullString(map, "materialId", "" + action.getMaterialId());
                    putNotNullString(map, "materialKey", action.getMaterialKey());
                    putNotNullString(map, "source", action.getSource());
                }
                putNotNullString(map, "url", action != null ? action.getUrl() : url);
                if (now != 0) {
                    map.put("loadingTime", String.valueOf(now));
                }
                if (isCenterConfig(action)) {
                    map.put("actionName", "rs_popup");
                } else {
                    map.put("actionName", "rs_floatinglayer");
                }
                WDUT.commitEvent(new TraceInfo.TraceBuilder()
                        .setArg1("load_fail")
                        .setPage(mapKey)
                        .setArgs(map)
                        .setEventId(7001));

            }

            @Override
            public void onWebViewShowStatus(boolean show, int type) {
                if (loadStatusListener != null) {
                    loadStatusListener.onWebViewShowStatus(show, type);
                }
            }

            @Override
            public void overrideUrlLoading(String newUrl, String oldUrl) {
                if (loadStatusListener != null) {
                    loadStatusListener.overrideUrlLoading(newUrl, oldUrl);
                }

                Map<String, String> map = new HashMap<>();
                map.put("currentUrl", action != null ? action.getUrl() : oldUrl);
                map.put("toUrl", newUrl);

                if (isCenterConfig(action)) {
                    map.put("actionName", "rs_popup");
                } else {
                    map.put("actionName", "rs_floatinglayer");
                }

                if (action != null) {
                    map.put("actId", "" + action.getUniqueCode());
                    map.put("locType", action.getLocationType());
                    map.put("materialId", "" + action.getMaterialId());
                    map.put("materialKey", action.getMaterialKey());
                    map.put("source", action.getSource());
                }
                WDUT.commitClickEvent("trick", map);
            }

            @Override
            public void webViewTitleError(String title, String url) {
                if (loadStatusListener != null) {
                    loadStatusListener.webViewTitleError(title, url);
                }

            }
        });
    }

    /**
     * Returns the UT page properties to add to popup URLs, or null when isWithUt is off or no page
     * is known for the context.
     */
    private Map<String, String> getUrlParam(Object context, String pageName) {
        if (isWithUt) {
            Page page = getOrUpdatePage(context, pageName);
            if (page == null) {
                return null;
            }
            return page.properties;
        } else {
            return null;
        }
    }

    /**
     * When WDUT's current page has the requested name it is cached against the activity and
     * returned; otherwise the value cached earlier for that activity is used, which may be null.
     */
    private Page getOrUpdatePage(Object context, String pageName) {
        Page curPageObj = WDUT.getCurPageObj();
        if (curPageObj != null && pageName.equals(curPageObj.name)) {
            activityParamMap.put(getActivityFromPageView(context), curPageObj);
            return curPageObj;
        } else {
            return activityParamMap.get(getActivityFromPageView(context));
        }
    }

    /**
     * A Fragment resolves to its host activity, anything else is cast directly, so the context
     * must be an AppCompatActivity or a Fragment hosted by one.
     */
    private AppCompatActivity getActivityFromPageView(Object context) {
        if (context instanceof Fragment) {
            return (AppCompatActivity) ((Fragment) context).getActivity();
        }
        return (AppCompatActivity) context;
    }

    /**
     * 判断action在当前页面是否满足展示条件
     */
    private boolean judgeIsShow(BuyerSybeZaConfig.Action action, String pageName, String extensionKey) {

        // The checks run left to right and stop at the first false; judgeShowTimes writes to the
        // preferences, so it runs only for actions that already pass keyword and time.
        return (judgeKeyword(action, extensionKey) && judgeTime(action) && judgeShowTimes(action, pageName) && judgeLastPage(action, pageName) && judgeTodayIsShow(action, pageName));
    }

    /**
     * Blocks a center action on a page whose last recorded show was today, when the once-per-day
     * config flag is on (true when unset).
     */
    private boolean judgeTodayIsShow(BuyerSybeZaConfig.Action action, String pageName) {
        Boolean once = ConfigCenter.getInstance().getConfigSync(appContext, "SybeZaShowCenterActionOnceInOneDayPerPage", Boolean.class);
        if (once == null) {
            once = true;
        }
        String actionName = action.getLocationType();
        // A missing location type counts as "center" here, although isCenterConfig treats it as
        // non-center.
        if (TextUtils.isEmpty(actionName)) {
            actionName = "center";
        }
        if (actionName.equals("center") && once) {
            readShowActionList();
            for (OpenAction openAction : openActionList) {
                // Only the first record for the page with a nonzero time is checked; a hide at
                // 10:00 today blocks the action at 18:00, and it is allowed again the next day.
                if (ObjectUtils.equal(openAction.pageName, pageName) && openAction.recentlyTime != 0) {
                    boolean sameDay = DateUtils.isSameDay(openAction.recentlyTime, new Date().getTime());
                    return !sameDay;
                }
            }
        }
        return true;
    }

    private boolean judgeLastPage(BuyerSybeZaConfig.Action action, String pageName) {
        // lastPage is a comma-separated list; the action passes only if one non-empty entry equals
        // the previous UT page name, so "a,,b" with previous page "b" passes.
        if (!TextUtils.isEmpty(action.getLastPage())) {
            try {
                String[] lastPages = action.getLastPage().split(",");
                String lastPage = UTPageManager.getInstance().getPrePageName();
                for (String currentPage : lastPages) {
                    if (!TextUtils.isEmpty(currentPage) && currentPage.equals(lastPage)) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private boolean judgeKeyword(BuyerSybeZaConfig.Action action, String extensionKey) {
        // Passes when keyword and extension key are equal, or both empty; otherwise the action
        // keyword is used as a regex that must match the whole key.
        if (ObjectUtils.equal(action.getKeyword(), extensionKey) || (TextUtils.isEmpty(extensionKey) && TextUtils.isEmpty(action.getKeyword()))) {
            return true;
        }
        boolean keywordIsShow = false;
        try {
            if (!TextUtils.isEmpty(action.getKeyword())) {
                // Pattern.matches needs the entire key to match: "shoe.*" matches "shoes" but not
                // "red shoes"; an invalid pattern or a null key throws and is treated as no match.
                keywordIsShow = Pattern.matches(action.getKeyword(), extensionKey);
            }
        } catch (Exception e) {
        }
        return keywordIsShow;
    }

    /**
     * Allows the action while its persisted count for this page is below showTimes; the
     * INF_SHOW_TIME value skips the check and the preferences entirely.
     */
    private boolean judgeShowTimes(BuyerSybeZaConfig.Action action, String pageName) {
        int showTimes = action.getShowTimes();
        if (showTimes == BuyerSybeZaConfig.Action.INF_SHOW_TIME) {
            return true;
        }
        readShowActionList();
        OpenAction openAction = null;
        Map<Long, Integer> pageShowTimes = null;
        for (OpenAction originOpenAction : openActionList) {
            if (ObjectUtils.equal(originOpenAction.pageName, pageName)) {
                if (originOpenAction.openActionIds == null) {
                    originOpenAction.openActionIds = new HashMap<>();
                }
                openAction = originOpenAction;
                pageShowTimes = originOpenAction.openActionIds;
                break;
            }
        }
        // A page seen for the first time gets a new record appended to the shared list, so later
        // addShowTimes calls find it.
        if (pageShowTimes == null) {
            openAction = new OpenAction();
            openAction.pageName = pageName;
            openAction.openActionIds = new HashMap<>();
            pageShowTimes = openAction.openActionIds;
            openActionList.add(openAction);
        }
        long uniqueCode = action.getUniqueCode();
        Integer showTime = pageShowTimes.get(uniqueCode);
        if (showTime != null) {
            // With showTimes 2, counts 0 and 1 pass and count 2 blocks.
            if (showTime >= action.getShowTimes()) {
                return false;
            } else {
                return true;
            }
        } else {
            // The first judgement seeds the count at 0 and saves it, which is the starting point
            // addShowTimes increments.
            pageShowTimes.put(uniqueCode, 0);
            saveOpenActionList();
        }
        return true;
    }

    /**
     * The start and end bounds are inclusive, and the ANYTIME value on either bound disables that
     * bound.
     */
    private boolean judgeTime(BuyerSybeZaConfig.Action action) {
        long now = new Date().getTime();
        boolean startTimeResult;
        boolean endTimeResult;
        startTimeResult = now >= action.getStartTime() || action.getStartTime() == BuyerSybeZaConfig.Action.ANYTIME;
        endTimeResult = action.getEndTime() >= now || action.getEndTime() == BuyerSybeZaConfig.Action.ANYTIME;
        return startTimeResult && endTimeResult;
    }


    /**
     * Used for the first show on a page: no hidden view, and no limit to non-center actions.
     */
    private BuyerSybeZaConfig.Action getCurrentAction(String extensionKey, String pageName, View hideView, TrickFrameLayout trickFrameLayout) {
        return getNextAction(extensionKey, pageName, hideView, false, trickFrameLayout);
    }

    /**
     * 获取下一个可展示的action
     *
     * @return 下一个action
     */
    private BuyerSybeZaConfig.Action getNextAction(String extensionKey, String pageName, View hideView, TrickFrameLayout trickFrameLayout) {
        return getNextAction(extensionKey, pageName, hideView, true, trickFrameLayout);
    }

    /**
     * Walks the page's sorted actions and returns the first one that passes judgeIsShow, has a
     * jump URL if it is an image action, and is not in the layout's show list; null if none
     * qualifies or the page has no sorted list.
     */
    private BuyerSybeZaConfig.Action getNextAction(String extensionKey, String pageName, View hideView, boolean considerFlow, TrickFrameLayout trickFrameLayout) {
        if (sortDataMap.containsKey(pageName)) {
            List<BuyerSybeZaConfig.Action> allSortedAction = sortDataMap
                    .get(pageName);
            for (BuyerSybeZaConfig.Action model : allSortedAction) {
                if (!judgeIsShow(model, pageName, extensionKey)) {
                    continue;
                }
                //图片弹窗没有图片跳转地址时跳过
                if (model.isTemplateNew() && TextUtils.isEmpty(model.getPicJumpUrl())) {
                    continue;
                }
                // Having a hidden view means this call follows a hide; with considerFlow only
                // non-center actions are chained, so two center popups never follow each other
                // directly.
                if (hideView != null && !trickFrameLayout.getShowList().contains(model.getUniqueCode())) {
                    if (considerFlow) {
                        if (!isCenterConfig(model)) {
                            return model;
                        }
                    } else {
                        return model;
                    }
                } else if (hideView == null && !trickFrameLayout.getShowList().contains(model.getUniqueCode())) {
                    // On first show, a center action is skipped if the layout has already shown a
                    // popup on this page, while non-center actions can still be returned.
                    if (trickFrameLayout.getShowPageList().contains(pageName) && isCenterConfig(model)) {
                    } else {
                        return model;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void addDynamicNextAction(String pageName, String url) {
        BuyerSybeZaConfig.Action action = new BuyerSybeZaConfig.Action();
        action.setUrl(url);
        action.setShowTimes(1);

        action.setStartTime(BuyerSybeZaConfig.Action.ANYTIME);
        action.setEndTime(BuyerSybeZaConfig.Action.ANYTIME);
        action.setPriority(Integer.MIN_VALUE);

        // "dynamic" is not "center", so isCenterConfig is false and this action can be chained
        // after a hide when considerFlow is set.
        action.setLocationType("dynamic");

        List<BuyerSybeZaConfig.Action> actions = new ArrayList<>();
        actions.add(action);
        BuyerSybeZaConfig config = new BuyerSybeZaConfig();
        config.setType(BaseSybeZaConfig.DYNAMIC_TYPE);//标示为动态配置
        config.setAction(actions);
        config.setPage(pageName);
        List<BuyerSybeZaConfig> configs = new ArrayList<>();
        configs.add(config);

        //重置该action的展示次数
        readShowActionList();
        clearActionShowTimes(pageName, action);

        updateFromDynamic(configs);
    }

    /**
     * True only for exactly "center"; a null action or an empty location type gives false.
     */
    private boolean isCenterConfig(BuyerSybeZaConfig.Action action) {
        return !(action == null || TextUtils.isEmpty(action.getLocationType())) && "center".equals(action.getLocationType());
    }

    @Override
    public void onAdded(SybeZa sybeZa) {
        //监听配置变化
        setConfigListener();
        //更新一次配置
        updateConfigData();
    }

    @Override
    public void onRemove(SybeZa sybeZa) {
        removeConfigListener();
        if (loginReceiver != null) {
            appContext.unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    private String getConfigName() {
        return CONFIG_NAME;
    }

    /**
     * One listener per key: the popup config and the isWithUt flag.
     */
    private void setConfigListener() {
        ConfigCenter.getInstance().addConfigChangedListener(getConfigName(), mConfigChangedListener);
        ConfigCenter.getInstance().addConfigChangedListener(SybeZaWithUt_KEY, mIsWithUtChangedListener);
    }

    private void removeConfigListener() {
        ConfigCenter.getInstance().removeConfigChangedListener(mConfigChangedListener);
        ConfigCenter.getInstance().removeConfigChangedListener(mIsWithUtChangedListener);
    }

    //保存以页面为单位的Action的id和show times
    private void saveOpenActionList() {
        readShowActionList();
        sp.edit().putString(PREFERENCE_KEY, JSON.toJSONString(openActionList)).apply();
    }

    //读取以页面为单位的Action的id和show times
    private void readShowActionList() {
        if (sp == null) {
            sp = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        if (openActionList == null) {
            String contentResult = sp.getString(PREFERENCE_KEY, null);
            if (!TextUtils.isEmpty(contentResult)) {
                try {
                    openActionList = JSON.parseArray(contentResult, OpenAction.class);
                } catch (Exception e) {
                }
            }
        }
        openActionList = openActionList != null ? openActionList : new ArrayList<OpenAction>();
    }

    //数据上传UT
    private void updateWebViewStatus(String pageName, String url, String extensionKey, BuyerSybeZaConfig.Action action) {
        HashMap<String, String> map = new HashMap<>();
        putNotNullString(map, "keyword", extensionKey);
        putNotNullString(map, "url", action != null ? action.getUrl() : url);
        if (action != null) {
            putNotNullString(map, "actId", "" + action.getUniqueCode());
            putNotNullString(map, "locType", action.getLocationType());
            putNotNullString(map, "materialId", "" + action.getMaterialId());
            putNotNullString(map, "materialKey", action.getMaterialKey());
            putNotNullString(map, "source", action.getSource());
        }
        if (isCenterConfig(action)) {
            map.put("actionName", "rs_popup");
        } else {
            map.put("actionName", "rs_floatinglayer");
        }
        WDUT.commitEvent(new TraceInfo.TraceBuilder()
                .setArg1("page_hidden")
                .setPage(pageName)
                .setArgs(map)
                .setEventId(7001));
    }

    /**
     * Reports page_hidden for a URL shown via load(), which only has a URL and an action id.
     */
    private void updateWebViewStatusWithActId(String pageName, String url, String actId) {
        HashMap<String, String> map = new HashMap<>();
        putNotNullString(map, "url", url);
        putNotNullString(map, "actId", actId);

        WDUT.commitEvent(new TraceInfo.TraceBuilder()
                .setArg1("page_hidden")
                .setPage(pageName)
                .setArgs(map)
                .setEventId(7001));
    }


    /**
     * Skips null and empty values so the reported map carries only fields that exist.
     */
    private void putNotNullString(HashMap<String, String> map, String k, String v) {
        if (!TextUtils.isEmpty(v)) {
            map.put(k, v);
        }
    }

    /**
     * Reports raw config data as event 7002, with locId telling the source: "0" for the app config
     * and "1" for the network response.
     */
    private void uploadData(String locId, String content) {
        HashMap<String, String> map = new HashMap<>();
        map.put("data", content);
        WDUT.commitEvent(new TraceInfo.TraceBuilder()
                .setArg1("data")
                .setArg2(locId)
                .setArgs(map)
                .setEventId(7002));
    }

    @Override
    protected TrickFrameLayout createTrickFrameLayout(AppCompatActivity activity) {
        return new TrickFrameLayout(activity);
    }

    @Override
    public void onActivityResumed(AppCompatActivity activity) {
        super.onActivityResumed(activity);
        Page curPageObj = WDUT.getCurPageObj();
        if (curPageObj != null && !TextUtils.isEmpty(curPageObj.name) && curPageObj.name.equals(WDUT.getPageName(activity))) {
            activityParamMap.put(activity, WDUT.getCurPageObj());
        }
        TrickFrameLayout frameLayout = SybeZa.INSTANCE.getTrickFrameLayout(activity);
        if (frameLayout != null) {
            // The layout is marked resumed before updateConfig so it can show popups with the
            // current config.
            frameLayout.setActivityResumed(true);
            frameLayout.updateConfig();
        }
    }

    @Override
    public void onActivityPaused(AppCompatActivity activity) {
        super.onActivityPaused(activity);
        TrickFrameLayout frameLayout = SybeZa.INSTANCE.getTrickFrameLayout(activity);
        if (frameLayout != null) {
            frameLayout.onActivityPaused();
        }
    }

    @Override
    public void onActivityStopped(AppCompatActivity activity) {
        super.onActivityStopped(activity);
        TrickFrameLayout frameLayout = SybeZa.INSTANCE.getTrickFrameLayout(activity);
        if (frameLayout != null) {
            frameLayout.onActivityStopped();
        }
    }

    @Override
    public void destroyTrickView(AppCompatActivity activity) {
        // Dropped before the base cleanup so this map keeps no reference to the destroyed
        // activity.
        activityParamMap.remove(activity);
        super.destroyTrickView(activity);
    }

    /**
     * Persisted per-page record serialised with fastjson, hence public fields and a no-argument
     * constructor.
     */
    private static class OpenAction implements Serializable {
        public String pageName;
        public Map<Long, Integer> openActionIds;  //记录每个action的展示次数
        public long recentlyTime;// 最近一次弹窗时间
    }


    public class SybeZaOnConfigChangedListener implements ConfigCenter.OnConfigChangedListener {

        @Override
        public void configChanged(String key, Object value) {
            // Ignores other keys and non-string values; a valid change reloads the app config and
            // refreshes every live layout.
            if (getConfigName().equals(key) && value instanceof String) {
                updateFromAppConfig(key, value);
                updateTrickFrameLayouts();
            }
        }
    }

    public class SybeZaIsWithUtOnConfigChangedListener implements ConfigCenter.OnConfigChangedListener {

        @Override
        public void configChanged(String key, Object value) {
            // Only string values for the isWithUt key update the flag; the new value affects URLs
            // loaded afterwards.
            if (SybeZaWithUt_KEY.equals(key) && value instanceof String) {
                updateIsWithUt((String) value);
            }
        }
    }
}
