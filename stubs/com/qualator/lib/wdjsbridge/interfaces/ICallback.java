package com.qualator.lib.wdjsbridge.interfaces;

/**
 * Stand-in for the maker's JS bridge: the answer of a plugin call, sent back to the page.
 */
public interface ICallback {
    void onSuccess(Object data);

    void onFail(String message);
}
