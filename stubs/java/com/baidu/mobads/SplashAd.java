// Stand-in for com.baidu.mobads.SplashAd (Baidu Mob Ads, not served): no ad network is reachable,
// so every splash request reports, on the main thread, that no ad was loaded.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
    /** {@code requestParameters} is the SDK's RequestParameters (only null is passed here). */
    public SplashAd(Context context, ViewGroup adsParent, SplashLpCloseListener listener, String adPlaceId,
                    boolean canClick, Object requestParameters, int timeout, boolean displayDownloadInfo,
                    boolean popDialogIfDl) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed("no ad: ad service not available"));
    }

    public static void setBitmapDisplayMode(int mode) {
    }
}
