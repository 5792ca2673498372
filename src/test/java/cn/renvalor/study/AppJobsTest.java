package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.activity.ImagePreviewLongClickActivity;
import cn.renvalor.study.activity.ScanQrCodeActivity;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.app.AppAboutFragment;
import cn.renvalor.study.fragment.app.AppScanFragment;
import cn.renvalor.study.fragment.common.WebViewFragment;
import cn.renvalor.study.fragment.group.GroupExhibitionFragment;
import cn.renvalor.study.fragment.group.GroupIntroFragment;
import cn.renvalor.study.fragment.group.GroupScanCheckInFragment;
import cn.renvalor.study.fragment.group.GroupScanJoinFragment;
import cn.renvalor.study.fragment.index.news.NewsDetailFragment;
import cn.renvalor.study.fragment.resource.DetailResourceExampleFragment;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.util.QRCodeDecoder;
import cn.renvalor.study.widget.MenuBadgeSupportLayout;

import com.andframe.application.AfApp;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lib.umeng.UmengApp;
import com.lzy.ninegrid.NineGridView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import q.rorbin.badgeview.QBadgeView;

/** The app-wide jobs: scan a code, push and badges, about and its tools, the app's QR, login position. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AppJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        app.launch(5000);
    }

    @After
    public void stop() {
        app.stop();
    }

    private void logIn(String user, String password) {
        app.type(R.id.login_username, user);
        app.type(R.id.login_password, password);
        app.click(R.id.login_submit);
        app.run(3000);
        for (int i = 0; i < 3 && app.texts().contains("我知道了"); i++) {
            app.clickText("我知道了");
        }
    }

    /** Home's "扫一扫" opens the scanner, which reads the code given as its EXTRA_DATA (the camera is a device). */
    private void scan(String code) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.view(R.id.titlebar_scan).performClick();
        Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScanQrCodeActivity.class.getName(), scanner.getComponent().getClassName());
        app.current().startActivity(scanner.putExtra("EXTRA_DATA", code));
        app.run(3000);
    }

    private static List<View> views(View view, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        if (test.test(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), test));
        }
        return found;
    }

    /** The number on the badge drawn over the view with this id. */
    private int badge(int target) {
        List<View> badges = views(app.current().getWindow().getDecorView(),
                v -> v instanceof QBadgeView && ((QBadgeView) v).getTargetView().getId() == target);
        return ((QBadgeView) badges.get(0)).getBadgeNumber();
    }

    private JsonObject store(String name) {
        return app.server.store.getAsJsonObject(name);
    }

    @Test
    public void scansCodesOfEveryKind() {
        logIn("student", "123456");
        // a paid resource opens its preview, a group the student is not in its introduction
        scan("RES{#}r3");
        assertEquals(DetailResourceExampleFragment.class, app.screen().getClass());
        app.back();
        scan("GROUP{#}g2");
        assertEquals(GroupIntroFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Java 兴趣小组"));
        app.back();
        scan("GROUP{#}g1");
        assertEquals(GroupExhibitionFragment.class, app.screen().getClass());
        app.back();
        scan("NEWS{#}n1");
        assertEquals(NewsDetailFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("选课"));
        app.back();
        scan("ADD-GROUP{#}g2");
        assertEquals(GroupScanJoinFragment.class, app.screen().getClass());
        app.back();
        scan("SIGN-ENTER{#}q1");
        assertEquals(GroupScanCheckInFragment.class, app.screen().getClass());
        app.back();
        scan("PAGE{#}about");
        assertEquals(WebViewFragment.class, app.screen().getClass());
        app.back();
        scan("https://example.com/app");
        Intent web = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/app", web.getDataString());
    }

    @Test
    public void refusesCodesItCannotUse() {
        logIn("student", "123456");
        Object home = app.screen();
        scan("hello");
        assertEquals("无效的二维码", app.lastToast());
        assertEquals(home, app.screen());
        // a resource the server does not know
        scan("RES{#}r9");
        assertTrue(app.lastToast(), app.lastToast().contains("二维码已失效"));
        assertEquals(home, app.screen());
    }

    @Test
    public void decodesAndSavesTheQrCodeInAnImage() {
        // a message with a picture of the app's download code
        JsonObject message = JsonParser.parseString("{\"MsgBody\": {\"Id\": \"m9\", \"MsgType\": 1, \"MsgTypeName\": \"系统\","
                + " \"Content\": \"扫码下载应用\", \"SendTime\": \"2026-12-15 09:00:00\", \"ImgFileList\": [{\"FileType\": 3,"
                + " \"Url\": \"" + app.address + "share/scan1001.jpg\"}]}, \"Action_2\": {\"Code\": 0, \"Name\": \"\", \"IsDone\": false}}")
                .getAsJsonObject();
        JsonArray inbox = store("messages").getAsJsonObject("inbox").getAsJsonArray("u1001");
        inbox.set(0, message);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        logIn("student", "123456");
        app.clickText("消息");
        ImageView cell = (ImageView) views(app.current().getWindow().getDecorView(),
                v -> v instanceof ImageView && v.getParent() instanceof NineGridView).get(0);
        cell.performClick();
        app.run(1000);
        assertEquals(ImagePreviewLongClickActivity.class, app.current().getClass());
        app.run(2000);

        ImageView shown = (ImageView) views(app.current().getWindow().getDecorView(), v -> v instanceof ImageView && v.isLongClickable()).get(0);
        shown.performLongClick();
        app.run(300);
        app.clickItem("识别图中的二维码");
        app.run(3000);
        Intent web = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1/share/app/1001", web.getDataString());

        shown.performLongClick();
        app.run(300);
        app.clickItem("保存到相册");
        app.run(3000);
        assertEquals("保存成功，您可以到相册中查看了哦", app.lastToast());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), App.app().getAppName()).listFiles();
        assertEquals(1, saved.length);
        assertEquals("http://127.0.0.1/share/app/1001", QRCodeDecoder.syncDecodeQRCode(BitmapFactory.decodeFile(saved[0].getPath())));
    }

    /** A message as the push service hands it to the app's message handler. */
    private void push(String type, String key, String value) throws Exception {
        JSONObject body = new JSONObject().put("title", "新消息").put("text", "你有一条新消息").put("ticker", "新消息")
                .put("after_open", "go_custom").put("custom", "");
        JSONObject extra = new JSONObject().put("MsgType", type);
        if (key != null) {
            extra.put(key, value);
        }
        JSONObject json = new JSONObject().put("display_type", "notification").put("msg_id", "um" + System.nanoTime())
                .put("body", body).put("extra", extra);
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).getMessageHandler()
                .handleMessage(RuntimeEnvironment.getApplication(), new UMessage(json));
        app.run(1000);
    }

    private static ResolveInfo launcher(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.launcher";
        info.activityInfo.name = "com.example.launcher." + name;
        return info;
    }

    @Test
    public void countsPushedMessagesOnTheBadgesAndOpensPushedNews() throws Exception {
        logIn("student", "123456");
        // the push service gives the device its token: the app registers it for the logged-in user
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegisterCallback().onSuccess("device-token-1");
        // the app's registration task looks for the token once a second (real time)
        JsonObject registered = null;
        for (int i = 0; i < 20 && registered == null; i++) {
            Thread.sleep(200);
            app.run(100);
            registered = app.server.find("pushRegisters", "UserId", "u1001");
        }
        assertEquals("device-token-1", registered.get("DeviceToken").getAsString());

        // a launcher that shows counts on the app's icon (the badge broadcast ShortcutBadger sends by default)
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher("Home"));
        packages.addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher("BadgeReceiver"));
        push("1", null, null);
        push("1", null, null);
        assertEquals(2, App.app().getMessageCount().MyNewMsgCount);
        assertEquals(2, badge(R.id.fih_my_message));
        push("2", "GroupId", "g1");
        assertEquals(1, badge(R.id.fih_my_club));
        // a type the app does not know counts nothing
        push("9", null, null);
        assertEquals(3, App.app().getMessageCount().getTotalCount());
        push("3", "DataId", "n2");
        CommonTabLayout tabs = (CommonTabLayout) views(app.current().getWindow().getDecorView(), v -> v instanceof CommonTabLayout).get(0);
        assertEquals(View.VISIBLE, tabs.getMsgView(1).getVisibility());
        assertEquals("1", tabs.getMsgView(1).getText().toString());
        assertEquals(4, App.app().getMessageCount().getTotalCount());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent count = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", count.getAction());
        assertEquals(4, count.getIntExtra("badge_count", 0));

        // the group's count shows on it in my groups
        app.clickText("我的班组(1)");
        app.run(1000);
        assertEquals(1, views(app.current().getWindow().getDecorView(),
                v -> v instanceof QBadgeView && ((QBadgeView) v).getBadgeNumber() == 1).size());
        app.back();

        // tapping the news notification opens the article
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(UmengApp.notifyChannelMsg));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertFalse(posted.isEmpty());
        posted.get(posted.size() - 1).contentIntent.send();
        app.run(2000);
        assertEquals(NewsDetailFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("比赛"));
    }

    /** The bitmap an image view shows (loaded from the server by the image loader). */
    private static Bitmap shown(View view) {
        assertTrue(((ImageView) view).getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private void clickFast(int id, int times) {
        for (int i = 0; i < times; i++) {
            app.view(id).performClick();
        }
        app.run(500);
    }

    @Test
    public void showsAboutClearsCachesAndRunsTheHiddenTools() {
        // the one account the code lets reset passwords
        JsonObject admin = JsonParser.parseString("{\"UserId\": \"afa9d31b-dd3f-4000-b2ae-bed1f8faec8c\", \"LoginName\": \"admin\","
                + " \"Password\": \"admin1\", \"BusiOrgId\": \"1001\", \"Name\": \"管理员\", \"MobileCode\": \"13800000009\","
                + " \"Score\": 0, \"Coin\": 0, \"IsDaySign\": true}").getAsJsonObject();
        app.server.list("users").add(admin);
        logIn("admin", "admin1");
        app.clickText("我的");
        app.run(1000);
        assertTrue(new File(App.app().getImageDiskCache().getDirectory(), "x").getParentFile().list().length > 0);
        app.click(R.id.mine_bar_caches_lyt);
        app.run(1000);
        assertEquals(List.of("journal"), List.of(App.app().getImageDiskCache().getDirectory().list()));
        assertTrue(app.texts().toString(), app.texts().contains(Formatter.formatFileSize(app.current(), 0)));

        app.clickText("关于");
        assertEquals(AppAboutFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("示例大学", "计算机学院", "V " + App.app().getVersion())));
        app.run(1000);
        assertEquals(48, shown(app.view(R.id.app_about_logo)).getWidth());

        // five quick taps on the logo: reset a user's password by the number
        clickFast(R.id.app_about_logo, 5);
        // a number nobody has: the dialog comes back with it
        app.typeInto("输入手机号", "13900000000");
        ShadowDialog.getLatestDialog().findViewById(R.id.dit_submit).performClick();
        app.run(1500);
        assertEquals("重置失败：该手机号未注册", app.lastToast());
        assertEquals("13900000000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dit_input)).getText().toString());
        app.typeInto("输入手机号", "13800000001");
        ShadowDialog.getLatestDialog().findViewById(R.id.dit_submit).performClick();
        app.run(1500);
        assertEquals("000001", app.server.find("users", "UserId", "u1001").get("Password").getAsString());

        // five quick taps on the name in a debug build: the location test
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        clickFast(R.id.app_about_label, 5);
        assertEquals("开始定位...", app.lastToast());
        shadowOf(manager).simulateLocation(fix(30.5, 114.25));
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().contains("定位结果：" + Network.gpsAddress));
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void showsTheAppsDownloadQr() throws Exception {
        // the setting of the share address points at this machine's server
        Field meta = AfApp.class.getDeclaredField("mMetaData");
        meta.setAccessible(true);
        App.app().getMetaData("url.share.scan");
        ((Bundle) meta.get(App.app())).putString("url.share.scan", app.address + "share/scan");
        logIn("student", "123456");
        app.clickText("我的");
        app.clickText("分享应用");
        assertEquals(AppScanFragment.class, app.screen().getClass());
        app.run(1500);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("扫描二维码下载应用", "计算机学院")));
        assertEquals("http://127.0.0.1/share/app/1001", QRCodeDecoder.syncDecodeQRCode(shown(app.view(R.id.fas_scan_image))));
    }

    @Test
    public void reportsWhereTheUserLoggedIn() {
        Network.gpsAddress = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        logIn("student", "123456");
        shadowOf(manager).simulateLocation(fix(30.5, 114.25));
        app.run(1500);
        JsonArray positions = app.server.list("loginPositions");
        assertEquals(1, positions.size());
        JsonObject position = positions.get(0).getAsJsonObject();
        assertEquals("u1001", position.get("UserId").getAsString());
        assertTrue(position.get("Gps").getAsString(), position.get("Gps").getAsString().startsWith("30.5,114.25,"));
    }

    @Test
    public void showsBrandingUnfinishedTasksAndTheClassMenuBadge() {
        // the organisation's images from the server on the login page
        assertEquals(48, shown(app.view(R.id.login_image_logo)).getWidth());
        assertEquals(36, shown(app.view(R.id.login_image_back)).getWidth());
        // none of the student's three tasks done today
        store("mine").getAsJsonObject("finished").add("u1001", new JsonObject());
        logIn("student", "123456");
        app.clickText("我的");
        assertTrue(app.texts().toString(), app.texts().contains("3项未完成"));
        app.back();
    }

    @Test
    public void showsTheClassesToAuditOnTheMenu() throws Exception {
        // the teacher manages classes, one application waits for approval
        logIn("teacher", "654321");
        Toolbar toolbar = (Toolbar) views(app.current().getWindow().getDecorView(),
                v -> v instanceof Toolbar && ((Toolbar) v).getMenu().findItem(R.id.titlebar_classes) != null).get(0);
        toolbar.showOverflowMenu();
        app.run(500);
        // the menu's popup window
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field roots = windows.getClass().getDeclaredField("mViews");
        roots.setAccessible(true);
        List<View> rows = new ArrayList<>();
        for (Object root : (List<?>) roots.get(windows)) {
            rows.addAll(views((View) root, v -> v instanceof MenuBadgeSupportLayout));
        }
        MenuBadgeSupportLayout row = (MenuBadgeSupportLayout) rows.stream()
                .filter(v -> !views(v, t -> t instanceof TextView && "班级管理".contentEquals(((TextView) t).getText())).isEmpty())
                .findFirst().get();
        assertEquals(1, ((QBadgeView) views(row, v -> v instanceof QBadgeView).get(0)).getBadgeNumber());
    }
}
