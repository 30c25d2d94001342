/*
 * Holds the backend base URL and the fixed endpoint paths that callers append to it; baseUrl is a
 * mutable static that the URL check sets, as the tests assert, so no path is usable before that.
 */
package com.tellerel.sdk2;

public class ApiConfig {
    public static String baseUrl;
    public static final String codePath = "/api/code";
    public static final String uidLoginPath = "/api/uid_login";
    public static final String accountLoginPath = "/api/account_login";
    public static final String phoneLoginPath = "/api/phone_login";
    public static final String tokenPath = "/api/token";
    public static final String changePasswordPath = "/api/change_password";
    public static final String logoffPath = "/api/logoff";
    public static final String payPath = "/api/pay";
    public static final String rolePath = "/api/role";
}
