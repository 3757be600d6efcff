/*
 * Keeps the title-filter settings, parsed from the config center entry named by configKey, in one
 * shared instance. init first loads the current value synchronously and then registers a listener,
 * so later changes to that key re-parse the JSON into config. getConfig returns null until a
 * non-empty value has parsed.
 */
package com.jalnelix.android.lib.sybeza.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qualator.configcenter.ConfigCenter;

import java.io.Serializable;

public class FilterSybeZaTitleHelper {
    public static String configKey = "filterSybeZaTitle";

    public FilterSybeZaTitle config;
    private ConfigCenter.OnConfigChangedListener listener = new ConfigCenter.OnConfigChangedListener() {
        @Override
        public void configChanged(String key, Object value) {
            // Other keys and non-String values are ignored, so the current config stays as it is.
            if (configKey.equals(key) && value instanceof String) {
                loadConfig((String) value);
            }
        }
    };

    private FilterSybeZaTitleHelper() {
    }

    public static FilterSybeZaTitleHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init() {
        loadConfig(null);
        ConfigCenter.getInstance().addConfigChangedListener(configKey, listener);
    }

    public FilterSybeZaTitle getConfig() {
        return config;
    }

    private void loadConfig(String str) {
        // An empty or null value falls back to a synchronous read of the stored entry, which is
        // how init gets its first value.
        if (TextUtils.isEmpty(str)) {
            str = ConfigCenter.getInstance().getConfigSync(configKey, String.class);
        }
        // A parse failure is swallowed and an empty value skips parsing, so the previous config
        // stays in place.
        try {
            if (!TextUtils.isEmpty(str)) {
                config = JSON.parseObject(str, FilterSybeZaTitle.class);
            }
        } catch (Exception e) {
        }
    }


    private static class SingletonHolder {
        private static final FilterSybeZaTitleHelper INSTANCE = new FilterSybeZaTitleHelper();
    }

    public static class FilterSybeZaTitle implements Serializable {
        public boolean enable;//是否屏蔽全部
        public String regex;//文案屏蔽关键字，多个|链接
    }

}
