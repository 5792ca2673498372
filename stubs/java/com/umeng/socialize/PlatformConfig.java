// Stand-in for com.umeng.socialize (Umeng share SDK, not served): platform app keys (accepted and ignored: no platform SDK is reached).
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWXFileProvider(String authority) {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}
