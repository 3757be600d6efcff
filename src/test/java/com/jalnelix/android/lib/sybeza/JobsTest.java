/*
 * Drives the library end to end under Robolectric. Each test starts ExampleActivity through the
 * base class and feeds it config, server answers, broadcasts or direct SybeZa calls. It then
 * checks the overlay layer, the URL the shadowed WebView loaded last, started activities and log
 * lines. Every expected URL carries the apptrick=1 parameter that the library appends.
 */
package com.jalnelix.android.lib.sybeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.sybeza.data.BuyerSybeZaConfig;
import com.jalnelix.android.lib.sybeza.example.ExampleActivity;
import com.jalnelix.android.lib.sybeza.view.TrickImageView;
import com.jalnelix.android.lib.sybeza.view.TrickPopView;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.jalnelix.android.lib.sybeza.view.TrickWindowView;
import com.jalnelix.android.lib.ut.core.manager.UTPageManager;
import com.jalnelix.android.wdb.business.tool.examine.AppExamineUtil;
import com.jalnelix.login.constants.LoginConstants;
import com.qualator.configcenter.ConfigCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One test for each job of the library, run as an app runs it.
 */
public class JobsTest extends SybeZaTestBase {

    /**
     * Runs init a second time, with an activity and extras, after the base setup has already used
     * the application. The extras are expected to appear in a Thor log as JSON, and a later
     * activity still gets its configured overlay.
     */
    @Test
    public void job01_initFromAnActivityHandsOnTheDelegate() {
        ExampleActivity first = start();
        Map<String, String> extra = new HashMap<>();
        extra.put("marketName", "store");
        extra.put("referrer", "ads");
        SybeZa.INSTANCE.init(first, extra);
        idle();
        assertTrue(logged("Thor", "\"marketName\":\"store\",\"referrer\":\"ads\""));
        config(PAGE, action("https://a.com/p", -1, ""));
        assertEquals("https://a.com/p?apptrick=1", loaded(web(start())));
    }

    /**
     * The layer must be the decor view's last child, must vanish when its activity is destroyed,
     * and must be skipped for ignored activity classes.
     */
    @Test
    public void job02_eachActivityGetsALayerUnlessIgnored() {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class);
        ExampleActivity activity = start(controller);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertSame(decor.getChildAt(decor.getChildCount() - 1), layer(activity));
        controller.pause().stop().destroy();
        assertNull(layer(activity));
        assertNotNull(layer(start()));

        SybeZa.INSTANCE.addIgnoreActivity(ExampleActivity.class);
        ExampleActivity ignored = start();
        assertNull(layer(ignored));
        // Only checks that a picture call on an ignored activity does not throw; nothing about its
        // result is asserted.
        SybeZa.INSTANCE.showPicUrl(ignored, "file:///pic.png", "https://l.com/go");
        // SybeZa.INSTANCE outlives this test, so the ignore entry is removed again; left in place,
        // later ExampleActivity instances would get no layer, as the assert above shows.
        SybeZa.INSTANCE.removeIgnoreActivity(ExampleActivity.class);
        assertNotNull(layer(start()));
    }

    /**
     * A trickUrl query parameter in the launch intent's data URI is decoded and loaded as an
     * overlay, with no config set.
     */
    @Test
    public void job02_trickUrlInTheStartIntentLoadsAsOverlay() {
        Intent intent = new Intent(app, ExampleActivity.class)
                .setData(Uri.parse("app://page?trickUrl=" + Uri.encode("https://b.com/x")));
        ExampleActivity activity = start(Robolectric.buildActivity(ExampleActivity.class, intent));
        assertEquals("https://b.com/x?apptrick=1", loaded(web(activity)));
    }

    /**
     * With SybeZaWithUt on, the UT page's spm is put into the URL ahead of apptrick. Of the two
     * actions, the one with priority 2 wins even though it is listed second.
     */
    @Test
    public void job03_configShowsTheFirstActionByPriorityWithUtAndImages() {
        ConfigCenter.getInstance().setConfig("SybeZaWithUt", "{\"withUt\":true}");
        UTPageManager.getInstance().enterPage(PAGE, Collections.singletonMap("spm", "a.b"));
        config(PAGE, action("https://a.com/low", -1, "") + "," + action("https://a.com/high", -1, ",\"priority\":2"));
        ExampleActivity activity = start();
        assertEquals("https://a.com/high?spm=a.b&apptrick=1", loaded(web(activity)));

        // An img action with templateNew and no locationType is expected to become a centred
        // TrickWindowView, stored under PAGE plus image.
        config(PAGE, "{\"img\":\"file:///pic.png\",\"picJumpUrl\":\"https://a.com/go\",\"templateNew\":true,\"showTimes\":-1}");
        idle();
        assertTrue(layer(activity).getView(PAGE + "image") instanceof TrickWindowView);
    }

    /**
     * A login broadcast with code 1 makes the library fetch the dialogs answer. The answer's entry
     * for ExampleActivity then shows like a config action.
     */
    @Test
    public void job04_serverDialogsJoinTheConfigWhenALoginAsksAgain() throws Exception {
        answer("{\"dialogs\":[{\"page\":\"ExampleActivity\",\"action\":[" + action("https://s.com/d", -1, "") + "]}]}");
        app.sendBroadcast(new Intent(LoginConstants.ACTION_LOGIN_OR_REGISTER).putExtra("code", 1));
        idle();
        ExampleActivity activity = start();
        assertEquals("https://s.com/d?apptrick=1", loaded(web(activity)));

        // After an empty answer and another login the last loaded URL is unchanged, so the open
        // overlay was not reloaded with anything else.
        answer("{\"dialogs\":[]}");
        app.sendBroadcast(new Intent(LoginConstants.ACTION_LOGIN_OR_REGISTER).putExtra("code", 1));
        idle();
        assertEquals("https://s.com/d?apptrick=1", loaded(web(activity)));
    }

    /**
     * An overlay opened with actId 7 announces its removal in the WDMessager log once the page's
     * JS hides it.
     */
    @Test
    public void job05_showTrickUrlWithActIdPostsTheRemovalWhenHidden() {
        ExampleActivity activity = start();
        SybeZa.INSTANCE.showTrickUrl(activity, "https://h.com/x", "7");
        TrickWebView web = web(activity);
        assertEquals("https://h.com/x?apptrick=1", loaded(web));
        jsHidden(web, "{\"isHidden\":true}");
        assertTrue(logged("WDMessager", "kSybeZaRemoveActionViewNotification 7"));
    }

    /**
     * Called with false as the third argument; the check waits for the looper to idle so the
     * queued show can pass through the config flow.
     */
    @Test
    public void job06_queuedOverlayShowsThroughTheConfigFlow() {
        ExampleActivity activity = start();
        SybeZa.INSTANCE.showTrickUrl(activity, "https://q.com/x", false);
        idle();
        assertEquals("https://q.com/x?apptrick=1", loaded(web(activity)));
    }

    /**
     * The center type gives a TrickWindowView: clicking its picture opens the jump link, logs a
     * click and removes the popup. The bottom type gives a TrickPopView: clicking its close image
     * removes it without opening anything.
     */
    @Test
    public void job07_imagePopupRoutesItsLinkAndCloses() throws Exception {
        // Must run first, so that the https jump link resolves to an activity the shadow can
        // report as started.
        browser();
        ExampleActivity activity = start();
        SybeZa.INSTANCE.showPicUrl(activity, "file:///pic.png", "https://l.com/go", "5", "center");
        TrickImageView window = (TrickImageView) layer(activity).getView(PAGE + "image");
        assertTrue(window instanceof TrickWindowView);
        window.findViewById(R.id.wdb_sybeza_center_window).performClick();
        assertEquals("https://l.com/go", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(logged("WDUT", "click trick"));
        assertNull(window.getParent());

        SybeZa.INSTANCE.showPicUrl(activity, "file:///pic.png", "https://l.com/go", "6", "bottom");
        TrickImageView pop = (TrickImageView) layer(activity).getView(PAGE + "image");
        assertTrue(pop instanceof TrickPopView);
        // Index 1 is the close image, because TrickPopView.onInit adds it after the picture.
        pop.getChildAt(1).performClick();
        assertNull(pop.getParent());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("WDUT", "arg1=page_hidden"));
    }

    /**
     * Clearing with another actId leaves the overlay in place; only the matching actId 7 removes
     * it.
     */
    @Test
    public void job08_clearViewAndDataRemovesTheOverlayWithThatActId() {
        ExampleActivity activity = start();
        SybeZa.INSTANCE.showTrickUrl(activity, "https://h.com/x", "7");
        SybeZa.INSTANCE.clearViewAndData("8", activity);
        assertNotNull(web(activity));
        SybeZa.INSTANCE.clearViewAndData("7", activity);
        assertNull(web(activity));
    }

    /**
     * Two bottom actions are configured. Hiding the first (priority 2, showTimes 2) makes the same
     * web view load the second, and the first action's show is counted in shared preferences.
     */
    @Test
    public void job09_hidingCountsTheShowAndChainsTheNextAction() {
        String floating = ",\"locationType\":\"bottom\"";
        config(PAGE, action("https://c.com/1", 2, floating + ",\"priority\":2") + "," + action("https://c.com/2", -1, floating));
        ExampleActivity activity = start();
        TrickWebView web = web(activity);
        assertEquals("https://c.com/1?apptrick=1", loaded(web));
        jsHidden(web, "{\"isHidden\":true}");
        assertEquals("https://c.com/2?apptrick=1", loaded(web));
        assertTrue(logged("WDUT", "arg1=page_hidden"));

        // The preference key is built from a fresh Action holding only the URL, so the test
        // expects its unique code to equal the configured action's code even though the other
        // fields differ.
        BuyerSybeZaConfig.Action first = new BuyerSybeZaConfig.Action();
        first.setUrl("https://c.com/1");
        String saved = app.getSharedPreferences("SybeZaPreference", 0).getString("SybeZaPreferenceKey", null);
        // Path through the saved data: first entry of the JSON array, then its openActionIds
        // object, then the key for the first action's code, whose value is 1 after one show.
        assertEquals(1, (int) JSON.parseArray(saved).getJSONObject(0).getJSONObject("openActionIds")
                .getInteger(String.valueOf(first.getUniqueCode())));
    }

    /**
     * A finished page shows the overlay and an error hides it. A login link is handed to an
     * outside activity, and the later redirect broadcast loads its target into the same web view.
     */
    @Test
    public void job10_loadOutcomeShowsHidesReportsAndRedirects() throws Exception {
        browser();
        config(PAGE, action("https://e.com/p", -1, ""));
        ExampleActivity activity = start();
        TrickWebView web = web(activity);
        finish(web);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(logged("WDUT", "arg1=load_success"));
        shadowOf(page(web)).getWebViewClient().onReceivedError(page(web), -2, "down", "https://e.com/p");
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertTrue(logged("WDUT", "arg1=load_fail"));

        String login = "https://l.com/m/login/?redirect=https%3A%2F%2Fe.com%2Fnext";
        // True means the web view does not load the login link itself; the link leaves as an
        // intent for the browser activity instead.
        assertTrue(shadowOf(page(web)).getWebViewClient().shouldOverrideUrlLoading(page(web), login));
        assertEquals(login, shadowOf(activity).getNextStartedActivity().getDataString());
        // The redirect extra is URL-encoded; the expected load is its decoded form, with no
        // apptrick parameter added.
        activity.sendBroadcast(new Intent(LoginConstants.ACTION_REDIRECT).putExtra("redirect", "https%3A%2F%2Fe.com%2Fnext"));
        idle();
        assertEquals("https://e.com/next", loaded(web));
    }

    /**
     * Before any key is matched the plain action shows. Matching a key against the keyword
     * action's pattern switches the overlay to that action.
     */
    @Test
    public void job11_matchKeywordShowsTheActionWhoseKeywordMatches() {
        config(PAGE, action("https://k.com/plain", -1, "") + "," + action("https://k.com/item", -1, ",\"keyword\":\".*item.*\""));
        ExampleActivity activity = start();
        assertEquals("https://k.com/plain?apptrick=1", loaded(web(activity)));
        SybeZa.INSTANCE.getDelegate().matchKeyword(activity, "shop/item/1");
        assertEquals("https://k.com/item?apptrick=1", loaded(web(activity)));
    }

    /**
     * While review mode is on, neither a URL overlay nor a picture popup is created; turning it
     * off lets the same call load.
     */
    @Test
    public void job12_reviewModeShowsNothingUntilItEnds() {
        ExampleActivity activity = start();
        AppExamineUtil.Companion.getInstance().setAppExamine(true);
        SybeZa.INSTANCE.showTrickUrl(activity, "https://r.com/x");
        SybeZa.INSTANCE.showPicUrl(activity, "file:///pic.png", "https://r.com/go");
        assertNull(web(activity));
        assertNull(layer(activity).getView(PAGE + "image"));
        AppExamineUtil.Companion.getInstance().setAppExamine(false);
        SybeZa.INSTANCE.showTrickUrl(activity, "https://r.com/x");
        assertEquals("https://r.com/x?apptrick=1", loaded(web(activity)));
    }

    /**
     * Touch type 1 makes the overlay return false for touches. Hiding the content view hides the
     * overlay, and showing it again brings the overlay back. After a restart the overlay is
     * expected to be INVISIBLE with shouldReload cleared.
     */
    @Test
    public void job13_overlayFollowsItsPageAndLifecycle() {
        config(PAGE, action("https://f.com/p?reload=1", -1, ""));
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class);
        ExampleActivity activity = start(controller);
        TrickWebView web = web(activity);
        finish(web);
        assertEquals(View.VISIBLE, web.getVisibility());
        web.setTouchType(1);
        assertFalse(web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));

        activity.findViewById(android.R.id.content).setVisibility(View.GONE);
        idle();
        assertEquals(View.INVISIBLE, web.getVisibility());
        activity.findViewById(android.R.id.content).setVisibility(View.VISIBLE);
        idle();
        assertEquals(View.VISIBLE, web.getVisibility());

        controller.pause().stop().restart().start().resume();
        idle();
        assertFalse(web.isShouldReload());
        assertEquals(View.INVISIBLE, web.getVisibility());
    }
}
