// Stand-in for com.andframe (not served): dp/px conversion on the application's display metrics.
package com.andframe.util.android;

import android.util.DisplayMetrics;

import com.andframe.application.AfApp;

public class AfDensity {

    public static DisplayMetrics getDisplayMetrics() {
        return AfApp.get().getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        return Math.round(dp * getDisplayMetrics().density);
    }

    public static float px2dp(float px) {
        return px / getDisplayMetrics().density;
    }

    public static int getWidthPixels() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels() {
        return getDisplayMetrics().heightPixels;
    }
}
