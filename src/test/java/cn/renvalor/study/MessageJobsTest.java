/*
 * Drives the messages tab and the "my learning" lists with AppDriver, checking visible texts and
 * the server's JSON store. Each test logs in through logIn, as the student or the teacher as it
 * needs, and stop() shuts the driver down afterwards. Answering a message goes through a reply
 * panel and a choice dialog; send() finds the panel's submit button under the dialog. The effects
 * are then read back from the inbox arrays with inbox(). Two tests change the store before opening
 * a screen, so the screen loads the added data.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.app.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The messages jobs: read my messages and answer the actionable ones; browse my learning lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MessageJobsTest {

    private AppDriver app;

    private void logIn(String user, String password) throws Exception {
        app = new AppDriver();
        app.launch(5000);
        app.logIn(user, password);
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The first message in the user's inbox on the server. */
    private JsonObject inbox(String userId, int index) {
        // Follows messages.inbox.<userId>[index] in the store and returns that object itself, so
        // later reads see replies the server writes into it; a missing user or index throws rather
        // than returning null.
        return app.server.store.getAsJsonObject("messages").getAsJsonObject("inbox")
                .getAsJsonArray(userId).get(index).getAsJsonObject();
    }

    /** Taps "发送" of the reply panel, which stays under the choice dialog it opened. */
    private void send() {
        // Every shown dialog is checked, not just the latest, because the latest is the choice
        // dialog. The first dialog that is still showing and holds dip_submit gets the click. If
        // none matches, nothing is clicked but the driver still runs.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.dip_submit) != null) {
                dialog.findViewById(R.id.dip_submit).performClick();
                break;
            }
        }
        // 2000 ms gives the submit, its validation toast or its server reply time before the test
        // asserts.
        app.run(2000);
    }

    @Test
    public void evaluatesAMessageByLevel() throws Exception {
        logIn("student", "123456");
        app.clickText("消息");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("李老师", "请评价本周的班会", "评价", "新课件已上架", "Java 入门精讲")));
        app.clickText("请评价本周的班会");
        // "很好" is two characters, below the eight-character minimum, so the first send fails on
        // length before any choice is checked.
        app.typeInto("内容至少8个字", "很好");
        send();
        assertEquals("内容不能少于8个字符", app.lastToast());
        app.typeInto("内容至少8个字", "班会内容充实，收获很多");
        send();
        // With the text long enough, the next rule checked is that a choice was picked.
        assertEquals("请先选择评价", app.lastToast());
        app.clickText("评价");
        app.clickItem("良");
        send();
        assertTrue(app.texts().toString(), app.texts().contains("已评价"));
        JsonObject message = inbox("u1001", 0);
        assertTrue(message.getAsJsonObject("Action_2").get("IsDone").getAsBoolean());
        // Picking "良" is stored as SelectValue 2.
        assertEquals(2, message.getAsJsonObject("Reply").get("SelectValue").getAsInt());
        // the teacher who asked gets the answer, quoting the question
        JsonObject answer = inbox("u1002", 0);
        // The teacher's copy puts the picked option in 【】 in front of the typed text and quotes
        // message m1, the one that was answered.
        assertEquals("【良】班会内容充实，收获很多", answer.getAsJsonObject("MsgBody").get("Content").getAsString());
        assertEquals("m1", answer.getAsJsonObject("Quote").get("Id").getAsString());
    }

    @Test
    public void approvesALeaveRequestAndTheStudentReadsTheAnswer() throws Exception {
        logIn("teacher", "654321");
        app.clickText("消息");
        app.run(1000);
        app.clickText("周五请假一天，回家办理证件");
        app.typeInto("内容至少8个字", "证件办理要紧，注意安全");
        app.clickText("审批");
        app.clickItem("不同意");
        send();
        assertTrue(app.texts().toString(), app.texts().contains("已审批"));
        // Picking "不同意" is stored as SelectValue 3 on the teacher's message, and the answer lands
        // at index 0 of the student's inbox.
        assertEquals(3, inbox("u1002", 0).getAsJsonObject("Reply").get("SelectValue").getAsInt());
        assertEquals("【不同意】证件办理要紧，注意安全", inbox("u1001", 0).getAsJsonObject("MsgBody").get("Content").getAsString());
        app.switchTo("student", "123456");
        app.clickText("消息");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("李老师", "【不同意】证件办理要紧，注意安全", "周五请假一天，回家办理证件")));
    }

    @Test
    public void auditsASecondMessageAfterAnsweringOne() throws Exception {
        logIn("teacher", "654321");
        // The copy is made with deepCopy so that changing its Id, content and action leaves the
        // original leave request untouched. The copy is then added to the end of the teacher's
        // inbox before the messages tab loads it.
        JsonObject audit = inbox("u1002", 0).deepCopy();
        audit.getAsJsonObject("MsgBody").addProperty("Id", "m4");
        audit.getAsJsonObject("MsgBody").addProperty("Content", "申请加入计算机一班");
        audit.getAsJsonObject("Action_2").addProperty("Code", 4);
        audit.getAsJsonObject("Action_2").addProperty("Name", "审核");
        app.server.store.getAsJsonObject("messages").getAsJsonObject("inbox").getAsJsonArray("u1002").add(audit);
        app.clickText("消息");
        app.run(1000);
        app.clickText("周五请假一天，回家办理证件");
        app.typeInto("内容至少8个字", "证件办理要紧，注意安全");
        app.clickText("审批");
        app.clickItem("同意");
        // After the first send, the second message must still open its own input dialog.
        send();
        // the same panel, now in the second message's input dialog
        app.clickText("申请加入计算机一班");
        app.typeInto("内容至少8个字", "欢迎加入计算机一班");
        app.clickText("审核");
        app.clickItem("通过");
        send();
        // audit is the same object that was placed in the store, so the reply the server writes to
        // it is visible here; "通过" is stored as SelectValue 2.
        assertEquals(2, audit.getAsJsonObject("Reply").get("SelectValue").getAsInt());
    }

    @Test
    public void aListLoadsItsNextPageOnceItsEndShows() throws Exception {
        logIn("student", "123456");
        // The student's courseware list starts with 3 items; 20 copies of the first are added,
        // each with its own name from 课件0 to 课件19, for 23 in all.
        JsonArray mine = app.server.store.getAsJsonObject("messages").getAsJsonObject("courseware").getAsJsonArray("u1001");
        for (int i = 0; i < 20; i++) {
            JsonObject item = mine.get(0).getAsJsonObject().deepCopy();
            item.addProperty("Name", "课件" + i);
            mine.add(item);
        }
        app.clickText("我的课件(3)");
        app.run(2000);
        RecyclerView list = recyclerView(app.current().getWindow().getDecorView());
        // Only the first page, 15 items, loads when the list opens.
        assertEquals(15, list.getAdapter().getItemCount());
        // the user scrolls to the end: the other 8 come
        list.scrollBy(0, 100000);
        app.run(2000);
        // 15 items plus the remaining 8 make 23, all of the items, after one more page load.
        assertEquals(23, list.getAdapter().getItemCount());
    }

    /**
     * Searches depth first and returns the first RecyclerView in child order, or null if the tree
     * has none; views that are not ViewGroups end the loop at once.
     */
    private static RecyclerView recyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recyclerView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void browsesAndSearchesMyLearningLists() throws Exception {
        logIn("student", "123456");
        app.clickText("我的课件(3)");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Java 入门精讲", "45分钟 40%", "数据结构讲义",
                "120页", "Java 期中考试", "88分(通过)")));
        // The toolbar's right image is the search button, and its id comes from the com.lib.umeng
        // library's R class.
        app.click(com.lib.umeng.R.id.toolbar_right_img);
        app.typeInto("搜索", "Java");
        app.clickText("搜索");
        app.run(1000);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Java 入门精讲", "Java 期中考试")) && !texts.contains("数据结构讲义"));
        // the keyword shows among the recent ones on the next search
        app.back();
        app.back();
        app.click(com.lib.umeng.R.id.toolbar_right_img);
        texts = app.texts();
        // The history entry right after the "搜索历史" label must be "Java", the keyword just
        // searched.
        assertEquals(texts.toString(), "Java", texts.get(texts.indexOf("搜索历史") + 1));
        app.back();
        app.back();

        app.clickText("我的问题(0/2)");
        app.run(1000);
        texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("接口和抽象类有什么区别？", "接口只定义行为，抽象类可以带状态。",
                "链表和数组怎么选？", ":暂无")));
        app.typeInto("搜索", "链表");
        app.clickText("搜索");
        app.run(1000);
        texts = app.texts();
        assertTrue(texts.toString(), texts.contains("链表和数组怎么选？") && !texts.contains("接口和抽象类有什么区别？"));
        app.back();

        app.clickText("我的");
        app.clickText("我的笔记");
        app.run(1000);
        // "【第8页】" is shown on a note alongside the note texts.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("final 修饰的类不能被继承", "栈是后进先出的表", "【第8页】")));
        app.typeInto("搜索", "栈");
        app.clickText("搜索");
        app.run(1000);
        texts = app.texts();
        assertTrue(texts.toString(), texts.contains("栈是后进先出的表") && !texts.contains("final 修饰的类不能被继承"));
        app.back();

        app.clickText("我的培训");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("安全生产培训", "理论：86分（通过）", "实操：不要求",
                "Java 开发培训", "理论：未考试", "实操：未测试")));
        app.typeInto("搜索", "Java");
        app.clickText("搜索");
        app.run(1000);
        texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Java 开发培训") && !texts.contains("安全生产培训"));
    }
}
