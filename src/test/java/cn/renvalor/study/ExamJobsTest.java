/*
 * Drives the exam screens under Robolectric as a student and as a proctor, checking the texts on
 * screen, the notifications and the exams JSON in app.server.store. start only builds the driver;
 * each test launches and logs in through login, so a test can seed the store or register cameras
 * first. Helpers look up a paper by Id and the student's newest attempt. Several tests edit those
 * store entries mid-run, changing start times, answers or whether an attempt is over, to steer
 * what the app shows next. The identity-check tests add cameras, give the preview its surface by
 * hand, and pass the page its photo through reflection.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import cn.renvalor.study.app.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The exam jobs: my exams, taking an exam and its result, and the proctor's audits and live figures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ExamJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        // Only built here: login launches the app, so setup done before it, such as cameras() or a
        // seeded audit, is in place when the app starts.
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    private void login(String user, String password) {
        app.launch(5000);
        app.logIn(user, password);
    }

    /**
     * Returns the paper with that Id from exams.papers; when none matches, the test fails with the
     * Id as its message.
     */
    private JsonObject paper(String id) {
        for (JsonElement e : app.server.store.getAsJsonObject("exams").getAsJsonArray("papers")) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /** The student's newest attempt of the paper. */
    private JsonObject attempt(String paperId) {
        // Keeps the last match, so if student u1001 has several attempts at one paper, the one
        // latest in the array wins; null when there is none.
        JsonObject found = null;
        for (JsonElement e : app.server.store.getAsJsonObject("exams").getAsJsonArray("attempts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("PaperId").getAsString().equals(paperId) && a.get("UserId").getAsString().equals("u1001")) {
                found = a;
            }
        }
        return found;
    }

    /** From the home page through my exams and the notice into the final exam. */
    private void enterTheFinalExam() {
        app.clickText("我的考试(3/4)");
        app.run(1000);
        app.clickText("Java 期末考试");
        app.run(1000);
        // fen_start opens a notice that must be confirmed before the paper loads.
        app.click(R.id.fen_start);
        app.clickText("确认并继续");
        app.run(2000);
    }

    @Test
    public void myExamsShowTheirStatusCountdownAndScoreAndCanBeSearched() {
        login("student", "123456");
        app.clickText("我的考试(3/4)");
        app.run(1000);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Java 期中考试", "100分(通过)", "Java 期末考试", "进入考试",
                "Java 上机考试", "数据结构考试")));
        // The countdown text changes every second, so only its prefix is checked.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("距离开考：")));
        app.typeInto("搜索", "期中");
        app.clickText("搜索");
        app.run(1000);
        texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Java 期中考试"));
        assertFalse(texts.toString(), texts.contains("Java 期末考试"));
    }

    @Test
    public void takesAnExamScoredByTheServerAndSeesItsResult() {
        login("student", "123456");
        enterTheFinalExam();
        assertTrue(app.texts().toString(), app.texts().contains("Java 源文件的扩展名是？"));
        // While the exam runs, the app shows one ongoing notification; after the hand-in the list
        // is empty.
        assertEquals(List.of("练习正在进行中..."), app.notifications());
        app.clickText(".java");
        app.run(2000);
        app.clickText("32");
        app.run(2000);
        app.clickText("ArrayList");
        // This question takes several choices, clicked one by one and then sent with 提交; each
        // single-choice question above needs only a click and a wait.
        app.clickText("LinkedList");
        app.clickText("提交");
        app.run(2000);
        // The store records the answer to the second question under p2s2 as the option letter C,
        // for the 32 that was clicked.
        assertEquals("C", attempt("paper-02").getAsJsonObject("Answers").getAsJsonObject("p2s2").get("Answer").getAsString());
        // Handing in takes two steps: the sheet's submit button, then the confirming choice.
        app.click(R.id.fes_submit);
        app.clickText("我要提交");
        app.run(2000);
        assertTrue(attempt("paper-02").get("IsOver").getAsBoolean());
        assertEquals(List.of(), app.notifications());
        app.clickText("查看答题卡");
        app.run(2000);
        String shown = String.join("|", app.texts());
        // The texts are joined with | so that a single contains check can cover the score with its
        // pass mark, the average and the best score.
        assertTrue(shown, shown.contains("100分(通过）") && shown.contains("80分\n平均分") && shown.contains("100分\n最高分"));
        // the answers open on the paper's answer date, a week ahead
        assertTrue(shown, shown.contains(paper("paper-02").get("AnswerDate").getAsString() + "后可查看答案及解析"));
    }

    @Test
    public void aResultExplainsTheAnswersOnceTheAnswerDateHasPassed() {
        login("student", "123456");
        app.clickText("我的考试(3/4)");
        app.run(1000);
        app.clickText("Java 期中考试");
        app.run(2000);
        assertTrue(app.texts().toString(), app.texts().contains("查看答案及解析"));
        // Opens question 2 from the sheet; its explanation shows because this paper's answer date
        // has passed.
        app.clickItem("2");
        app.run(1000);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("String 是基本类型吗？", "正确答案：B", "String 是引用类型。",
                "作答用时\n30秒", "全站平均\n30秒", "全站正确率\n100%")));
    }

    @Test
    public void aFinishedExamOfMyCoursewareOpensItsResult() {
        login("student", "123456");
        app.clickText("我的课件(3)");
        app.run(1000);
        app.clickText("Java 期中考试");
        app.run(2000);
        assertTrue(app.texts().toString(), String.join("|", app.texts()).contains("100分(通过）"));
    }

    @Test
    public void submittingWithTooFewAnswersIsRefused() {
        login("student", "123456");
        enterTheFinalExam();
        // The answer sheet is opened with nothing answered; submitting is refused, and the attempt
        // stays open in the store.
        app.click(R.id.exercise_skeleton_answer_sheet);
        app.run(1000);
        app.click(R.id.fes_submit);
        assertTrue(app.texts().toString(), app.texts().contains("您有太多的题目未作答，不能交卷"));
        assertFalse(attempt("paper-02").get("IsOver").getAsBoolean());
    }

    @Test
    public void leavingTheAppIsReportedAndAtTheLimitSubmitsByForceThenTheMakeUpPaperOpens() {
        login("student", "123456");
        enterTheFinalExam();
        // Each trip out of the app counts as one warning and is written to the attempt's Cheats;
        // the second reaches the limit of two.
        app.leaveAndReturn(1000);
        assertTrue(app.texts().toString(), app.texts().contains("考试中请不要离开答题页面。这是第1次警告，达到2次将强制交卷。"));
        assertEquals(1, attempt("paper-02").get("Cheats").getAsInt());
        app.clickText("我知道了");
        app.leaveAndReturn(1000);
        app.run(2000);
        // The second leave forces the hand-in without any dialog click.
        assertTrue(attempt("paper-02").get("IsOver").getAsBoolean());
        assertTrue(app.texts().toString(), app.texts().contains("考试警告已经达到最大次数，已经强制交卷"));
        app.back();
        // nothing answered fails the paper: its make-up paper opens for five minutes
        assertTrue(app.texts().toString(), app.texts().contains("马上补考"));
        app.clickText("马上补考");
        app.run(2000);
        app.clickText("否");
        app.run(2000);
        app.click(R.id.fes_submit);
        app.clickText("我要提交");
        app.run(2000);
        // The make-up is paper-03; it is handed in the same way and then offers its answer sheet.
        assertTrue(attempt("paper-03").get("IsOver").getAsBoolean());
        assertTrue(app.texts().toString(), app.texts().contains("查看答题卡"));
    }

    @Test
    public void anExamGoesOnWhereItWasLeftAndSubmitsByItselfWhenTimeRunsOut() {
        login("student", "123456");
        // the student's attempt began 59 minutes 55 seconds ago, one of three answered: too few
        // for a hand-in by hand, but the one at time-out goes through the first time
        JsonObject open = JsonParser.parseString("{Id:'exam0005',PaperId:'paper-02',UserId:'u1001',IsOver:false,Cheats:0,"
                + "Answers:{p2s1:{Answer:'B',UseTime:20}}}").getAsJsonObject();
        // StartTime is computed from now in the store's date format, so the wait below stays short
        // whatever the clock reads.
        open.addProperty("StartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3_595_000)));
        app.server.store.getAsJsonObject("exams").getAsJsonArray("attempts").add(open);
        app.clickText("我的考试(3/4)");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().contains("继续考试"));
        app.clickText("Java 期末考试");
        app.run(1000);
        app.clickText("继续答题");
        app.run(1000);
        // Waits one second at a time, for up to 60 seconds, until the app's automatic hand-in
        // marks the attempt over.
        for (int i = 0; i < 60 && !open.get("IsOver").getAsBoolean(); i++) {
            app.run(1000);
        }
        assertTrue(open.get("IsOver").getAsBoolean());
        // the answers given before the break count: 40 of 100 fails, so the make-up paper is offered
        assertEquals("B", open.getAsJsonObject("Answers").getAsJsonObject("p2s1").get("Answer").getAsString());
        assertTrue(app.texts().toString(), app.texts().contains("考试是时间已经结束，已经自动交卷"));
        app.back();
        assertTrue(app.texts().toString(), app.texts().contains("马上补考"));
    }

    @Test
    public void aProctorAgreesToAnApplicationAndTheStudentMayThenSitTheExam() {
        login("teacher", "654321");
        app.clickText("我的");
        app.run(1000);
        // The proctor's profile shows the seeded counts 1条 and 3门 before any audit is handled.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("1条", "3门")));
        app.clickText("考试审核");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("王五", "Java 上机考试")));
        app.clickText("王五");
        app.run(1000);
        app.click(R.id.auth_detail_agree);
        assertTrue(app.texts().toString(), app.texts().contains("确认要同意参加考试吗?"));
        app.clickText("同意");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().contains("您已经成功同意考试请求！点击返回列表。"));
        JsonObject exams = app.server.store.getAsJsonObject("exams");
        // Agreeing sets the audit's Status to 1 and appends paper-04 with the student u1003 to
        // verified.
        assertEquals(1, exams.getAsJsonArray("audits").get(0).getAsJsonObject().get("Status").getAsInt());
        assertEquals("[{\"PaperId\":\"paper-04\",\"UserId\":\"u1003\"}]", exams.getAsJsonArray("verified").toString());
        app.clickText("返回列表");
        app.run(1000);
        // Back on the list, the handled application is gone.
        assertFalse(app.texts().toString(), app.texts().contains("王五"));
    }

    @Test
    public void aProctorRefusesAnApplication() {
        login("teacher", "654321");
        app.clickText("我的");
        app.run(1000);
        app.clickText("考试审核");
        app.run(1000);
        app.clickText("王五");
        app.run(1000);
        app.click(R.id.auth_detail_refused);
        app.clickText("拒绝");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().contains("您已经成功拒绝考试请求！点击返回列表。"));
        JsonObject exams = app.server.store.getAsJsonObject("exams");
        // Refusing sets Status 2 and adds nothing to verified.
        assertEquals(2, exams.getAsJsonArray("audits").get(0).getAsJsonObject().get("Status").getAsInt());
        assertEquals(0, exams.getAsJsonArray("verified").size());
    }

    @Test
    public void theApplicationsComeInOneCallAndShowOnce() {
        login("teacher", "654321");
        app.clickText("我的");
        app.run(1000);
        app.clickText("考试审核");
        app.run(3000);
        // The 3 s wait gives any repeated load time to run; counting 王五 exactly once shows the
        // list is filled only once.
        assertEquals(app.texts().toString(), 1, Collections.frequency(app.texts(), "王五"));
    }

    @Test
    public void aProctorWatchesTheFiguresTheServerComputesFromTheAttempts() {
        login("teacher", "654321");
        app.clickText("我的");
        app.run(1000);
        app.clickText("考试动态");
        app.run(1000);
        app.clickText("Java 期末考试");
        app.run(1000);
        List<String> texts = app.texts();
        // Of 4 expected, 1 is absent and 1 has not handed in, leaving 2 handed in with 1 passing:
        // 1 of 2 is 50%, and the two scores average 70.
        assertTrue(texts.toString(), texts.containsAll(List.of("应到\n4人", "缺考\n1人", "未交卷\n1人", "合格\n1人", "合格率\n50%", "平均分\n70")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("王五，100分（合格）")));
        // 钱七 hands in all right: the next poll shows it
        JsonObject open = app.server.store.getAsJsonObject("exams").getAsJsonArray("attempts").get(3).getAsJsonObject();
        open.getAsJsonObject("Answers").getAsJsonObject("p2s1").addProperty("Answer", "B");
        open.getAsJsonObject("Answers").add("p2s2", JsonParser.parseString("{Answer:'C'}"));
        open.getAsJsonObject("Answers").add("p2s3", JsonParser.parseString("{Answer:'A,C'}"));
        open.addProperty("IsOver", true);
        open.addProperty("PostTime", "2026-12-16 08:40:00");
        // The 6 s wait lets the page poll again before the figures are read.
        app.run(6000);
        texts = app.texts();
        // With 钱七's 100, 3 are handed in and 2 pass, so 2/3 shows as 66.7%, and the average
        // becomes (140 + 100) / 3 = 80.
        assertTrue(texts.toString(), texts.containsAll(List.of("未交卷\n0人", "合格\n2人", "合格率\n66.7%", "平均分\n80")));
    }

    /** The camera HAL's format of JPEG output. */
    private static final int BLOB = 0x21;

    /** A back and a front camera that take JPEG pictures, and leave to use them. */
    private void cameras() {
        // Each camera is registered with the shadow CameraManager, using its facing constant as
        // its id and offering a 1280x720 JPEG output; the camera permission is granted up front.
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        for (int facing : new int[]{CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = Shadow.extract(camera);
            shadow.set(CameraCharacteristics.LENS_FACING, facing);
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(BLOB, new Size(1280, 720)).build());
            shadowOf(manager).addCamera(String.valueOf(facing), camera);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * The page whose preview has already received a surface; takePhoto compares it with the
     * current screen so each page gets its surface only once.
     */
    private Object previewed;

    /**
     * The preview gets its surface (a TextureView has one once drawn), the page's button takes the
     * picture, and the camera delivers this photo to the page as its image listener does (the
     * camera shadows open and capture but give no frame).
     */
    private void takePhoto(int button, int color) throws Exception {
        Object page = app.screen();
        if (previewed != page) {
            previewed = page;
            TextureView preview = textureView(app.current().getWindow().getDecorView());
            // Calls the preview's own listener as the system would once the texture is ready, then
            // waits for the camera to open.
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
            app.run(500);
        }
        app.click(button);
        app.run(500);
        // A failed capture shows a toast containing 抓拍失败; String.valueOf lets the check run even
        // when there is no toast.
        assertFalse(String.valueOf(app.lastToast()), String.valueOf(app.lastToast()).contains("抓拍失败"));
        // The photo's color is what the tests vary: a red face becomes the sample, a red card
        // matches it, and a blue card does not.
        Bitmap photo = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // The page's private uploadImage is reached by reflection, just as the image listener
        // would call it.
        Method deliver = page.getClass().getDeclaredMethod("uploadImage", Bitmap.class);
        // When the card page is in manual-audit mode, the click instead submits the last card URL
        // for review through submitManualAuditByUrl, and no new image is sent.
        if (page.getClass().getSimpleName().equals("UploadCardFragment") && (boolean) field(page, "isManualAudit")) {
            deliver = page.getClass().getDeclaredMethod("submitManualAuditByUrl", String.class);
            deliver.setAccessible(true);
            deliver.invoke(page, field(page, "lastCardUrl"));
        } else {
            deliver.setAccessible(true);
            deliver.invoke(page, photo);
        }
        app.run(2000);
    }

    /**
     * getDeclaredField sees the fields of the object's own class, private ones included, but not
     * fields inherited from a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The same depth-first search as for the toolbar, here returning the first TextureView, or
     * null.
     */
    private static TextureView textureView(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextureView found = textureView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** From my exams through the notice of the paper that asks for the identity check. */
    private void enterTheCheckedExam() {
        app.clickText("我的考试(3/4)");
        app.run(1000);
        app.clickText("Java 上机考试");
        app.run(1000);
        // The notice of this paper names the identity check that has to pass before the paper
        // opens.
        assertTrue(app.texts().toString(), app.texts().contains("开始公安身份验证"));
        app.click(R.id.fen_start);
        app.clickText("确认并继续");
        app.run(1000);
    }

    @Test
    public void theIdentityCheckGoesFromTheFaceToTheIdCardAndAfterThreeFailuresToAManualAudit() throws Exception {
        cameras();
        login("student", "123456");
        enterTheCheckedExam();
        assertTrue(app.texts().toString(), app.texts().contains("公安身份验证"));
        takePhoto(R.id.acquisition_certificate_button, Color.RED);
        // no sample of this student yet: the face given becomes it, and the ID card is asked for
        assertTrue(app.texts().toString(), app.texts().contains("身份证验证"));
        app.back();
        assertTrue(app.texts().toString(), app.texts().contains("用身份证验证"));
        JsonObject exams = app.server.store.getAsJsonObject("exams");
        // No sample existed, so the face taken is stored as the student's sample under
        // faces.u1001.
        assertTrue(exams.getAsJsonObject("faces").has("u1001"));
        app.click(R.id.acquisition_certificate_button);
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().contains("开始身份验证"));
        // Each blue card photo fails against the red sample; after the third failure the page
        // offers a manual audit.
        for (int i = 0; i < 3; i++) {
            takePhoto(R.id.upload_card_button, Color.BLUE);
            assertTrue(app.texts().toString(), app.texts().contains("身份认证失败"));
            app.clickText("我知道了");
        }
        assertTrue(app.texts().toString(), app.texts().contains("提交人工审核"));
        // This fourth shot takes the manual-audit path of takePhoto.
        takePhoto(R.id.upload_card_button, Color.BLUE);
        assertTrue(app.texts().toString(), app.texts().contains("提交成功！请耐心等待监考审核，预计需要2-5分钟时间。"));
        // The new audit is appended after the seeded one: pending at Status 0, with the stored
        // face as its sample, and nobody is verified yet.
        JsonObject audit = exams.getAsJsonArray("audits").get(1).getAsJsonObject();
        assertEquals("u1001", audit.get("UserId").getAsString());
        assertEquals(0, audit.get("Status").getAsInt());
        assertEquals(exams.getAsJsonObject("faces").get("u1001"), audit.get("SampleImgUrl"));
        assertEquals(0, exams.getAsJsonArray("verified").size());
        // the next try waits on the audit
        app.clickText("我知道了");
        app.run(1000);
        app.clickText("Java 上机考试");
        app.run(1000);
        app.click(R.id.fen_start);
        app.clickText("确认并继续");
        app.run(1000);
        takePhoto(R.id.acquisition_certificate_button, Color.RED);
        assertTrue(app.texts().toString(), app.texts().contains("人工审核"));
        assertEquals(0, exams.getAsJsonArray("verified").size());
    }

    @Test
    public void aStudentTheProctorRefusedStaysRefused() throws Exception {
        // A seeded audit with Status 2 for this student and paper makes the check end in refusal,
        // with no new entry in verified.
        app.server.store.getAsJsonObject("exams").getAsJsonArray("audits").add(JsonParser.parseString(
                "{PaperId:'paper-04',UserId:'u1001',CardImgUrl:'',SampleImgUrl:'',Status:2}"));
        cameras();
        login("student", "123456");
        enterTheCheckedExam();
        takePhoto(R.id.acquisition_certificate_button, Color.RED);
        assertTrue(app.texts().toString(), String.join("|", app.texts()).contains("人工审核未通过，不能参加本场考试"));
        assertEquals(0, app.server.store.getAsJsonObject("exams").getAsJsonArray("verified").size());
    }

    @Test
    public void anIdCardPhotoMatchingTheSamplePassesAndTheExamOpensWhenTheCountdownToItsStartEnds() throws Exception {
        cameras();
        login("student", "123456");
        enterTheCheckedExam();
        takePhoto(R.id.acquisition_certificate_button, Color.RED);
        app.back();
        app.click(R.id.acquisition_certificate_button);
        app.run(1000);
        // the paper starts in 8 seconds
        paper("paper-04").addProperty("StartTestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 8_000)));
        // A red card matches the red face sample, so the student is verified for paper-04 at once.
        takePhoto(R.id.upload_card_button, Color.RED);
        assertEquals("[{\"PaperId\":\"paper-04\",\"UserId\":\"u1001\"}]",
                app.server.store.getAsJsonObject("exams").getAsJsonArray("verified").toString());
        // The enter button stays disabled until the countdown to the start ends; the loop waits up
        // to 60 seconds for it, well past the 8 seconds set above.
        assertFalse(app.view(R.id.examine_remaining_button).isEnabled());
        for (int i = 0; i < 60 && !app.view(R.id.examine_remaining_button).isEnabled(); i++) {
            app.run(1000);
        }
        // The countdown reads 00:00 at the end, and the button then opens the paper's first
        // question.
        assertTrue(app.texts().toString(), app.texts().contains("00:00"));
        app.click(R.id.examine_remaining_button);
        app.run(2000);
        assertTrue(app.texts().toString(), app.texts().contains("Java 程序的入口方法是？"));
    }
}
