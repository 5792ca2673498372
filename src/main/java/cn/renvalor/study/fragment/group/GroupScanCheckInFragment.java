/*
 * Scan-to-sign page: after a QR code is scanned, it shows the sign details and posts a sign-in or
 * sign-out. onTaskLoading fetches the details by qrCodeId, and onTaskLoaded shows them with the
 * Wi-Fi name and GPS address. run refreshes a clock label every second. Location starts in
 * doLocation once permission is granted, LocationChangedEvent updates the address, and onDestroy
 * stops location. submitClock sends signFlag, qrCodeId and the last Wi-Fi name read, then moves on
 * to the success page.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.LocationChangedEvent;
import cn.renvalor.study.model.service3.group.SignQrcodeInfo;
import cn.renvalor.study.network.Network;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApLoadFragment;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

@BindLayout(R.layout.fragment_group_scan_check_in)
@StatusBarPaddingType(Toolbar.class)
public class GroupScanCheckInFragment extends ApLoadFragment<SignQrcodeInfo> implements Runnable {

    @InjectExtra("EXTRA_MAIN")
    private String qrCodeId;
    @InjectExtra("EXTRA_DATA")
    private String signFlag;
    @BindView
    private Toolbar mToolbar;

    private String flagName = "签到签退";
    private String wifiName = "WIFI 未连接";
    /**
     * Set once the permission rationale has been shown, so a denial after that closes the page
     * instead of asking again.
     */
    private boolean mShowRational = false;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The Wi-Fi name is read here and again in doLocation. It is both displayed and sent with the sign request.
        getWifiName();
        // The SIGN-EXIT and SIGN-ENTER tokens in signFlag become display labels. flagName is then
        // used for the title, the button text, the confirm dialog and the wait message.
        flagName = signFlag.replace("SIGN-EXIT", "签退");
        flagName = flagName.replace("SIGN-ENTER", "签到");
        mToolbar.setTitle("扫码" + flagName);
        $(R.id.scan_check_clock_name).text("点击%s", flagName);
        $(R.id.scan_check_clock_btn).clicked(v -> {
            // With no GPS address yet, the user must confirm before submitting. Only the second
            // dialog button calls submitClock.
            if (TextUtils.isEmpty(Network.gpsAddress)) {
                $.dialog(this).builder()
                        .title("温馨提示")
                        .message("定位未成功，确定要" + flagName + "吗？")
                        .button("等待定位", null)
                        .button("立即签到", (dialog, which) -> submitClock())
                        .show();
            } else {
                submitClock();
            }
        });
        // Starts the clock loop, which keeps running through run.
        run();
        // The permission overrides below handle denial, "never ask again" and the rationale;
        // doLocation runs once access is granted.
        doLocationWithPermissionCheck();
    }

    @Override
    public void doLocation() {
        getWifiName();
        $(R.id.scan_check_wifi).text(wifiName);
        $.location.start(this);
    }

    @Override
    public void showDeniedForLocation() {
        if (mShowRational) {
            finish();
        } else {
            doLocationWithPermissionCheck();
        }
    }

    @Override
    public void showNeverAskForLocation() {
        $.dialog(this)
                .builder()
                .title("获取定位授权失败")
                .message("签到打卡需要获取位置信息，请跳转到系统设置页面开启App的定位权限。")
                .button("我知道了", (dialog, which) -> finish())
                .show();
    }

    @Override
    public void showRationaleForLocation(PermissionRequest request) {
        mShowRational = true;
        $.dialog(this)
                .builder()
                .title("获取定位授权失败")
                .message("签到打卡需要获取位置信息，需要授权定位权限。")
                .button("取消", (dialog, which) -> {
                    request.cancel();
                    finish();
                })
                .button("授权", (dialog, which) -> request.proceed())
                .show();
    }

    @Override
    public void run() {
        // Passes itself back to $.dispatch with 1000 ms, so the time label updates about once per
        // second and stops once the fragment is recycled.
        if (!isRecycled()) {
            $.dispatch(this, 1000);
            $(R.id.scan_check_clock_time).time(new Date());
        }
    }

    private void getWifiName() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return;
        }
        // wifiName keeps its previous value, at first the "not connected" placeholder, when Wi-Fi
        // is off or not connected.
        if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            // 得到连接管理器对象
            ConnectivityManager connectManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectManager == null) {
                return;
            }
            if (connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                WifiInfo info = wm.getConnectionInfo();
                wifiName = info != null ? info.getSSID() : "[WIFI 获取失败]";
                // The SSID is wrapped in quotes. For example, "\"Lab\"" splits into ["", "Lab"],
                // and split[1] gives Lab. An unquoted name is kept as it is.
                if (wifiName.startsWith("\"")) {
                    String[] split = wifiName.split("\"");
                    if (split.length > 1) {
                        wifiName = split[1];
                    }
                }
            }
        }
    }

    private void submitClock() {
        $.task().builder()
                .wait(this, flagName)
                .load(() -> $.service3.postRandSignInfo(signFlag, qrCodeId, wifiName))
                .loadSuccess((info) -> {
                    // Passes the server's response and signFlag to the success page. finish
                    // removes this page so that Back does not return to it.
                    startFragment(GroupSignSuccessFragment.class, "EXTRA_DATA", info, "EXTRA_DEPUTY", signFlag);
                    finish();
                })
                .post();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location updates that doLocation started.
        $.location.stop(this);
    }

    @Override
    public SignQrcodeInfo onTaskLoading() throws Exception {
        return $.service3.getSignQrCodeInfo(qrCodeId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(LocationChangedEvent event) {
        // Runs on the main thread and reads the shared Network.gpsAddress rather than the event's
        // contents.
        $(R.id.scan_check_address).text(Network.gpsAddress);
    }

    @Override
    public void onTaskLoaded(SignQrcodeInfo info) {
        $(R.id.scan_check_time).text(info.StartEndTimeName);
        $(R.id.scan_check_course).text(info.SignName);
        $(R.id.scan_check_wifi).text(wifiName);
        // Shows a placeholder instead of a blank address when no location has arrived.
        String GpsAddress = TextUtils.isEmpty(Network.gpsAddress) ? "[获取位置信息失败]" : Network.gpsAddress;
        $(R.id.scan_check_address).text(GpsAddress);
    }

}
