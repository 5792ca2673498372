package com.lib.umeng;

import android.app.Activity;

/**
 * Plain Activity; its only override runs after the superclass onDestroy.
 */
public class WBShareActivity extends Activity {
    @Override
    protected void onDestroy() {
        super.onDestroy();
        runOnUiThread(null);
    }
}
