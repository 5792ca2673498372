// Stand-in for com.umeng.umsdk vendor channels (org.android.agoo.*, not served): Huawei push registration; no vendor push service is reachable, so nothing registers.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
