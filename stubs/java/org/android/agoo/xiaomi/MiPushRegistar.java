// Stand-in for com.umeng.umsdk vendor channels (org.android.agoo.*, not served): Xiaomi push registration and device check.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.os.Build;

public class MiPushRegistar {
    /** No vendor push service is reachable, so nothing registers. */
    public static void register(Context context, String appId, String appKey) {
    }

    /** True on Xiaomi devices (by manufacturer), where Xiaomi push would be used. */
    public static boolean checkDevice(Context context) {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
