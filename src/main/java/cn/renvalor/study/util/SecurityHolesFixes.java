/*
 * Turns off password saving in the given WebView's settings, so entered passwords are not stored
 * by the WebView.
 */
package cn.renvalor.study.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Title: 修复部分安全漏洞
 */

public class SecurityHolesFixes {

    /**
     * 消除WebView中密码明文存储漏洞
     */
    public void fixe(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
    }

}
