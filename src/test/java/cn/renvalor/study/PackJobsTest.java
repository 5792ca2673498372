/*
 * Drives the app end to end under Robolectric against a server whose JSON store the tests read and
 * change directly, covering the course pack flows of students and teachers. Before each test,
 * three packs are appended to the store's home resource list, and only then is the app launched,
 * so every test starts on a home screen that lists them. Tests act through the driver's clicks and
 * reads of the visible texts, then check both the page class shown and the stored records through
 * the pack and member helpers. The helpers clickIn, chart and values search view subtrees and read
 * the analysis chart.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.renvalor.study.app.R;
import cn.renvalor.study.activity.DetailDocumentReaderActivity;
import cn.renvalor.study.fragment.classes.ClassManagerPackFragment;
import cn.renvalor.study.fragment.index.mine.MineInformationFragment;
import cn.renvalor.study.fragment.index.mine.MinePurchaseFragment;
import cn.renvalor.study.fragment.resource.pack.DetailResourcePackObserverFragment;
import cn.renvalor.study.fragment.resource.pack.DetailResourcePackPreviewFragment;
import cn.renvalor.study.fragment.resource.pack.DetailResourcePackStudyFragment;
import cn.renvalor.study.fragment.resource.pack.DetailResourcePackTeacherFragment;
import cn.renvalor.study.fragment.resource.pack.analysis.PackAnalysisClassFragment;
import cn.renvalor.study.fragment.resource.pack.analysis.PackAnalysisClassPaperFragment;
import cn.renvalor.study.fragment.resource.pack.analysis.PackAnalysisClassStudentListFragment;
import cn.renvalor.study.fragment.resource.pack.analysis.PackAnalysisClassStudentSubjectsFragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The course pack jobs, on the packs p1 (free), p2 (the student is enrolled) and p3 (paid) of data.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PackJobsTest {

    /**
     * Built anew in each start(), so every test works on a new driver and its store.
     */
    private AppDriver app;

    @Before
    public void start() throws Exception {
        // Store changes must come after this line and before launch, as the loop below does.
        app = new AppDriver();
        // the packs are in the home list of resources
        for (String[] pack : new String[][]{{"p1", "Java 程序设计", "IsFree:true"}, {"p2", "数据结构精讲", "IsFree:true"},
                {"p3", "算法设计与分析", "Price:29.9"}}) {
            // Each pack is parsed as lenient JSON, since Gson's parseString accepts single quotes
            // and unquoted keys; the third element is spliced in as a raw property, so p1 and p2
            // get IsFree:true and p3 gets Price:29.9.
            app.server.store.getAsJsonObject("home").getAsJsonArray("resources").add(JsonParser.parseString(
                    "{Id:'" + pack[0] + "',Name:'" + pack[1] + "',RelType:1,ResType:9,ResTypeName:'课程包'," + pack[2] + ",HeadUrl:''}"));
        }
        // Launch comes last so that the app's first load of the home list already holds the three
        // packs.
        app.launch(5000);
    }

    @After
    public void stop() {
        app.stop();
    }

    private JsonObject pack(String id) {
        // Returns the stored object itself, so properties added through it change what the server
        // answers from then on.
        return app.server.store.getAsJsonObject("packs").getAsJsonObject(id);
    }

    /** The pack's member record of the user, or null. */
    private JsonObject member(String pack, String userId) {
        // Scans Members in order and returns the first record whose UserId matches.
        for (JsonElement e : pack(pack).getAsJsonArray("Members")) {
            if (e.getAsJsonObject().get("UserId").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens a pack from the home list: the page shown follows the server's answer. */
    private void open(String name) {
        app.clickText(name);
        // Waits for the server's answer, which decides which page class opens; the tests then
        // assert that class.
        app.run(3000);
    }

    @Test
    public void signsUpForAFreePackAndStudiesIt() {
        app.logIn("student", "123456");
        open("Java 程序设计");
        // The student is not yet enrolled in p1, so it opens on the preview page rather than the
        // study page.
        assertEquals(DetailResourcePackPreviewFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("已报名 4", "报名学习", "课件(4)")));
        assertFalse(app.texts().toString(), app.texts().contains("分析")); // the teaching analytics are the teachers' and observers'
        // before signing up only the pack's free trial opens
        app.clickText("课件(4)");
        // Opens the chapter first, then taps an item inside it; without a sign-up the toast below
        // appears and the page stays the same.
        clickIn(R.id.pack_page_resources, "第一章 入门");
        clickIn(R.id.pack_page_resources, "数据结构讲义");
        assertEquals("请报名后学习", app.lastToast());
        assertEquals(DetailResourcePackPreviewFragment.class, app.screen().getClass());
        app.clickText("报名学习");
        // The second tap, on "报名", confirms the sign-up that the first tap started.
        app.clickText("报名");
        app.run(2000);
        assertEquals("报名成功", app.lastToast());
        assertEquals(DetailResourcePackStudyFragment.class, app.screen().getClass());
        // The server wrote the record: Status 1 means enrolled without review, and ClassName is
        // filled in.
        JsonObject member = member("p1", "u1001");
        assertEquals(1, member.get("Status").getAsInt());
        assertEquals("计算机一班", member.get("ClassName").getAsString());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("已学视频\n0分", "进度\n0%", "评论(2)")));
        assertFalse(app.texts().toString(), app.texts().contains("分析"));
    }

    @Test
    public void asksForTheClassBeforeSigningUp() {
        // Blanking the student's GroupId leaves them without a class, which sign-up checks before
        // it sends anything.
        app.server.find("users", "UserId", "u1001").addProperty("GroupId", "");
        app.logIn("student", "123456");
        open("Java 程序设计");
        app.clickText("报名学习");
        assertTrue(app.texts().toString(), app.texts().get(0).contains("缺少“班级”信息"));
        app.clickText("确定");
        assertEquals(MineInformationFragment.class, app.screen().getClass());
        // No member record exists, because the sign-up stopped at the prompt.
        assertNull(member("p1", "u1001"));
    }

    @Test
    public void waitsForTheReviewThePackAsksFor() {
        // With NeedAudit set, the sign-up makes a pending record with Status 0 instead of
        // enrolling the student.
        pack("p1").addProperty("NeedAudit", true);
        app.logIn("student", "123456");
        open("Java 程序设计");
        app.clickText("报名学习");
        app.clickText("报名");
        app.run(2000);
        assertEquals("报名申请已提交，请等待老师审核", app.lastToast());
        assertEquals(DetailResourcePackPreviewFragment.class, app.screen().getClass());
        assertFalse(app.textView("报名审核中").isEnabled());
        assertEquals(0, member("p1", "u1001").get("Status").getAsInt());
        // Reopening from the home list shows that the pending state comes from the server's
        // answer, not only from the page already shown.
        app.back();
        open("Java 程序设计");
        assertFalse(app.textView("报名审核中").isEnabled());
    }

    @Test
    public void thePaidPacksBuyButtonOpensThePurchasePage() {
        app.logIn("wangwu", "123456"); // the student observes p3
        open("算法设计与分析");
        assertEquals(DetailResourcePackPreviewFragment.class, app.screen().getClass());
        // The preview shows the price and a buyer count of zero.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("29.9 元", "已购买 0")));
        app.clickText("购买");
        assertEquals(MinePurchaseFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("算法设计与分析", "29.9元")));
    }

    /** The student observes p3: opened from the home list, it shows the observer page. */
    @Test
    public void anObserverSeesTheObserverPage() {
        app.logIn("student", "123456");
        open("算法设计与分析");
        // p3 is paid and this student observes it, so neither the preview page nor the study page
        // opens.
        assertEquals(DetailResourcePackObserverFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("已购买 0 人", "班级 0 个")));
    }

    @Test
    public void studiesAPackWithItsCoursewareAndDiscussions() throws InterruptedException {
        app.logIn("student", "123456");
        open("数据结构精讲");
        assertEquals(DetailResourcePackStudyFragment.class, app.screen().getClass());
        // 18 of 45 minutes and 30 of 120 pages: 1 h x 0.4 + 2 h x 0.25, and (40% + 25%) / 2
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("已学视频\n18分", "已学文档\n30页", "完成学时\n0.9", "进度\n32.5%")));
        app.clickText("课件(3)");
        clickIn(R.id.pack_page_resources, "线性表");
        clickIn(R.id.pack_page_resources, "数据结构讲义");
        assertEquals(DetailDocumentReaderActivity.class, app.current().getClass());
        // The reader receives the pack id as an extra.
        assertEquals("p2", app.current().getIntent().getStringExtra("EXTRA_PACK"));
        app.clickText("我知道了");
        app.back();
        app.clickText("评论(0)");
        app.clickText("写评论...");
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.dip_grade)).setRating(4.5f);
        app.submitInput("线性表讲得很透彻");
        assertEquals("评论成功", app.lastToast());
        JsonObject remark = pack("p2").getAsJsonArray("Remarks").get(0).getAsJsonObject();
        // The rating is stored doubled: 4.5 stars become Score 9, and in the half-star test 0.5
        // becomes 1.
        assertEquals(9, remark.get("Score").getAsInt());
        // A comment on the whole pack has no resource, unlike the discussion post below, which
        // gets ResId d2.
        assertEquals("", remark.get("ResId").getAsString());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("张三", "线性表讲得很透彻")));
        // like it and reply to it (replies are for the study page)
        app.commentRow("线性表讲得很透彻").findViewById(R.id.remark_like_count).performClick();
        Thread.sleep(1200); // the app waits a real second before it sends a like
        app.run(1000);
        assertEquals("点赞成功", app.lastToast());
        // Likes holds user ids; after one like it holds only the student's.
        assertEquals("[\"u1001\"]", remark.getAsJsonArray("Likes").toString());
        app.commentRow("线性表讲得很透彻").performLongClick();
        app.run(300);
        app.submitInput("补充：链表的插入更快");
        assertEquals("回复成功", app.lastToast());
        // The reply is now first in Remarks, ahead of the comment it quotes; its QuoteId is that
        // comment's Id, and it carries no grade.
        JsonObject reply = pack("p2").getAsJsonArray("Remarks").get(0).getAsJsonObject();
        assertEquals(remark.get("Id"), reply.get("QuoteId"));
        assertEquals(0, reply.get("Score").getAsInt());
        // a discussion of the courseware: its posts, without a grade
        app.clickText("课件(3)");
        clickIn(R.id.pack_page_resources, "线性表讨论");
        assertTrue(app.texts().toString(), app.texts().contains("讨论(0)"));
        app.clickText("写评论...");
        app.submitInput("顺序表和链表怎么选");
        assertEquals("发表成功", app.lastToast());
        remark = pack("p2").getAsJsonArray("Remarks").get(0).getAsJsonObject();
        assertEquals("d2", remark.get("ResId").getAsString());
        assertEquals("顺序表和链表怎么选", remark.get("Remark").getAsString());
        List<String> texts = app.texts();
        // The discussion list shows only posts carrying its ResId, so the pack comment is absent
        // while the count rises to 1.
        assertTrue(texts.toString(), texts.contains("讨论(1)") && texts.contains("顺序表和链表怎么选") && !texts.contains("线性表讲得很透彻"));
    }

    @Test
    public void aHalfStarCommentIsPosted() {
        app.logIn("student", "123456");
        open("数据结构精讲");
        app.clickText("评论(0)");
        app.clickText("写评论...");
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.dip_grade)).setRating(0.5f);
        app.submitInput("半颗星也是一个评价");
        assertEquals("评论成功", app.lastToast());
        // Half a star doubles to Score 1, so the lowest rating is stored as 1, not 0.
        assertEquals(1, pack("p2").getAsJsonArray("Remarks").get(0).getAsJsonObject().get("Score").getAsInt());
    }

    private void openAsTeacher() {
        // The teacher's pack page must open here before each teacher test goes on.
        app.logIn("teacher", "654321");
        open("Java 程序设计");
        assertEquals(DetailResourcePackTeacherFragment.class, app.screen().getClass());
    }

    @Test
    public void theTeacherReviewsSignUps() {
        // Adds a second pending record (Status 0) to p1, so the review list has two rows.
        pack("p1").getAsJsonArray("Members").add(JsonParser.parseString("{UserId:'u2006',Name:'吴十',MobileCode:'13800000016',"
                + "GroupId:'g1',ClassName:'计算机一班',Status:0,ApplyTime:'2026-12-11 09:00:00'}"));
        openAsTeacher();
        app.clickText("待审报名申请(2)");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("孙八", "13800000014", "计算机二班  2026-12-10 09:00:00", "吴十")));
        app.view(R.id.pack_audit_agree).performClick(); // the first row's
        app.run(2000);
        // Agreeing sets the first pending member's Status to 1 and removes its row from the list.
        assertEquals(1, member("p1", "u2004").get("Status").getAsInt());
        assertFalse(app.texts().contains("孙八"));
        app.view(R.id.pack_audit_delete).performClick();
        app.run(300);
        // The delete button asks first; "删除" in that prompt confirms.
        app.clickText("删除");
        app.run(2000);
        // Deleting removes the record outright rather than changing its status.
        assertNull(member("p1", "u2006"));
        assertTrue(app.texts().toString(), app.texts().contains("暂无数据"));
        app.back();
        // the count of pending sign-ups followed: the button is off
        assertFalse(app.texts().toString(), app.texts().stream().anyMatch(t -> t.startsWith("待审报名申请")));
        // With no pending sign-ups left, the count text is gone and its view is disabled.
        assertFalse(app.view(R.id.pack_apply_count).isEnabled());
    }

    @Test
    public void theTeacherAddsAClassToThePack() {
        openAsTeacher();
        app.clickText("我的班级(1)");
        assertEquals(ClassManagerPackFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("计算机一班", "计算机学院", "2人")));
        // Adding a class first shows a notice, dismissed by "我知道了", and then the class picker.
        app.click(R.id.toolbar_add);
        app.run(1000);
        app.clickText("我知道了");
        app.clickText("计算机二班");
        app.clickText("确定");
        app.run(1000);
        assertEquals(ClassManagerPackFragment.class, app.screen().getClass());
        // Classes is keyed by user id; the list of u1002 keeps g1 and appends g3 after it.
        assertEquals("[\"g1\",\"g3\"]", pack("p1").getAsJsonObject("Classes").get("u1002").toString());
        assertTrue(app.texts().toString(), app.texts().contains("计算机二班"));
        app.back();
        assertTrue(app.texts().toString(), app.texts().contains("我的班级(2)"));
    }

    /** The chart of the analysis page. */
    private static BarChart chart(View view) {
        // Depth-first search over the view tree that returns the first BarChart in child order, or
        // null.
        if (view instanceof BarChart) {
            return (BarChart) view;
        }
        // The instanceof test in the loop condition keeps leaf views from being cast; they fall
        // through and return null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BarChart found = chart(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static float[] values(BarDataSet set) {
        // Copies the y value of each entry in data-set order, one per week bar.
        float[] values = new float[set.getEntryCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = set.getEntryForIndex(i).getY();
        }
        return values;
    }

    /**
     * The analysis tab and a class's pages, from the members' records: weeks of 11-23, 11-30 and 12-07
     * with 2, 2 and 3 active students and 30, 143 and 181 points of study (minutes, pages,
     * exercises and comments); the class 计算机一班 is 王五 and 赵六.
     */
    @Test
    public void theSubjectsOfAPaperComeInOneCallAndShowOnce() {
        // Opens a class's paper and its full subject list; the count must be exactly one, so a
        // subject listed twice fails the test.
        openAsTeacher();
        app.clickText("分析");
        app.run(2000);
        clickIn(R.id.pack_page_analysis, "计算机一班");
        app.clickText("考试测验");
        app.clickText("Java 单元测验");
        app.click(R.id.analysis_class_paper_subjects_all);
        app.run(3000);
        // Collections.frequency counts exact matches among all visible texts.
        assertEquals(app.texts().toString(), 1, Collections.frequency(app.texts(), "4. HashMap 实现了哪个接口？"));
    }

    @Test
    public void theTeacherReadsTheAnalytics() {
        openAsTeacher();
        app.clickText("分析");
        app.run(2000);
        BarChart chart = chart(app.view(R.id.pack_page_analysis));
        // The first data set holds the active students per week, 2, 2 and 3, and the second the
        // study points, 30, 143 and 181; the delta of 0 demands exact values.
        assertArrayEquals(new float[]{2, 2, 3}, values(chart.getData().getDataSets().get(0)), 0);
        assertArrayEquals(new float[]{30, 143, 181}, values(chart.getData().getDataSets().get(1)), 0);
        // The 本周 figures are those of the last week, 3 active and 181 points, and 比上周 is 181 - 143
        // = +38.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("学员", "4", "本周活跃", "3", "本周学分", "181", "比上周: +38",
                "计算机一班", "共 2 人 活跃 2 人", "计算机二班", "共 2 人 活跃 1 人")));

        clickIn(R.id.pack_page_analysis, "计算机一班");
        app.run(1000);
        assertEquals(PackAnalysisClassFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("学习整体进度", "(0 / 2)", "学习活跃度", "(2 / 2)", "视频", " 1 ")));
        // Each row gives the list's title to tap, then the texts that list must show.
        String[][] lists = {
                {"学习整体进度", "王五", "83.33%", "赵六", "40.74%"},
                {"学习活跃度", "王五", "100", "赵六", "67"},
                {"完成学时情况", "已学2学时", "80%", "已学1.22学时", "49%"},
                {"视频", "Java 入门精讲", "学习2人，学完1人", "50%"},
                {"文档", "数据结构讲义", "学习2人，学完1人", "50%"},
                {"习题", "Java 期末练习", "练习1人，练完1人", "50%"},
                {"考试测验", "Java 单元测验", "考试2人，及格1人", "50%"}};
        for (String[] list : lists) {
            app.clickText(list[0]);
            app.run(1000);
            assertTrue(app.texts().toString(), app.texts().containsAll(List.of(list)));
            // Going back returns to the class page, so the next title can be tapped.
            app.back();
        }
        // a video's students
        app.clickText("视频");
        app.clickText("Java 入门精讲");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("1/2", "王五", "已学45分钟", "已完成100%", "赵六", "已学10分钟", "已完成22%")));
        app.back();
        app.back();
        // the paper: its statistics, all scores and subjects, a student's answers
        app.clickText("考试测验");
        app.clickText("Java 单元测验");
        // With scores 100 and 50 the average is (100 + 50) / 2 = 75, one of the two passed, and
        // each score band holds 1 of 2, or 50%.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("应考 2 人，考试 2 人，及格 1 人，及格率 50%",
                "最高分 100 分，最低分 50 分，平均分 75 分", "难度 0.75，区分度 0.5，效度 1，信度 0.67", "≥90\n1人,50%", "60≥50\n1人,50%",
                "2. int 占多少位？", "难度0.5，区分度1，易错项A")));
        app.click(R.id.analysis_class_paper_scores_all);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("王五", "100分", "赵六", "50分")));
        app.clickText("赵六");
        assertEquals(PackAnalysisClassStudentSubjectsFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("赵六-Java 单元测验", "2/4", "第2题", "int 占多少位？")));
        app.back();
        app.back();
        app.click(R.id.analysis_class_paper_subjects_all);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("4. HashMap 实现了哪个接口？", "难度0.5，区分度1，易错项C", "50%")));
        app.back();
        app.back();
        app.back();
        // a student's page and lists
        app.clickText("学习整体进度");
        app.clickText("王五");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("整体进度83.33%", "已测 1 次，及格率100%", "已学 60 页，完成率50%")));
        String[][] rows = {
                {"已学45分钟", "100%"}, {"数据结构讲义", "已学60页面", "50%"}, {"已练30题，正确率80%"},
                {"已学1学时", "已学0.5学时", "Java 期末练习"}, {"Java 单元测验", "100分"}};
        int[] ids = {R.id.analysis_class_student_video, R.id.analysis_class_student_document, R.id.analysis_class_student_example,
                R.id.analysis_class_student_hours, R.id.analysis_class_student_paper};
        for (int i = 0; i < ids.length; i++) {
            ((View) app.view(ids[i]).getParent()).performClick();
            app.run(1000);
            assertEquals(PackAnalysisClassStudentListFragment.class, app.screen().getClass());
            assertTrue(app.texts().toString(), app.texts().containsAll(List.of(rows[i])));
            app.back();
        }
    }

    @Test
    public void aPaperNobodyOfTheClassSatShowsItsEmptyStatistics() {
        // Later exams shift down one index; with no attempt left in the class, every band shows 0
        // people and 0%.
        pack("p1").getAsJsonArray("Exams").remove(2); // x3, the only attempt of 计算机二班
        openAsTeacher();
        app.clickText("分析");
        app.run(2000);
        clickIn(R.id.pack_page_analysis, "计算机二班");
        app.clickText("考试测验");
        app.clickText("Java 单元测验");
        assertEquals(PackAnalysisClassPaperFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("≥90\n0人,0%"));
    }

    /** Each tab other than the comments reloads the comment list; the reload it drops had come back already. */
    @Test
    public void theAnalysisTabOpensWithoutALoadFailure() throws InterruptedException {
        openAsTeacher();
        app.textView("课件(4)").performClick();
        Thread.sleep(1000); // the comment list's reload is done before the next tap is handled
        app.clickText("分析");
        app.run(2000);
        // showedToast checks every toast shown during the test, not only the last one.
        assertFalse(ShadowToast.showedToast("加载失败"));
    }

    @Test
    public void theTeacherMergesClasses() {
        openAsTeacher();
        app.clickText("分析");
        app.run(2000);
        clickIn(R.id.pack_page_analysis, "班级管理");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("计算机一班", "2人", "计算机二班")));
        app.clickText("计算机一班");
        app.clickText("计算机二班");
        app.click(R.id.toolbar_action);
        // the name: 2 to 16 characters
        ((TextView) app.textView("计算机一班")).setText("计");
        app.clickText("确定");
        assertEquals("班级由2-16个汉字组成", app.lastToast());
        // Both enrolled members are still in the first class.
        assertEquals(2, mergedInto("计算机一班"));
        ((TextView) app.textView("计")).setText("计算机合班");
        app.clickText("确定");
        app.run(1000);
        // After the rename, all four enrolled members of the two classes are in the merged class.
        assertEquals(4, mergedInto("计算机合班"));
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("计算机合班", "4人")) && !texts.contains("计算机二班"));
    }

    /** How many enrolled members of p1 are in the class. */
    private int mergedInto(String className) {
        int n = 0;
        for (JsonElement e : pack("p1").getAsJsonArray("Members")) {
            JsonObject m = e.getAsJsonObject();
            // Counts only members with Status 1, so pending sign-ups are left out.
            n += m.get("Status").getAsInt() == 1 && m.get("ClassName").getAsString().equals(className) ? 1 : 0;
        }
        return n;
    }

    /** Clicks the view showing the text (or its clickable parent) inside the view of the id. */
    private void clickIn(int id, String text) {
        // findText searches only under the view of the id, so the same text elsewhere on the
        // screen is not picked.
        View view = AppDriver.findText(app.view(id), text);
        assertNotNull(text, view);
        // Climbs to the nearest clickable ancestor, since the view holding the text is often not
        // clickable itself.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Gives the load that the click starts a second to finish before the caller checks.
        app.run(1000);
    }
}
