/*
 * Drives the app from its splash screen through AppDriver and checks the screen class, toasts,
 * visible texts and Network's static ids after each step. Each test sets up its case by editing
 * the JSON store of the driver's StudyServer before or during the run. start builds a new
 * AppDriver for every test, which starts that server and resets the app's static state; stop shuts
 * the server down. Every test calls launch before it interacts with any screen.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.app.AppBindServiceFragment;
import cn.renvalor.study.fragment.app.AppSelectCompanyFragment;
import cn.renvalor.study.fragment.index.mine.MineInformationFragment;
import cn.renvalor.study.fragment.user.UserLoginFragment;
import cn.renvalor.study.network.Network;

import backend.StudyServer;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs, from the launcher on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Unlike AppDriver.logIn, this waits a fixed 3000 ms and closes no first-use guides, so tests
     * that go on past the main screen click those guides away themselves.
     */
    private void logIn(String user, String password) {
        app.type(R.id.login_username, user);
        app.type(R.id.login_password, password);
        app.click(R.id.login_submit);
        app.run(3000);
    }

    @Test
    public void choosesTheDepartmentAndBindsAnotherServer() throws Exception {
        // With an empty clientOrgId in the store, the launch ends on the company selection screen,
        // as the next assertion checks.
        app.server.store.addProperty("clientOrgId", "");
        app.launch(5000);
        assertEquals(AppSelectCompanyFragment.class, app.screen().getClass());
        app.clickText("外国语学院");
        app.clickText("确定");
        assertEquals(UserLoginFragment.class, app.screen().getClass());
        // Picking the department sets Network.ORGAN_ID to that department's id, here "1002".
        assertEquals("1002", Network.ORGAN_ID);
        assertTrue(app.texts().contains("外国语学院"));

        // three quick taps on the hidden egg open the server binding
        StudyServer other = StudyServer.fromDataFile();
        String address = other.start();
        try {
            // Each click also runs 200 ms of virtual time, so the three taps fall within a short
            // span.
            for (int i = 0; i < 3; i++) {
                app.click(R.id.login_egg);
            }
            assertEquals(AppBindServiceFragment.class, app.screen().getClass());
            app.type(R.id.bind_service_address, address);
            app.click(R.id.bind_service_bind);
            assertEquals("绑定成功", app.lastToast());
            assertEquals(UserLoginFragment.class, app.screen().getClass());
            // requests now go to the other server: only there has the password changed
            other.find("users", "LoginName", "student").addProperty("Password", "abc123");
            app.server.find("users", "LoginName", "student").addProperty("Password", "abc123");
            // With the first server stopped, a successful login can only have reached the newly
            // bound server.
            app.server.stop();
            Network.ORGAN_ID = "1001";
            logIn("student", "abc123");
            assertEquals(IndexMainActivity.class, app.current().getClass());
        } finally {
            other.stop();
        }
    }

    @Test
    public void logsInToTheMainScreenPastAnOptionalUpdate() {
        // A newer version in the store makes the launch show an update prompt over the login
        // screen, which is dismissed before logging in.
        app.server.store.getAsJsonObject("version").addProperty("NewVersion", "4.3.0");
        app.launch(5000);
        assertEquals(UserLoginFragment.class, app.screen().getClass());
        assertTrue(app.texts().toString(), app.texts().toString().contains("更新版本：4.3.0"));
        app.clickText("暂不更新");
        logIn("student", "123456");
        assertEquals("登录成功", app.lastToast());
        assertEquals(IndexMainActivity.class, app.current().getClass());
        assertEquals("u1001", Network.USER_ID);
    }

    @Test
    public void refusesAWrongPasswordAndEmptyFields() {
        app.launch(5000);
        // An empty password is refused with a toast on the login screen.
        logIn("student", "");
        assertEquals("请先填写登录信息", app.lastToast());
        logIn("student", "wrong");
        assertTrue(app.texts().contains("登录失败"));
        assertTrue(app.texts().toString(), app.texts().toString().contains("用户名或密码错误"));
        assertEquals(UserLoginFragment.class, app.screen().getClass());
        // a user of another department is refused by the server too
        app.back();
        JsonObject teacher = app.server.find("users", "LoginName", "teacher");
        // A BusiOrgId that differs from the current organisation makes the server refuse this
        // otherwise correct login.
        teacher.addProperty("BusiOrgId", "2001");
        logIn("teacher", "654321");
        assertTrue(app.texts().toString().contains("该账号不属于当前学校院系"));
    }

    @Test
    public void theNextStartLogsTheCachedUserInAgain() {
        app.launch(5000);
        logIn("student", "123456");
        // restart clears the in-memory user and organisation but not the login cache, so reaching
        // the main screen and USER_ID again shows that the cached login was used.
        app.restart(5000);
        assertEquals(IndexMainActivity.class, app.current().getClass());
        assertEquals("u1001", Network.USER_ID);
    }

    @Test
    public void anExpiredSessionLogsInAgainSilently() {
        app.launch(5000);
        logIn("student", "123456");
        app.clickText("我知道了");
        app.clickText("我的");
        JsonObject student = app.server.find("users", "UserId", "u1001");
        // Marking the user offline on the server makes the session expire; leaving the mine tab
        // and coming back to it makes the app request the data again.
        student.addProperty("Online", false);
        student.addProperty("Name", "张小三");
        app.clickText("首页");
        app.clickText("我的");
        app.run(3000);
        // Online being true again and the new Name showing together mean the app logged in again
        // and then loaded the changed user.
        assertTrue(student.get("Online").getAsBoolean());
        assertTrue(app.texts().toString(), app.texts().contains("张小三"));
    }

    @Test
    public void logsOutBackToTheLoginScreen() {
        app.launch(5000);
        logIn("student", "123456");
        app.clickText("我知道了");
        app.clickText("我的");
        app.click(R.id.mine_avatar);
        assertEquals(MineInformationFragment.class, app.screen().getClass());
        app.click(R.id.mine_info_logout);
        app.run(1000);
        assertEquals(UserLoginFragment.class, app.screen().getClass());
        assertEquals(null, Network.USER_ID);
        // Logging out clears Network.USER_ID in the app and marks the user offline in the server's
        // store.
        assertEquals(false, app.server.find("users", "UserId", "u1001").get("Online").getAsBoolean());
    }
}
