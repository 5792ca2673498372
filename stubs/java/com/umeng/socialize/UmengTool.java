// Stand-in for com.umeng.socialize (Umeng share SDK, not served): debug helper that shows the app's signing certificate MD5 (what platforms are registered with).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class UmengTool {
    public static void getSignature(Activity activity) {
        String text;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            StringBuilder sb = new StringBuilder();
            for (Signature signature : info.signatures) {
                for (byte b : MessageDigest.getInstance("MD5").digest(signature.toByteArray())) sb.append(String.format("%02x", b));
                sb.append('\n');
            }
            text = "包名：" + activity.getPackageName() + "\n签名：" + sb;
        } catch (Exception e) {
            text = "签名获取失败：" + e;
        }
        new AlertDialog.Builder(activity).setTitle("友盟Debug模式自检").setMessage(text).setPositiveButton("关闭", null).show();
    }
}
