/*
 * Derives a device identifier by trying several sources in turn: hardware serial, IMEI/MEID,
 * ANDROID_ID, then the push device token. The first usable value is hashed with MD5, so only the
 * hash is returned.
 */
package cn.renvalor.study.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cn.renvalor.study.app.App;

import com.andframe.util.java.AfMD5;
import com.umeng.message.MessageSharedPrefs;

public class DeviceUtils {

    /**
     * serialNumber 硬件序列号
     * IMEI 手机唯一标识码
     * MEID 终端设备识别码的十六进制形式
     * AndroidID 设备第一次启动时产生和存储的64bit的一个数
     * UmToken 友盟推送token
     * 获取唯一设备号码
     * @return 设备标识的MD5值
     */
    public static String getUniqueId() {
        String uid = null;
        App app = App.app();
        String serialNumber = null;
        // Build.getSerial exists only from API 26 and needs READ_PHONE_STATE; if it throws,
        // serialNumber stays null and Build.SERIAL is used next.
        if (Build.VERSION.SDK_INT >= 26) {
            if (ContextCompat.checkSelfPermission(app, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    serialNumber = Build.getSerial();
                } catch (Throwable e) {
                }
            }
        }
        if (serialNumber == null) {
            serialNumber = Build.SERIAL;
        }
        // The telephony ID is tried only when the serial reads Build.UNKNOWN. A failure there sets
        // null, which the empty checks below hand on to ANDROID_ID.
        if (Build.UNKNOWN.equals(serialNumber)) {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    serialNumber = tm.getDeviceId();// IMEI MEID
                } catch (Throwable e) {
                    serialNumber = null;
                }
            }
        }
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The last resort is the push device token kept by MessageSharedPrefs.
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = MessageSharedPrefs.getInstance(app).getDeviceToken();
        }
        serialNumber = AfMD5.getMD5(serialNumber);
        return serialNumber;
    }

}
