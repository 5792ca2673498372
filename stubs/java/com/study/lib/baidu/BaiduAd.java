// Stand-in for the app's Baidu mobile-ads module (com.study.lib.baidu, not in the tree; the Baidu SDK
// is not served): nothing is initialised and no ad is ever shown.
package com.study.lib.baidu;

import android.app.Application;

public class BaiduAd {
    /** Called once from App on start-up; the stand-in has no SDK to set up. */
    public static void initalize(Application app) {
    }
}
