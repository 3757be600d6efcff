package com.jalnelix.android.lib.protocol.thor;

/**
 * Stand-in for the maker's Thor API client: a call that got no usable answer.
 */
public class ThorException extends Exception {
    public ThorException(String message, Throwable cause) {
        super(message, cause);
    }
}
