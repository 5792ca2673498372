/*
 * Runs the attendance jobs end to end as the student inside group g1, checking both the screens
 * and the backend's attendance data for g1. Every test starts on g1's exhibition page, reached in
 * start by logging in and opening the group. Helpers open the page's plus menu, tap a bar row to
 * bring up its input, and set an hour of today on a dialog's date-time wheels. Leave times are
 * checked against today's date from the device clock.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.group.GroupAttendanceClockFragment;
import cn.renvalor.study.fragment.group.GroupExhibitionFragment;
import cn.renvalor.study.fragment.group.GroupLeaveRequestFragment;
import cn.renvalor.study.fragment.group.GroupLeaveReviewFragment;
import cn.renvalor.study.network.Network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
import java.util.List;
import java.util.Locale;

/** The attendance jobs: request leave and see its details, clock in for the day's time slots. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AttendanceJobsTest {

    /**
     * The driver for the running app and its backend, built anew before every test.
     */
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        app.launch(5000);
        app.logIn("student", "123456");
        app.clickText("我的班组(1)");
        app.clickText("计算机一班");
        app.run(1000);
        // Stops a test early if the navigation in setup did not land on the group page.
        assertEquals(GroupExhibitionFragment.class, app.screen().getClass());
    }

    @After
    public void stop() {
        app.stop();
    }

    private JsonObject attendance() {
        // The backend's live attendance data for g1. Its Leaves and Clocks arrays are read after
        // the app submits.
        return app.server.store.getAsJsonObject("attendance").getAsJsonObject("g1");
    }

    /** Picks an item of the group page's "+" menu, which shows in a window of its own. */
    private void menu(String name) {
        // The plus menu's items sit in a popup window, so clickPopupItem picks them instead of
        // clickText.
        app.click(R.id.include_action_center);
        app.clickPopupItem(name);
    }

    /** Taps the row of a bar, which opens its input. */
    private void bar(int id) {
        ((View) app.view(id).getParent()).performClick();
        // The click goes to the parent of the view with this id, which is the whole row. The short
        // run lets its dialog or list appear.
        app.run(300);
    }

    /** Picks a moment of today on the wheels (year, month, day, hour, minute) of a bar's dialog. */
    private void moment(int id, int hour) {
        bar(id);
        // The parent of the first NumberPicker in the dialog is the row of wheels. Children 3 and
        // 4 are hour and minute, so hour h becomes h:00 on the date the wheels already show.
        ViewGroup wheels = (ViewGroup) AppDriver.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).getParent();
        ((NumberPicker) wheels.getChildAt(3)).setValue(hour);
        ((NumberPicker) wheels.getChildAt(4)).setValue(0);
        // Confirming writes the chosen moment into the bar.
        app.clickText("确定");
    }

    @Test
    public void requestsLeaveAndSeesItsDetails() {
        menu("请假");
        assertEquals(GroupLeaveRequestFragment.class, app.screen().getClass());
        bar(R.id.leave_request_type);
        app.clickItem("病假");
        moment(R.id.leave_request_start, 7);
        moment(R.id.leave_request_close, 18);
        bar(R.id.leave_request_approver);
        app.clickItem("李老师");
        // The approver list needs its own confirm after the pick.
        app.clickText("确定");
        bar(R.id.leave_request_input);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dit_input)).setText("发烧");
        dialog.findViewById(R.id.dit_submit).performClick();
        app.run(300);
        app.click(R.id.leave_request_submit);
        // The short reason is rejected on submit with the minimum-length toast, and the page stays
        // open for a longer text.
        assertEquals("内容不能少于8个字符", app.lastToast());
        bar(R.id.leave_request_input);
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dit_input)).setText("发烧了，需要去医院看病");
        dialog.findViewById(R.id.dit_submit).performClick();
        app.run(300);
        app.click(R.id.leave_request_submit);
        app.run(1500);
        assertEquals("提交成功", app.lastToast());
        assertEquals(GroupExhibitionFragment.class, app.screen().getClass());
        JsonObject leave = attendance().getAsJsonArray("Leaves").get(0).getAsJsonObject();
        // The stored times carry today's date; 07:00 and 18:00 come from hours 7 and 18 set on the
        // wheels.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        assertEquals(today + " 07:00", leave.get("StartTime").getAsString());
        assertEquals(today + " 18:00", leave.get("EndTime").getAsString());
        // The sick-leave choice is stored as LeaveType 2, and the chosen approver as the single id
        // u1002.
        assertEquals(2, leave.get("LeaveType").getAsInt());
        assertEquals("[\"u1002\"]", leave.get("AuditUserIds").toString());

        // today's slots fall in the leave: its status opens the leave's details
        menu("考勤打卡");
        assertEquals(GroupAttendanceClockFragment.class, app.screen().getClass());
        // Today's slots fall between 07:00 and 18:00, so each slot's status reads as leave, and
        // tapping one opens the review page.
        app.clickText("请假");
        app.run(1000);
        assertEquals(GroupLeaveReviewFragment.class, app.screen().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("病假", today + " 07:00", today + " 18:00", "发烧了，需要去医院看病")));
        // The review shows the requester's name after a dash, and the pending step names the
        // chosen approver.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(" - 张三")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("等待 李老师 审批")));
    }

    @Test
    public void clocksInWithItsLocation() {
        // a location fix of an earlier test of this class would outlive it in Network
        Network.gpsAddress = null;
        // Permission and an enabled GPS provider are set before the clock page opens, so it can
        // ask for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        menu("考勤打卡");
        assertEquals(GroupAttendanceClockFragment.class, app.screen().getClass());
        // Before any fix, the page lists both slots and the note that no location was found.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("上课 08:00", "下课 17:00", "[获取位置信息失败]")));
        // no fix yet: the server refuses a clock-in without a location
        app.click(R.id.clock_item_clock_btn);
        app.run(1000);
        assertEquals("提交失败：获取位置信息失败，不能打卡", app.lastToast());
        // A refused clock-in leaves the Clocks array empty.
        assertEquals(0, attendance().getAsJsonArray("Clocks").size());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        fix.setTime(System.currentTimeMillis());
        // The fix arrives while the clock page is open; the run after it lets the page pick the
        // location up before the second tap.
        shadowOf(manager).simulateLocation(fix);
        app.run(1000);
        app.click(R.id.clock_item_clock_btn);
        app.run(1500);
        JsonArray clocks = attendance().getAsJsonArray("Clocks");
        assertEquals(1, clocks.size());
        JsonObject clock = clocks.get(0).getAsJsonObject();
        // The clock is stored for slot number 1, with the fix's latitude and the address the app
        // resolved. The page then shows the status, the next slot's button text and the stored
        // ClockTime.
        assertEquals("1", clock.get("TimeNo").getAsString());
        assertEquals(30.5, clock.get("Latitude").getAsDouble(), 1e-6);
        assertEquals(Network.gpsAddress, clock.get("GpsAddress").getAsString());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("正常", "下课打卡", clock.get("ClockTime").getAsString())));
    }
}
