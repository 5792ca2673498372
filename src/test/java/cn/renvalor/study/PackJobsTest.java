package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.activity.DetailDocumentReaderActivity;
import cn.renvalor.study.activity.DetailResourcePackPreviewActivity;
import cn.renvalor.study.activity.DetailResourcePackStudyActivity;
import cn.renvalor.study.fragment.index.mine.MineInformationFragment;
import cn.renvalor.study.fragment.index.mine.MinePurchaseFragment;
import cn.renvalor.study.fragment.resource.pack.DetailResourcePackObserverFragment;
import cn.renvalor.study.fragment.resource.pack.DetailResourcePackPreviewFragment;
import cn.renvalor.study.fragment.resource.pack.DetailResourcePackStudyFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The course pack jobs, on the packs p1 (free), p2 (the student is enrolled) and p3 (paid) of data.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PackJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        // the packs are in the home list of resources
        for (String[] pack : new String[][]{{"p1", "Java 程序设计"}, {"p2", "数据结构精讲"}, {"p3", "算法设计与分析"}}) {
            app.server.store.getAsJsonObject("home").getAsJsonArray("resources").add(JsonParser.parseString(
                    "{Id:'" + pack[0] + "',Name:'" + pack[1] + "',RelType:1,ResType:9,ResTypeName:'课程包',IsFree:true,HeadUrl:''}"));
        }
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
        app.run(1000);
        for (int i = 0; i < 3 && app.texts().contains("我知道了"); i++) {
            app.clickText("我知道了");
        }
    }

    private JsonObject pack(String id) {
        return app.server.store.getAsJsonObject("packs").getAsJsonObject(id);
    }

    /** The pack's member record of the user, or null. */
    private JsonObject member(String pack, String userId) {
        for (JsonElement e : pack(pack).getAsJsonArray("Members")) {
            if (e.getAsJsonObject().get("UserId").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The student opens a pack from the home list: the page follows the server's answer. */
    private void open(String name) {
        app.clickText(name);
        app.run(3000);
    }

    @Test
    public void signsUpForAFreePackAndStudiesIt() {
        logIn("student", "123456");
        open("Java 程序设计");
        assertEquals(DetailResourcePackPreviewFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("已报名 4", "报名学习", "课件(4)")));
        app.clickText("报名学习");
        app.clickText("报名");
        app.run(2000);
        assertEquals("报名成功", app.lastToast());
        assertEquals(DetailResourcePackStudyFragment.class, app.screen().getClass());
        JsonObject member = member("p1", "u1001");
        assertEquals(1, member.get("Status").getAsInt());
        assertEquals("计算机一班", member.get("ClassName").getAsString());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("已学视频\n0分", "进度\n0%", "评论(2)")));
    }

    @Test
    public void asksForTheClassBeforeSigningUp() {
        app.server.find("users", "UserId", "u1001").addProperty("GroupId", "");
        logIn("student", "123456");
        open("Java 程序设计");
        app.clickText("报名学习");
        assertTrue(app.texts().toString(), app.texts().get(0).contains("缺少“班级”信息"));
        app.clickText("确定");
        assertEquals(MineInformationFragment.class, app.screen().getClass());
        assertNull(member("p1", "u1001"));
    }

    @Test
    public void waitsForTheReviewThePackAsksFor() {
        pack("p1").addProperty("NeedAudit", true);
        logIn("student", "123456");
        open("Java 程序设计");
        app.clickText("报名学习");
        app.clickText("报名");
        app.run(2000);
        assertEquals("报名申请已提交，请等待老师审核", app.lastToast());
        assertEquals(DetailResourcePackPreviewFragment.class, app.screen().getClass());
        assertFalse(app.textView("报名审核中").isEnabled());
        assertEquals(0, member("p1", "u1001").get("Status").getAsInt());
        app.back();
        open("Java 程序设计");
        assertFalse(app.textView("报名审核中").isEnabled());
    }

    @Test
    public void thePaidPacksBuyButtonOpensThePurchasePage() {
        logIn("student", "123456");
        open("算法设计与分析");
        assertEquals(DetailResourcePackPreviewFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("29.9 元", "已购买 0")));
        app.clickText("购买");
        assertEquals(MinePurchaseFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("算法设计与分析", "29.9元")));
    }

    /** The pack pages that no screen of the app opens (manifest entries) route an observer of the pack to the observer page. */
    @Test
    public void anObserverSeesTheObserverPage() {
        logIn("student", "123456");
        for (Class<?> page : List.of(DetailResourcePackStudyActivity.class, DetailResourcePackPreviewActivity.class)) {
            app.current().startActivity(new Intent(app.current(), page).putExtra("EXTRA_DATA", "p3").putExtra("EXTRA_DEPUTY", "算法设计与分析"));
            app.run(3000);
            assertEquals(DetailResourcePackObserverFragment.class, app.screen().getClass());
            assertTrue(app.texts().toString(), app.texts().containsAll(List.of("已购买 0 人", "班级 0 个")));
            app.back();
        }
    }

    @Test
    public void studiesAPackWithItsCoursewareAndDiscussions() {
        logIn("student", "123456");
        open("数据结构精讲");
        assertEquals(DetailResourcePackStudyFragment.class, app.screen().getClass());
        // 18 of 45 minutes and 30 of 120 pages: 1 h x 0.4 + 2 h x 0.25, and (40% + 25%) / 2
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("已学视频\n18分", "已学文档\n30页", "完成学时\n0.9", "进度\n32.5%")));
        app.clickText("课件(3)");
        clickIn(R.id.pack_page_resources, "线性表");
        clickIn(R.id.pack_page_resources, "数据结构讲义");
        System.out.println("SCREEN " + app.screen() + " " + app.texts() + app.lastToast());
        assertEquals(DetailDocumentReaderActivity.class, app.current().getClass());
        assertEquals("p2", app.current().getIntent().getStringExtra("EXTRA_PACK"));
        app.clickText("我知道了");
        app.back();
        app.clickText("评论(0)");
        app.clickText("写评论...");
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.dip_grade)).setRating(4.5f);
        submit("线性表讲得很透彻");
        assertEquals("评论成功", app.lastToast());
        JsonObject remark = pack("p2").getAsJsonArray("Remarks").get(0).getAsJsonObject();
        assertEquals(9, remark.get("Score").getAsInt());
        assertEquals("", remark.get("ResId").getAsString());
        System.out.println("SCREEN " + app.screen() + " " + app.texts() + app.lastToast());
        // a discussion of the courseware: its posts, without a grade
        app.clickText("课件(3)");
        clickIn(R.id.pack_page_resources, "线性表讨论");
        System.out.println("SCREEN " + app.screen() + " " + app.texts() + app.lastToast());
        app.clickText("写评论...");
        submit("顺序表和链表怎么选");
        System.out.println("SCREEN " + app.screen() + " " + app.texts() + app.lastToast());
        remark = pack("p2").getAsJsonArray("Remarks").get(0).getAsJsonObject();
        assertEquals("d2", remark.get("ResId").getAsString());
    }

    /** Clicks the view showing the text (or its clickable parent) inside the view of the id. */
    private void clickIn(int id, String text) {
        View view = find(app.view(id), text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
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

    private void submit(String text) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dip_input)).setText(text);
        ShadowDialog.getLatestDialog().findViewById(R.id.dip_submit).performClick();
        app.run(2000);
    }
}
