package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.app.R;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Studying resources: read a document, watch a video, ask, take notes, attachments, share, previews. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ResourceStudyJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        app.launch(5000);
        app.type(R.id.login_username, "student");
        app.type(R.id.login_password, "123456");
        app.click(R.id.login_submit);
        for (int i = 0; i < 20 && !(app.current() instanceof IndexMainActivity); i++) {
            app.run(500);
        }
        for (int i = 0; i < 3 && app.texts().contains("我知道了"); i++) {
            app.clickText("我知道了");
        }
    }

    @After
    public void stop() {
        app.stop();
    }

    private JsonObject study(String resId) {
        return app.server.store.getAsJsonObject("study").getAsJsonObject(resId);
    }

    /** Opens a resource of the home list and closes a tip that shows. */
    private void open(String name) {
        app.clickText(name);
        app.run(3000);
        if (app.texts().contains("我知道了")) {
            app.clickText("我知道了");
        }
    }

    /** Clicks the item of the popup menu that shows with this title. */
    private void popupItem(String title) {
        ListView list = (ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        if (list == null) {
            list = (ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(null, i, i);
                app.run(1000);
                return;
            }
        }
        throw new AssertionError("no " + title + " in the popup menu");
    }

    @Test
    public void readsADocumentPageByPageAndJumpsToABookmark() throws InterruptedException {
        open("数据结构讲义");
        ViewPager pages = (ViewPager) app.view(R.id.fdd_pdf_pager);
        assertEquals(3, pages.getAdapter().getCount());
        app.click(R.id.fdd_directory);
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.List.of("第一章 线性表", "第二章 树")));
        assertTrue(app.texts().toString(), !app.texts().contains("【已学】"));
        // a page read for more than two seconds is recorded, one turned at once is not
        Thread.sleep(3000); // the reader times a page on the wall clock
        pages.setCurrentItem(1);
        Thread.sleep(3000);
        pages.setCurrentItem(2);
        app.run(500);
        pages.setCurrentItem(1);
        app.run(1000);
        JsonObject reads = study("r2").getAsJsonObject("Reads").getAsJsonObject("u1001");
        assertEquals(reads.toString(), 2, reads.size());
        assertTrue(reads.get("1").getAsLong() >= 3 && reads.get("2").getAsLong() >= 3);
        // the first chapter (pages 1 and 2) is read now
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.List.of("【已学】", "【未学】")));

        app.click(R.id.toolbar_more);
        popupItem("目录");
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.List.of("目录结构", "第一章 线性表", "点击跳转到3页")));
        app.clickText("第二章 树");
        app.run(1000);
        assertEquals(2, ((ViewPager) app.view(R.id.fdd_pdf_pager)).getCurrentItem());
    }
}
