/*
 * Application subclass that prepares the process, holds the signed-in user and routes scanned QR
 * text to screens. Login state lives in mLoginUser and the static Network.USER_ID. login, logout,
 * getUserInfo and instance-state restore all keep these two in step, and login and logout also
 * start and stop LiveService. The remaining overrides are factories that the framework calls to
 * get the app's status layouts, view query, dialogs, task executor, pager manager and paging
 * helper.
 */
package cn.renvalor.study.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import cn.renvalor.study.$;
import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.activity.IndexSplashActivity;
import cn.renvalor.study.dialog.AppDialogBuilder;
import cn.renvalor.study.event.app.AppEnterBackgroundEvent;
import cn.renvalor.study.event.app.AppEnterForegroundEvent;
import cn.renvalor.study.event.user.UserInfoUpdatedEvent;
import cn.renvalor.study.event.user.UserLoginEvent;
import cn.renvalor.study.fragment.common.WebViewFragment;
import cn.renvalor.study.fragment.group.GroupScanCheckInFragment;
import cn.renvalor.study.fragment.group.GroupScanJoinFragment;
import cn.renvalor.study.fragment.index.news.NewsDetailFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service.user.UserInfo;
import cn.renvalor.study.model.service3.news.NewsInfo;
import cn.renvalor.study.model.service3.resource.ScanResource;
import cn.renvalor.study.network.Network;

import com.andframe.api.DialogBuilder;
import com.andframe.api.Paging;
import com.andframe.api.pager.Pager;
import com.andframe.api.pager.PagerManager;
import com.andframe.api.pager.items.ItemsHelper;
import com.andframe.api.pager.items.ItemsPager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.service.UpdateService;
import com.andframe.api.task.TaskExecutor;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.Viewer;
import com.andframe.application.AfApp;
import com.andframe.caches.AfJsonCache;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.impl.helper.ItemsPagerHelper;
import com.andframe.impl.pager.status.DefaultStatusLayoutManager;
import com.andframe.model.Page;
import com.andframe.task.DataTask;
import com.valnora.annotation.statusbar.StatusBarTranslucent;
import com.google.gson.Gson;
import com.lib.umeng.UmengApp;
import com.lzy.ninegrid.NineGridView;
import com.nostra13.universalimageloader.cache.disc.impl.ext.ApDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.study.lib.baidu.BaiduAd;
import com.szysky.customize.siv.ImageLoader;
import com.umeng.message.entity.UMessage;
import com.vivo.push.model.UPSNotificationMessage;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;

public class App extends UmengApp {

    private static final String KEY_LAST_GET_TIME_REGION = "KEY_LASTGETTIME_REGION1";

    /**
     * Suffix on image URLs that asks for a thumbnail. The nine-grid loader strips it again and
     * loads the image at 90x90.
     */
    public static final String TAG_THUMB = "?Thumbnail=true";

    /**
     * 缓存用户登录信息
     */
    private LoginUser mLoginUser;

    /**
     * 用于缓存网络下载的文件
     */
    private ApDiskCache mDocumentDiskCache;
    /**
     * Returns null until initDiskCache has run, which initApp does only in the main process.
     */
    public ApDiskCache getDocumentDiskCache() {
        return mDocumentDiskCache;
    }

    @Override
    protected Class<? extends Activity> getMainActivityClass() {
        return IndexMainActivity.class;
    }

    /**
     * Logger writes nowhere until an adapter is added, so debug builds get logcat output and other
     * builds print no Logger messages.
     */
    public App() {
        if (isDebug()) {
            Logger.addLogAdapter(new AndroidLogAdapter());
        }
    }

    public static App app() {
        return (App) App.get();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs first so that classes in secondary dex files can load. Errors are
        // only printed, so startup continues.
        super.attachBaseContext(base);
        try {
            MultiDex.install(App.this);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected void initApp() throws Exception {
        // The workspace folder and Baidu setup run in every process. The disk cache, nine-grid
        // loader and avatar defaults run only in the main process. An IOException from
        // initDiskCache propagates out of this method.
        super.initApp();
        //创建工作目录
        getWorkspacePath("temp");
        //初始化百度AD
        BaiduAd.initalize(this);
        //主进程
        if (isMainProcess()) {
            initDiskCache();
            initGreenDao();
            //初始化九宫图片
            initNineGrid();
            //初始化头像
            initAvatar();
        }
    }

    @Override
    protected void onSaveInstanceState(AfJsonCache jsonCache) {
        super.onSaveInstanceState(jsonCache);
        // Saves the user under "user" so that onRestoreInstanceState can read it back with the
        // same key.
        jsonCache.put("user", mLoginUser);
        Logger.d("App::onSaveInstanceState():" + new Gson().toJson(mLoginUser));
    }

    @Override
    protected void onRestoreInstanceState(AfJsonCache jsonCache) {
        super.onRestoreInstanceState(jsonCache);
        mLoginUser = jsonCache.get("user", LoginUser.class);
        Logger.d("App::onRestoreInstanceState():" + new Gson().toJson(mLoginUser));
        // Network.USER_ID is static and not saved itself, so it is rebuilt here from the restored
        // user.
        if (mLoginUser != null) {
            Network.USER_ID = mLoginUser.UserId;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (isDebug()) {
            Logger.d("App().finalize:" + android.os.Process.myPid());
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (isDebug()) {
            Logger.d("onTerminate:" + android.os.Process.myPid());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (isDebug()) {
            Logger.d("onLowMemory:" + android.os.Process.myPid());
        }
    }


    /**
     * Sets the image the avatar loader shows on failure and the one it shows while loading.
     */
    private void initAvatar() {
        ImageLoader.getInstance(this).setLoadErrResId(R.mipmap.image_avatar);
        ImageLoader.getInstance(this).setLoadingResId(R.mipmap.image_default);
    }

    @Override
    protected void initLeakCanary() {
        super.initLeakCanary();
    }

    private void initNineGrid() {
        NineGridView.setImageLoader(new UniversalImageLoader());
    }

    private class UniversalImageLoader implements NineGridView.ImageLoader {
        @Override
        public void onDisplayImage(Context context, ImageView imageView, String url) {
            String ext = null;
            // The check uses the first dot, so a host name such as "h.com" already passes. The
            // extension itself is taken from the last dot.
            int index = url.indexOf('.');
            // 判断是否有扩展名
            if (index > 0) {
                // 提取扩展名
                ext = url.substring(url.lastIndexOf('.') + 1);
                // 包名:资源类型/资源名
                ext = App.app().getPackageName() + ":mipmap/icon_file_" +  ext.toLowerCase();
                // 如果是缩略图
                if (ext.endsWith(TAG_THUMB.toLowerCase())) {
                    // Lowercasing ASCII keeps the length, so cutting TAG_THUMB.length() characters
                    // removes exactly the lowercased suffix.
                    ext = ext.substring(0,ext.length()-TAG_THUMB.length());
                }
                // 获取文件类型图标
                int image = App.app().getResources().getIdentifier(ext, null, null);
                // 如果文件类型图标存在
                if (image > 0) {
                    // 显示文件类型图标
                    $.query(imageView).image(image);
                    return;
                }
            }
            // 如果是缩略图
            if (url.endsWith(TAG_THUMB)) {
                // 截取正常并显示
                url = url.substring(0,url.length()-TAG_THUMB.length());
                // Thumbnail requests load at a 90x90 target size. Other URLs load with the
                // loader's default size.
                ImageSize size = new ImageSize(90, 90);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url,imageView,size);
            } else {
                // 直接显示
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url,imageView);
            }
        }
        @Override
        public Bitmap getCacheImage(String s) {
            // No cached bitmap is offered to NineGridView.
            return null;
        }
    }

    private void initGreenDao() {

    }

    private void initDiskCache() throws IOException {
        // Files go under "document" in the external cache dir with MD5 file names. The cache limit
        // is 50 * 1024 * 1024 = 52,428,800 bytes.
        File cache = new File(getExternalCacheDir(), "document");
        mDocumentDiskCache = new ApDiskCache(cache, new Md5FileNameGenerator(), 50 * 1024 * 1024);
    }

    public void doQuickMark(Pager pager, String result) {
        // The text is split on the literal "{#}" separator. For example, "GROUP{#}42" gives type
        // "GROUP" and id "42". Results of two or three parts are routed by type, and any other
        // count is treated as a possible URL.
        String[] data = result.split("\\{#\\}");
        if (data.length == 2 || data.length == 3) {
            String id = data[1];
            String type = data[0];
            if (TextUtils.equals("RES", type) || TextUtils.equals("GROUP", type)) {
                // RES and GROUP codes are resolved on the server behind a wait dialog. The
                // returned ScanResource then chooses which pager to open.
                $.task().builder(this)
                        .wait(pager, "识别二维码")
                        .load(() -> {
                            return $.requireBody($.service3.getScanData(type, id).execute()).parser();
                        })
                        .loadSuccess((ScanResource resource) -> {
                            resource.startPager(pager);
                        })
                        .post();
            }
            else if (TextUtils.equals("SIGN-ENTER", type) || TextUtils.equals("SIGN-EXIT", type)) {
                //进入或退出签到
                pager.startFragment(GroupScanCheckInFragment.class, "EXTRA_MAIN", id, "EXTRA_DATA", type);
            }
            else if (TextUtils.equals("NEWS", type)) {
                //新闻文章
                $.task().builder(this).wait(pager,"识别二维码")
                        .load(() -> $.requireBody($.service3.getNewsInfo(id, ServicePage.from(new Page(0, 0))).execute()).parser())
                        .loadSuccess((NewsInfo info) -> {
                            pager.startFragment(NewsDetailFragment.class, "EXTRA_DATA", info.Id);
                        }).post();
            }
            else if (TextUtils.equals("ADD-GROUP", type)) {
                // 扫描加群二维码
                pager.startPager(GroupScanJoinFragment.class, "EXTRA_DATA", data[1], "EXTRA_DEPUTY", data.length > 2 ? data[2] : null);
            }
            else {
                // Any other type opens the web view, with the id as data and the type as deputy.
                pager.startFragment(WebViewFragment.class, "EXTRA_DATA", id, "EXTRA_DEPUTY", type);
            }
        } else {
            if (result.startsWith("http://") || result.startsWith("https://")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(result));
                // started from the application, so in a task of its own
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                pager.toast("无效的二维码");
            }
        }
    }

    @Override
    public void startForeground() {
        // Brings the app forward through the splash screen. The pager manager built in
        // newPagerManager instead goes straight to the main activity.
        $.pager().startForeground(IndexSplashActivity.class);
    }

    @Override
    protected void onMessageNewsClick(UMessage msg, String newsId) {
        $.pager().startFragment(NewsDetailFragment.class, "EXTRA_DATA", newsId);
    }

    @Override
    public void onVivoMessageClicked(UPSNotificationMessage msg) {
        $.pager().startForeground(IndexMainActivity.class);
    }

    @Override
    protected void onAppEnterBackground() {
        super.onAppEnterBackground();
        $.event().post(new AppEnterBackgroundEvent());
    }

    @Override
    protected void onAppEnterForeground() {
        super.onAppEnterForeground();
        // The foreground event is posted one second later, while the background event is posted at
        // once. A quick background-then-foreground switch therefore delivers the two events in
        // that order.
        $.dispatch(1000L, () -> $.event().post(new AppEnterForegroundEvent()));
    }

    /**
     * Null when no user is signed in.
     */
    public LoginUser getLoginUser() {
        return mLoginUser;
    }

    // 用户是否已经登录
    @Override
    public boolean isUserLoggedIn() {
        return mLoginUser != null;
    }

    // 登陆，修改LoginUser，是否登录的判断标准
    public void login(LoginUser user) {
        // This field alone decides isUserLoggedIn. Passing null only clears it and leaves
        // Network.USER_ID, push sign-in and LiveService as they are.
        mLoginUser = user;
        if (user != null) {
            Network.USER_ID = user.UserId;
            onUserSignIn(user.UserId);
            loadMessageCount(user.UserId);
            startService(new Intent(this, LiveService.class));
        }
    }

    // 登出，修改LoginUser，是否登录的判断标准
    public void logout() {
        // Runs only when signed in, so a second call does nothing. The local user and cached login
        // are cleared and the null login event is posted before the server logout task starts.
        // Network.USER_ID is reset in that task's fina11y step rather than here.
        if (isUserLoggedIn()) {
            mLoginUser = null;
            UserLoginTask.clearCache();
            $.event().post(new UserLoginEvent(null));
            if (null != Network.USER_ID) {
                $.task().builder(this)
                        .working(() -> $.service3.logout())
                        .fina11y(() -> Network.USER_ID = null)
                        .post();
            }
            onUserSignOff();
            stopService(new Intent(this, LiveService.class));
        }
    }

    public UserInfo getUserInfo() {
        // Three outcomes: the current user's info, or a login restored from UserLoginTask's cache,
        // or else an error report.
        if (mLoginUser != null) {
            return mLoginUser.UserInfo;
        }
        else {
            //判断是否存在缓存，存在则直接申请登录
            LoginUser user = UserLoginTask.cacheForLoginUser();
            if (user != null) {
                Network.USER_ID = user.UserId;
                // login also sets Network.USER_ID, signs in to push, loads the message count and
                // starts LiveService, so a cached login is fully restored here.
                login(user);
                return user.UserInfo;
            }
            $.error().handle("登录信息丢失，无法恢复", "App.getUserInfo");
            // On failure, callers still get a non-null UserInfo, with an empty UserId.
            return new UserInfo() {{
                UserId = "";
            }};
        }
    }

    public void setUserInfo(UserInfo user) {
        // Ignored when signed out, and UserInfoUpdatedEvent is posted only when the info was
        // stored.
        if (mLoginUser != null) {
            mLoginUser.UserInfo = user;
            $.event().post(new UserInfoUpdatedEvent(user));
        }
    }

    public void requestUpdateUserInfo() {
        if (mLoginUser == null) {
            return;
        }
        //请求网络获取后更新
        $.task().execute(new DataTask<UserInfo>() {
            @Override
            protected UserInfo onLoadData() throws Exception {
                return $.service3.userInfo();
            }
            @Override
            protected void onHandle(UserInfo data) {
                if (success() && data != null) {
                    setUserInfo(data);
                }
            }
        });
    }

    @Override
    public StatusLayoutManager<?> newStatusManager(Context context) {
        return new DefaultStatusLayoutManager(context) {
            @Override
            public void autoCompletedLayout() {
                super.autoCompletedLayout();
                // For each of the four status layouts that exists, the views with these two ids
                // get the app name as their text.
                for (View status : Arrays.asList(mEmptyLayout, mErrorLayout, mInvalidNetLayout, mProgressLayout)) {
                    if (status != null) {
                        $.query(status).query(R.id.module_empty_text, R.id.status_progress_logo).text(AfApp.get().getAppName());
                    }
                }
            }
        };
    }

    @Override
    public ViewQuery<? extends ViewQuery<?>> newViewQuery(Viewer viewer) {
        return new AppViewQuery(viewer);
    }

    @Override
    public DialogBuilder newDialogBuilder(Context context) {
        return new AppDialogBuilder(context);
    }

    @Override
    public StatusBarTranslucent defaultStatusBarTranslucent() {
        // Annotations cannot be created directly, so this anonymous instance supplies the default:
        // black colour and value 0. annotationType returns StatusBarTranslucent.class so that the
        // instance reports its annotation type.
        return new StatusBarTranslucent() {
            @Override
            public Class<? extends Annotation> annotationType() {
                return StatusBarTranslucent.class;
            }
            @Override
            public int color() {
                return android.R.color.black;
            }
            @Override
            public float value() {
                return 0;
            }
        };
    }

    @Override
    public TaskExecutor newTaskExecutor() {
        // Returns a shared instance, while the other factories here build a new object on each
        // call.
        return AppTaskExecutor.getInstance();
    }

    @Override
    public UpdateService newUpdateService() {
        return new AppUpdateService();
    }

    @Override
    public AfExceptionHandler newExceptionHandler() {
        return new ExceptionHandler();
    }

    @Override
    public PagerManager newPagerManager() {
        return new UmengPagerManager() {
            @Override
            public void startForeground() {
                super.startForeground(IndexMainActivity.class);
            }
        };
    }

    @Override
    public <T> ItemsHelper<T> newItemsPagerHelper(ItemsPager<T> pager) {
        return new ItemsPagerHelper<T>(pager) {
            @Override
            public Paging newPaging(int num,int total, int index) {
                // num is the page size and index the page index; total is not used. When the pager
                // needs no paging, this returns null.
                return mIsNeedPaging ? new Page().pageSize(num).pageIndex(index) : null;
            }

            @Override
            public boolean setNoMoreData(TaskWithPaging task, List<T> data) {
                // The no-more-data state is set only when the task has paging and a more-layout
                // manager exists. A null or empty page, such as 0 items, sets it to true and
                // returns true. In every other case it returns false.
                Paging paging = task.getPaging();
                boolean nomore = false;
                if (paging != null && mMoreLayoutManager != null) {
                    nomore = data == null || data.size() == 0;
                    mMoreLayoutManager.setNoMoreData(nomore);
                }
                return nomore;
            }
        };
    }
}
