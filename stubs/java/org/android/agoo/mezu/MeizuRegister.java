// Stand-in for com.umeng.umsdk vendor channels (org.android.agoo.*, not served): Meizu push registration; no vendor push service is reachable, so nothing registers.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
