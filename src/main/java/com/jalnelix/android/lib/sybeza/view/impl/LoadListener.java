/*
 * Reacts to page loads in a TrickWebView. onPageFinished either hides the view when its title
 * matches a configured pattern or updates its state bits. shouldOverrideUrlLoading sends each URL
 * through Nav, and when Nav accepts a login URL its redirect parameter is stored on the view for
 * the login receiver in BaseTrickDelegate to match later. Results go to the view's load status
 * listener if one is set.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.sybeza.config.FilterSybeZaTitleHelper;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.qualator.lib.webview.external.listener.ILoadListener;
import com.qualator.lib.webview.util.WDUrlCheck;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadListener implements ILoadListener {
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (webView instanceof TrickWebView) {
            TrickWebView trickWebView = (TrickWebView) webView;
            boolean result = false;
            String title = trickWebView.getTitle();
            // The title filter applies only when FilterSybeZaTitleHelper has an enabled config and
            // the title is non-empty; the whole title must match the regex, ignoring case.
            if (FilterSybeZaTitleHelper.getInstance().getConfig() != null
                    && FilterSybeZaTitleHelper.getInstance().getConfig().enable) {
                if (!TextUtils.isEmpty(title)) {
                    Matcher matcher = null;
                    try {
                        // The regex is compiled for each finished page, and an invalid pattern is
                        // caught and treated as no match.
                        Pattern pattern = Pattern.compile(FilterSybeZaTitleHelper.getInstance().getConfig().regex, Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(title);
                        result = matcher.matches();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (result) {
                    hideWebView(trickWebView, title, url);
                    // A filtered page returns here, so onPageFinished is not reported for it.
                    return;
                }
            }
            // Skipped when bit 8 is set, as after ErrorListener has run; otherwise bit 2 is
            // cleared and bits 1 and 4 are set, so state 2 becomes 2 & ~10 = 0, then 0 | 5 = 5.
            // The finished callback below runs in both cases.
            if (!trickWebView.hasStateBits(8)) {
                int newState = trickWebView.getState() & ~10;
                newState = newState | 5;   // 5 也就是 0000..101（32位）
                trickWebView.setState(newState);
            }
            if (trickWebView.getLoadStatusListener() != null) {
                trickWebView.getLoadStatusListener().onPageFinished(url);
            }
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {

    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
    }

    private void hideWebView(WebView webView, String title, String url) {
        if (webView != null && webView instanceof TrickWebView) {
            TrickWebView trickWebView = (TrickWebView) webView;
            // Same bit change as in ErrorListener: clear 1, 2 and 4, then set 8.
            int newState = trickWebView.getState() & ~7;
            newState = newState | 8;
            trickWebView.setState(newState);
            if (trickWebView.getLoadStatusListener() != null) {
                trickWebView.getLoadStatusListener().webViewTitleError(title, url);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Starting at true means the WebView does not load the URL itself when the view is not a
        // TrickWebView or the URL is a dangerous file URL; only a false result from Nav lets it
        // load in place.
        boolean result = true;
        Context context = webView.getContext();
        if (webView instanceof TrickWebView) {
            TrickWebView trickWebView = (TrickWebView) webView;
            if (!WDUrlCheck.isDangerFileUrl(context, url)) {
                WDUrlCheck.checkAllowFileAccessFromFileURLs(trickWebView.getSettings(), url);
                result = Nav.from(context).toUri(url);
                if (result) {
                    // 登录链接记录其 redirect 参数
                    if (isLoginUrl(url)) {
                        // Saved only when Nav handled the URL, so a later redirect broadcast can
                        // load it in this view.
                        trickWebView.setRedirectString(getRedirect(url));
                    }
                    if (trickWebView.getLoadStatusListener() != null) {
                        trickWebView.getLoadStatusListener().overrideUrlLoading(url, trickWebView.getOriginUrl());
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void doUpdateVisitedHistory() {

    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback geolocationPermissionsCallback) {

    }

    private String getRedirect(String url) {
        String redirect = null;
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        if (!TextUtils.isEmpty(query)) {
            int start = url.indexOf("?");
            if (start > 0) {
                String firstParam = url.substring(start);
                start = firstParam.indexOf("redirect=");
                String redirectStr = "redirect=";
                if (start > 0) {
                    redirect = firstParam.substring(start + redirectStr.length());
                }
            }
        }
        return redirect;
    }

    private boolean isLoginUrl(String urlString) {
        boolean result = false;
        if (!TextUtils.isEmpty(urlString)) {
            URL url;
            try {
                url = new URL(urlString);
                String path = url.getPath();
                // Only these two exact paths count; any other path, or a malformed URL (the
                // exception is caught), gives false.
                if ("/m/login/".equals(path) || "/login/index.php".equals(path)) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
