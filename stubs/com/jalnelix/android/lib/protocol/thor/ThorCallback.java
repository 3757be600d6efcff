package com.jalnelix.android.lib.protocol.thor;

/**
 * Stand-in for the maker's Thor API client: receives the answer of one call, parsed into T.
 */
public abstract class ThorCallback<T> {
    public abstract void onSuccess(ThorStatus status, T result);

    public abstract void onFailure(ThorException e);
}
