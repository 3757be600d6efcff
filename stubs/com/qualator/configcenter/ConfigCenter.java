package com.qualator.configcenter;

import android.content.Context;

import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's remote config center: values by key, read synchronously, and
 * listeners told when a key's value changes. {@link #setConfig} is the one input, standing in
 * for the server push.
 */
public class ConfigCenter {

    public interface OnConfigChangedListener {
        void configChanged(String key, Object value);
    }

    private static final ConfigCenter INSTANCE = new ConfigCenter();

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, List<OnConfigChangedListener>> listeners = new HashMap<>();

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    public synchronized <T> T getConfigSync(String key, Class<T> type) {
        return TypeUtils.castToJavaBean(values.get(key), type);
    }

    public <T> T getConfigSync(Context context, String key, Class<T> type) {
        return getConfigSync(key, type);
    }

    public synchronized void addConfigChangedListener(String key, OnConfigChangedListener listener) {
        List<OnConfigChangedListener> keyListeners = listeners.get(key);
        if (keyListeners == null) {
            keyListeners = new ArrayList<>();
            listeners.put(key, keyListeners);
        }
        if (!keyListeners.contains(listener)) {
            keyListeners.add(listener);
        }
    }

    public synchronized void removeConfigChangedListener(OnConfigChangedListener listener) {
        for (List<OnConfigChangedListener> keyListeners : listeners.values()) {
            keyListeners.remove(listener);
        }
    }

    /**
     * Sets the value of a key (null removes it) and tells that key's listeners.
     */
    public void setConfig(String key, Object value) {
        List<OnConfigChangedListener> keyListeners;
        synchronized (this) {
            values.put(key, value);
            keyListeners = listeners.containsKey(key) ? new ArrayList<>(listeners.get(key))
                    : new ArrayList<OnConfigChangedListener>();
        }
        for (OnConfigChangedListener listener : keyListeners) {
            listener.configChanged(key, value);
        }
    }
}
