/*
 * Robolectric tests that drive the exercise screens through an AppDriver and check both the shown
 * texts and the JSON store of its test server. start() adds exercise set r3 to user u1001's
 * courseware in that store before the app launches and the student logs in. stop() ends the driver
 * after each test. Tests read practice attempts back through attempt(). Several tests rely on
 * records already in the store, such as a finished practice record and one question answered
 * wrong.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.renvalor.study.app.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The practice jobs: practise an exercise set of my courseware and submit it, review my practice records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ExerciseJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        // the student has the exercise set r3 among the courseware
        app.server.store.getAsJsonObject("messages").getAsJsonObject("courseware").getAsJsonArray("u1001")
                .add(JsonParser.parseString("{Id:'r3',Name:'Java 期末练习',RelType:1,ResType:3,ResTypeName:'题集',"
                        + "ExerCount:3,FromName:'计算机一班',IsFree:true,HeadUrl:''}"));
        // The set is appended before launch, so it is already in the courseware list when the
        // student logs in.
        app.launch(5000);
        app.logIn("student", "123456");
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Returns the attempt at this position of u1001's attempts array. Every test here reads index
     * 1, and Gson's get throws IndexOutOfBoundsException when the array is shorter.
     */
    private JsonObject attempt(int index) {
        return app.server.store.getAsJsonObject("exercises").getAsJsonObject("attempts")
                .getAsJsonArray("u1001").get(index).getAsJsonObject();
    }

    @Test
    public void practisesAnExerciseSetAndSubmits() throws Exception {
        app.clickText("我的课件(3)");
        app.run(1000);
        app.clickText("Java 期末练习");
        app.run(2000);
        List<String> texts = app.texts();
        // The list itself is the failure message, so a failed check prints every text that was on
        // screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("在线练习", "Java 源文件的扩展名是？", ".java")));
        app.clickText(".java");
        app.run(2000);
        app.clickText("16"); // wrong: int has 32 bits
        app.run(2000);
        app.clickText("ArrayList");
        app.clickText("LinkedList");
        app.clickText("提交");
        app.run(2000);
        // Checked before fas_submit is clicked: the answer to s1 is already in the open attempt,
        // stored as option B.
        assertEquals("B", attempt(1).getAsJsonObject("Answers").getAsJsonObject("s1").get("Answer").getAsString());
        app.click(R.id.fas_submit);
        app.run(2000);
        assertTrue(attempt(1).get("IsOver").getAsBoolean());
        texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Java 期末练习")));
        // Two of the three questions are answered right, since the int question gets the wrong
        // option, and 2/3 shows as 66%. The texts are joined so the figure is found even inside a
        // longer label.
        assertTrue(texts.toString(), String.join("|", texts).contains("66%"));
    }

    @Test
    public void reviewsMyPracticeRecords() {
        app.clickText("我的");
        app.clickText("练习记录");
        app.run(1000);
        List<String> texts = app.texts();
        // The record line gives the set's name, its time, and one summary text of the correct rate
        // and the time used.
        assertTrue(texts.toString(), texts.containsAll(List.of("Java 期末练习", "2026-12-01 10:00:00", "正确 66% 用时 1分30秒")));
        app.clickText("Java 期末练习");
        app.run(2000);
        texts = app.texts();
        assertTrue(texts.toString(), String.join("|", texts).contains("66%") && String.join("|", texts).contains("1分30秒"));
    }

    @Test
    public void anUnfinishedPracticeGoesOnFromMyRecordsButTooFewAnswersAreRefused() {
        app.clickText("我的课件(3)");
        app.run(1000);
        app.clickText("Java 期末练习");
        app.run(2000);
        app.clickText(".java");
        app.run(2000);
        // Two backs leave the practice after one answer, so its attempt stays open and the records
        // list offers to continue it.
        app.back();
        app.run(1000);
        app.back();
        app.run(1000);
        app.clickText("我的");
        app.clickText("练习记录");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().contains("未完成，点击继续练习"));
        app.clickText("未完成，点击继续练习");
        app.run(2000);
        // Only one of the three questions has an answer, so submitting from the answer sheet is
        // refused with a message and IsOver stays false in the store.
        app.click(R.id.exercise_skeleton_answer_sheet);
        app.run(1000);
        app.click(R.id.fas_submit);
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().contains("您有太多的题目未作答，不能提交"));
        assertFalse(attempt(1).get("IsOver").getAsBoolean());
    }

    @Test
    public void explainsTheAnswersAndCollectsAQuestionThatOpensUnderMyCollections() {
        app.clickText("我的");
        app.clickText("练习记录");
        app.run(1000);
        app.clickText("Java 期末练习");
        app.run(2000);
        app.clickText("查看解析");
        app.run(1000);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("正确答案：B", "回答正确", "题目解析", "源文件以 .java 结尾，编译后为 .class。",
                "作答用时\n20秒", "全站平均\n20秒", "全站正确率\n100%")));
        app.click(R.id.explain_toolbar_collect);
        app.run(1000);
        JsonObject store = app.server.store.getAsJsonObject("exercises");
        // Collecting while the explanation shows puts question id s1, and only it, into u1001's
        // collects array.
        assertEquals("[\"s1\"]", store.getAsJsonObject("collects").get("u1001").toString());
        app.back();
        app.back();
        app.back();
        // The three backs return to the home page, where the collected questions entry is.
        app.clickText("收藏题目");
        app.run(2000);
        texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("收藏题目", "Java 源文件的扩展名是？")));
        // Only collected questions are listed, so the int question stays out.
        assertFalse(texts.toString(), texts.contains("int 占多少位？"));
        // While the collected questions practice is open an ongoing notification shows, and going
        // back clears it.
        assertEquals(List.of("练习正在进行中..."), app.notifications());
        app.back();
        app.run(1000);
        assertEquals(List.of(), app.notifications());
    }

    @Test
    public void theMistakeBookHoldsTheWrongAnswersUntilTheyAreAnsweredRight() {
        app.clickText("我的错题本(1)");
        app.run(2000);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("我的错题本", "int 占多少位？")));
        // The mistake book holds the int question answered wrong earlier; choosing 32 answers it
        // right.
        app.clickText("32");
        app.run(2000);
        app.click(R.id.fas_submit);
        app.run(2000);
        assertTrue(attempt(1).get("IsOver").getAsBoolean());
        assertTrue(app.texts().toString(), String.join("|", app.texts()).contains("100%"));
        app.back();
        app.run(1000);
        app.clickText("我的错题本(1)"); // the home page counted before
        app.run(2000);
        // Opened again, the book has no questions left, so the app offers to start over.
        assertTrue(app.texts().toString(), app.texts().contains("已练习完所有题目，是否从头开始练习？"));
    }
}
