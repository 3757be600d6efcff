package com.fenvolin.qualator.buyer.util;

/**
 * Stand-in for the maker's debug switch: on when the system property "bplugin.debug" is true.
 */
public class BPluginDebugUtil {
    public static boolean isDebug() {
        return Boolean.getBoolean("bplugin.debug");
    }
}
