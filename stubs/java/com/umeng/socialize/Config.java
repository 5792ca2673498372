// Stand-in for com.umeng.socialize (Umeng share SDK, not served): global switches (accepted; the stand-in has no platform SDKs to switch).
package com.umeng.socialize;

public class Config {
    public static boolean isUmengQQ = true;
    public static boolean isUmengWx = true;
    public static boolean isUmengSina = true;
    public static boolean isJumptoAppStore = false;
}
