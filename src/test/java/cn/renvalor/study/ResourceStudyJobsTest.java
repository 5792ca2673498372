/*
 * Tests the study side of resources on a tall screen, each starting from a launched app logged in
 * as the student, who is u1001 on the server. Tests open a resource with open(), act through
 * clicks, the input panel and popup menus, let the app run for set times, then compare the screen
 * texts with the fake server's JSON store, read through study(), played() and the messages
 * section. openInputPanel() keeps the open dialog in the panel field, and submit() and
 * attachImage() read it, so they must come after it. The document reader times pages on the wall
 * clock, so that test sleeps real seconds, while the video tests only let the app run.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import backend.StudyServer;
import cn.renvalor.study.activity.DetailVideoPlayerActivity;
import cn.renvalor.study.activity.DetailVideoPreviewActivity;
import cn.renvalor.study.activity.ImagePreviewLongClickActivity;
import cn.renvalor.study.fragment.common.AttachViewFragment;
import cn.renvalor.study.fragment.common.WebViewFragment;
import cn.renvalor.study.fragment.index.mine.MinePurchaseFragment;
import cn.renvalor.study.fragment.resource.DetailResourceExampleFragment;
import cn.renvalor.study.fragment.resource.document.DetailDocumentPreviewFragment;
import cn.renvalor.study.fragment.common.SelectUserFragment;
import cn.renvalor.study.fragment.example.study.ExampleInStudyFragment;
import cn.renvalor.study.fragment.example.study.ExampleInStudyResultFragment;
import cn.renvalor.study.fragment.index.mine.practice.MinePracticeInStudyFragment;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.base.ResourceType;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.SelectImagesView;

import com.andframe.feature.AfStorage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/** Studying resources: read a document, watch a video, ask, take notes, attachments, share, previews. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ResourceStudyJobsTest {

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

    private JsonObject study(String resId) {
        // Returns the live study record of one resource; Reads, Plays, Quizzes and Shares only
        // appear once the app has sent that kind of report, so a test may need has() before
        // reading one.
        return app.server.store.getAsJsonObject("study").getAsJsonObject(resId);
    }

    /** Opens a resource of the home list and closes a tip that shows. */
    private void open(String name) {
        app.clickText(name);
        app.run(3000);
        // The tip may not show, so its button is clicked only when its text is on screen.
        if (app.texts().contains("我知道了")) {
            app.clickText("我知道了");
        }
    }

    /** Clicks the item of the popup menu that shows with this title. */
    private void popupItem(String title) {
        // The popup content is searched for the standard list id first; when the content view is
        // itself the list, that lookup gives null and the content view is cast instead.
        ListView list = (ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        if (list == null) {
            list = (ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        }
        // Items are matched by menu title; the click passes the position as both position and id,
        // and a title that is not found fails the test with an AssertionError naming it.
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
        // The sample document has three pages, pager indices 0 to 2.
        assertEquals(3, pages.getAdapter().getCount());
        app.click(R.id.fdd_directory);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("第一章 线性表", "第二章 树")));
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
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("【已学】", "【未学】")));

        // The same directory is also reached through the toolbar's overflow popup.
        app.click(R.id.toolbar_more);
        popupItem("目录");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("目录结构", "第一章 线性表", "点击跳转到3页")));
        // The chapter-two entry jumps to page 3, which is pager index 2.
        app.clickText("第二章 树");
        app.run(1000);
        assertEquals(2, ((ViewPager) app.view(R.id.fdd_pdf_pager)).getCurrentItem());
    }

    /** Picks an image file in the input panel's image row, as the system picker would answer. */
    private void attachImage(String name) throws Exception {
        // Storage and camera permissions are granted first so the picker path is not held up by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Reads panel, so openInputPanel() must have run; the first child of the image row opens
        // the menu with the add-image item.
        images(panel.getWindow().getDecorView()).getChildAt(0).performClick();
        app.run(300);
        app.clickItem("添加图片");
        // The driver answers the picker with an image of this file name, coloured blue.
        app.pickImage(name, Color.BLUE);
    }

    private static NineSquareView grid(View view) {
        // Depth-first search for the first visible NineSquareView; a hidden one is skipped but its
        // children are still searched, and null comes back when none is found.
        if (view instanceof NineSquareView && view.getVisibility() == View.VISIBLE) {
            return (NineSquareView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NineSquareView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static SelectImagesView images(View view) {
        // Same search as grid() but without the visibility check, so a hidden image row can be
        // returned.
        if (view instanceof SelectImagesView) {
            return (SelectImagesView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SelectImagesView found = images(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The input panel that shows. */
    private Dialog panel;

    private void openInputPanel() {
        app.clickText("写评论...");
        // Takes the most recent dialog, so this must run right after the click that opens the
        // panel and before any other dialog shows.
        panel = ShadowDialog.getLatestDialog();
    }

    private void submit(String text) {
        ((TextView) panel.findViewById(R.id.dip_input)).setText(text);
        // The submit button is clicked directly on the panel, then the app gets two seconds for
        // the request and its toast.
        panel.findViewById(R.id.dip_submit).performClick();
        app.run(2000);
    }

    @Test
    public void asksAQuestionWithAnImageOnADocument() throws Exception {
        open("数据结构讲义");
        app.click(R.id.fdd_question);
        openInputPanel();
        submit("链表怎么用");
        // The short question is refused with a toast and the panel stays open, so the image and
        // the next submit use the same panel.
        assertEquals("问题至少八个字", app.lastToast());
        attachImage("board.png");
        submit("二叉树的遍历顺序怎么记？");
        // The posted question sits at index 0 of the student's list under messages.questions,
        // wrapped in a Question object.
        JsonObject question = app.server.store.getAsJsonObject("messages").getAsJsonObject("questions")
                .getAsJsonArray("u1001").get(0).getAsJsonObject().getAsJsonObject("Question");
        assertEquals("二叉树的遍历顺序怎么记？", question.get("Content").getAsString());
        String url = question.getAsJsonArray("ImgFileList").get(0).getAsJsonObject().get("Url").getAsString();
        // The image is uploaded before the question is sent, so the question carries the server's
        // upload URL.
        assertTrue(url, url.startsWith(app.address + "upload/"));
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("2 条", "二叉树的遍历顺序怎么记？", "链表和数组怎么选？")));
        // the server serves the uploaded image back
        assertTrue(app.server.uploads.get(url.substring(app.address.length())).length > 0);
        // the question's image opens in the image preview
        NineSquareView grid = grid(app.current().getWindow().getDecorView());
        // The first cell of the first visible grid is the question's image.
        grid.getChildAt(0).performClick();
        app.run(1000);
        assertTrue(app.current() instanceof ImagePreviewLongClickActivity);
        app.back();

        // a question the server refuses: cancel drops the image uploaded for it
        openInputPanel();
        attachImage("board2.png");
        // Whitespace only is refused by the server, leaving the failure message on screen and the
        // upload of board2.png, which makes two uploads.
        submit("        ");
        assertTrue(app.texts().toString(), app.texts().contains("提交失败"));
        assertEquals(2, app.server.list("uploads").size());
        // Cancelling removes the upload made for the refused question, which leaves one upload and
        // one stored path under upload/.
        app.clickText("取消");
        app.run(1000);
        assertEquals(1, app.server.list("uploads").size());
        assertEquals(1, app.server.uploads.keySet().stream().filter(path -> path.startsWith("upload/")).count());

        app.back();
        // The home screen's my-questions entry lists the posted question.
        app.click(R.id.fih_my_question);
        app.run(2000);
        assertTrue(app.texts().toString(), app.texts().contains("二叉树的遍历顺序怎么记？"));
    }

    private JsonObject played(String resId) {
        // Throws a NullPointerException while the resource has no Plays yet, which is why the
        // video test checks has() before calling it.
        return study(resId).getAsJsonObject("Plays").getAsJsonObject("u1001");
    }

    /** Goes back until the screen of this class is left. */
    private void leave(Class<?> screen) {
        // At most three back presses, stopping as soon as the current activity is no longer of
        // this class; a deeper stack leaves the test still on that screen.
        for (int i = 0; i < 3 && screen.isInstance(app.current()); i++) {
            app.back();
        }
    }

    @Test
    public void watchesAVideoAndResumesWhereItStopped() {
        open("45分钟"); // the video of the home list
        app.click(R.id.detail_play);
        // the server refuses the report of the first minute: the app's study queue keeps it and
        // sends it again once the server answers
        Function<StudyServer.Request, Object> record = app.server.action("UpdatePlayRecord");
        app.server.action("UpdatePlayRecord", r -> {
            throw new StudyServer.Failure(1, "服务器繁忙");
        });
        // 65 s of play covers the first minute's report, which fails, so Plays or its Spans must
        // still be absent.
        app.run(65000);
        assertTrue(study("r1").toString(), !study("r1").has("Plays") || !played("r1").has("Spans"));
        app.server.action("UpdatePlayRecord", record);
        // With the handler back, 25 s more lets the queued report go through, giving the span 0 to
        // 60.
        app.run(25000);
        assertEquals("[{\"StartSecond\":0,\"EndSecond\":60}]", played("r1").get("Spans").toString());
        // leaving reports the rest
        leave(DetailVideoPlayerActivity.class);
        JsonObject span = played("r1").getAsJsonArray("Spans").get(0).getAsJsonObject();
        assertEquals(0, span.get("StartSecond").getAsInt());
        // Play time is 65 + 25 = 90 s, so the report sent on leaving ends the span at 89 s or
        // later.
        assertTrue(span.toString(), span.get("EndSecond").getAsInt() >= 89);

        open("45分钟");
        app.click(R.id.detail_directory);
        List<String> texts = app.texts();
        // Each section's mark is the text just before its title, hence index minus one; the first
        // section, watched for 90 s, is marked learned and the second is not.
        assertEquals(texts.toString(), "【已学】", texts.get(texts.indexOf("第一节 环境搭建") - 1));
        assertEquals(texts.toString(), "【未学】", texts.get(texts.indexOf("第二节 第一个程序") - 1));
        app.click(R.id.detail_play);
        // The resume prompt gives the last position in whole minutes: 90 s reads as 1 minute.
        assertTrue(app.texts().toString(), app.texts().toString().contains("您上次观看到1分"));
        app.clickText("记忆播放");
        app.run(2000);
        // Choosing resume loads the resource with LastPlayTime at the reported end, at least 89 s.
        assertTrue(((DetailVideoPlayerActivity) app.current()).getResource().LastPlayTime >= 89);
    }

    /** Whether the current activity holds a fragment of this class (a bottom sheet's page). */
    private boolean shows(Class<?> page) {
        // Assumes the current activity is a FragmentActivity; only fragments added directly to its
        // support manager are checked, not nested child fragments.
        for (Fragment fragment : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void answersTheQuizInAVideoAndContinues() {
        open("45分钟");
        app.click(R.id.detail_play);
        // 125 s of play reaches the exam point.
        app.run(125000);
        // the video stops at the exam point for its quiz
        assertTrue(shows(ExampleInStudyFragment.class));
        assertTrue(app.texts().toString(), app.texts().contains("JDK"));
        // answering the last question with the first left open is refused
        ((ViewPager2) app.view(R.id.exercise_skeleton_pager)).setCurrentItem(1, false);
        app.run(300);
        app.clickText("main");
        assertEquals("还有未完成的题目", app.lastToast());
        assertTrue(!study("r1").has("Quizzes"));
        // Answering the first question, then the last, submits the attempt for exam x1.
        app.clickText("JDK");
        app.clickText("main");
        app.run(1000);
        JsonObject attempt = study("r1").getAsJsonObject("Quizzes").getAsJsonObject("u1001").getAsJsonArray("Attempts").get(0).getAsJsonObject();
        assertEquals("x1", attempt.get("ExamId").getAsString());
        assertTrue(shows(ExampleInStudyResultFragment.class));
        // The result sheet shows 100% for this attempt.
        assertTrue(app.texts().toString(), app.texts().toString().contains("100%"));
        // the result sheet's button goes back to the video
        app.click(R.id.study_result_explain);
        assertTrue(app.current() instanceof DetailVideoPlayerActivity);

        leave(DetailVideoPlayerActivity.class);
        app.clickText("我的");
        app.clickText("练习记录");
        app.run(2000);
        app.clickText("Java 入门精讲");
        app.run(2000);
        // The practice records list the video, and its entry opens the in-study page with the quiz
        // and both question numbers.
        assertEquals(MinePracticeInStudyFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("随堂测验", "1", "2")));
        assertTrue(app.texts().toString(), app.texts().toString().contains("100%"));
    }

    @Test
    public void theQuizRecordsOfAVideoArePagedByTheServerAndShowOnce() {
        // One attempt is seeded into the store before any screen loads.
        study("r1").add("Quizzes", JsonParser.parseString("{u1001: {Attempts: [{Id: 'a1', ExamId: 'x1', ExamTime: '2026-12-15 10:00:00', Answers: {}}]}}"));
        app.clickText("我的");
        app.clickText("练习记录");
        app.run(2000);
        app.clickText("Java 入门精讲");
        app.run(3000);
        assertEquals(MinePracticeInStudyFragment.class, app.screen().getClass());
        // Counting with frequency catches a page fetched twice, which would list the quiz more
        // than once.
        assertEquals(app.texts().toString(), 1, Collections.frequency(app.texts(), "随堂测验"));
    }

    @Test
    public void sharesAVideoToAUserAndToAnOutsideApp() {
        open("45分钟");
        app.click(R.id.toolbar_share);
        app.clickText("站内分享");
        // In-app sharing opens the user picker; searching, choosing a user and submitting sends
        // the share.
        assertEquals(SelectUserFragment.class, app.screen().getClass());
        app.type(R.id.fsu_search_input, "李");
        app.click(R.id.fsu_search_btn);
        app.run(1000);
        app.clickText("李老师");
        app.clickText("提交");
        app.run(1000);
        // The share reaches user u1002 as an inbox message whose attachment names the resource r1.
        JsonObject message = app.server.store.getAsJsonObject("messages").getAsJsonObject("inbox")
                .getAsJsonArray("u1002").get(0).getAsJsonObject().getAsJsonObject("MsgBody");
        assertEquals("张三向你分享了《Java 入门精讲》", message.get("Content").getAsString());
        assertEquals("r1", message.getAsJsonObject("Attachment").get("ResId").getAsString());
        // After sending, the app is back on the player.
        assertTrue(app.current() instanceof DetailVideoPlayerActivity);

        // an outside app gets the link through the share service; the server records the share
        PackageInfo wechat = new PackageInfo();
        // Installing a package under the share target's client package name in the shadow package
        // manager makes that client count as present.
        wechat.packageName = SHARE_MEDIA.WEIXIN.getClientPackage();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        app.click(R.id.toolbar_share);
        app.clickText("微信");
        app.run(1000);
        // The outside share leaves as an ACTION_SEND intent, the last one the driver recorded.
        assertEquals(Intent.ACTION_SEND, app.outside.get(app.outside.size() - 1).getAction());
        assertTrue(app.lastToast(), app.lastToast().contains("分享成功"));
        JsonArray shares = study("r1").getAsJsonArray("Shares");
        // Shares are kept in order: the in-app share first with its target user, the outside share
        // second.
        assertEquals("in-app:u1002", shares.get(0).getAsJsonObject().get("To").getAsString());
        assertEquals("4", shares.get(1).getAsJsonObject().get("To").getAsString());
    }

    @Test
    public void takesANoteAtAPlaceInAVideo() {
        open("45分钟");
        app.click(R.id.detail_play);
        // 30 s of play before the note, so the recorded position should fall between 30 and 35 s.
        app.run(30000);
        app.click(R.id.detail_notes);
        openInputPanel();
        // The short note is refused and the panel stays open for the switches and the next submit.
        submit("变量");
        assertEquals("笔记至少四个字", app.lastToast());
        ((CompoundButton) panel.findViewById(R.id.dip_record_position)).setChecked(true);
        ((CompoundButton) panel.findViewById(R.id.dip_share_note)).setChecked(true);
        // With both switches on, the note stores the playback position and IsShare true.
        submit("变量要先声明再使用");
        JsonObject note = app.server.store.getAsJsonObject("messages").getAsJsonObject("notes")
                .getAsJsonArray("u1001").get(0).getAsJsonObject();
        assertEquals("变量要先声明再使用", note.get("Content").getAsString());
        assertTrue(note.get("IsShare").getAsBoolean());
        int position = note.getAsJsonObject("Attachment").get("Position").getAsInt();
        assertTrue(String.valueOf(position), position >= 30 && position <= 35);
        // The list shows the position as minutes and seconds, so 32 s appears as 00:32.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("2 条", "变量要先声明再使用", "final 修饰的类不能被继承", String.format("00:%02d", position))));

        leave(DetailVideoPlayerActivity.class);
        app.clickText("我的");
        app.click(R.id.mine_notes_lyt);
        app.run(2000);
        // The student's notes page lists the new note next to one already in the store.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("变量要先声明再使用", "栈是后进先出的表")));
    }

    @Test
    public void previewsPaidResourcesAndOffersToBuyThem() {
        // a paid video plays a trial, then offers to buy it
        open("算法图解视频课");
        // A paid video opens the preview activity, not the player.
        assertTrue(app.current() instanceof DetailVideoPreviewActivity);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("用图讲清常见算法", "图解很直观", "第一节 排序")));
        app.click(R.id.detail_play);
        // After 12 s of trial play the buy offer is on screen.
        app.run(12000);
        assertTrue(app.texts().toString(), app.texts().contains("立即购买"));
        app.clickText("立即购买");
        assertEquals(MinePurchaseFragment.class, app.screen().getClass());
        app.back();
        leave(DetailVideoPreviewActivity.class);

        // a paid document and a paid exercise set show their preview pages
        open("操作系统精讲");
        assertEquals(DetailDocumentPreviewFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("进程、内存与文件系统", "内容很全面")));
        app.click(R.id.detail_buy);
        assertEquals(MinePurchaseFragment.class, app.screen().getClass());
        app.back();
        // Two back presses leave the purchase page and then the document preview.
        app.back();
        open("Java 期末练习");
        assertEquals(DetailResourceExampleFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("期末复习用的练习题"));
        app.click(R.id.toolbar_buy);
        assertEquals(MinePurchaseFragment.class, app.screen().getClass());
    }

    @Test
    public void opensTheAttachmentsOfAVideo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("45分钟");
        // The attachment count opens the list of the video's files.
        app.click(R.id.detail_attach_count);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("课程讲义.pdf", "示例代码.txt")));
        // a document opens in the attachment viewer
        app.clickItem("课程讲义.pdf");
        app.run(2000);
        // The PDF opens in the attachment viewer with its three pages.
        assertEquals(AttachViewFragment.class, app.screen().getClass());
        assertEquals(3, ((ViewPager) app.view(R.id.attach_pdf_pager)).getAdapter().getCount());
        app.back();
        // another file downloads
        app.click(R.id.detail_attach_count);
        app.clickItem("示例代码.txt");
        app.run(2000);
        // Other files are saved in the download directory under their own name, and the content
        // must equal the server's stub file exactly.
        File file = new File(new AfStorage().downloadDir(), "示例代码.txt");
        assertTrue(file.getPath(), file.isFile());
        assertEquals(Files.readString(Path.of("stubs/server/files/docs/code.txt")), Files.readString(file.toPath()));
    }

    @Test
    public void opensALinkOfMyCoursewareInTheWebPage() {
        JsonObject link = new JsonObject();
        link.addProperty("Id", "r6"); // its page is files/courseware/java-tutorial.html
        link.addProperty("Name", "Java 官方教程");
        link.addProperty("RelType", 1);
        // The resource type is sent as the enum ordinal, which the app reads back as a link.
        link.addProperty("ResType", ResourceType.ResTypeEnum.link.ordinal());
        link.addProperty("ResTypeName", "链接");
        link.addProperty("HeadUrl", "");
        // The link is added to the student's courseware before the list is opened, so it is part
        // of the count on the entry clicked next.
        app.server.store.getAsJsonObject("messages").getAsJsonObject("courseware").getAsJsonArray("u1001").add(link);
        app.clickText("我的课件(3)");
        app.run(1000);
        app.clickText("Java 官方教程");
        app.run(1000);
        assertEquals(WebViewFragment.class, app.screen().getClass());
        // The page title is read from the toolbar that holds toolbar_add.
        assertEquals("Java 官方教程", String.valueOf(((Toolbar) app.view(R.id.toolbar_add).getParent()).getTitle()));
        // The web view loads the link's page from the server address, under courseware/.
        assertEquals(app.address + "courseware/java-tutorial.html",
                shadowOf(AppDriver.first(app.current().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }
}
