/*
 * Lists a group member's work-time slots for a chosen day and lets the user clock in for a slot,
 * sending the current Wi-Fi name. onViewCreated binds the date picker, which resets queryDate and
 * reloads, and starts the location permission flow. doLocation reads the Wi-Fi name and starts
 * location updates, whose events rebind the rows. Each row ticks a live clock while its slot can
 * be clocked, and tapping clock posts the slot and reloads the list. mMine defaults to the
 * logged-in user but may be another member passed in the intent.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.ListAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.LocationChangedEvent;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupWorkTime;
import cn.renvalor.study.network.Network;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApCommonBarBinder;
import com.flyco.roundview.RoundTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

@BindLayout(R.layout.fragment_group_attendance_clock)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class GroupAttendanceClockFragment extends ApItemsFragment<GroupWorkTime> {

    /**
     * Shared by all instances; Locale.ENGLISH keeps the yyyy-MM-dd text in ASCII digits, the form
     * in which queryDate is sent.
     */
    private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * One row per work-time slot; it is also a Runnable so that run can redraw its clock once a
     * second.
     */
    class GroupWorkTimeItem extends ListItemViewer<GroupWorkTime> implements Runnable{
        @BindView
        private RoundTextView mRoundBoll;
        @BindView(R.id.clock_item_status_clock)
        private RoundTextView mTextViewClock;
        @BindView(R.id.clock_item_status_naming)
        private RoundTextView mTextViewNaming;

        GroupWorkTimeItem() {
            super(R.layout.fragment_group_attendance_clock_item);
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            // Tapping the clock status opens the leave review for this slot's ApplyId.
            query(R.id.clock_item_status_clock).clicked(v -> {
                startFragment(GroupLeaveReviewFragment.class, "EXTRA_DATA", mModel.ApplyId);
            });
            query(R.id.clock_item_clock_btn).clicked(v -> {
                // Clocking is disabled first so the ticking loop in run stops. Then the request is
                // sent, and the reload after success redraws the row from server data.
                mModel.IsClockEnable = false;
                postGroupWorkClockInfo(mModel);
            });
        }

        @Override
        public void onBinding(GroupWorkTime data, int position) {
            // Connector lines are hidden above the first row and below the last, so the line
            // starts and ends with the list.
            $(R.id.clock_item_line_top).visible(position > 0);
            $(R.id.clock_item_line_bottom).visible(position < mAdapter.size() - 1);
            $(R.id.clock_item_name).text("%s %s", data.Name, data.TimeName);
            $(R.id.clock_item_time).textGoneIfEmpty(data.ClockTime);
            $(R.id.clock_item_address).textGoneIfEmpty(data.GpsAddress);
            $(R.id.clock_item_wifi).textGoneIfEmpty(data.WifiName);

            $(R.id.clock_item_clock_lyt).visible(data.IsClockEnable);
            $(R.id.clock_item_clock_name).text("%s打卡", data.Name);
            // Shows the shared Network.gpsAddress, or a failure notice when it is empty; wifiName
            // is the value doLocation resolved.
            $(R.id.clock_item_clock_address).text(TextUtils.isEmpty(Network.gpsAddress) ? "[获取位置信息失败]" : Network.gpsAddress);
            $(R.id.clock_item_clock_wifi).textGoneIfEmpty(wifiName);

            $.groupClockStatus(mTextViewClock, data.ClockStatusName);
            $.groupNamingStatus(mTextViewNaming, data.NamingStatusName);

            // The dot is blue-light while the slot can be clocked and the assistant text colour
            // otherwise.
            mRoundBoll.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), data.IsClockEnable ? com.valnora.R.color.colorBlueLight : com.valnora.R.color.colorTextAssistant));
            run();
        }

        @Override
        public void run() {
            // Shows the current time and reposts itself after 1000 ms; the loop ends once the slot
            // can no longer be clocked or the row has been recycled.
            if (mModel.IsClockEnable && !isRecycled()){
                $(R.id.clock_item_clock_time).time(new Date());
                $.dispatch(this, 1000);
            }
        }
    }
    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    @InjectExtra(value = "EXTRA_MAIN", necessary = false)
    private LoginUser mMine = App.app().getLoginUser();
    @BindView
    private Toolbar mToolbar;

    @InjectExtra(value = "EXTRA_DEPUTY", necessary = false)
   private String queryDate;
    /**
     * Holds the picker's current value and is updated together with queryDate.
     */
    private Date date = new Date();

    /**
     * Sent with each clock request; it keeps this "not connected" text unless doLocation finds a
     * connected Wi-Fi network.
     */
    private String wifiName = "WIFI 未连接";

    public GroupAttendanceClockFragment(){
        // Gives queryDate today's date as yyyy-MM-dd, so it has a value when no EXTRA_DEPUTY is
        // supplied.
        queryDate = format.format(date);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        if (mMine != App.app().getLoginUser()) {
            mToolbar.setTitle("考勤打卡 - " + mMine.Name);
        }

        ApCommonBarBinder binder = new ApCommonBarBinder(this);
        binder.date(R.id.fga_action_date).hint("请选择日期").bind((b, v) -> {
            date = v;
            queryDate = format.format(v);
            onRefresh();
        });
        $(R.id.fga_action_date).text(queryDate);

        //本地定位
        doLocationWithPermissionCheck();
    }

    @Override
    public void doLocation(){
        // 获取WIFI名称
        FragmentActivity context = getActivity();
        if (context != null) {
            WifiManager api = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The name is read only when Wi-Fi is enabled and the Wi-Fi network is connected.
            if (api != null && api.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null && manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                    WifiInfo wifiInfo = api.getConnectionInfo();
                    wifiName = wifiInfo != null ? wifiInfo.getSSID() : "[WIFI 获取失败]";
                    // A quoted SSID is unwrapped by splitting on the quote: "Office" splits into
                    // an empty part and Office, and split[1] is kept.
                    if (wifiName.startsWith("\"")) {
                        String[] split = wifiName.split("\"");
                        if (split.length > 1) {
                            wifiName = split[1];
                        }
                    }
                }
            }
        }

        // Starts location updates, which arrive as LocationChangedEvent; onDestroy stops them.
        $.location.start(this);
    }

    /**
     * Set once the rationale dialog has been shown; after that a denial closes the page instead of
     * asking again.
     */
    private boolean mShowRational = false;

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
        // Location was refused for good, so the page can only explain how to enable it in system
        // settings, then close.
        $.dialog(this).builder()
                .title("获取定位授权失败")
                .message("签到打卡需要获取位置信息，请跳转到系统设置页面开启App的定位权限。")
                .button("我知道了", (dlg,w) -> {
                    finish();
                }).show();
    }

    @Override
    public void showRationaleForLocation(PermissionRequest request) {
        mShowRational = true;
        $.dialog(this).builder()
                .title("获取定位授权失败")
                .message("签到打卡需要获取位置信息，需要授权定位权限。")
                .button("取消", (dlg,w) -> {
                    request.cancel();
                    finish();
                }).button("授权", (dlg,w) -> {
                    request.proceed();
                }).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        $.location.stop(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(LocationChangedEvent event) {
        // Stores the coordinates in the shared Network fields and rebinds every row.
        Network.latitude = event.location.getLatitude();
        Network.longitude = event.location.getLongitude();
        mAdapter.notifyDataSetChanged();
    }

    // 关闭列表分割线后再绑定适配器
    @Override
    public void bindAdapter(ItemsViewer<?> viewer, ListAdapter adapter) {
        viewer.setDivisionEnable(false);
        super.bindAdapter(viewer, adapter);
    }

    @Override
    public List<GroupWorkTime> onTaskLoadList(Paging paging) throws Exception {
        // Fetches the slots for mGroup, the member in mMine and the selected queryDate.
        return $.requireBody($.service3.getGroupWorkTimeInfo(mGroup.Id, mMine.UserId, queryDate).execute()).parser();
    }

    @Override
    public ItemViewer<GroupWorkTime> newItemViewer(int viewType) {
        return new GroupWorkTimeItem();
    }

    /**
     * wifiName is sent as resolved in doLocation, once location may be read, which is the
     * "WIFI 未连接" text if no Wi-Fi connection was found.
     */
    private void postGroupWorkClockInfo(GroupWorkTime time) {
        // After a successful post the list reloads, so the row shows the server's new status.
        $.task().builder(this).wait(this, "提交")
                .working(() -> {
                    $.requireBody($.service3.postGroupWorkClockInfo(mGroup.Id, time.TimeNo, wifiName).execute()).parser();
                })
                .success(this::onRefresh)
                .post();
    }

}
