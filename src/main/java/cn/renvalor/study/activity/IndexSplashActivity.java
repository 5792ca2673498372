/*
 * Runs the launch screen: it shows the app title, an optional company background, an automatic
 * login task and an optional splash ad, then decides where to go. Three triggers share the fields
 * task, user and splashAd: onUserLogin after a successful login, the ad callbacks through jump(),
 * and the delayed onCreate. A non-null splashAd means the ad owns navigation, so onUserLogin only
 * records the user. jump then opens IndexMainActivity if the user is known, the login page if no
 * task was started, or clears splashAd so a later login navigates by itself. Login failure goes to
 * the login page.
 */
package cn.renvalor.study.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.app.UserLoginTask;
import cn.renvalor.study.fragment.user.UserLoginFragment;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service3.Company;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.util.DeviceUtils;

import com.andframe.annotation.inject.InjectDelayed;
import com.andframe.annotation.pager.BindLayout;
import com.valnora.activity.ApActivity;
import com.valnora.annotation.statusbar.StatusBarTranslucent;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashLpCloseListener;

@BindLayout(R.layout.activity_index_splash)
@StatusBarTranslucent
public class IndexSplashActivity extends ApActivity implements UserLoginTask.OnUserLoginListener {

    /**
     * 判断Splash广告是否已经加载出来
     */
    private boolean isAdPresent = false;

    private UserLoginTask task;
    private LoginUser user;
    private SplashAd splashAd;
    /**
     * Creation time of this instance; onUserLogin uses it to keep the splash visible for at least
     * 2000 ms.
     */
    private long time = System.currentTimeMillis();

    /**
     * 判断Splash广告是否被点击
     */
    private boolean isAdClicked = false;

    @Override
    public void onPrepare() {

    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.splash_title).text($.label.getAppTitle());
        // The unique id is read only with phone-state permission; otherwise Network.UNIQUE_ID is
        // left as it was.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Network.UNIQUE_ID = DeviceUtils.getUniqueId();
        }
        Company organ = Network.loadOrgan();
        // The custom background needs customization enabled and a stored organisation.
        if (Network.canCustomCompany() && organ != null) {
            $(R.id.splash_image_back).image(organ.pathSplashBack());
        }
        //用户登录任务
        if (!App.app().isUserLoggedIn() && !$.update.isMustUpdate()) {
            task = new UserLoginTask(this);
            if (task.prepare()) {
                postTask(task);
            }else {
                task = null;
            }
        }
        // The ad flag comes from the cached login user, so the ad can load while the new login is
        // still running.
        LoginUser cacheUser = UserLoginTask.cacheForLoginUser();
        if (cacheUser != null && cacheUser.IsOpenAd) {
            fetchSplashAD();
        }
    }

    @InjectDelayed(3000)
    protected void onCreate() throws Exception {
        // Fallback after the annotated delay: with no login task and no ad, no other path will
        // navigate, so the login page opens.
        if (task == null && splashAd == null) {
            startFragment(UserLoginFragment.class);
            finish();
        }
    }

    @Override
    public void onUserLogin(LoginUser user) {
        this.user = user;
        // While an ad is active it decides when to leave, and jump will find the stored user.
        if (splashAd != null){
            return;
        }
        long now = System.currentTimeMillis();
        // Example: login completes 500 ms after creation, so navigation is dispatched after 2000 -
        // 500 = 1500 ms; at 2500 ms it happens at once.
        if(now - time > 2000) {
            finish();
            startActivity(IndexMainActivity.class);
        }else {
            $.dispatch(2000 - (now - time), ()->{
                finish();
                startActivity(IndexMainActivity.class);
            });
        }
    }

    @Override
    public void onException(UserLoginTask task) {
        startFragment(UserLoginFragment.class);
        finish();
    }

    /**
     * 拉取开屏广告
     */
    private void fetchSplashAD() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.splash_holder);
        SplashLpCloseListener listener = new SplashLpCloseListener() {
            @Override
            public void onLpClosed() {
                Log.i("IndexSplashActivity", "lp页面关闭");
                jump();
            }

            @Override
            public void onAdDismissed() {
                Log.i("IndexSplashActivity", "onAdDismissed");
                // After a click the landing page is open, so navigation waits for onLpClosed
                // instead.
                if (!isAdClicked) {
                    jump();
                }
            }

            @Override
            public void onADLoaded() {
                Log.i("IndexSplashActivity", "onADLoaded");
            }

            @Override
            public void onAdFailed(String failedReason) {
                Log.i("IndexSplashActivity", "onAdPresent-" + failedReason);
                jump();
            }

            @Override
            public void onAdPresent() {
                // Marks the ad as shown so the 3000 ms timeout below does nothing.
                isAdPresent = true;
                Log.i("IndexSplashActivity", "onAdPresent");
                $(R.id.splash_bottom).visible();
            }

            @Override
            public void onAdClick() {
                Log.i("IndexSplashActivity", "onAdClick");
                isAdClicked = true;
            }
        };

        splashAd = new SplashAd(this, container, listener, "YOUR_SPLASH_AD_ID", true, null, 4200, true, true);
        SplashAd.setBitmapDisplayMode(17);

        // 广告在限定时间内未展示时直接跳转
        $.dispatch(3000, ()-> {
            // If the ad has not appeared within 3000 ms and the activity is still alive, the ad is
            // dropped and navigation proceeds as if it had ended.
            if (!isAdPresent && !isRecycled()) {
                splashAd = null;
                jump();
                Log.i("IndexSplashActivity", "广告显示超时");
            }
        });
    }

    private void jump() {
        // No auto login was started, so only the login page remains.
        if (task == null){
            startFragment(UserLoginFragment.class);
            finish();
        }else if (user == null){
            // Login still running: clearing splashAd lets onUserLogin navigate when it completes,
            // and the ad's bottom bar is hidden.
            splashAd = null;
            $(R.id.splash_bottom).invisible();
        }else {
            finish();
            startActivity(IndexMainActivity.class);
        }
    }

}
