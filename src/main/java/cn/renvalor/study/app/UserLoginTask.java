/*
 * Logs a user in and reports the result to an optional listener. onWorking first tries the cached
 * LoginUser by fetching user info under its id. If that throws, it calls the login service with
 * username, password, last sync time, app name and version, and system type. It then caches the
 * credentials, the user, and the last-get time keyed by username. onHandle notifies the listener
 * and posts UserLoginEvent on success, or clears Network.USER_ID on failure. Both successful paths
 * post a push registration task.
 */
package cn.renvalor.study.app;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.event.user.UserLoginEvent;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service.user.UserInfo;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.util.SystemUtil;

import com.andframe.api.Cacher;
import com.andframe.exception.AfToastException;
import com.andframe.task.HandlerTask;

/**
 * 用户登录任务 负责线程中处理登录业务
 */

public class UserLoginTask extends HandlerTask {

    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_LAST_TIME = "last_time";
    public static final String KEY_LOGIN_USER = "login_user";

    /**
     * One cache shared by every instance and by the static helpers.
     */
    private static Cacher caches = $.cache("UserLoginTask");
    private String username;
    private String password;
    private String lastTime;
    private LoginUser user;
    protected OnUserLoginListener listener;

    public static LoginUser cacheForLoginUser() {
        return caches.get(KEY_LOGIN_USER, LoginUser.class);
    }

    public UserLoginTask(OnUserLoginListener listener) {
        this.listener = listener;

        // This constructor restores the whole session from cache, including the LoginUser that
        // enables the cached-login path.
        username = caches.getString(KEY_USERNAME, App.app().isDebug() ? "" : "");
        password = caches.getString(KEY_PASSWORD, App.app().isDebug() ? "" : "");

        // The last-get time is stored per username: username "u1" uses the key "last_timeu1".
        lastTime = caches.getString(KEY_LAST_TIME + username, null);
        user = caches.get(KEY_LOGIN_USER, LoginUser.class);
    }

    /**
     * This constructor leaves user null, so onWorking always performs a full login.
     */
    public UserLoginTask(String username, String password, OnUserLoginListener listener) {
        this.username = username;
        this.password = password;
        this.listener = listener;
        lastTime = caches.getString(KEY_LAST_TIME + username, null);
    }

    @Override
    protected boolean onPrepare() {
        // With empty credentials the task does not prepare and the listener's onPrepare is not
        // called. AppTaskExecutor relies on this to fall back to a manual login prompt.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return false;
        }
        if (listener != null) {
            listener.onPrepare();
        }
        return super.onPrepare();
    }

    @Override
    protected void onHandle() {
        // Without a listener, neither the login event nor the USER_ID reset happens.
        if (listener != null) {
            if (success()) {
                listener.onUserLogin(user);
                $.event().post(new UserLoginEvent(user));
            } else {
                Network.USER_ID = null;
                listener.onException(this);
            }
        }
    }

    @Override
    protected void onWorking() throws Exception {
        // An organ id must be bound before either login path can run.
        if (TextUtils.isEmpty(Network.ORGAN_ID)) {
            throw new AfToastException("未绑定学校院系");
        }
        if (user != null) {
            try {
                // The cached user id is set before the userInfo call.
                Network.USER_ID = user.UserId;
                //尝试使用缓存的用户直接登录
                UserInfo info = $.service3.userInfo();
                user.Password = password;
                App.app().login(user);
                App.app().setUserInfo(info);
                // 上传umeng pushId
                new UmengPushRegisterTask.UmengPushTaskBuilder(user.UserId).post();
                return;
            } catch (Throwable e) {
                //缓存登录失败，重新登陆
            }
        }

        user = $.service3.login(username, password, $.model,
                lastTime, App.app().getAppName() + " V" + App.app().getVersion(),
                SystemUtil.getSystem().ordinal()
        );
        Network.USER_ID = user.UserId;
        Network.LOGIN_TIME = System.currentTimeMillis();
        caches.put(KEY_USERNAME, username);
        caches.put(KEY_PASSWORD, password);
        // The stored last-get time is updated from the login response, so the next login for this
        // username sends it.
        caches.put(KEY_LAST_TIME + username, lastTime = user.DataChange.LastGetTime);
        caches.put(KEY_LOGIN_USER, user);
        App.app().login(user);
        UserInfo info = $.service3.userInfo();
        if (user != null) {
            user.UserInfo = info;
            user.Password = password;
            App.app().setUserInfo(info);
            // 上传umeng pushId
            new UmengPushRegisterTask.UmengPushTaskBuilder(user.UserId).post();
        } else {
            throw new AfToastException("用户名或密码错误");
        }
    }

    /**
     * Only username and password are blanked. The cached LoginUser and last-get times stay, but
     * onPrepare then rejects a listener-only task.
     */
    public static void clearCache() {
        caches.put(KEY_USERNAME, "");
        caches.put(KEY_PASSWORD, "");
    }

    public interface OnUserLoginListener {
        void onPrepare();

        void onUserLogin(LoginUser user);

        void onException(UserLoginTask task);
    }
}
