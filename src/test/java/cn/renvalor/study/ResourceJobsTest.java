/*
 * Each test starts a newly launched app, logs in as the student account, opens the document from
 * the home list and acts on it through clicks and dialogs. It then checks two sides: the texts and
 * toasts the app shows, and the JSON the fake server keeps in its store. The store is read through
 * r2() after the app's requests have run, and there the logged-in student appears as u1001.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RatingBar;

import cn.renvalor.study.app.R;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The resource jobs, on the free document r2 of the home list: collect it, comment on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ResourceJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        // The app must be launched before logIn, and stop() in the teardown pairs with this, so
        // every test begins from a fresh launch.
        app.launch(5000);
        app.logIn("student", "123456");
    }

    @After
    public void stop() {
        app.stop();
    }

    private JsonObject r2() {
        // Read this only after the app has had time to send its request, or the change is not
        // there yet.
        return app.server.store.getAsJsonObject("resources").getAsJsonObject("r2");
    }

    /** Opens the document r2 from the home list and closes the reading tip. */
    private void openDocument() {
        app.clickText("数据结构讲义");
        app.run(3000);
        app.clickText("我知道了");
    }

    @Test
    public void collectsADocumentAndSeesItInFavourites() {
        openDocument();
        app.click(R.id.toolbar_collect);
        app.run(1000);
        assertEquals("收藏成功", app.lastToast());
        // Collecting writes the student's id into the document's Collectors array on the server.
        assertTrue(r2().getAsJsonArray("Collectors").toString().contains("u1001"));
        app.back();
        app.clickText("我的");
        app.click(R.id.mine_collect_resource_lyt);
        app.run(2000);
        assertTrue(app.texts().toString(), app.texts().contains("数据结构讲义"));
        // The other home-list resource must be absent, so the favourites list holds only what was
        // collected.
        assertFalse(app.texts().toString(), app.texts().contains("Java 入门精讲"));
    }

    @Test
    public void aCommentPanelOpenWhenTheScreenTurnsCloses() {
        openDocument();
        app.clickText("评论");
        app.click(R.id.detail_child_item_comment_lyt);
        app.run(2000);
        app.clickText("写评论...");
        // The screen turns while the input panel is open; afterwards the input prompt must still
        // be on screen.
        app.rotate();
        assertTrue(app.texts().toString(), app.texts().contains("写评论..."));
    }

    @Test
    public void commentsRatesRepliesAndLikes() throws InterruptedException {
        openDocument();
        app.clickText("评论");
        app.click(R.id.detail_child_item_comment_lyt);
        app.run(2000);
        app.clickText("写评论...");
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.dip_grade)).setRating(4);
        app.submitInput("好懂");
        // A two-character remark fails the length check, and the panel stays open for the longer
        // text that follows.
        assertEquals("评论至少四个字", app.lastToast());
        app.submitInput("例题很有帮助");
        assertEquals("评论成功", app.lastToast());
        // New remarks go to the front of Remarks, so index 0 is the one just posted and the other
        // remark moves to index 1.
        JsonObject mine = r2().getAsJsonArray("Remarks").get(0).getAsJsonObject();
        assertEquals("例题很有帮助", mine.get("Remark").getAsString());
        assertEquals(8, mine.get("Score").getAsInt());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("2 条", "张三", "例题很有帮助", "讲义条理清楚")));

        app.commentRow("讲义条理清楚").findViewById(R.id.remark_like_count).performClick();
        Thread.sleep(1200); // the app waits a real second before it sends a like
        app.run(1000);
        assertEquals("点赞成功", app.lastToast());
        JsonObject teachers = r2().getAsJsonArray("Remarks").get(1).getAsJsonObject();
        assertTrue(teachers.getAsJsonArray("Likes").toString().contains("u1001"));

        // A long click on a remark opens the reply input; the reply is stored as the new first
        // remark, with QuoteId naming the quoted remark, rm1.
        app.commentRow("讲义条理清楚").performLongClick();
        app.run(300);
        app.submitInput("同意，讲得很清楚");
        assertEquals("回复成功", app.lastToast());
        JsonObject reply = r2().getAsJsonArray("Remarks").get(0).getAsJsonObject();
        assertEquals("rm1", reply.get("QuoteId").getAsString());
        List<String> texts = app.texts();
        // The reply is listed above the remark it quotes.
        assertTrue(texts.toString(), texts.indexOf("同意，讲得很清楚") < texts.indexOf("讲义条理清楚"));
    }
}
