/*
 * Declares two calls bound through ThorApi to the same remote API, "app.dialog" version 1.0 in
 * scope "ares". One sends a TrickThorRequest and the other sends none, and each delivers a
 * TrickThorResponse to its ThorCallback.
 */
package com.jalnelix.android.lib.sybeza.api;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.sybeza.api.response.TrickThorRequest;
import com.jalnelix.android.lib.sybeza.api.response.TrickThorResponse;

public interface AresService {
    @ThorApi(name = "app.dialog", version = "1.0", scope = "ares")
    void homeDialog(ThorCallback<TrickThorResponse> callback);

    @ThorApi(name = "app.dialog", version = "1.0", scope = "ares")
    void showDialog(TrickThorRequest request, ThorCallback<TrickThorResponse> callback);
}
