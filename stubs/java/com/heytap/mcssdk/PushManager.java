// Stand-in for com.heytap.mcssdk.PushManager (OPPO/heytap push SDK, not served): whether this device offers OPPO push.
package com.heytap.mcssdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class PushManager {
    /** True when OPPO's push service app (ColorOS or HeyTap) is installed. */
    public static boolean isSupportPush(Context context) {
        for (String pkg : new String[]{"com.coloros.mcs", "com.heytap.mcs"}) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // try the next one
            }
        }
        return false;
    }
}
