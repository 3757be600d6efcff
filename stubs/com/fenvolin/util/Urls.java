package com.fenvolin.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

/**
 * Stand-in for the maker's URL helper.
 */
public class Urls {

    /**
     * The query parameters of url by name, their values URL-decoded when decode is true.
     */
    public static ArrayMap<String, String> getEncodeParams(String url, boolean decode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        String query = TextUtils.isEmpty(url) ? null : Uri.parse(url).getEncodedQuery();
        if (TextUtils.isEmpty(query)) {
            return params;
        }
        for (String pair : query.split("&")) {
            int split = pair.indexOf('=');
            String key = split < 0 ? pair : pair.substring(0, split);
            String value = split < 0 ? "" : pair.substring(split + 1);
            params.put(decode ? Uri.decode(key) : key, decode ? Uri.decode(value) : value);
        }
        return params;
    }
}
