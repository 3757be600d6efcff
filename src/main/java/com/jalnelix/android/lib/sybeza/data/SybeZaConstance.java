/*
 * Holds the library's version string as one public constant.
 */
package com.jalnelix.android.lib.sybeza.data;

public class SybeZaConstance {

    public static final String VERSION = "5.3.8.1";

}
