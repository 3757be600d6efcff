package com.jalnelix.android.lib.protocol.thor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's Thor API client. A service is a proxy of an interface whose methods
 * carry {@link ThorApi}; a call logs its request arguments and reads its answer from the file
 * {@code <scope>/<name>/<version>.json} in the folder that the system property
 * {@value #FOLDER_PROPERTY} names, parsed into the callback's type argument. The callback is
 * called on the main thread; no folder, no file or bad JSON gives onFailure.
 */
public class ThorManager {
    public static final String FOLDER_PROPERTY = "thor.answers";
    private static final ThorManager INSTANCE = new ThorManager();

    public static ThorManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                ThorApi api = method.getAnnotation(ThorApi.class);
                if (api == null) {
                    throw new UnsupportedOperationException(method.getName() + " has no @ThorApi");
                }
                ThorCallback<Object> callback = null;
                List<Object> request = new ArrayList<>();
                for (Object arg : args == null ? new Object[0] : args) {
                    if (arg instanceof ThorCallback) {
                        callback = (ThorCallback<Object>) arg;
                    } else {
                        request.add(arg);
                    }
                }
                String path = api.scope() + "/" + api.name() + "/" + api.version();
                Log.i("Thor", path + " " + JSON.toJSONString(request));
                if (callback != null) {
                    answer(path, callback);
                }
                return null;
            }
        });
    }

    private void answer(final String path, final ThorCallback<Object> callback) {
        Object result;
        ThorException error = null;
        try {
            File file = new File(System.getProperty(FOLDER_PROPERTY, ""), path + ".json");
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            result = JSON.parseObject(text, resultType(callback));
        } catch (Exception e) {
            result = null;
            error = new ThorException(path + ": " + e.getMessage(), e);
        }
        final Object answer = result;
        final ThorException failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onFailure(failure);
                } else {
                    callback.onSuccess(new ThorStatus(path), answer);
                }
            }
        });
    }

    private static Type resultType(ThorCallback<?> callback) {
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == ThorCallback.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}
