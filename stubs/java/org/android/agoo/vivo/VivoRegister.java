// Stand-in for com.umeng.umsdk vendor channels (org.android.agoo.*, not served): vivo push registration; no vendor push service is reachable, so nothing registers.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
