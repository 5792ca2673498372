/*
 * Hosts the main screen: onCreated puts an IndexMainFragment into index_frame, and the first
 * resume may show a notification hint and start a location request. The hint is offered at most
 * once per process because its flag is static, and its button opens the system notification
 * settings. Location starts only when doFirst runs within 5000 ms of Network.LOGIN_TIME in a
 * non-debug build. doLocation then sets needPostGps, and that flag gates the location event
 * handlers and onDestroy so that they only stop this request, and a fix triggers postLoginPosInfo
 * inside a task. A UserLoginEvent carrying a null user closes this screen and opens the login
 * page.
 */
package cn.renvalor.study.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTransaction;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.LocationChangedEvent;
import cn.renvalor.study.event.LocationErrorEvent;
import cn.renvalor.study.event.user.UserLoginEvent;
import cn.renvalor.study.fragment.index.IndexMainFragment;
import cn.renvalor.study.fragment.user.UserLoginFragment;
import cn.renvalor.study.network.Network;

import com.andframe.annotation.lifecycle.OnDispatchFirstResume;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.valnora.activity.ApMainActivity;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.flyco.tablayout.CommonTabLayout;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

@BindLayout(R.layout.activity_index_main)
@StatusBarPaddingType(Toolbar.class)
public class IndexMainActivity extends ApMainActivity {

    @BindView
    private CommonTabLayout mCommonTabLayout;

    /**
     * Set by doLocation and never cleared afterwards; while true, the location handlers and
     * onDestroy stop location updates.
     */
    private boolean needPostGps = false;
    /**
     * Static, so the hint is tied to the process rather than to one activity instance; it is set
     * before the dialog shows, whatever the user then chooses.
     */
    private static boolean isShowDialog = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.t("IMA").e("onSaveInstanceState");
    }

    @OnDispatchFirstResume
    private void doFirst(){
        Logger.t("IMA").e("doFirst");
        boolean isNotify = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // Both conditions must hold: notifications are disabled and no hint has been shown yet in
        // this process.
        if (!isShowDialog && !isNotify) {
            isShowDialog = true;
            String hint = "由于本应用程序的通知权限被禁止，你可能错过一些重要消息，你可以进入手机“设置”->“状态栏与通知”->“"+App.app().getAppName()+"”->“接收消息”->“允许通知”（不同手机可能不一样）打开通知权限即可。";
            $.dialog(this).showKeyDialog("IndexMainActivity.dialog", "温馨提示", hint, "我知道了", (dialog, which) -> {
                openNotificationSettings();
            });
        }
        // Example: login stamped at 10000 ms and first resume at 13000 ms gives 3000 < 5000, so
        // location is requested; a resume 6000 ms after login skips it.
        if (System.currentTimeMillis() - Network.LOGIN_TIME < 5000 && !App.app().isDebug()){
            doLocationWithPermissionCheck();
        }
    }

    private void openNotificationSettings(){
        try {
            // Targets the app's notification settings page, filling both the standard extra names
            // and the app_package/app_uid pair with this package and uid.
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            localIntent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
            localIntent.putExtra("app_package", getPackageName());
            localIntent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(localIntent);
        } catch (Exception e) {
            // If no activity handles that action, startActivity throws and the generic application
            // details page for this package is opened instead.
            e.printStackTrace();
            // 退回到应用详情设置页
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreated(Bundle state) {
        super.onCreated(state);
        // Replacing the frame's content leaves the new IndexMainFragment as the only fragment in
        // index_frame.
        IndexMainFragment mainFragment = new IndexMainFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.index_frame, mainFragment);
        ft.commit();
    }

    @Override
    public void doLocation() {
        // The flag is set before starting so the events produced by this start are acted on.
        needPostGps = true;
        $.location.start(this);
    }

    @Override
    public void showRationaleForLocation(PermissionRequest request) {
        // Rationale step of the permission request: Cancel aborts it and Grant lets it proceed.
        $.dialog(this).builder().title("获取定位权限失败")
                .message("授予定位权限可以在课堂打卡中获取位置信息，否则打卡失败哦~")
                .button("取消",(dialogInterface, i) -> {
                    request.cancel();
                })
                .button("授权",(dialogInterface, i) -> {
                    request.proceed();
                }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(LocationChangedEvent event) {
        // Events are ignored unless this activity started location; otherwise updates stop after
        // the fix and the position upload runs inside a task built with working(...).post().
        if (needPostGps) {
            $.location.stop(this);
            $.task().builder().working(() -> {
                $.service3.postLoginPosInfo();
            }).post();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(LocationErrorEvent event) {
        // On error location is only stopped; nothing is posted.
        if (needPostGps) {
            $.location.stop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location if the activity goes away before any fix or error arrived.
        if (needPostGps) {
            $.location.stop(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginEvent(UserLoginEvent event) {
        // A null user means logged out, so this screen finishes and the login fragment page opens.
        if (event.user == null) {
            finish();
            startFragment(UserLoginFragment.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the share SDK so its callbacks receive results of
        // screens it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
