/*
 * Gives every Robolectric test a fresh SybeZa. Before each test it points Thor at a temporary
 * folder, clears the config keys the library reads, leaves review mode, drops the layers kept by
 * the singleton, inits with the application and clears logs. The helpers build config JSON, write
 * server answers, start activities, reach the overlay's shadowed WebView and drive its client and
 * JS bridge. They idle the main looper after each step so posted work runs.
 */
package com.jalnelix.android.lib.sybeza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.sybeza.example.ExampleActivity;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.jalnelix.android.wdb.business.tool.examine.AppExamineUtil;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.qualator.configcenter.ConfigCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

/**
 * Starts SybeZa as an app does, with clean config, review state and server answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SybeZaTestBase {
    protected static final String PAGE = "ExampleActivity";
    @Rule
    public TemporaryFolder answers = new TemporaryFolder();
    protected Application app;

    @Before
    public void startSybeZa() {
        // The looper's clock, which the library reads, starts at today's date as java.util.Date's does.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        // answer() writes beneath this same root, where ares/app.dialog/1.0.json is expected to be
        // found.
        System.setProperty(ThorManager.FOLDER_PROPERTY, answers.getRoot().getPath());
        // ConfigCenter and SybeZa outlive a test, so config set by an earlier test would otherwise
        // still apply.
        for (String key : new String[]{"VDTrick4Android", "SybeZaWithUt", "SybeZaShowCenterActionOnceInOneDayPerPage"}) {
            ConfigCenter.getInstance().setConfig(key, null);
        }
        ConfigCenter.getInstance().setConfig("filterSybeZaTitle", "{\"enable\":false}");
        AppExamineUtil.Companion.getInstance().setAppExamine(false);
        // Otherwise the singleton's layer map would still hold layers of earlier tests'
        // activities.
        SybeZa.INSTANCE.getTrickFrameLayoutMap().clear();
        app = RuntimeEnvironment.getApplication();
        SybeZa.INSTANCE.init(app);
        idle();
        // Cleared after init, so logged() sees only what the test itself caused.
        ShadowLog.clear();
    }

    /** Each test has its own Application, so the delegate lets go of this one's receiver. */
    @After
    public void stopSybeZa() {
        SybeZa.INSTANCE.getDelegate().onRemove(SybeZa.INSTANCE);
    }

    protected static void idle() {
        // Advances the main looper's clock by two seconds, running everything posted within that
        // span, including short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The VDTrick4Android config of one page with the given actions. */
    protected static void config(String page, String actions) {
        // Worked example: a page of ExampleActivity becomes com.app.ExampleActivity, which the
        // config cuts after the last dot back to ExampleActivity, matching PAGE.
        ConfigCenter.getInstance().setConfig("VDTrick4Android", "[{\"page\":\"com.app." + page + "\",\"action\":[" + actions + "]}]");
    }

    /**
     * Example: a URL, -1 and an empty extra give an object with only url and showTimes. extra is
     * spliced in raw, so it must start with a comma.
     */
    protected static String action(String url, int showTimes, String extra) {
        return "{\"url\":\"" + url + "\",\"showTimes\":" + showTimes + extra + "}";
    }

    protected void answer(String json) throws Exception {
        // The path under the Thor folder from which the dialogs answer is read.
        File file = new File(answers.getRoot(), "ares/app.dialog/1.0.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    protected ExampleActivity start() {
        return start(Robolectric.buildActivity(ExampleActivity.class));
    }

    protected <A extends ExampleActivity> A start(ActivityController<A> controller) {
        // setup drives the activity to resumed and visible; the idle lets the library attach its
        // layer and start any load.
        A activity = controller.setup().get();
        idle();
        return activity;
    }

    protected static TrickWebView web(ExampleActivity activity) {
        // The web overlay is stored under PAGE, and image popups under PAGE plus image.
        return (TrickWebView) SybeZa.INSTANCE.getTrickFrameLayout(activity).getView(PAGE);
    }

    protected static TrickFrameLayout layer(ExampleActivity activity) {
        return SybeZa.INSTANCE.getTrickFrameLayout(activity);
    }

    protected static WebView page(TrickWebView web) {
        return (WebView) web.getView();
    }

    protected static String loaded(TrickWebView web) {
        return shadowOf(page(web)).getLastLoadedUrl();
    }

    protected static void finish(TrickWebView web) {
        // Reports the last loaded URL as finished through the shadow's client, as if the page load
        // had ended.
        shadowOf(page(web)).getWebViewClient().onPageFinished(page(web), loaded(web));
        idle();
    }

    /** The page's JS call SybeZa.hidden with the given parameter. */
    protected static void jsHidden(TrickWebView web, String param) {
        ((WDBJSBridge) shadowOf(page(web)).getJavascriptInterface(WDBJSBridge.NAME)).call("SybeZa", "hidden", param, "1");
        idle();
    }

    protected static boolean logged(String tag, String part) {
        // A substring match over every log line with the given tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Lets an https link open in a browser activity. */
    protected void browser() throws Exception {
        // Registers a component named Browser with a default-category VIEW filter for https, so
        // that https intents resolve to an activity.
        ComponentName browser = new ComponentName(app, "Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }
}
