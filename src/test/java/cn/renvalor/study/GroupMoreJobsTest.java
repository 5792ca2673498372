/*
 * Robolectric tests of the remaining group features. Each starts from a launched AppDriver, logs
 * in as a teacher or a student, and often switches user mid-test to see one user's action from
 * another's side. Several helpers find things on screen: pick and row walk the view tree, collect
 * and texts gather shown strings, and pictured looks for a drawn image. moment and tap drive
 * dialogs. Two helpers supply device input: scan starts ScanQrCodeActivity with an EXTRA_DATA
 * text, and locate feeds a GPS location through Robolectric's location shadow. Tests edit the
 * server's JSON store to seed records before login, then read it back through group() and
 * attendance() to check what the app sent.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.activity.ScanQrCodeActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.group.GroupAntUserFragment;
import cn.renvalor.study.fragment.group.GroupAttendanceDetailFragment;
import cn.renvalor.study.fragment.group.GroupAttendanceDetailPersonFragment;
import cn.renvalor.study.fragment.group.GroupAttendanceFlexibleFragment;
import cn.renvalor.study.fragment.group.GroupAttendanceFragment;
import cn.renvalor.study.fragment.group.GroupAttendancePersonalFragment;
import cn.renvalor.study.fragment.group.GroupExhibitionFragment;
import cn.renvalor.study.fragment.group.GroupLeaveReviewFragment;
import cn.renvalor.study.fragment.group.GroupMemberEvaluateFragment;
import cn.renvalor.study.fragment.group.GroupMessageReviewFragment;
import cn.renvalor.study.fragment.group.GroupNamedClassesFragment;
import cn.renvalor.study.fragment.group.GroupScanCheckInFragment;
import cn.renvalor.study.fragment.group.GroupScanCodeFragment;
import cn.renvalor.study.fragment.group.GroupScanJoinFragment;
import cn.renvalor.study.fragment.group.GroupScanListFragment;
import cn.renvalor.study.fragment.group.GroupSignSuccessFragment;
import cn.renvalor.study.network.Network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sackcentury.shinebuttonlib.ShineButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The rest of the group jobs: message history, mentions and evaluations, scan sign-in and its rounds,
 * attendance tables, roll call, the group's QR code (join by it), the remote code and leaving a group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class GroupMoreJobsTest {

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

    private void openGroup(String groups, String name) {
        app.clickText(groups);
        // The group list may not be shown yet, so the loop polls for the name up to 20 times at
        // 300 ms, about 6 seconds. If the name never shows, clickText is still tried.
        for (int i = 0; i < 20 && app.textView(name) == null; i++) {
            app.run(300);
        }
        app.clickText(name);
        app.run(1000);
        assertEquals(GroupExhibitionFragment.class, app.screen().getClass());
    }

    /** Picks an item of the group page's "+" menu, which shows in a window of its own. */
    private void menu(String name) {
        // The "+" action opens a popup in its own window, which clickPopupItem searches by item
        // text.
        app.click(R.id.include_action_center);
        app.clickPopupItem(name);
    }

    /** Clicks the item showing this text of a shown list (AdapterView), e.g. of a drop-down menu. */
    private void pick(String text) {
        // The boolean result is dropped, so a text found in no visible list goes unreported here,
        // and the check that follows has to catch it.
        pick(app.current().getWindow().getDecorView(), text);
        app.run(1000);
    }

    /**
     * Searches depth-first from view for the first visible list row holding text, and returns true
     * once a row was item-clicked so callers stop. A view that is not VISIBLE is skipped with its
     * whole subtree. Inside an AdapterView only rows currently laid out as children are searched.
     * The click passes the row's adapter position and item id, so the list's item listener runs as
     * a real tap would. If no row matches, the list's children are still searched as ordinary
     * views.
     */
    private static boolean pick(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppDriver.findText(list.getChildAt(i), text) != null) {
                    int position = list.getPositionForView(list.getChildAt(i));
                    list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                    return true;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (pick(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The camera scanner reads this text (ScanQrCodeActivity takes it as EXTRA_DATA). */
    private void scan(String text) {
        // The activity is started from the application context, not from an activity, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK.
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), ScanQrCodeActivity.class)
                .putExtra("EXTRA_DATA", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.run(3000);
    }

    private JsonObject group(String id) {
        // Returns null for a group id the store lacks, so a wrong id fails at the next call on the
        // result.
        return app.server.store.getAsJsonObject("groups").getAsJsonObject(id);
    }

    private JsonObject attendance(String id) {
        // The attendance store is keyed by group id, the same ids that group() uses.
        return app.server.store.getAsJsonObject("attendance").getAsJsonObject(id);
    }

    private static String today() {
        // Locale.ENGLISH keeps the digits ASCII whatever the default locale, so the string matches
        // the dates the app writes, such as the StartTime prefix checked in the sign round test.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    @Test
    public void reviewsTheGroupsMessageHistory() {
        app.logIn("teacher", "654321");
        openGroup("我的班组(2)", "计算机一班");
        menu("消息审核");
        assertEquals(GroupMessageReviewFragment.class, app.screen().getClass());
        List<String> texts = app.texts();
        // a manager sees the evaluation of a member too
        assertTrue(texts.toString(), texts.containsAll(List.of("明天上午八点在三号楼上课", "第一周的作业已经交了", "王五本周按时完成作业，继续保持", "优")));

        // The category filter is narrowed to weekly assessments, which keeps the evaluation and
        // drops plain messages. It is then reset to all categories before filtering by member.
        app.clickText("全部类别");
        pick("周考核");
        texts = app.texts();
        assertTrue(texts.toString(), texts.contains("王五本周按时完成作业，继续保持") && !texts.contains("第一周的作业已经交了"));
        app.clickText("周考核");
        pick("全部类别");
        app.clickText("全部组员");
        pick("王五");
        texts = app.texts();
        assertTrue(texts.toString(), texts.contains("第一周的作业已经交了") && !texts.contains("明天上午八点在三号楼上课"));

        // After the member filter, the first like button belongs to the message at index 1 of the
        // store, which gains the teacher's id u1002.
        AppDriver.first(app.current().getWindow().getDecorView(), ShineButton.class).performClick();
        app.run(1000);
        assertEquals("点赞成功", app.lastToast());
        assertTrue(group("g1").getAsJsonArray("Messages").get(1).getAsJsonObject().getAsJsonArray("Likes").toString().contains("u1002"));

        // today's messages: none of the older ones
        app.clickText("最近三月");
        pick("今天");
        texts = app.texts();
        assertFalse(texts.toString(), texts.contains("第一周的作业已经交了"));
    }

    private static void collect(View view, List<String> texts) {
        // Appends the text of every shown, non-empty TextView under view, in depth-first order.
        // isShown also requires every ancestor to be visible, so texts of hidden panels are left
        // out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void mentionsAMemberInAPost() {
        app.logIn("student", "123456");
        openGroup("我的班组(1)", "计算机一班");
        app.clickText("说点什么...");
        Dialog panel = ShadowDialog.getLatestDialog();
        EditText input = (EditText) AppDriver.hinted(panel.getWindow().getDecorView(), "内容至少8个字");
        // Appending an at sign from code goes through the input's text watchers as typing would,
        // and opens the member picker.
        input.append("@");
        app.run(1000);
        assertEquals(GroupAntUserFragment.class, app.screen().getClass());
        // the picker shows over the post panel, which stays open below it
        List<String> texts = new java.util.ArrayList<>();
        collect(app.current().getWindow().getDecorView(), texts);
        // the others of the group, without "everyone" (only managers mention everyone)
        assertTrue(texts.toString(), texts.containsAll(List.of("李老师", "王五")) && !texts.contains("张三"));
        // No entry for mentioning everyone is offered to a plain member.
        assertFalse(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("所有人")));
        View item = AppDriver.findText(app.current().getWindow().getDecorView(), "王五");
        // The found text view is climbed up to its first clickable ancestor, the view the picker's
        // row listens on.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        app.run(500);
        assertEquals(GroupExhibitionFragment.class, app.screen().getClass());
        // Picking inserts the name after the at sign, followed by one space, and the app returns
        // to the exhibition screen.
        assertEquals("@王五 ", input.getText().toString());
        input.append("请把第一周的作业发我看看");
        panel.findViewById(R.id.dip_submit).performClick();
        app.run(2000);
        assertEquals("提交成功", app.lastToast());
        JsonObject message = group("g1").getAsJsonArray("Messages").get(0).getAsJsonObject();
        assertEquals("@王五 请把第一周的作业发我看看", message.get("Content").getAsString());
        // The mention is sent as AntUserIds, a list holding the picked member's id u1003, beside
        // the full content.
        assertEquals("[\"u1003\"]", message.get("AntUserIds").toString());
    }

    @Test
    public void evaluatesAMemberWhoSeesIt() {
        app.logIn("teacher", "654321");
        openGroup("我的班组(2)", "计算机一班");
        menu("成员");
        app.clickText("张三");
        app.run(1000);
        assertEquals(GroupMemberEvaluateFragment.class, app.screen().getClass());
        // 王五's evaluation is not 张三's
        assertFalse(app.texts().toString(), app.texts().contains("王五本周按时完成作业，继续保持"));
        // The right toolbar input opens the evaluation panel as a dialog.
        app.click(R.id.fgme_toolbar_right_input);
        Dialog panel = ShadowDialog.getLatestDialog();
        AppDriver.hinted(panel.getWindow().getDecorView(), "内容至少8个字").setText("第二周作业完成得很好，继续努力");
        panel.findViewById(R.id.dip_submit).performClick();
        app.run(500);
        // With only text filled in, submitting is refused until type, level, share and start are
        // set.
        assertEquals("请先完善信息", app.lastToast());
        ((View) panel.findViewById(R.id.member_evaluate_panel_type).getParent()).performClick();
        app.run(300);
        app.clickItem("周考核");
        ((View) panel.findViewById(R.id.member_evaluate_panel_level).getParent()).performClick();
        app.run(300);
        app.clickItem("良");
        ((View) panel.findViewById(R.id.member_evaluate_panel_share).getParent()).performClick();
        app.run(300);
        app.clickItem("不分享");
        ((View) panel.findViewById(R.id.member_evaluate_panel_start).getParent()).performClick();
        app.run(300);
        // The start date picker is confirmed unchanged, which is why startDate is checked as today
        // below.
        app.clickText("确定");
        panel.findViewById(R.id.dip_submit).performClick();
        app.run(2000);
        assertEquals("提交成功", app.lastToast());
        JsonObject message = group("g1").getAsJsonArray("Messages").get(0).getAsJsonObject();
        // The evaluation is stored as a message of ChatType 20, with ValueGrade 2 for the chosen
        // level and AcceptUserId u1001 for the evaluated member.
        assertEquals(20, message.get("ChatType").getAsInt());
        assertEquals(2, message.get("ValueGrade").getAsInt());
        assertEquals("u1001", message.get("AcceptUserId").getAsString());
        assertEquals(today(), message.get("startDate").getAsString());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("第二周作业完成得很好，继续努力", "良", "周考核")));

        // the member sees it among the group's messages; another member's unshared evaluation stays hidden
        app.switchTo("student", "123456");
        openGroup("我的班组(1)", "计算机一班");
        texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("第二周作业完成得很好，继续努力", "良")));
        assertFalse(texts.toString(), texts.contains("王五本周按时完成作业，继续保持"));
    }

    @Test
    public void anEvaluationPanelOpenedAgainShowsTheDatesOfItsType() {
        app.logIn("teacher", "654321");
        openGroup("我的班组(2)", "计算机一班");
        menu("成员");
        app.clickText("张三");
        app.run(1000);
        app.click(R.id.fgme_toolbar_right_input);
        Dialog panel = ShadowDialog.getLatestDialog();
        ((View) panel.findViewById(R.id.member_evaluate_panel_type).getParent()).performClick();
        app.run(300);
        app.clickItem("周考核");
        // The panel is dismissed once a type is picked. Opened again, it still shows the start bar
        // that this type brings, so the type is kept between openings.
        panel.dismiss();
        app.run(300);
        app.click(R.id.fgme_toolbar_right_input);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.member_evaluate_panel_start).isShown());
    }

    /** Picks a moment of today on the wheels (year, month, day, hour, minute) a bar of this dialog opens. */
    private void moment(Dialog dialog, int id, int hour, int minute) {
        ((View) dialog.findViewById(id).getParent()).performClick();
        app.run(300);
        // Wheels 0 to 2 (year, month, day) are left as they open, which is today here, and only
        // hour and minute at indexes 3 and 4 are set. For example, hour 0 and minute 0 store as
        // today plus 00:00.
        ViewGroup wheels = (ViewGroup) AppDriver.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).getParent();
        ((NumberPicker) wheels.getChildAt(3)).setValue(hour);
        ((NumberPicker) wheels.getChildAt(4)).setValue(minute);
        app.clickText("确定");
    }

    /** Whether an image view under this view shows a picture. */
    private static boolean pictured(View view) {
        // The image must be shown and have a drawable; a null drawable means no picture was set on
        // it.
        if (view instanceof android.widget.ImageView && view.isShown() && ((android.widget.ImageView) view).getDrawable() != null) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (pictured(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static void tap(Dialog dialog, String text) {
        // Climbs from the view showing text in this dialog to its first clickable ancestor, so a
        // label inside a clickable row reaches the row's listener.
        View view = AppDriver.findText(dialog.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The location the app's location service reports, through Robolectric's location shadow. */
    private void locate(double latitude, double longitude) {
        // Network.gpsAddress is static and lives on past a test, so it is cleared first. The
        // address checked later then comes from this location and not from an earlier test.
        Network.gpsAddress = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The location is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        app.run(1000);
    }

    @Test
    public void opensASignRoundAndAMemberSignsInByItsCode() {
        app.logIn("teacher", "654321");
        openGroup("我的班组(2)", "Java 兴趣小组");
        menu("扫码签到");
        assertEquals(GroupScanListFragment.class, app.screen().getClass());
        // The seeded round shows with one member, one sign-in and no sign-out.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("第一次实验课", "共 1 人，签到 1 人，签退 0 人")));

        app.clickText("添加");
        // The add form is itself a dialog, and its name bar opens a second, text dialog. Each is
        // therefore fetched as the latest dialog right after it opens.
        Dialog form = ShadowDialog.getLatestDialog();
        ((View) form.findViewById(R.id.scan_add_name).getParent()).performClick();
        app.run(300);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.dit_input)).setText("第二次实验课");
        input.findViewById(R.id.dit_submit).performClick();
        app.run(300);
        // The round spans today from 00:00 to 23:59, so signing later in the test falls inside it
        // whatever the hour.
        moment(form, R.id.scan_add_start, 0, 0);
        moment(form, R.id.scan_add_close, 23, 59);
        // Neither sign-in nor sign-out is ticked yet, so the form is refused.
        tap(form, "提交");
        app.run(500);
        assertEquals("需要签到和需要签退至少要选择一个", app.lastToast());
        // The form opened again keeps the name and times already set; only the two ticks are added
        // before submitting.
        app.clickText("添加");
        form = ShadowDialog.getLatestDialog();
        ((View) form.findViewById(R.id.scan_add_in).getParent()).performClick();
        ((View) form.findViewById(R.id.scan_add_out).getParent()).performClick();
        tap(form, "提交");
        app.run(1500);
        assertEquals("添加成功", app.lastToast());
        // The new round sits at index 0 of Rounds, ahead of the seeded one. LoseTime is 15 without
        // being set in the form.
        JsonObject round = attendance("g2").getAsJsonArray("Rounds").get(0).getAsJsonObject();
        assertEquals("第二次实验课", round.get("Name").getAsString());
        assertEquals(today() + " 00:00", round.get("StartTime").getAsString());
        assertEquals(today() + " 23:59", round.get("EndTime").getAsString());
        assertEquals(15, round.get("LoseTime").getAsInt());
        assertTrue(app.texts().toString(), app.texts().contains("时段：" + today() + " 00:00 - 23:59"));

        // its sign-in code shows; the old round is deleted
        app.clickText("第二次实验课");
        app.clickItem("签到二维码");
        assertTrue(pictured(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        app.clickText("关闭");
        app.clickText("第一次实验课");
        app.clickItem("删除");
        // Deleting takes the menu item and then the confirming button, leaving one round in the
        // store.
        app.clickText("删除");
        app.run(1000);
        assertEquals(1, attendance("g2").getAsJsonArray("Rounds").size());
        assertFalse(app.texts().toString(), app.texts().contains("第一次实验课"));

        // a member scans the code where they are
        app.switchTo("wangwu", "123456");
        locate(30.5, 114.25);
        // The round's id is read from the JsonObject fetched before the deletion. The sign-in code
        // text is SIGN-ENTER, the separator {#} and that id.
        String id = round.get("Id").getAsString();
        scan("SIGN-ENTER{#}" + id);
        assertEquals(GroupScanCheckInFragment.class, app.screen().getClass());
        // The check-in screen shows Network.gpsAddress, the address the app holds after the
        // simulated location.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("第二次实验课", today() + " 00:00 - 23:59", "点击签到", Network.gpsAddress)));
        app.click(R.id.scan_check_clock_btn);
        app.run(1500);
        assertEquals(GroupSignSuccessFragment.class, app.screen().getClass());
        // The sign is the first entry of Signs, and carries the round id, the member's id u1003
        // and that same address.
        JsonObject sign = attendance("g2").getAsJsonArray("Signs").get(0).getAsJsonObject();
        assertEquals(id, sign.get("RoundId").getAsString());
        assertEquals("u1003", sign.get("UserId").getAsString());
        assertEquals(Network.gpsAddress, sign.get("GpsAddress").getAsString());
        // The success screen shows round name, clock time and status as one text split by
        // newlines, matching the stored sign.
        assertTrue(app.texts().toString(), app.texts().contains("签到成功")
                && app.texts().contains("第二次实验课\n" + sign.get("ClockTime").getAsString() + "\n" + sign.get("Status").getAsString()));
        app.clickText("完成");

        // and sees it in their attendance
        openGroup("我的班组(2)", "Java 兴趣小组");
        menu("考勤查询");
        assertEquals(GroupAttendanceDetailPersonFragment.class, app.screen().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("第二次实验课", sign.get("Status").getAsString(), sign.get("ClockTime").getAsString(), Network.gpsAddress)));
    }

    @Test
    public void signingOutsideTheRoundsTimeIsRefused() {
        app.logIn("wangwu", "123456");
        // SIGN-EXIT with id sq1 asks to sign out of the seeded round, whose window does not hold
        // the current time.
        scan("SIGN-EXIT{#}sq1");
        assertEquals(GroupScanCheckInFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("第一次实验课", "点击签退")));
        app.click(R.id.scan_check_clock_btn);
        // no location yet: the app asks first
        app.clickText("立即签到");
        app.run(1500);
        assertEquals(GroupScanCheckInFragment.class, app.screen().getClass());
        // The sign-out is refused: the screen stays, the toast names the round's window, and Signs
        // keeps only its seeded entry.
        assertEquals("签退失败：不在签退时间内（2026-09-05 08:00 - 10:00）", app.lastToast());
        assertEquals(1, attendance("g2").getAsJsonArray("Signs").size());
    }

    /** The row (a child of a list) showing this text. */
    private View row(String text) {
        View view = AppDriver.findText(app.current().getWindow().getDecorView(), text);
        // Climbs until the parent is a RecyclerView or an AdapterView, so the returned view is the
        // whole row and not just the text inside it.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView) && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static List<String> texts(View view) {
        // Collects the shown texts of one view, such as a row, in layout order, so rows can be
        // compared as exact lists.
        List<String> texts = new java.util.ArrayList<>();
        collect(view, texts);
        return texts;
    }

    @Test
    public void seesAttendanceTablesComputedFromWhatWasRecorded() {
        // what earlier jobs recorded today: 张三 clocked in for class, 王五 is on leave all day
        JsonObject clock = new JsonObject();
        clock.addProperty("UserId", "u1001");
        clock.addProperty("Date", today());
        clock.addProperty("TimeNo", "1");
        clock.addProperty("ClockTime", today() + " 07:58:00");
        clock.addProperty("GpsAddress", "三号楼");
        // The clock record for u1001 at TimeNo 1 is seeded before login, so the tables are built
        // from it.
        attendance("g1").getAsJsonArray("Clocks").add(clock);
        JsonObject leave = JsonParser.parseString("{\"Id\": \"lv1\", \"UserId\": \"u1003\", \"LeaveType\": 1, \"StartTime\": \"" + today()
                + " 00:00\", \"EndTime\": \"" + today() + " 23:59\", \"Memo\": \"家里有事，请假一天\", \"AuditUserIds\": [\"u1002\"], \"ApplyTime\": \""
                + today() + " 06:00:00\"}").getAsJsonObject();
        // A whole-day leave for u1003, with u1002 as auditor, is added to the same group's Leaves.
        attendance("g1").getAsJsonArray("Leaves").add(leave);

        // a member's own table of the last three months
        app.logIn("student", "123456");
        openGroup("我的班组(1)", "计算机一班");
        menu("考勤查询");
        assertEquals(GroupAttendancePersonalFragment.class, app.screen().getClass());
        // The member's own row for today reads the date, a details link and a normal status.
        assertEquals(List.of(today(), "详情", "正常"), texts(row(today())));
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("最近三个月", "上课", "下课")));

        // the manager's table of the day, with each member's row
        app.switchTo("teacher", "654321");
        openGroup("我的班组(2)", "计算机一班");
        menu("考勤查询");
        assertEquals(GroupAttendanceFragment.class, app.screen().getClass());
        // In the manager's table, the clocked member's row shows one normal status, while the
        // on-leave member's row shows the leave status twice.
        assertEquals(List.of("张三", "详情", "正常"), texts(row("张三")));
        assertEquals(List.of("王五", "详情", "请假", "请假"), texts(row("王五")));
        // Tapping the leave cell opens the leave review, which shows the leave type and the memo
        // of the seeded record.
        View cell = AppDriver.findText(row("王五"), "请假");
        cell.performClick();
        app.run(1000);
        assertEquals(GroupLeaveReviewFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("事假", "家里有事，请假一天")));
        app.back();
        // a member's name opens their own table
        app.clickText("张三");
        assertEquals(GroupAttendancePersonalFragment.class, app.screen().getClass());
        assertEquals(List.of(today(), "详情", "正常"), texts(row(today())));
        app.back();
        app.back();

        // the scan-sign rounds of the other group, and who signed a round
        app.clickText("Java 兴趣小组");
        app.run(1000);
        menu("考勤查询");
        // This group uses scan rounds, so its attendance opens the flexible table of rounds.
        assertEquals(GroupAttendanceFlexibleFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("第一次实验课", "详情：共 1 人，签到 1 人，签退 0 人")));
        app.clickText("第一次实验课");
        assertEquals(GroupAttendanceDetailFragment.class, app.screen().getClass());
        // In the round's detail, the member's row gives sign-in time, status and place, and marks
        // sign-out as missing.
        assertEquals(List.of("王五", "签到：", "2026-09-05 08:05:00", "正常", "三号楼实验室", "签退：", "缺卡"), texts(row("王五")));
    }

    @Test
    public void takesARollCallThatTheTablesShow() {
        app.logIn("teacher", "654321");
        openGroup("我的班组(2)", "计算机一班");
        menu("点名");
        assertEquals(GroupNamedClassesFragment.class, app.screen().getClass());
        String slot = ((TextView) app.view(com.lib.umeng.R.id.toolbar_right_txt)).getText().toString();
        // The toolbar's right text names the current slot. A text starting with the class-start
        // word maps to ItemId 1, anything else to 2, and that value is stored with each mark.
        String timeNo = slot.startsWith("上课") ? "1" : "2";
        // Marks are made with each row's own buttons, found by id inside that row.
        row("张三").findViewById(R.id.named_classes_arrived).performClick();
        app.run(1000);
        row("王五").findViewById(R.id.named_classes_absent).performClick();
        app.run(1000);
        JsonArray namings = attendance("g1").getAsJsonArray("Namings");
        // There are two namings, and index 0 holds the first mark: u1001 with Status 1.
        assertEquals(2, namings.size());
        JsonObject naming = namings.get(0).getAsJsonObject();
        assertEquals("u1001", naming.get("UserId").getAsString());
        assertEquals(timeNo, naming.get("ItemId").getAsString());
        assertEquals(1, naming.get("Status").getAsInt());
        assertTrue(texts(row("张三")).toString(), texts(row("张三")).contains("已到"));
        assertTrue(texts(row("王五")).toString(), texts(row("王五")).contains("未到"));
        // a mark again replaces the first
        row("王五").findViewById(R.id.named_classes_leave).performClick();
        app.run(1000);
        // namings is the array read before, so its size staying 2 holds only if the server edits
        // that array in place, replacing the member's mark rather than adding one.
        assertEquals(2, namings.size());
        assertTrue(texts(row("王五")).toString(), texts(row("王五")).contains("请假"));

        app.back();
        menu("考勤查询");
        assertEquals(GroupAttendanceFragment.class, app.screen().getClass());
        // The attendance table shows the same marks as the roll call.
        assertTrue(texts(row("张三")).toString(), texts(row("张三")).contains("已到"));
        assertTrue(texts(row("王五")).toString(), texts(row("王五")).contains("请假"));
    }

    @Test
    public void theRollCallOpensTheLeaveOfAMemberOnLeave() {
        // A whole-day leave for u1001 today is seeded before the teacher logs in.
        attendance("g1").getAsJsonArray("Leaves").add(JsonParser.parseString("{Id:'lv1',UserId:'u1001',LeaveType:2,StartTime:'" + today()
                + " 00:00',EndTime:'" + today() + " 23:59',Memo:'看病',AuditUserIds:['u1002'],ImgUrls:'',ApplyTime:'" + today() + " 07:00:00'}"));
        app.logIn("teacher", "654321");
        openGroup("我的班组(2)", "计算机一班");
        menu("点名");
        TextView status = row("张三").findViewById(R.id.named_classes_status_clock);
        assertEquals("请假", status.getText().toString());
        // The status cell shows the leave and is clickable, and tapping it opens the leave review.
        assertTrue(status.isClickable());
        status.performClick();
        app.run(1000);
        assertEquals(GroupLeaveReviewFragment.class, app.screen().getClass());
    }

    @Test
    public void theRollCallMarksTheRoundPicked() {
        // the newest round comes first, and is the one the roll call starts with
        attendance("g2").getAsJsonArray("Rounds").asList().add(0, JsonParser.parseString("{Id:'sq2',Name:'第二次实验课',StartTime:'2026-09-12 08:00',"
                + "EndTime:'2026-09-12 10:00',LoseTime:15,IsNeedSignIn:true,IsNeedSignOut:true,CreateTime:'2026-09-11 20:00:00'}"));
        app.logIn("teacher", "654321");
        openGroup("我的班组(2)", "Java 兴趣小组");
        menu("点名");
        // The toolbar's right text opens a round picker, and the older round is chosen from it.
        app.click(com.lib.umeng.R.id.toolbar_right_txt);
        app.clickPopupItem("第一次实验课");
        row("王五").findViewById(R.id.named_classes_arrived).performClick();
        app.run(1000);
        // The mark is stored with the picked round's id as ItemId, not the id of the round listed
        // first.
        assertEquals("sq1", attendance("g2").getAsJsonArray("Namings").get(0).getAsJsonObject().get("ItemId").getAsString());
    }

    /** The text of the QR code image at this address (as a camera would read it). */
    private static String decodeQr(String url) throws Exception {
        // The image is fetched from the test server. Its ARGB pixels are turned into luminance,
        // binarized and decoded as a QR code. UTF-8 is hinted so the group name in the payload
        // decodes intact, and a picture with no code makes decode throw.
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.net.URL(url));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        com.google.zxing.BinaryBitmap bitmap = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        return new com.google.zxing.qrcode.QRCodeReader().decode(bitmap,
                java.util.Map.of(com.google.zxing.DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
    }

    @Test
    public void aGroupAddedWhileTheServerRunsShowsItsCode() throws Exception {
        // Adds g9 to the home list with the teacher as its only member, plus a matching group
        // record with empty lists.
        app.server.store.getAsJsonObject("home").getAsJsonArray("groups").add(JsonParser.parseString(
                "{Id:'g9',Name:'计算机三班',GroupType:1,GroupTypeName:'班级',Manager:'李老师',Members:['u1002'],HeadUrl:''}"));
        app.server.store.getAsJsonObject("groups").add("g9", JsonParser.parseString(
                "{Memo:'',IsOpenApply:false,ChatTypeNames:[],Messages:[],Applies:[]}"));
        app.logIn("teacher", "654321");
        openGroup("我的班组(3)", "计算机三班");
        menu("扫码加入");
        app.run(1000);
        assertTrue(((android.widget.ImageView) app.view(R.id.scan_code_image)).getDrawable() != null);
        // The payload is ADD-GROUP, the group id and the group name, joined by {#}.
        assertEquals("ADD-GROUP{#}g9{#}计算机三班", decodeQr(app.address + "qr/g9.png"));
    }

    @Test
    public void sharesTheGroupsCodeByWhichAUserJoinsAndLaterLeaves() throws Exception {
        app.logIn("teacher", "654321");
        openGroup("我的班组(2)", "Java 兴趣小组");
        menu("扫码加入");
        assertEquals(GroupScanCodeFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Java 兴趣小组", "扫一扫二维码，加入班级")));
        app.run(1000);
        assertTrue(((android.widget.ImageView) app.view(R.id.scan_code_image)).getDrawable() != null);
        String code = decodeQr(app.address + "qr/g2.png");
        assertEquals("ADD-GROUP{#}g2{#}Java 兴趣小组", code);

        // Storage permissions and a mounted external storage state are set first, so that saving
        // the picture can write to the album folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        app.clickText("保存图片");
        assertEquals("保存成功，您可以到相册中查看了哦", app.lastToast());
        // The album folder is taken as the parent of albumFile for any name, and must then hold
        // exactly the one saved picture.
        java.io.File album = com.andframe.$.storage().albumFile("x").getParentFile();
        assertTrue(album.list() != null && album.list().length == 1);

        android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
        // Installing a package under this name gives the share list a target, and the share intent
        // is then expected to be addressed to it.
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        app.clickText("分享");
        app.clickText("QQ");
        app.run(2500);
        // app.outside gathers intents sent out of the app, and the last one is the share.
        Intent shared = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.tencent.mobileqq", shared.getPackage());
        assertEquals("Java 兴趣小组", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("李老师邀请您加入班组"));
        // with the code's picture as the app shows it
        android.net.Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared picture is decoded from the content URI, and its width must equal
        // scan_code_frame's on-screen width.
        assertEquals(app.view(R.id.scan_code_frame).getWidth(), android.graphics.BitmapFactory.decodeStream(
                RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image)).getWidth());
        app.back();

        // the remote code: four different digits
        menu("遥控");
        java.util.Set<String> digits = new HashSet<>();
        // The four digit fields of the remote dialog go into a set, so a size of 4 means no digit
        // repeats.
        for (int id : new int[]{R.id.group_remote_code1, R.id.group_remote_code2, R.id.group_remote_code3, R.id.group_remote_code4}) {
            digits.add(((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString());
        }
        assertEquals(4, digits.size());
        assertTrue(digits.toString(), digits.stream().allMatch(d -> d.matches("[0-9]")));
        app.clickText("取消");
        // Cancel closes the dialog, so the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a user scans the code, joins, and later leaves the group
        app.switchTo("student", "123456");
        // The scanned payload is the decoded group code, which opens the join screen.
        scan(code);
        assertEquals(GroupScanJoinFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("确定要加入班级", "Java 兴趣小组")));
        app.clickText("加入");
        app.run(1000);
        assertEquals(GroupExhibitionFragment.class, app.screen().getClass());
        // Index 1 of the home groups list is g2 here. The same Members reference is checked again
        // after leaving, which holds only if the server removes the member from this array in
        // place.
        JsonArray members = app.server.store.getAsJsonObject("home").getAsJsonArray("groups").get(1).getAsJsonObject().getAsJsonArray("Members");
        assertTrue(members.toString().contains("u1001"));
        menu("退出班级");
        app.clickText("退出");
        app.run(2000);
        assertFalse(members.toString(), members.toString().contains("u1001"));
        // Leaving returns to IndexMainActivity, and the groups count falls back to one.
        assertEquals(IndexMainActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("我的班组(1)"));
    }
}
