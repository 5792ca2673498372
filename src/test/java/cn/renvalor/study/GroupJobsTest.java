/*
 * Robolectric tests of the group screens for a student logged in through AppDriver: applying to
 * join a group, liking and posting messages, and opening the member list. Each test checks the
 * current screen class, the shown texts and toasts, and what reached the test server, read from
 * its JSON store through group(). bar() and enter() are used as a pair: bar taps the row holding a
 * field so its text dialog opens, and enter fills the newest dialog's dit_input and taps
 * dit_submit. For that reason enter only works right after bar has opened such a dialog.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.group.GroupApplyFragment;
import cn.renvalor.study.fragment.group.GroupExhibitionFragment;
import cn.renvalor.study.fragment.group.GroupIntroFragment;
import cn.renvalor.study.fragment.group.GroupMemberFragment;
import cn.renvalor.study.fragment.index.mine.MineGroupFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sackcentury.shinebuttonlib.ShineButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The group jobs: find a group and apply to join, post and like messages in a group, see its members. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class GroupJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        app.launch(5000);
        app.logIn("student", "123456");
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Gson's getAsJsonObject yields null for an id the groups object lacks, so a wrong id fails at
     * the next call on the result.
     */
    private JsonObject group(String id) {
        return app.server.store.getAsJsonObject("groups").getAsJsonObject(id);
    }

    /** Taps the row of a bar, which opens its input. */
    private void bar(int id) {
        ((View) app.view(id).getParent()).performClick();
        app.run(300);
    }

    /** Types into the input dialog a bar opened and confirms it. */
    private void enter(String text) {
        // ShadowDialog.getLatestDialog returns the dialog shown most recently, so any dialog
        // opened in between would receive the text instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dit_input)).setText(text);
        dialog.findViewById(R.id.dit_submit).performClick();
        app.run(300);
    }

    @Test
    public void findsAGroupAndAppliesToJoin() {
        app.clickText("班级");
        app.clickText("Java 兴趣小组");
        assertEquals(GroupIntroFragment.class, app.screen().getClass());
        app.clickText("申请加入");
        assertEquals(GroupApplyFragment.class, app.screen().getClass());
        bar(R.id.group_apply_name);
        enter("张三");
        bar(R.id.group_apply_birthday);
        // the wheels of year, month and day
        ViewGroup wheels = (ViewGroup) AppDriver.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).getParent();
        // Set as 2001, 3, 9, the date is saved as 2001-03-09. So the month wheel holds one-based
        // months, and the saved date pads month and day to two digits.
        int[] birthday = {2001, 3, 9};
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(birthday[i]);
        }
        app.clickText("确定");
        bar(R.id.group_apply_content);
        enter("我想学 Java");
        app.clickText("提交申请");
        // A short introduction is refused with a toast asking for more than 50 characters; the
        // longer one below passes the same check.
        assertEquals("必须输入50字以上自我介绍", app.lastToast());
        bar(R.id.group_apply_content);
        String intro = "我是计算机一班的张三，喜欢编程，已经学过一些 Java 基础，希望加入兴趣小组和大家一起学习交流，共同进步。";
        enter(intro);
        app.clickText("提交申请");
        app.run(1000);
        app.clickText("我知道了");
        app.run(1000);
        // After the notice is closed the app shows my groups, which still lists only the group
        // already joined, not the one applied to.
        assertEquals(MineGroupFragment.class, app.screen().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("计算机一班") && !texts.contains("Java 兴趣小组"));
        // The application lands as the first entry of g2's Applies, with the user id, the picked
        // birth date and the full introduction.
        JsonObject apply = group("g2").getAsJsonArray("Applies").get(0).getAsJsonObject();
        assertEquals("u1001", apply.get("UserId").getAsString());
        assertEquals("2001-03-09", apply.get("birthDate").getAsString());
        assertEquals(intro, apply.get("content").getAsString());
    }

    /**
     * The student belongs to one group, so the label reads (1), and the helper ends with the
     * group's exhibition screen open.
     */
    private void openMyGroup() {
        app.clickText("我的班组(1)");
        app.clickText("计算机一班");
        app.run(1000);
        assertEquals(GroupExhibitionFragment.class, app.screen().getClass());
    }

    @Test
    public void postsAndLikesMessagesInAGroup() {
        openMyGroup();
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("李老师", "消息", "明天上午八点在三号楼上课", "1")));

        // The first ShineButton in the window is taken as the like button of the newest message.
        // Liking raises its count from 1 to 2 and adds u1001 to that message's Likes.
        AppDriver.first(app.current().getWindow().getDecorView(), ShineButton.class).performClick();
        app.run(1000);
        assertEquals("点赞成功", app.lastToast());
        assertEquals("2", ((TextView) app.view(R.id.message_like)).getText().toString());
        JsonObject message = group("g1").getAsJsonArray("Messages").get(0).getAsJsonObject();
        assertTrue(message.getAsJsonArray("Likes").toString().contains("u1001"));

        app.clickText("说点什么...");
        // typeInto finds the post input by its hint. A two-character post is refused by the
        // 8-character minimum, while the longer text is accepted.
        app.typeInto("内容至少8个字", "收到");
        ShadowDialog.getLatestDialog().findViewById(R.id.dip_submit).performClick();
        app.run(300);
        assertEquals("内容至少8个字符", app.lastToast());
        app.typeInto("内容至少8个字", "收到，明天准时到三号楼");
        ShadowDialog.getLatestDialog().findViewById(R.id.dip_submit).performClick();
        app.run(2000);
        assertEquals("提交成功", app.lastToast());
        JsonArray messages = group("g1").getAsJsonArray("Messages");
        // The store then holds four messages with the new post at index 0, and on screen it comes
        // before the older message, so the newest comes first in both.
        assertEquals(4, messages.size());
        assertEquals("u1001", messages.get(0).getAsJsonObject().get("UserId").getAsString());
        texts = app.texts();
        int posted = texts.indexOf("收到，明天准时到三号楼");
        assertTrue(texts.toString(), posted >= 0 && posted < texts.indexOf("明天上午八点在三号楼上课"));
        assertTrue(texts.toString(), texts.contains("张三"));
    }

    @Test
    public void seesTheGroupsMembers() {
        openMyGroup();
        app.click(R.id.include_action_center);
        // the popup menu shows in a window of its own, the newest one
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View item = AppDriver.findText(windows.get(windows.size() - 1), "成员");
        // Climbs from the text to the row that is a direct child of the AdapterView.
        // performItemClick needs that row and its position to call the list's item listener.
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        app.run(1000);
        assertEquals(GroupMemberFragment.class, app.screen().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("管理员", "明天上午八点在三号楼上课")));
        // Member rows show each name with more text after it, so a prefix match is used.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("张三")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("李老师")));
    }
}
