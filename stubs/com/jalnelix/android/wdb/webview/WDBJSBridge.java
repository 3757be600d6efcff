package com.jalnelix.android.wdb.webview;

import android.webkit.JavascriptInterface;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's JS bridge. The page calls
 * {@code WDBJSBridge.call(module, identifier, jsonParam, callbackId)}; the plugin of that module
 * and identifier handles it on the main thread, and its answer goes back to the page as
 * {@code WDBJSBridge.onResult(callbackId, {"success":...,"data"|"message":...})}.
 */
public class WDBJSBridge {
    public static final String NAME = "WDBJSBridge";
    private final WebView webView;
    private final List<IPlugin> plugins = new CopyOnWriteArrayList<>();

    private WDBJSBridge(WebView webView) {
        this.webView = webView;
    }

    public static WDBJSBridge create(WebView webView) {
        return new WDBJSBridge(webView);
    }

    public WDBJSBridge addPlugin(IPlugin plugin) {
        plugins.add(plugin);
        return this;
    }

    public void removeAllPlugins() {
        plugins.clear();
    }

    @JavascriptInterface
    public void call(final String module, final String identifier, final String param, final String callbackId) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                dispatch(module, identifier, param, callbackId);
            }
        });
    }

    private void dispatch(String module, String identifier, String param, final String callbackId) {
        ICallback callback = new ICallback() {
            @Override
            public void onSuccess(Object data) {
                answer(callbackId, true, "data", data);
            }

            @Override
            public void onFail(String message) {
                answer(callbackId, false, "message", message);
            }
        };
        for (IPlugin plugin : plugins) {
            if (plugin.module().equals(module) && plugin.identifiers().contains(identifier)) {
                JSONObject json = null;
                try {
                    json = param == null || param.isEmpty() ? null : new JSONObject(param);
                } catch (JSONException e) {
                    callback.onFail("bad param: " + e.getMessage());
                    return;
                }
                plugin.handle(identifier, json, callback);
                return;
            }
        }
        callback.onFail("no plugin for " + module + "." + identifier);
    }

    private void answer(String callbackId, boolean success, String key, Object value) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException ignored) {
        }
        webView.evaluateJavascript("window." + NAME + " && " + NAME + ".onResult("
                + JSONObject.quote(callbackId) + "," + result + ")", null);
    }
}
