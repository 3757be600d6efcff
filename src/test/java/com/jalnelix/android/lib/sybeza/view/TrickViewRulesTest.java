/*
 * Robolectric tests of the overlay views, driven through SybeZa's public calls and the helpers of
 * SybeZaTestBase. Each test starts an activity and puts an overlay on it. It calls the overlay
 * WebView's client callbacks by hand, then checks visibility, loaded URLs, the stored login
 * redirect or layout margins. Some tests also set ConfigCenter entries and the AppExamineUtil
 * review flag, both reached through getInstance().
 */
package com.jalnelix.android.lib.sybeza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.sybeza.IPageNameView;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.SybeZaTestBase;
import com.jalnelix.android.lib.sybeza.data.BuyerSybeZaConfig;
import com.jalnelix.android.lib.sybeza.example.ExampleActivity;
import com.jalnelix.android.lib.sybeza.plugin.SybeZaJsPlugin;
import com.jalnelix.android.wdb.business.tool.examine.AppExamineUtil;
import com.jalnelix.login.constants.LoginConstants;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rules of the overlay views: state bits, loading, links, the JS plugin and the layer.
 */
public class TrickViewRulesTest extends SybeZaTestBase {

    private TrickWebView shown(ExampleActivity activity) {
        SybeZa.INSTANCE.showTrickUrl(activity, "https://s.com/x");
        TrickWebView web = web(activity);
        assertEquals(View.INVISIBLE, web.getVisibility());
        finish(web);
        assertEquals(View.VISIBLE, web.getVisibility());
        return web;
    }

    @Test
    public void visibleOnlyWithBits1And4And16AndErrorsAndTitlesHide() {
        ExampleActivity activity = start();
        // A web view added straight to the layer, with no page loaded and finished, stays hidden.
        TrickWebView bare = layer(activity).addWebView("other", new View(activity));
        idle();
        assertEquals(View.INVISIBLE, bare.getVisibility());
        TrickWebView web = shown(activity);
        // 0x14 is 16 + 4 with bit 1 missing, so hidden; 0x1d is 16 + 8 + 4 + 1, which holds bits
        // 1, 4 and 16, so visible.
        web.setState(0x14);
        assertEquals(View.INVISIBLE, web.getVisibility());
        web.setState(0x1d);
        assertEquals(View.VISIBLE, web.getVisibility());

        // An error during the load keeps the overlay hidden even after the page finishes, until
        // the origin URL is loaded again and finishes without one.
        shadowOf(page(web)).getWebViewClient().onReceivedError(page(web), -2, "down", "https://s.com/x");
        finish(web);
        assertEquals(View.INVISIBLE, web.getVisibility());
        web.loadUrlWithParams(web.getOriginUrl(), null, true);
        finish(web);
        assertEquals(View.VISIBLE, web.getVisibility());

        // With the title filter enabled and the pattern 404.*, a history entry of 404 Not Found
        // hides the overlay at the next finish.
        ConfigCenter.getInstance().setConfig("filterSybeZaTitle", "{\"enable\":true,\"regex\":\"404.*\"}");
        shadowOf(page(web)).pushEntryToHistory("404 Not Found");
        finish(web);
        assertEquals(View.INVISIBLE, web.getVisibility());
    }

    @Test
    public void loadUrlWithParamsAddsParamsAndApptrickOnceAndNotInReview() {
        TrickWebView web = shown(start());
        Map<String, String> params = new LinkedHashMap<>();
        params.put("wfr", "hidden");
        params.put("spm", "a b");
        params.put("n", null);
        assertTrue(web.loadUrlWithParams("https://p.com/x?k=1", params, false));
        // Worked example: wfr is left out, spm is percent-encoded to a%20b, the null n is written
        // as null, and apptrick=1 comes last after the existing k=1.
        assertEquals("https://p.com/x?k=1&spm=a%20b&n=null&apptrick=1", loaded(web));
        // Loading the same URL with the same params a second time gives false.
        assertFalse(web.loadUrlWithParams("https://p.com/x?k=1", params, false));
        assertTrue(web.loadUrlWithParams("https://p.com/y", Collections.singletonMap("n", (String) null), false));
        // A URL with no query gets apptrick=1 as its first parameter.
        assertEquals("https://p.com/y?apptrick=1", loaded(web));
        // A null URL still returns true and leaves the origin URL as it was.
        assertTrue(web.loadUrlWithParams(null, null, false));
        assertEquals("https://p.com/y", web.getOriginUrl());

        web.display();
        // With the review flag on, a load with the third argument true returns false and state bit
        // 1 ends up cleared.
        AppExamineUtil.Companion.getInstance().setAppExamine(true);
        assertFalse(web.loadUrlWithParams("https://p.com/z", null, true));
        assertFalse(web.hasStateBits(1));
    }

    @Test
    public void linksGoThroughNavAndLoginUrlsKeepTheirRedirect() throws Exception {
        ExampleActivity activity = start();
        TrickWebView web = shown(activity);
        WebViewClient client = shadowOf(page(web)).getWebViewClient();
        String login = "https://l.com/login/index.php?from=a&redirect=x%2Fy&b=2";
        // Before browser() runs, the login link is not taken over and no redirect is stored.
        assertFalse(client.shouldOverrideUrlLoading(page(web), login));
        assertNull(web.getRedirectString());

        browser();
        String danger = "file://" + app.getApplicationInfo().dataDir + "/shared_prefs/a.xml";
        // A file URL into the app's shared_prefs folder is taken over and opens no activity.
        assertTrue(client.shouldOverrideUrlLoading(page(web), danger));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(page(web), login));
        // The stored redirect is everything after redirect= in the login URL, still encoded and
        // including the later b=2.
        assertEquals("x%2Fy&b=2", web.getRedirectString());
        // A URL that is not the login page leaves the stored redirect as it was.
        assertTrue(client.shouldOverrideUrlLoading(page(web), "https://l.com/other?redirect=z"));
        assertEquals("x%2Fy&b=2", web.getRedirectString());

        // The login-or-register broadcast clears the stored redirect once the looper has run.
        activity.sendBroadcast(new Intent(LoginConstants.ACTION_LOGIN_OR_REGISTER).putExtra("code", 5));
        idle();
        assertNull(web.getRedirectString());
    }

    @Test
    public void jsPluginHidesByDefaultAndAnswersThePage() {
        TrickWebView web = shown(start());
        // No parameter hides the overlay, and so does an isHidden value that is not a boolean;
        // only isHidden false shows it.
        jsHidden(web, null);
        assertEquals(View.INVISIBLE, web.getVisibility());
        jsHidden(web, "{\"isHidden\":false}");
        assertEquals(View.VISIBLE, web.getVisibility());
        jsHidden(web, "{\"isHidden\":\"no\"}");
        assertEquals(View.INVISIBLE, web.getVisibility());
        // The plugin's answer reached the page as JavaScript carrying success true.
        assertTrue(shadowOf(page(web)).getLastEvaluatedJavascript().contains("\"success\":true"));

        // A one-element array lets the anonymous callback pass its message out, since locals it
        // captures must be effectively final.
        final String[] failure = new String[1];
        new SybeZaJsPlugin(null).handle("hidden", null, new ICallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFail(String message) {
                failure[0] = message;
            }
        });
        // The assertion right after handle shows that onFail runs before handle returns when the
        // plugin has no WebView.
        assertEquals("the WebView is null", failure[0]);
    }

    @Test
    public void imageViewsKeepTheirLinkAndReplaceOnlyTheirOwnKind() {
        ExampleActivity activity = start();
        SybeZa.INSTANCE.showPicUrl(activity, "file:///pic.png", "https://l.com/go", "5", "center");
        TrickImageView image = (TrickImageView) layer(activity).getView(PAGE + "image");
        // Binding the same link again returns true; binding a null link also returns true and
        // keeps the earlier link as the origin URL.
        assertTrue(image.bindData("https://l.com/go", null, false, 5));
        assertTrue(image.bindData(null, null, false, 5));
        assertEquals("https://l.com/go", image.getOriginUrl());

        SybeZa.INSTANCE.showTrickUrl(activity, "https://s.com/x");
        BuyerSybeZaConfig.Action action = new BuyerSybeZaConfig.Action();
        action.setImg("file:///pic.png");
        // Adding an image with the last argument true drops the earlier image view from its parent
        // but leaves the web overlay in place.
        layer(activity).addImageView(PAGE, activity.findViewById(android.R.id.content), action, true);
        assertNull(image.getParent());
        assertNotNull(web(activity));
    }

    @Test
    public void touchesPassAsTheTouchTypeSays() {
        TrickWebView web = shown(start());
        // With touch type 2, a down event is not consumed by the overlay.
        web.setTouchType(2);
        assertFalse(web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }

    @Test
    public void tabsGoToVisibleFragmentsWithTheBottomBarMargin() {
        MainTabsActivity tabs = start(Robolectric.buildActivity(MainTabsActivity.class));
        // The overlay is stored under the visible fragment's page name, home, rather than under
        // the activity.
        SybeZa.INSTANCE.showTrickUrl(tabs, "https://t.com/tab", "3");
        TrickFrameLayout layer = layer(tabs);
        TrickWebView web = (TrickWebView) layer.getView("home");
        assertEquals("https://t.com/tab?apptrick=1", loaded(web));
        // 49 dp rounded to pixels: at density 1.0 this is (int)(49 + 0.5) = 49, and at 2.0 it is
        // (int)(98.5) = 98.
        int bar = (int) (49 * tabs.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(bar, ((FrameLayout.LayoutParams) web.getLayoutParams()).bottomMargin);

        // Removing by name both forgets the view and detaches it from its parent.
        layer.removeTrickView("home");
        assertNull(layer.getView("home"));
        assertNull(web.getParent());
        View content = tabs.findViewById(android.R.id.content);
        // Added directly, home gets no bottom margin while me gets the bar height.
        assertEquals(0, ((FrameLayout.LayoutParams) layer.addWebView("home", content).getLayoutParams()).bottomMargin);
        assertEquals(bar, ((FrameLayout.LayoutParams) layer.addWebView("me", content).getLayoutParams()).bottomMargin);
    }

    public static class MainTabsActivity extends ExampleActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow attaches HomeTab before onCreate returns, so the fragment is in place when
            // the test shows a URL.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeTab()).commitNow();
        }
    }

    public static class HomeTab extends Fragment implements IPageNameView {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public String getTrickPageName() {
            // This name is the key the layer stores the tab's overlay under.
            return "home";
        }
    }
}
