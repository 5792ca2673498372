/*
 * Scanning screen built on CaptureActivity: each decoded code is returned in the result intent
 * under EXTRA_RESULT, posted as a QrCodeScanEvent, and the screen closes. An optional EXTRA_DATA
 * value is fed through the same path after 2000 ms.
 */
package cn.renvalor.study.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.app.R;
import cn.renvalor.study.event.QrCodeScanEvent;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.interpreter.Injecter;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.feature.AfIntent;
import com.andframe.task.Dispatcher;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

@BindLayout(R.layout.activity_scan_orcode)
@StatusBarPaddingType(Toolbar.class)
public class ScanQrCodeActivity extends CaptureActivity {

    /**
     * Optional extra. When it is non-empty, its value is handled as a decoded code after 2000 ms
     * without a scan.
     */
    @InjectExtra(necessary = false, value = "EXTRA_DATA")
    String mDefault = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate, so mDefault holds the extra before it is checked.
        Injecter.doInject(this);
        if (!TextUtils.isEmpty(mDefault)) {
            Dispatcher.dispatch(() -> {
                // Builds a QR_CODE Result from the extra with null raw bytes and points, and
                // passes a null bundle.
                handleDecode(new Result(mDefault, null, null, BarcodeFormat.QR_CODE), null);
            }, 2000);
        }
    }

    @Override
    public void handleDecode(Result result, Bundle bundle) {
        AfIntent data = new AfIntent();
        data.put("EXTRA_RESULT", result.getText());
        postEvent(new QrCodeScanEvent(result));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void displayFrameworkBugMessageAndExit() {
        super.displayFrameworkBugMessageAndExit();
    }
}
