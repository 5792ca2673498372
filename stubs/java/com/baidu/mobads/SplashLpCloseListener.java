// Stand-in for com.baidu.mobads.SplashLpCloseListener (Baidu Mob Ads, not served): splash ad events.
package com.baidu.mobads;

public interface SplashLpCloseListener {
    void onLpClosed();

    void onAdDismissed();

    void onADLoaded();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
