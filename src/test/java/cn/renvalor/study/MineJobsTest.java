/*
 * Drives the "mine" tab with AppDriver through password changes, profile edits, region and avatar,
 * trainings, daily sign-in and feedback. start() builds the driver, keeps the student's user
 * object from the server store, logs in, dismisses the first-use guides and opens "我的". The
 * student field is that stored object, so tests assert server-side changes by reading it after the
 * UI acts. Profile rows are edited through their input dialog by enter(), and changePassword()
 * runs the password form shared by two tests.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.index.mine.MineInformationFragment;
import cn.renvalor.study.fragment.user.UserLoginFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The "mine" jobs: password, profile, daily sign-in with today's tasks, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    private AppDriver app;
    /**
     * This is the student's record from the store itself, so changes the server makes to it show
     * here.
     */
    private JsonObject student;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        // The record is looked up before launch so that a test can change it before the screens
        // that read it load.
        student = app.server.find("users", "UserId", "u1001");
        app.launch(5000);
        app.logIn("student", "123456");
        // the home page's first-use guides
        for (int i = 0; i < 3 && app.texts().contains("我知道了"); i++) {
            app.clickText("我知道了");
        }
        app.clickText("我的");
    }

    @After
    public void stop() {
        app.stop();
    }


    /** Types into the input dialog of a profile row and confirms it. */
    private void enter(int row, String text) {
        app.click(row);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dit_input)).setText(text);
        ShadowDialog.getLatestDialog().findViewById(R.id.dit_submit).performClick();
        app.run(1000);
    }

    /** Changes the password from 123456 to abc123 on the profile's password page. */
    private void changePassword() {
        app.click(R.id.mine_avatar);
        app.clickText("修改密码");
        app.type(R.id.fucp_password_old, "123456");
        app.type(R.id.fucp_password, "abc123");
        app.click(R.id.fucp_btn_change);
        app.run(2000);
    }

    @Test
    public void aTrainingShowsItsOwnPracticalScore() {
        // The added training has OperStatus 2 and OperScore 55.5, and the screen must show the
        // decimal score together with "未通过".
        app.server.store.getAsJsonObject("messages").getAsJsonObject("trains").getAsJsonArray("u1001")
                .add(JsonParser.parseString("{TrainName:'电工实操培训',StatusName:'已结束',TypeName:'技能',GradeName:'初级',"
                        + "StartEndTimeName:'2026-10-01 至 2026-10-15',TheoryStatus:1,TheoryScore:86,OperStatus:2,OperScore:55.5}"));
        app.clickText("我的培训");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("电工实操培训", "实操：55.5分（未通过）")));
    }

    @Test
    public void aTrainingShowsItsDates() {
        app.clickText("我的培训");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("2026-09-01 至 2026-09-30", "实操：不要求")));
    }

    @Test
    public void changesThePasswordAfterTheCachedLogin() {
        // The app is restarted without logging in again, so the password change runs on the login
        // restored from cache.
        app.restart(5000);
        app.clickText("我的");
        changePassword();
        assertEquals("密码已修改，请登录", app.lastToast());
    }

    @Test
    public void changesThePasswordAndLogsInWithTheNewOne() {
        changePassword();
        assertEquals("密码已修改，请登录", app.lastToast());
        assertEquals(UserLoginFragment.class, app.screen().getClass());
        // The server's user record now holds the new password, so the login that follows must use
        // abc123.
        assertEquals("abc123", student.get("Password").getAsString());
        app.logIn("student", "abc123");
        assertEquals(IndexMainActivity.class, app.current().getClass());
    }

    @Test
    public void editsUsernameNicknameAndSex() {
        app.click(R.id.mine_avatar);
        enter(R.id.mine_info_username_lyt, "student2");
        enter(R.id.mine_info_name_lyt, "张小明");
        // Sex is picked from a list, not typed, so enter() is not used for it.
        app.click(R.id.mine_info_sex_lyt);
        app.clickItem("女");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("student2", "张小明", "女")));
        assertEquals("student2", student.get("LoginName").getAsString());
        assertEquals("张小明", student.get("Name").getAsString());
        assertEquals("女", student.get("Sex").getAsString());
        app.back();
        // After going back, the new nickname must also show on the "mine" page, not only on the
        // profile page.
        assertTrue(app.texts().toString(), app.texts().contains("张小明"));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void theRegionAndTheAvatarPickedShowAfterANewLogin() throws Exception {
        app.click(R.id.mine_avatar);
        app.click(R.id.mine_info_region_lyt);
        app.clickText("浙江省");
        app.clickText("杭州市");
        app.clickText("西湖区");
        app.clickText("提交");
        // Storage read and write permissions are granted before the avatar row is clicked so that
        // the image picker can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click(R.id.mine_info_avatar_lyt);
        app.pickImage("avatar.png", Color.BLUE);
        app.run(1000);
        // switchTo logs in again, so the region and avatar shown next must come from the server,
        // not from the screen just edited.
        app.switchTo("student", "123456");
        app.clickText("我的");
        app.click(R.id.mine_avatar);
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().contains("浙江省杭州市西湖区"));
        assertNotNull(((ImageView) app.view(R.id.mine_info_avatar)).getDrawable());
    }

    @Test
    public void signsInForTheDayAndSeesTheTaskDone() {
        // a new day: the student has not signed yet
        student.addProperty("IsDaySign", false);
        app.clickText("首页");
        app.clickText("我的");
        app.run(2000);
        app.clickText("签到");
        app.run(2000);
        assertTrue(app.texts().toString(), app.texts().contains("签到成功，积分+5"));
        app.clickText("我知道了");
        assertTrue(app.texts().toString(), app.texts().contains("已签"));
        // The score after sign-in is expected to be 85, five points above the score held before
        // it.
        assertEquals(85, student.get("Score").getAsInt());
        app.clickText("今日任务");
        app.run(2000);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("每日签到", "积分+5", "已完成", "已完成 0/5")));
    }

    @Test
    public void sendsFeedback() {
        app.clickText("意见反馈");
        app.type(R.id.mine_advise_title, "视频卡顿");
        app.type(R.id.mine_advise_content, "播放视频时经常卡顿");
        app.click(R.id.ok);
        app.run(2000);
        assertEquals("提交成功，感谢你的热心支持！我们会尽快处理你的建议意见。", app.lastToast());
        JsonObject advise = app.server.store.getAsJsonObject("mine").getAsJsonArray("advises").get(0).getAsJsonObject();
        assertEquals("u1001", advise.get("UserId").getAsString());
        assertEquals("视频卡顿", advise.get("Title").getAsString());
        assertEquals("播放视频时经常卡顿", advise.get("Content").getAsString());
    }

    @Test
    public void refusesAWrongOldPasswordATakenUsernameAndEmptyFeedback() {
        app.click(R.id.mine_avatar);
        enter(R.id.mine_info_username_lyt, "teacher");
        // The toast is added to the failure message so a run that fails shows what toast actually
        // came up.
        assertTrue(app.texts().toString() + app.lastToast(), app.lastToast().contains("该用户名已被使用"));
        assertEquals("student", student.get("LoginName").getAsString());
        app.clickText("修改密码");
        app.type(R.id.fucp_password_old, "111111");
        app.type(R.id.fucp_password, "abc123");
        app.click(R.id.fucp_btn_change);
        assertEquals("原密码错误", app.lastToast());
        // The wrong old password leaves the stored password at 123456.
        assertEquals("123456", student.get("Password").getAsString());
        app.back();
        app.back();
        app.clickText("意见反馈");
        app.click(R.id.ok);
        assertEquals("请先填写内容", app.lastToast());
        // With both fields empty, the form refuses before sending, so the store's advises array
        // stays empty.
        assertEquals(0, app.server.store.getAsJsonObject("mine").getAsJsonArray("advises").size());
    }
}
