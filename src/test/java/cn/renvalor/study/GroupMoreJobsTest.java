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
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.activity.ScanQrCodeActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.app.UserLoginTask;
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
import org.robolectric.util.ReflectionHelpers;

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

    private void logIn(String user, String password) {
        app.type(R.id.login_username, user);
        app.type(R.id.login_password, password);
        app.click(R.id.login_submit);
        for (int i = 0; i < 20 && !(app.current() instanceof IndexMainActivity); i++) {
            app.run(500);
        }
        app.run(2000);
        for (int i = 0; i < 3 && app.texts().contains("我知道了"); i++) {
            app.clickText("我知道了");
        }
    }

    /** Another user on this device: a new start without the cached login. */
    private void switchTo(String user, String password) {
        UserLoginTask.clearCache();
        app.restart(5000);
        logIn(user, password);
    }

    private void openGroup(String groups, String name) {
        app.clickText(groups);
        app.clickText(name);
        app.run(1000);
        assertEquals(GroupExhibitionFragment.class, app.screen().getClass());
    }

    /** Picks an item of the group page's "+" menu, which shows in a window of its own. */
    private void menu(String name) {
        app.click(R.id.include_action_center);
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View item = find(windows.get(windows.size() - 1), name);
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        app.run(1000);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the item showing this text of a shown list (AdapterView), e.g. of a drop-down menu. */
    private void pick(String text) {
        pick(app.current().getWindow().getDecorView(), text);
        app.run(1000);
    }

    private static boolean pick(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), text) != null) {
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

    private static <V> V first(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The camera scanner reads this text (ScanQrCodeActivity takes it as EXTRA_DATA). */
    private void scan(String text) {
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), ScanQrCodeActivity.class)
                .putExtra("EXTRA_DATA", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.run(3000);
    }

    private JsonObject group(String id) {
        return app.server.store.getAsJsonObject("groups").getAsJsonObject(id);
    }

    private JsonObject attendance(String id) {
        return app.server.store.getAsJsonObject("attendance").getAsJsonObject(id);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    @Test
    public void reviewsTheGroupsMessageHistory() {
        logIn("teacher", "654321");
        openGroup("我的班组(2)", "计算机一班");
        menu("消息审核");
        assertEquals(GroupMessageReviewFragment.class, app.screen().getClass());
        List<String> texts = app.texts();
        // a manager sees the evaluation of a member too
        assertTrue(texts.toString(), texts.containsAll(List.of("明天上午八点在三号楼上课", "第一周的作业已经交了", "王五本周按时完成作业，继续保持", "优")));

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

        first(app.current().getWindow().getDecorView(), ShineButton.class).performClick();
        app.run(1000);
        assertEquals("点赞成功", app.lastToast());
        assertTrue(group("g1").getAsJsonArray("Messages").get(1).getAsJsonObject().getAsJsonArray("Likes").toString().contains("u1002"));

        // today's messages: none of the older ones
        app.clickText("最近三月");
        pick("今天");
        texts = app.texts();
        assertFalse(texts.toString(), texts.contains("第一周的作业已经交了"));
    }
}
