/*
 * Runs the account flows on a launched app that is not yet logged in: registration, profile
 * completion, password reset and phone binding. A verification code is read back from the fake
 * server's store by sms() and typed in, so the code must have been requested before that read.
 * Each outcome is checked in toasts and screens and in the server's users records, found by phone
 * or user id.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.widget.EditText;

import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.index.mine.MineInformationFragment;
import cn.renvalor.study.fragment.user.UserBindPhoneFragment;
import cn.renvalor.study.fragment.user.UserForgetFragment;
import cn.renvalor.study.fragment.user.UserImproveInfoFragment;
import cn.renvalor.study.fragment.user.UserLoginFragment;
import cn.renvalor.study.fragment.user.UserRegisterFragment;
import cn.renvalor.study.network.Network;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The sign-up jobs: register, complete the profile, reset a password, bind a new phone. */
@RunWith(RobolectricTestRunner.class)
public class SignupJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        app.launch(5000);
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The SMS code the server sent to this phone, as the user reads it. */
    private String sms(String phone) {
        // Throws a NullPointerException when no code was sent to this phone, so call it only after
        // the get-code click and its wait.
        return app.server.store.getAsJsonObject("signup").getAsJsonObject("codes")
                .getAsJsonObject(phone).get("Code").getAsString();
    }

    private void logIn(String user, String password) {
        app.type(R.id.login_username, user);
        app.type(R.id.login_password, password);
        app.click(R.id.login_submit);
        // Three seconds for the login request and the screen change after it.
        app.run(3000);
    }

    private void register(String name, String phone, String password) {
        app.click(R.id.login_register);
        assertEquals(UserRegisterFragment.class, app.screen().getClass());
        app.type(R.id.register_name, name);
        app.type(R.id.register_phone, phone);
        // Requesting the code creates it on the server, which is what sms() reads next.
        app.click(R.id.register_verify_get);
        app.run(1000);
        app.type(R.id.register_verify, sms(phone));
        app.type(R.id.register_password, password);
        app.click(R.id.register_argee);
        app.click(R.id.register_submit);
        app.run(1000);
    }

    @Test
    public void registersAnAccountAndLogsInWithIt() {
        register("王小明", "13912345678", "pass_1");
        // The success message quotes the phone number to log in with.
        assertTrue(app.texts().toString(), app.texts().contains("注册成功，请用手机号码 13912345678 登录"));
        JsonObject user = app.server.find("users", "MobileCode", "13912345678");
        assertEquals("王小明", user.get("Name").getAsString());
        // New accounts get BusiOrgId 1001.
        assertEquals("1001", user.get("BusiOrgId").getAsString());
        app.clickText("去登录");
        assertEquals(UserLoginFragment.class, app.screen().getClass());
        logIn("13912345678", "pass_1");
        assertEquals(IndexMainActivity.class, app.current().getClass());
        // After login the network layer holds the new user's id.
        assertEquals(user.get("UserId").getAsString(), Network.USER_ID);
    }

    @Test
    public void refusesAWrongCodeAndAPhoneInUse() {
        app.click(R.id.login_register);
        app.type(R.id.register_name, "王小明");
        app.type(R.id.register_phone, "13800000001");
        app.click(R.id.register_verify_get);
        app.run(1000);
        // A phone already on an account is refused at the code request.
        assertEquals("获取验证码失败：该手机号码已被使用", app.lastToast());
        app.type(R.id.register_phone, "13912345678");
        app.click(R.id.register_verify_get);
        app.run(1000);
        // A code that was not sent makes registration fail, and no user is created for the phone.
        app.type(R.id.register_verify, "0000");
        app.type(R.id.register_password, "pass_1");
        app.click(R.id.register_argee);
        app.click(R.id.register_submit);
        app.run(1000);
        assertEquals("注册失败：验证码错误", app.lastToast());
        assertEquals(null, app.server.find("users", "MobileCode", "13912345678"));
    }

    @Test
    public void completesTheProfileRightAfterRegistering() {
        register("王小明", "13912345678", "pass_1");
        app.clickText("完善资料");
        assertEquals(UserImproveInfoFragment.class, app.screen().getClass());
        app.click(R.id.fuii_name_lyt);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dit_input)).setText("王明");
        app.clickText("确定");
        app.click(R.id.fuii_sex_lyt);
        app.clickItem("女");
        JsonObject user = app.server.find("users", "MobileCode", "13912345678");
        assertEquals("王明", user.get("Name").getAsString());
        assertEquals("女", user.get("Sex").getAsString());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("王明", "女")));
    }

    @Test
    public void resetsAForgottenPassword() {
        app.click(R.id.login_forget);
        assertEquals(UserForgetFragment.class, app.screen().getClass());
        // This phone belongs to the student account, as the later login with the new password
        // shows.
        app.type(R.id.fuf_mobile, "13800000001");
        app.click(R.id.fuf_verify_get);
        app.run(1000);
        app.type(R.id.fuf_verify, sms("13800000001"));
        app.type(R.id.fuf_password, "newpass");
        app.click(R.id.fuf_btn_reset);
        app.run(1000);
        assertEquals("密码已重置，请登录", app.lastToast());
        // A successful reset returns to the login page.
        assertEquals(UserLoginFragment.class, app.screen().getClass());
        logIn("student", "newpass");
        assertEquals(IndexMainActivity.class, app.current().getClass());
    }

    @Test
    public void bindsANewMobileNumber() {
        logIn("student", "123456");
        // The guide may not show, so it is closed only when present.
        if (app.texts().contains("我知道了")) {
            app.clickText("我知道了"); // the first-run guide to the scanner
        }
        app.clickText("我的");
        app.click(R.id.mine_avatar);
        // The profile's mobile row opens phone binding.
        app.click(R.id.mine_info_mobile_lyt);
        assertEquals(UserBindPhoneFragment.class, app.screen().getClass());
        app.type(R.id.bind_phone_phone, "13987654321");
        app.click(R.id.bind_phone_verify_get);
        app.run(1000);
        app.type(R.id.bind_phone_verify, sms("13987654321"));
        app.click(R.id.bind_phone_btn);
        app.run(1000);
        assertEquals("恭喜你绑定成功！", app.lastToast());
        assertEquals(MineInformationFragment.class, app.screen().getClass());
        assertTrue(app.texts().contains("13987654321"));
        // The server record of u1001, the student, now holds the new number.
        assertEquals("13987654321", app.server.find("users", "UserId", "u1001").get("MobileCode").getAsString());
    }
}
