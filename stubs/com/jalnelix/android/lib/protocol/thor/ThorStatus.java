package com.jalnelix.android.lib.protocol.thor;

/**
 * Stand-in for the maker's Thor API client: the status of an answered call.
 */
public class ThorStatus {
    public final String api;

    public ThorStatus(String api) {
        this.api = api;
    }
}
