/*
 * Detects the phone vendor once, using push SDK checks and a brand match. The result's ordinal is
 * cached under sysType and mapped back to the enum on later calls.
 */
package cn.renvalor.study.util;

import android.os.Build;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;

import com.andframe.api.Cacher;
import com.heytap.mcssdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.vivo.push.PushClient;

import org.android.agoo.xiaomi.MiPushRegistar;

public class SystemUtil {

    private static final String KEY_SYSTEM_TYPE = "sysType";

    public enum System {
        /**
         * Cached values are ordinals, so reordering or inserting constants changes what stored
         * numbers mean. Detection never yields None, Apple, m1 or m2.
         */
        None, Apple, Huawei, Xiaomi, Meizu, Oppo, Vivo, m1, m2, Other
    }

    public static System getSystem() {
        Cacher cacher = $.cache(KEY_SYSTEM_TYPE);
        int systemType = cacher.getInt(KEY_SYSTEM_TYPE, -1);
        // -1 means nothing is cached yet. The checks run in order and the first match wins, with
        // Other when none match.
        if (systemType == -1) {
            System system = System.Other;
            if (MzSystemUtils.isBrandMeizu(App.app())) {
                system = System.Meizu;
            } else if (PushManager.isSupportPush(App.app())) {
                system = System.Oppo;
            } else if (PushClient.getInstance(App.app()).isSupport()) {
                system = System.Vivo;
            } else if (MiPushRegistar.checkDevice(App.app())) {
                system = System.Xiaomi;
            } else if (Build.BRAND.equalsIgnoreCase("huawei")
                    || Build.BRAND.equalsIgnoreCase("honor")) {
                system = System.Huawei;
            }
            cacher.put(KEY_SYSTEM_TYPE, systemType = system.ordinal());
        }

        // A cached ordinal outside the enum's range falls through to Other.
        for (System type : System.values()) {
            if (systemType == type.ordinal()) {
                return type;
            }
        }

        return System.Other;
    }
}
