/*
 * Drives the app under Robolectric through its class screens and checks both the texts on screen
 * and the JSON in app.server.store. It runs as a manager who adds, renames and deletes classes and
 * approves applications, and as a student who applies for a new class. Each test builds and
 * launches its own AppDriver in start and stops it in stop. Helpers find the toolbar in the view
 * tree, look up a class by name in the store, open the class manager past its two guides, and
 * trigger one action of a class row. Tests that need another starting state edit the store before
 * logging in.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.app.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The class jobs: a manager manages the classes and reviews applications; a student applies for a new class. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ClassJobsTest {

    /**
     * start replaces this driver before each test, so no test reuses another's driver.
     */
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        // The app is already running when a test begins, so a test that seeds the store does it
        // after launch but before logging in.
        app.launch(5000);
    }

    @After
    public void stop() {
        app.stop();
    }


    /**
     * Depth-first search of the view tree that checks the view itself before its children and
     * returns the first Toolbar found, or null when the subtree holds none. For a view that is not
     * a ViewGroup, the loop condition fails at once.
     */
    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Scans the store's classes.list in order and returns the first entry whose Name matches
     * exactly, or null when none does; the delete step relies on that null to show the class is
     * gone.
     */
    private JsonObject classNamed(String name) {
        for (JsonElement e : app.server.store.getAsJsonObject("classes").getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("Name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The teacher (a class manager) opens 班级管理 from the home menu and closes its guides. */
    private void openClassManager() {
        app.logIn("teacher", "654321");
        // The class screen is opened by performing the toolbar menu item by its id rather than by
        // clicking a view; the toolbar is found by walking the current activity's decor view.
        toolbar(app.current().getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.titlebar_classes, 0);
        app.run(1000);
        // Two guides come one after the other and are dismissed by the same button text, with a
        // wait so the second can appear.
        app.clickText("我知道了");
        app.run(1500);
        app.clickText("我知道了");
    }

    /** Opens the slide row of a class and clicks one of its actions. */
    private void rowAction(String row, int action) {
        // Climbs from the row's text view through its parents until one contains the action's
        // view, so item ends up as the row that holds both the toggle and the action.
        View item = app.textView(row);
        while (item.findViewById(action) == null) {
            item = (View) item.getParent();
        }
        // The action can only be clicked after the toggle has opened the slide row and a 500 ms
        // wait has passed.
        item.findViewById(R.id.expandable_toggle_button).performClick();
        app.run(500);
        item.findViewById(action).performClick();
        app.run(1000);
    }

    @Test
    public void managesClassesAndReviewsApplications() {
        openClassManager();
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("已有班级(3)", "计算机一班（1人）",
                "计算机二班（0人）", "英语一班（0人）", "外国语学院", "软件工程一班", "计算机学院 王五 13800000003")));
        // search
        app.type(R.id.class_manager_search_box, "英语");
        app.clickText("搜索");
        assertTrue(app.texts().toString(), app.texts().contains("英语一班（0人）"));
        assertFalse(app.texts().contains("计算机二班（0人）"));
        // Searching again with an empty box restores the full list before the next steps look for
        // rows.
        app.type(R.id.class_manager_search_box, "");
        app.clickText("搜索");
        // add
        app.clickText("新建");
        app.run(1000);
        app.type(R.id.class_manager_add_name, "计算机三班");
        app.click(R.id.class_manager_add_college);
        app.clickItem("计算机学院");
        app.clickText("保存");
        app.run(1500);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("已有班级(4)", "计算机三班（0人）")));
        // The college picked in the dialog is stored as the class's OrgId, here 1001; the rename
        // below must keep the same value.
        assertEquals("1001", classNamed("计算机三班").get("OrgId").getAsString());
        // rename
        rowAction("计算机三班（0人）", R.id.class_item_modify);
        app.type(R.id.class_manager_add_name, "计算机实验班");
        app.clickText("保存");
        app.run(1500);
        assertTrue(app.texts().toString(), app.texts().contains("计算机实验班（0人）"));
        assertEquals("1001", classNamed("计算机实验班").get("OrgId").getAsString());
        // delete
        rowAction("英语一班（0人）", R.id.class_item_delete);
        app.clickText("删除");
        app.run(1500);
        // the row goes; the tab's count stays until the next load (the page posts no event on delete)
        assertFalse(app.texts().toString(), app.texts().contains("英语一班（0人）"));
        assertEquals(null, classNamed("英语一班"));
        // approve the application
        app.clickText("创建申请");
        app.clickText("软件工程一班");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("软件工程一班", "王五 13800000003", "计算机一班", "33%")));
        // Clicked twice: first the page's button, then the confirming button with the same text.
        app.clickText("同意");
        app.clickText("同意");
        app.run(1500);
        // After approval the new class joins the list with no members, and the list of
        // applications is empty.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("软件工程一班（0人）", "暂无数据")));
        // The seeded application at index 0 is the one approved: its Status becomes 1, and its
        // GroupId equals the Id of the class created for it.
        JsonObject apply = app.server.store.getAsJsonObject("classes").getAsJsonArray("applies").get(0).getAsJsonObject();
        assertEquals(1, apply.get("Status").getAsInt());
        assertEquals(classNamed("软件工程一班").get("Id"), apply.get("GroupId"));
    }

    /** A student without a class opens the application for a new class from the class picker of the profile. */
    private JsonObject openClassApply() {
        // Blanking the seeded student's GroupId and ClassName in the store lets the profile's
        // class entry open; once a class is set, that entry refuses, as the next test shows.
        JsonObject student = app.server.find("users", "UserId", "u1001");
        student.addProperty("GroupId", "");
        student.addProperty("ClassName", "");
        app.logIn("student", "123456");
        app.clickText("我的");
        app.click(R.id.mine_avatar);
        app.click(R.id.mine_info_class_lyt);
        app.run(1000);
        app.clickText("我知道了");
        app.click(R.id.toolbar_add);
        app.run(1000);
        // Returns the store object itself, so a test can read what the app writes back to it.
        return student;
    }

    @Test
    public void appliesForANewClassThenSetsTheClassOnce() {
        JsonObject student = openClassApply();
        app.typeInto("请输入班级名称", "人工智能一班");
        app.click(R.id.class_create_apply_college);
        app.clickItem("计算机学院");
        app.clickText("提交申请");
        app.run(1000);
        assertTrue(app.texts().toString(), app.texts().contains("提交成功"));
        app.clickText("我知道了");
        // Index 1 because the seed holds one application at index 0; the new one is appended with
        // Status 0, still pending.
        JsonObject apply = app.server.store.getAsJsonObject("classes").getAsJsonArray("applies").get(1).getAsJsonObject();
        assertEquals(List.of("人工智能一班", "1001", "张三", "13800000001", "0"), List.of(apply.get("ClassName").getAsString(),
                apply.get("OrgId").getAsString(), apply.get("ApplyName").getAsString(), apply.get("ApplyMobile").getAsString(),
                apply.get("Status").getAsString()));
        // back on the class picker: until the application is approved, the student picks an existing class
        app.clickText("计算机二班");
        app.clickText("确定");
        app.run(1500);
        // Picking 计算机二班 writes its id g3 and its name into the student record; a later tap on the
        // class entry is then refused, because the class can be set only once.
        assertEquals("g3", student.get("GroupId").getAsString());
        assertEquals("计算机二班", student.get("ClassName").getAsString());
        assertTrue(app.texts().toString(), app.texts().contains("计算机二班"));
        app.click(R.id.mine_info_class_lyt);
        assertTrue(app.texts().toString(), app.texts().contains("班级只能设置一次!"));
    }

    @Test
    public void anApplicationWithoutAClassNameIsRefused() {
        openClassApply();
        app.click(R.id.class_create_apply_college);
        app.clickItem("计算机学院");
        app.clickText("提交申请");
        // With no name typed, submitting shows the length rule as a toast, and the applies array
        // keeps only its one seeded entry.
        assertEquals("班级名称必须是(4—20字)", app.lastToast());
        assertEquals(1, app.server.store.getAsJsonObject("classes").getAsJsonArray("applies").size());
    }

    @Test
    public void refusesDuplicateAndShortNamesAndADuplicateApplication() {
        // a second application, for a class that exists already
        JsonObject duplicate = app.server.store.getAsJsonObject("classes").getAsJsonArray("applies").get(0).getAsJsonObject().deepCopy();
        duplicate.addProperty("Id", "a2");
        duplicate.addProperty("ClassName", "计算机二班");
        app.server.store.getAsJsonObject("classes").getAsJsonArray("applies").add(duplicate);
        openClassManager();
        app.clickText("新建");
        app.run(1000);
        // The name of an existing class is refused in a dialog before any college is picked.
        app.type(R.id.class_manager_add_name, "计算机一班");
        app.clickText("保存");
        assertTrue(app.texts().toString(), app.texts().contains("已经存在相同的班级，不能添加。"));
        app.clickText("我知道了");
        // 三班 has two characters, below the four-character minimum given in the toast.
        app.type(R.id.class_manager_add_name, "三班");
        app.click(R.id.class_manager_add_college);
        app.clickItem("计算机学院");
        app.clickText("保存");
        assertEquals("班级名称必须是(4—20字)", app.lastToast());
        // The store's class list still holds four entries after both refusals.
        assertEquals(4, app.server.store.getAsJsonObject("classes").getAsJsonArray("list").size());
        app.back();
        app.clickText("创建申请");
        app.clickText("计算机二班");
        app.run(1000);
        // An application whose name matches an existing class cannot be approved; the manager has
        // to reject it or rename it first.
        app.clickText("同意");
        assertTrue(app.texts().toString(), app.texts().contains("已经存在相同的班级，不能同意！请先点击修改按钮编辑新的班级名称，再同意。"));
        app.clickText("我知道了");
        app.clickText("拒绝");
        // The reason picked is stored as ReasonCode 2 with Status 2; the rejected application
        // leaves the list and the seeded one stays.
        app.clickItem("已存在疑似同名班级");
        app.run(1500);
        assertEquals(2, duplicate.get("Status").getAsInt());
        assertEquals("2", duplicate.get("ReasonCode").getAsString());
        assertTrue(app.texts().toString(), app.texts().contains("软件工程一班"));
        assertFalse(app.texts().toString(), app.texts().contains("计算机二班"));
    }
}
