// Stand-in for com.umeng.socialize (Umeng share SDK, not served): platform app keys (accepted and ignored: no platform SDK is reached)
// and the app's file provider, through which a shared image is handed to the other app.
package com.umeng.socialize;

public class PlatformConfig {
    static String fileProvider;

    public static void setWXFileProvider(String authority) {
        fileProvider = authority;
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}
