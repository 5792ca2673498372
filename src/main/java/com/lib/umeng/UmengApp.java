package com.lib.umeng;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.andframe.activity.AfFragmentActivity;
import com.andframe.annotation.interpreter.LayoutBinder;
import com.andframe.api.Cacher;
import com.andframe.api.pager.PagerManager;
import com.andframe.application.AfApp;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.exception.AfExceptionWrapper;
import com.valnora.$;
import com.valnora.application.ApApp;
import com.valnora.application.ApPagerManager;
import com.valnora.impl.ApExceptionHandler;
import com.lib.umeng.event.NewGroupMsgEvent;
import com.lib.umeng.event.NewMsgEvent;
import com.lib.umeng.event.NewNewsMsgEvent;
import com.lib.umeng.model.MessageCount;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.vivo.push.model.UPSNotificationMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * Application base that wires Umeng analytics, crash reporting, push and page tracking, and keeps
 * a per-user message count that is cached and shown on the launcher badge.
 */
public class UmengApp extends ApApp {

    /**
     * Channel ids that posted notifications must use; on API 26+ the channels are created under
     * these ids.
     */
    public static final String notifyChannelMsg = "channel_msg";
    public static final String notifyChannelProgress = "channel_progress";

    protected Cacher cacher;
    private String mDeviceToken;

    /**
     * Starts as an empty count so updates work before any user is loaded; loadMessageCount
     * replaces it with the cached value.
     */
    protected MessageCount messageCount = new MessageCount();

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public void setDeviceToken(String mDeviceToken) {
        this.mDeviceToken = mDeviceToken;
    }

    public static UmengApp getUApp(){
        return (UmengApp) UmengApp.get();
    }

    /**
     * An empty count is passed as the fallback value. userId is stamped on the result because
     * updateMessageCount saves under messageCount.userId. If the lookup yields null, the field
     * becomes null and nothing is stamped.
     */
    protected void loadMessageCount(String userId){
        messageCount = cacher.get(userId,new MessageCount(),MessageCount.class);
        if(messageCount!=null){
            messageCount.userId = userId;
        }
    }

    public void updateMessageCount(MessageCountUpdater updater){
        // The updater's result replaces the field before saving, so the cache and the badge both
        // see the updated value.
        messageCount = updater.update(messageCount);
        // Saved under the count's own userId, so counts for different users stay separate.
        cacher.put(messageCount.userId,messageCount);
        ShortcutBadger.applyCount(this,messageCount.getTotalCount());
    }

    public MessageCount getMessageCount(){
        return messageCount;
    }

    @Override
    protected void initApp() throws Exception {
        // Cache is named after the concrete runtime class, so each subclass gets its own store.
        cacher = $.cache(getClass().getName());
        super.initApp();
        initUmengAnalytics();
        initUmengPush();
        initUmengSystemPush();
        initUmengShare();
    }

    private void initUmengSystemPush(){
        String mzAppID = getMetaData("THIRD_MEIZU_APPID","");
        String mzAppKey = getMetaData("THIRD_MEIZU_APPKEY","");
        String xmAppID = getMetaData("THIRD_XIAOMI_APPID","");
        String xmAppKey = getMetaData("THIRD_XIAOMI_APPKEY","");
        String oppoAppKey = getMetaData("THIRD_OPPO_APPKEY","");
        String oppoSecret = getMetaData("THIRD_OPPO_SECRET","");

        VivoRegister.register(this); // VIVO推送注册
        HuaWeiRegister.register(this); // 华为推送注册

        OppoRegister.register(this, oppoAppKey, oppoSecret); // OPPO推送注册

        MiPushRegistar.register(this, xmAppID, xmAppKey); // 小米推送注册

        MeizuRegister.register(this, mzAppID, mzAppKey); // 魅族推送注册

        notifyChannel();
    }

    private void notifyChannel(){
        // Notification channels exist only from API 26 (O); older versions post without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannelMsg(notifyChannelMsg, "接收消息", NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannelProgress(notifyChannelProgress, "进度消息", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannelMsg(String channelId, String channelName, int importance) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Skipped when the channel already exists, so settings already on the device stay as they
        // are.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setShowBadge(true);
            channel.setDescription("接收与自己相关的消息");
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setShowBadge(true);

            channel.setLightColor(0xff00ff00);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannelProgress(String channelId, String channelName, int importance) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel(channelId) == null) {
            // Importance is fixed at LOW and the sound is cleared, so frequent progress updates
            // post silently.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("更新下载、学习等进度等信息");
            channel.setSound(null,null);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public AfExceptionHandler newExceptionHandler() {
        // Base handling runs first; the error is then also reported to Umeng analytics. Uncaught
        // errors get a fixed title.
        return new ApExceptionHandler(){
            @Override
            public void onHandleException(Throwable e, String msgTitle, String msgBody) {
                super.onHandleException(e,msgTitle,msgBody);
                MobclickAgent.reportError(AfApp.get(), new AfExceptionWrapper(msgTitle, e));
            }

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                super.uncaughtException(t,e);
                MobclickAgent.reportError(AfApp.get(), new AfExceptionWrapper("框架外异常", e));
            }
        };
    }

    private void initUmengPush(){
        UMConfigure.init(this, "替换为Appkey,服务后台位置：应用管理 -> 应用信息 -> Appkey", "Umeng", UMConfigure.DEVICE_TYPE_PHONE,
                "替换为秘钥信息,服务后台位置：应用管理 -> 应用信息 -> Umeng Message Secret");
        PushAgent.DEBUG = isDebug();

        PushAgent mPushAgent = PushAgent.getInstance(ApApp.getApp());
        mPushAgent.setResourcePackageName("com.lib.umeng");

        UmengNotificationClickHandler notiClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Logger.i("setNotificationClickHandler-" + msg);
                String MsgType = msg.extra.get("MsgType");
                // A missing key becomes the text "null", which fails the [1-3] check, so messages
                // without a type are ignored.
                MsgType = "" + MsgType;
                //通知类型(1:消息;2:群组消息;3:新闻)
                if(MsgType.matches("[1-3]")){
                    // Only news (type 3) has a click action; types 1 and 2 do nothing here.
                    if (String.valueOf(3).equals(MsgType)) {
                        String dataId = msg.extra.get("DataId");
                        onMessageNewsClick(msg,dataId);
                    }
                }
            }
        };
        //使用自定义的NotificationHandler，来结合友盟统计处理消息通知
        mPushAgent.setNotificationClickHandler(notiClickHandler);
        // 设置消息接收代理
        UmengMessageHandler umengMessageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                Logger.i("dealWithCustomMessage-" + uMessage);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMsg) {
                // Default handling runs first so the notification still shows; counting comes
                // after.
                super.dealWithNotificationMessage(context, uMsg);
                Logger.i("dealWithNotificationMessage-" + uMsg);
                String MsgType = "" + uMsg.extra.get("MsgType");
                //通知类型(1:消息;2:群组消息;3:新闻)
                if(MsgType.matches("[1-3]")){

                    // Each accepted message bumps exactly one counter and posts an event that
                    // carries the updated count. The count is then saved and the badge refreshed.
                    updateMessageCount(new MessageCountUpdater() {
                        @Override
                        public MessageCount update(MessageCount messageCount) {
                            if (String.valueOf(1).equals(MsgType)) {
                                messageCount.MyNewMsgCount++;
                                $.event().post(new NewMsgEvent(uMsg,messageCount));
                            }else if(String.valueOf(2).equals(MsgType)){
                                String groupId = uMsg.extra.get("GroupId");
                                messageCount.addGroupMessage(groupId,1);
                                $.event().post(new NewGroupMsgEvent(uMsg,messageCount,groupId));
                            } else if (String.valueOf(3).equals(MsgType)) {
                                String dataId = uMsg.extra.get("DataId");
                                messageCount.NewsMsgCount++;
                                $.event().post(new NewNewsMsgEvent(uMsg,messageCount,dataId));
                            }
                            return messageCount;
                        }
                    });
                }
            }
        };
        mPushAgent.setMessageHandler(umengMessageHandler);

        // Counts started activities across the whole app to detect foreground and background
        // switches.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int activityStartCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Called for every created activity, not only the first.
                PushAgent.getInstance(activity).onAppStart();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Lifecycle callbacks arrive on the main thread, so this counter needs no locking.
                // It relies on each start being paired with a stop.
                activityStartCount++;
                //数值从0变为1说明app从后台切换到前台
                if (activityStartCount == 1) {
                    onAppEnterForeground();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
                //数值从1变为0说明app从前台切换到后台
                if (activityStartCount == 0) {
                    onAppEnterBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }
        });

        PushAgent.getInstance(this).register(      new IUmengRegisterCallback(){
            @Override
            public void onSuccess(String s) {
                // The token is set only on success; after a failure it keeps its earlier value,
                // null if it was never set.
                mDeviceToken = s;
                Logger.i("友盟推送注册成功：deviceToken：-------->  " + s);
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.i("友盟推送注册失败：-------->  s:"+s+",s1:"+s1);
            }
        });

    }

    private void initOppoPush(){

    }

    private void initVivoPush(){

    }

    /**
     * VIVO 用户点击通知后回调
     */
    public void onVivoMessageClicked(UPSNotificationMessage uPSNotificationMessage) {

    }

    public void startForeground() {
    }

    private void initUmengAnalytics(){
        //友盟日志开关
        UMConfigure.setLogEnabled(isDebug());
        UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE, getMetaData("UMENG_SECRET"));

        // 30 * 1000 = 30000 ms: returning within 30 seconds of leaving continues the same session
        // instead of starting a new one.
        MobclickAgent.setSessionContinueMillis(30 * 1000);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    private void initUmengShare(){
        Config.isUmengQQ = false;
        Config.isUmengWx = false;
        Config.isUmengSina = false;
        Config.isJumptoAppStore = true;
        PlatformConfig.setWXFileProvider(getMetaData("FILE_PROVIDER"));
        PlatformConfig.setWeixin(
                getMetaData("THIRD_WEIXIN_APPID"),
                getMetaData("THIRD_WEIXIN_APPKEY"));
        PlatformConfig.setQQZone(
                getMetaData("THIRD_TENCENT_APPID"),
                getMetaData("THIRD_TENCENT_APPKEY"));
        PlatformConfig.setSinaWeibo(
                getMetaData("THIRD_WEIBO_APPID"),
                getMetaData("THIRD_WEIBO_APPKEY"),
                "http://open.weibo.com/apps/" + getMetaData("THIRD_WEIBO_APPID") + "/privilege/oauth");
        UMShareAPI.get(this);
    }

    protected void onMessageNewsClick(UMessage msg,String dataId) {

    }

    protected void onAppEnterForeground() {

    }

    protected void onAppEnterBackground() {

    }

    protected void onUserSignIn(String userId){
        MobclickAgent.onProfileSignIn(userId);
    }

    protected void onUserSignOff(){
        MobclickAgent.onProfileSignOff();
    }

    @Override
    public PagerManager newPagerManager() {
        return new UmengPagerManager();
    }

    public static class UmengPagerManager extends ApPagerManager {
        @Override
        public void onActivityResume(Activity activity) {
            super.onActivityResume(activity);
            // Page name lookup order: the hosted fragment's bound layout, then the activity's
            // bound layout, then the activity class name. Layout ids -1 and 0 mean no layout.
            // Lookup errors are ignored so the next fallback applies.
            String name = null;
            if(activity instanceof AfFragmentActivity){
                int id = LayoutBinder.getBindLayoutId(((AfFragmentActivity)activity).getFragmentClazz(),activity);
                if(id != -1 && id!=0){
                    try {
                        name = activity.getResources().getResourceEntryName(id);
                    }catch (Throwable e) {}
                }
            }
            if(null == name){
                int layoutId = LayoutBinder.getBindLayoutId(activity);
                if(layoutId != -1 && layoutId!=0) {
                    try {
                        name = activity.getResources().getResourceEntryName(layoutId);
                    }catch (Throwable e){}
                }
            }
            if(name == null){
                name = activity.getLocalClassName();
            }
            // The name must be resolved exactly as in onActivityPause, so that start and end refer
            // to the same page.
            MobclickAgent.onPageStart(name);
            Logger.t("UMLog").i("MobclickAgent.onPageStart(activity:%s)",name);
            MobclickAgent.onResume(activity);
            Logger.t("UMLog").i("MobclickAgent.onResume(activity)=" + activity.getLocalClassName());
        }

        @Override
        public void onActivityPause(Activity activity) {
            super.onActivityPause(activity);
            MobclickAgent.onPause(activity);
            Logger.t("UMLog").i("MobclickAgent.onPause(activity)=" + activity.getLocalClassName());

            // Same resolution as onActivityResume; a different name here would leave the started
            // page unmatched.
            String name = null;
            if(activity instanceof AfFragmentActivity){
                int id = LayoutBinder.getBindLayoutId(((AfFragmentActivity)activity).getFragmentClazz(),activity);
                if(id != -1 && id!=0){
                    try {
                        name = activity.getResources().getResourceEntryName(id);
                    }catch (Throwable e) {}
                }
            }
            if(null == name){
                int layoutId = LayoutBinder.getBindLayoutId(activity);
                if(layoutId != -1 && layoutId!=0) {
                    try {
                        name = activity.getResources().getResourceEntryName(layoutId);
                    }catch (Throwable e){}
                }
            }
            if(name == null){
                name = activity.getLocalClassName();
            }
            MobclickAgent.onPageEnd(name);
            Logger.t("UMLog").i("MobclickAgent.onPageEnd(activity:%s)",name);
        }
    }

    /**
     * Receives the current count and returns the value to keep; the returned object's userId is
     * the key it is cached under.
     */
    public interface MessageCountUpdater{
        MessageCount update(MessageCount messageCount);
    }
}
