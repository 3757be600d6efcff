/*
 * Runs the example app once under Robolectric. ExampleApplication initialises SybeZa, then the
 * test sets the VDTrick4Android config and builds ExampleActivity. It lets the main looper run and
 * finds the overlay stored under the name ExampleActivity. It then prints the URL that overlay's
 * WebView loaded and whether the overlay is visible after the page is reported finished.
 */
package com.jalnelix.android.lib.sybeza.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.qualator.configcenter.ConfigCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Starts the example app under Robolectric with one VDTrick4Android config and prints what the
 * page's overlay shows: mvn -q test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleStart {
    @Test
    public void start() {
        ConfigCenter.getInstance().setConfig("VDTrick4Android", "[{\"page\":\"com.example.ExampleActivity\","
                + "\"action\":[{\"url\":\"https://example.com/popup.html\",\"showTimes\":-1}]}]");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Moves the main looper's clock on two seconds and runs every task that falls due, so work
        // posted while the activity started is done before the overlay is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        TrickWebView overlay = (TrickWebView) SybeZa.INSTANCE.getTrickFrameLayout(activity).getView("ExampleActivity");
        WebView page = (WebView) overlay.getView();
        String url = shadowOf(page).getLastLoadedUrl();
        System.out.println("overlay of ExampleActivity loads " + url);
        // Robolectric loads no pages, so the test calls the client's finish callback itself with
        // the last loaded URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("overlay visible after the page finished: " + (overlay.getVisibility() == View.VISIBLE));
    }
}
