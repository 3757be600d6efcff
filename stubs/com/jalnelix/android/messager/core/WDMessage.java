package com.jalnelix.android.messager.core;

/**
 * Stand-in for the maker's in-app message bus: one message and its value.
 */
public class WDMessage {
    private final String value;

    private WDMessage(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String value;

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public WDMessage build() {
            return new WDMessage(value);
        }
    }
}
