package com.jalnelix.login.constants;

/**
 * Stand-in for the maker's login module: the broadcast actions it sends.
 */
public class LoginConstants {
    public static final String ACTION_LOGIN_OR_REGISTER = "com.jalnelix.login.ACTION_LOGIN_OR_REGISTER";
    public static final String ACTION_LOGOUT = "com.jalnelix.login.ACTION_LOGOUT";
    public static final String ACTION_REDIRECT = "com.jalnelix.login.ACTION_REDIRECT";
}
