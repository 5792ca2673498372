/*
 * Drives the app's home, search and news screens through AppDriver and checks both the visible
 * texts and the JSON store of the driver's server. Each test gets a fresh driver logged in as the
 * student in start() and stopped in stop(), so tests share no state. Store checks come after the
 * UI action and after app.run or a screen change, and they read the objects that home() returns.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.index.find.FindGroupFragment;
import cn.renvalor.study.fragment.index.home.GroupRankUserFragment;
import cn.renvalor.study.fragment.index.home.HomeSearchResultFragment;
import cn.renvalor.study.fragment.index.news.NewsDetailFragment;
import cn.renvalor.study.fragment.index.news.NewsSearchResultFragment;

import com.google.gson.JsonObject;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The home jobs: browse home, search, read news and comment; a tall screen lays out the lists below the headers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeJobsTest {

    /**
     * A new driver is made for each test in start(), so no screen or store change carries over
     * between tests.
     */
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
     * Returns the "home" member object of the server store itself, so reads made after a UI action
     * see whatever the server wrote into it.
     */
    private JsonObject home() {
        return app.server.store.getAsJsonObject("home");
    }

    @Test
    public void browsesHomeCountersGroupsAndRankings() {
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("我的课件(3)", "我的班组(1)", "我的错题本(1)",
                "Java 入门精讲", "45分钟", "数据结构讲义", "120页")));
        app.clickText("班级");
        texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("计算机一班", "已加入", "3 人", "Java 兴趣小组", "2 人")));
        // Only one group may show "已加入", which matches the single group in the "我的班组(1)" counter
        // checked above.
        assertEquals(1, texts.stream().filter("已加入"::equals).count());
        app.clickText("排行");
        app.clickText("计算机一班学习时长榜");
        assertEquals(GroupRankUserFragment.class, app.screen().getClass());
        texts = app.texts();
        // Index 0 is skipped, and the next six texts are read as rank, name and hours for two
        // users: rank 1 is 张三 with 20 hours and rank 2 is 王五 with 12 hours.
        assertEquals(List.of("1", "张三", "20小时", "2", "王五", "12小时"), texts.subList(1, 7));

        // the banner's first item is an ad for a resource: opening it counts the ad
        app.back();
        // AppDriver.first searches the activity's decor view for the first Banner, because the
        // banner has no id to click by.
        Banner banner = AppDriver.first(app.current().getWindow().getDecorView(), Banner.class);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        // The click alone does not update the counter checked next; the driver runs for 1000 ms
        // first.
        app.run(1000);
        // One click on the ad should raise adCounts.ad1 in the store to exactly 1.
        assertEquals(1, home().getAsJsonObject("adCounts").get("ad1").getAsInt());
    }

    @Test
    public void searchesResourcesGroupsAndNews() {
        app.click(R.id.fih_search);
        app.clickItem("Java"); // a hot keyword
        // Tapping a hot keyword searches at once, so the screen goes straight to the result
        // fragment with no typing.
        assertEquals(HomeSearchResultFragment.class, app.screen().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Java 入门精讲", "Java 期末练习")));
        assertFalse(texts.contains("数据结构讲义"));
        app.back();
        // Two backs are needed: one leaves the result screen and one leaves the search page,
        // returning to home before the 班级 tab is clicked.
        app.back();

        app.clickText("班级");
        app.click(R.id.fih_search);
        app.typeInto("搜索", "兴趣");
        app.clickText("搜索");
        assertEquals(FindGroupFragment.class, app.screen().getClass());
        texts = app.texts();
        // The keyword "兴趣" must match only the interest group's name, so the class group must not
        // show.
        assertTrue(texts.toString(), texts.contains("Java 兴趣小组") && !texts.contains("计算机一班"));
        app.back();
        app.back();

        app.clickText("资讯");
        app.click(R.id.titlebar_search);
        app.typeInto("搜索", "比赛");
        app.clickText("搜索");
        assertEquals(NewsSearchResultFragment.class, app.screen().getClass());
        texts = app.texts();
        assertTrue(texts.toString(), texts.contains("程序设计大赛报名") && !texts.contains("新学期选课通知"));
        // the keyword shows among the recent ones on the next search
        app.back();
        app.back();
        app.click(R.id.titlebar_search);
        texts = app.texts();
        // The entry right after the "搜索历史" label must be the keyword searched above, so the last
        // search shows first.
        assertEquals("比赛", texts.get(texts.indexOf("搜索历史") + 1));
    }

    @Test
    public void readsNewsLikesAndComments() throws Exception {
        app.clickText("资讯");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("新学期选课通知", "计算机学院", "1 评论", "程序设计大赛报名")));
        app.clickText("程序设计大赛报名");
        assertEquals(NewsDetailFragment.class, app.screen().getClass());
        // Index 1 of the store's news array is the second article, "程序设计大赛报名", the one just
        // opened.
        JsonObject news = home().getAsJsonArray("news").get(1).getAsJsonObject();
        // Reads is expected to be 4 once the detail screen is open, so opening the article is what
        // updates the read count.
        assertEquals(4, news.get("Reads").getAsInt());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("比赛", "李老师", "期待今年的比赛")));
        // The existing comment starts with one like; the same view is checked again after the like
        // button is tapped.
        assertEquals("1", ((TextView) app.view(R.id.item_comment_like_count)).getText().toString());

        AppDriver.first(app.current().getWindow().getDecorView(), ShineButton.class).performClick();
        Thread.sleep(1200); // the like is sent after a second
        // Thread.sleep waits in real time for the delayed send, and app.run then lets the reply
        // and the toast be handled.
        app.run(500);
        assertEquals("点赞成功", app.lastToast());
        assertEquals("2", ((TextView) app.view(R.id.item_comment_like_count)).getText().toString());
        JsonObject teachers = news.getAsJsonArray("Remarks").get(0).getAsJsonObject();
        // JsonArray.contains compares elements with equals, so the student's UserId primitive
        // taken from the users table matches the id stored in Likes.
        assertTrue(teachers.getAsJsonArray("Likes").contains(app.server.find("users", "UserId", "u1001").get("UserId")));

        app.click(R.id.bottomInputBar);
        app.typeInto("评论内容至少四个字", "好");
        app.clickText("确定");
        // "好" is one character, so the confirm is refused with the hint text as the toast and
        // nothing is sent.
        assertEquals("评论内容至少四个字", app.lastToast());
        app.typeInto("评论内容至少四个字", "一定要参加");
        app.clickText("确定");
        app.run(1000);
        List<String> texts = app.texts();
        // The new comment must appear above the older "期待今年的比赛" one in the list.
        assertTrue(texts.toString(), texts.indexOf("一定要参加") >= 0 && texts.indexOf("一定要参加") < texts.indexOf("期待今年的比赛"));
        // Index 0 of Remarks now holds the new comment, so the server puts a new remark at the
        // front, ahead of the teacher's older one.
        JsonObject remark = news.getAsJsonArray("Remarks").get(0).getAsJsonObject();
        assertEquals("一定要参加", remark.get("Remark").getAsString());
        assertEquals("u1001", remark.getAsJsonObject("RemarkUserInfo").get("UserId").getAsString());

        // a keyword of the article finds the news tagged with it
        app.clickText("比赛");
        assertEquals(NewsSearchResultFragment.class, app.screen().getClass());
        // The result row shows "2 评论" because the article's one comment plus the one just posted
        // makes two.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("程序设计大赛报名", "2 评论")));
    }
}
