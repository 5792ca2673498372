// Stand-in for the zxing scanner module (com.dtr.zxing, not in the tree): a plain ApActivity with the
// scanner's hooks and no camera, so nothing is ever decoded unless a test calls handleDecode itself.
package com.dtr.zxing.activity;

import android.os.Bundle;

import com.google.zxing.Result;
import com.valnora.activity.ApActivity;

public class CaptureActivity extends ApActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Called with each decoded code; the subclass returns it to its caller. */
    public void handleDecode(Result result, Bundle bundle) {
    }

    /** Called when the camera cannot be opened: the page closes. */
    protected void displayFrameworkBugMessageAndExit() {
        finish();
    }
}
