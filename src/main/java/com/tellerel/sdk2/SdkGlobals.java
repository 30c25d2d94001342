/*
 * Process-wide mutable state shared by the SDK classes: identifiers from the manifest and the init
 * call, the session token, and fetched config.
 */
package com.tellerel.sdk2;

import com.tellerel.sdk2.beans.Config;

public class SdkGlobals {
    public static String memberId;
    public static String author;
    public static String appId;
    public static String loginKey;
    public static String token;
    public static String appPackage;
    public static Config.Data configData;
}
