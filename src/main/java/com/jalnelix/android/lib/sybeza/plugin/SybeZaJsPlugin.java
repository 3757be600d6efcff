/*
 * Lets page script show or hide the TrickBaseWebView it was built with: the bridge routes a call
 * to handle, which reads one boolean, switches the view and reports success.
 */
package com.jalnelix.android.lib.sybeza.plugin;

import com.jalnelix.android.lib.sybeza.view.TrickBaseWebView;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS bridge plugin for module "SybeZa". It exposes only "hidden", and handle treats every
 * identifier the same way.
 */
public class SybeZaJsPlugin implements IPlugin {
    private TrickBaseWebView mWebView;

    public SybeZaJsPlugin(TrickBaseWebView webView) {
        mWebView = webView;
    }

    @Override
    public String module() {
        return "SybeZa";
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("hidden");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject param, ICallback callback) {
        // Without a web view the call fails and no success is reported.
        if (mWebView == null) {
            callback.onFail("the WebView is null");
            return;
        }
        // Hiding is the default: a null param, a missing "isHidden" key or a non-boolean value
        // keeps true, so only {"isHidden":false} displays the view.
        boolean shouldHide = true;
        if (param != null) {
            try {
                shouldHide = param.getBoolean("isHidden");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (shouldHide) {
            mWebView.hide();
        } else {
            mWebView.display();
        }
        callback.onSuccess(null);
    }
}
