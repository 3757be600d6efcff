package com.jalnelix.android.lib.ut.bean;

import java.util.Map;

/**
 * Stand-in for the maker's UT analytics: the fields of one event.
 */
public class TraceInfo {

    public static class TraceBuilder {
        private String arg1;
        private String arg2;
        private String page;
        private Map<String, String> args;
        private int eventId;

        public TraceBuilder setArg1(String arg1) {
            this.arg1 = arg1;
            return this;
        }

        public TraceBuilder setArg2(String arg2) {
            this.arg2 = arg2;
            return this;
        }

        public TraceBuilder setPage(String page) {
            this.page = page;
            return this;
        }

        public TraceBuilder setArgs(Map<String, String> args) {
            this.args = args;
            return this;
        }

        public TraceBuilder setEventId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        @Override
        public String toString() {
            return "event " + eventId + " page=" + page + " arg1=" + arg1 + " arg2=" + arg2 + " args=" + args;
        }
    }
}
