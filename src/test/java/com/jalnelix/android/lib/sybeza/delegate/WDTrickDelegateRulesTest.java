/*
 * Checks which actions the config flow lets through: keyword, time bounds, show limits, last page
 * and the once-a-day centre rule. It also checks how chained actions stop when their page
 * disappears, and how server answers and login codes mix with local config. Each test sets config
 * or answers, starts an activity and reads the overlay's last loaded URL.
 */
package com.jalnelix.android.lib.sybeza.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.SybeZaTestBase;
import com.jalnelix.android.lib.sybeza.example.ExampleActivity;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.lib.sybeza.view.TrickImageView;
import com.jalnelix.android.lib.sybeza.view.TrickViewRulesTest.MainTabsActivity;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.jalnelix.android.lib.ut.core.manager.UTPageManager;
import com.jalnelix.login.constants.LoginConstants;
import com.qualator.configcenter.ConfigCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;

/**
 * The display rules of the config flow and how the config sources are kept apart.
 */
public class WDTrickDelegateRulesTest extends SybeZaTestBase {

    /**
     * The key item alone matches but shop/item/1 does not, so the pattern must match the whole
     * key. The invalid pattern [ is expected neither to show nor to throw.
     */
    @Test
    public void keywordIsARegularExpressionOverTheWholeKey() {
        config(PAGE, action("https://k.com/a", -1, ",\"keyword\":\"item\"") + ","
                + action("https://k.com/bad", -1, ",\"keyword\":\"[\""));
        ExampleActivity activity = start();
        assertNull(web(activity));
        SybeZa.INSTANCE.getDelegate().matchKeyword(activity, "shop/item/1");
        assertNull(web(activity));
        SybeZa.INSTANCE.getDelegate().matchKeyword(activity, "item");
        assertEquals("https://k.com/a?apptrick=1", loaded(web(activity)));
    }

    /**
     * Higher priority does not help an action outside its window: the priority 2 action starts
     * tomorrow and the priority 1 action ended yesterday, so the current one without priority
     * shows.
     */
    @Test
    public void onlyActionsInsideTheirTimeBoundsShow() {
        long now = new Date().getTime();
        // One day in milliseconds, 86,400,000; the L makes the last multiplication long.
        long day = 24 * 3600 * 1000L;
        config(PAGE, action("https://t.com/future", -1, ",\"priority\":2,\"startTime\":" + (now + day)) + ","
                + action("https://t.com/past", -1, ",\"priority\":1,\"endTime\":" + (now - day)) + ","
                + action("https://t.com/now", -1, ",\"startTime\":" + (now - day) + ",\"endTime\":" + (now + day)));
        assertEquals("https://t.com/now?apptrick=1", loaded(web(start())));
    }

    /**
     * With showTimes 1, one hidden show uses up the action, and the next activity gets no overlay.
     */
    @Test
    public void anActionShowsNoMoreThanItsShowTimes() {
        config(PAGE, action("https://n.com/once", 1, ""));
        ExampleActivity first = start();
        jsHidden(web(first), "{\"isHidden\":true}");
        assertNull(web(start()));
    }

    /**
     * lastPage is a comma-separated list: arriving from Other blocks the action, while arriving
     * from Cart lets it show.
     */
    @Test
    public void lastPageMustBeOneOfTheListedPages() {
        config(PAGE, action("https://p.com/after-cart", -1, ",\"lastPage\":\"Home,Cart\""));
        UTPageManager.getInstance().enterPage("Other", null);
        UTPageManager.getInstance().enterPage(PAGE, null);
        assertNull(web(start()));
        UTPageManager.getInstance().enterPage("Cart", null);
        UTPageManager.getInstance().enterPage(PAGE, null);
        assertEquals("https://p.com/after-cart?apptrick=1", loaded(web(start())));
    }

    /**
     * A centre action with five shows allowed still appears only once a day per page; setting the
     * switch to false lets it show again.
     */
    @Test
    public void centrePopupShowsOnceADayUnlessSwitchedOff() {
        config(PAGE, action("https://o.com/center", 5, ",\"locationType\":\"center\""));
        jsHidden(web(start()), "{\"isHidden\":true}");
        assertNull(web(start()));
        ConfigCenter.getInstance().setConfig("SybeZaShowCenterActionOnceInOneDayPerPage", "false");
        assertEquals("https://o.com/center?apptrick=1", loaded(web(start())));
    }

    /**
     * Runs twice, with the web action first and then the image first, by swapping priorities.
     * After the tab fragment is removed, hiding the shown popup must not chain to the other
     * action. The page without an action list is skipped without error.
     */
    @Test
    public void theChainStopsWhenItsPageIsGoneAndPagesWithoutActionsAreSkipped() {
        for (boolean imageFirst : new boolean[]{false, true}) {
            String floating = ",\"locationType\":\"bottom\",\"priority\":";
            ConfigCenter.getInstance().setConfig("VDTrick4Android", "[{\"page\":\"a.Empty\"},{\"page\":\"a.home\",\"action\":["
                    + action("https://g.com/web", -1, floating + (imageFirst ? 1 : 2)) + ",{\"img\":\"file:///pic.png\","
                    + "\"picJumpUrl\":\"https://g.com/go\",\"templateNew\":true,\"showTimes\":-1" + floating + (imageFirst ? 2 : 1) + "}]}]");
            MainTabsActivity tabs = start(Robolectric.buildActivity(MainTabsActivity.class));
            TrickFrameLayout layer = layer(tabs);
            View shown = layer.getView(imageFirst ? "homeimage" : "home");
            View tabView = tabs.getSupportFragmentManager().getFragments().get(0).getView();
            // commitNow removes the fragment at once, before the hide, so the chain finds its page
            // already gone.
            tabs.getSupportFragmentManager().beginTransaction().remove(tabs.getSupportFragmentManager().getFragments().get(0)).commitNow();
            if (imageFirst) {
                ((TrickImageView) shown).getChildAt(1).performClick();
            } else {
                jsHidden((TrickWebView) shown, null);
            }
            idle();
            assertNull(tabView.getParent());
            assertNull(layer.getView(imageFirst ? "home" : "homeimage"));
        }
    }

    /**
     * Logout with code 3 fetches the answer, whose priority 1 entry beats the config. Login with
     * code 1 replaces only the server entries, and the entry with version 9 is dropped, so the
     * config action returns. A broken answer and config, login with code 5 and a logout without a
     * code cause no ares fetch. A later logout with code 3 plus a manual update leave the config
     * action as the last load.
     */
    @Test
    public void serverAnswersReplaceOnlyServerEntriesAndLoginCodesDecide() throws Exception {
        config(PAGE, action("https://a.com/cfg", -1, ""));
        answer("{\"dialogs\":[{\"page\":\"ExampleActivity\",\"action\":[" + action("https://v.com/1", -1, ",\"priority\":1") + "]}]}");
        app.sendBroadcast(new Intent(LoginConstants.ACTION_LOGOUT).putExtra("code", 3));
        idle();
        ExampleActivity activity = start();
        assertEquals("https://v.com/1?apptrick=1", loaded(web(activity)));

        answer("{\"dialogs\":[{\"page\":\"ExampleActivity\",\"action\":[" + action("https://v.com/2", -1, ",\"version\":\"9\"") + "]}]}");
        app.sendBroadcast(new Intent(LoginConstants.ACTION_LOGIN_OR_REGISTER).putExtra("code", 1));
        idle();
        assertEquals("https://a.com/cfg?apptrick=1", loaded(web(activity)));

        answer("not json");
        config(PAGE, "broken");
        ShadowLog.clear();
        app.sendBroadcast(new Intent(LoginConstants.ACTION_LOGIN_OR_REGISTER).putExtra("code", 5));
        app.sendBroadcast(new Intent(LoginConstants.ACTION_LOGOUT));
        idle();
        // No Thor log mentioning ares means neither of these broadcasts triggered a fetch.
        assertFalse(logged("Thor", "ares"));
        app.sendBroadcast(new Intent(LoginConstants.ACTION_LOGOUT).putExtra("code", 3));
        idle();
        SybeZa.INSTANCE.updateTrickViewByConfig(layer(activity));
        assertEquals("https://a.com/cfg?apptrick=1", loaded(web(activity)));
    }
}
