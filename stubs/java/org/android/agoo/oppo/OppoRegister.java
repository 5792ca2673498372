// Stand-in for com.umeng.umsdk vendor channels (org.android.agoo.*, not served): OPPO push registration; no vendor push service is reachable, so nothing registers.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
