/*
 * Self-registration screen: it collects name, phone, password, SMS code and an optional invite
 * code, checks them locally, and submits them in one register request. The verify-code button
 * sends an SMS request and then hands a 60 second countdown to VerifyCodeCountdown. That class
 * reads and decrements mVerifyCodeResendTime and updates mTvVerifyGet, both package-private
 * fields. On success a hidden result panel appears, from which the user can go back to login or
 * continue to UserImproveInfoFragment with the new UserId.
 */
package cn.renvalor.study.fragment.user;

import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.user.UserRegisteredEvent;
import cn.renvalor.study.fragment.common.WebViewFragment;
import cn.renvalor.study.model.service.user.UserRegistered;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.task.Dispatcher;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.flyco.roundview.RoundTextView;

@BindLayout(R.layout.fragment_user_register)
@StatusBarPaddingType(Toolbar.class)
public class UserRegisterFragment extends ApFragment {

    private static final int VERIFY_CODE_TIME = 60;

    @BindView(R.id.register_password)
    private EditText mEtPassword;
    @BindView(R.id.register_verify_get)
    RoundTextView mTvVerifyGet;
    @BindView(R.id.register_argee)
    private CheckBox mCbAgree;

    private UserRegistered mUserRegistered;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.register_success_lyt).gone();
    }

    /**
     * Holding the eye icon shows the password as plain text, and lifting the finger masks it
     * again. Returning true consumes the touch so that both events arrive.
     */
    @BindTouch(R.id.register_password_visible)
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case MotionEvent.ACTION_UP:
                mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
        return true;
    }

    @BindClick(R.id.register_login)
    public void onLoginClick() {
        finish();
    }

    private String mLastSendToPhone;
    int mVerifyCodeResendTime;

    @BindClick(R.id.register_verify_get)
    public void onGetVerifyClick() {
        // The pattern accepts exactly 11 digits starting with 1, so a 10-digit entry is rejected
        // as badly formatted.
        String phone = $(R.id.register_phone).text().trim();
        if (phone.isEmpty()) {
            toast("请先输入手机号码");
        } else if (!phone.matches("1\\d{10}")) {
            toast("手机号码格式不正确");
        } else if (mVerifyCodeResendTime > 0) {
            // 等待倒计时
        } else {
            // Clicks during a running countdown fall into the empty branch above and send nothing.
            mLastSendToPhone = phone;
            $.task().builder(this)
                    .wait(this, "获取验证码")
                    .working(() -> $.requireBody($.service3.verify(phone, 1).execute()).parser())
                    .success(false, () -> {
                        toast("发送验证码成功，请注意查收");
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the button usable at once.
                        mVerifyCodeResendTime = VERIFY_CODE_TIME;
                        Dispatcher.dispatch(new VerifyCodeCountdown(this));
                    })
                    .post();
        }
    }

    @BindClick(R.id.register_submit)
    public void onSubmitClick() {
        String name = $(R.id.register_name).text().trim();
        String phone = $(R.id.register_phone).text().trim();
        String password = $(R.id.register_password).text().trim();
        String verify = $(R.id.register_verify).text().trim();
        String invite = $(R.id.register_invite).text().trim();

        // Checks run in order and stop at the first failure. First the required fields, then
        // password characters limited to letters, digits and _ . $ @, then a name of at least two
        // CJK characters, then the agreement checkbox. The invite code may be empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)
                || TextUtils.isEmpty(password) || TextUtils.isEmpty(verify)) {
            toast("请先填写注册信息");
        } else if (!password.matches("[a-z0-9A-Z_.$@]+")) {
            toast("密码含有非法字符");
        } else if (!name.matches("[\\u4e00-\\u9fa5]{2,}")) {
            toast("请输入大于两个汉字的中文名");
        } else if (!mCbAgree.isChecked()) {
            // The dialog either opens the policy or ticks the box; in both cases the user must
            // press submit again.
            $.dialog(this).builder().title("用户协议")
                    .message("您还没有同意《用户服务协议、隐私协议》，请点击【接受协议】按钮来接受协议或者点击【查看协议】按钮来查看协议详情")
                    .button("查看协议", (d,i) -> onPolicyClick())
                    .button("接受协议", (d,i) -> mCbAgree.setChecked(true));
        } else {
            $.task().builder(this)
                .wait(this, "注册")
                .load(() -> $.requireBody($.service3.register(name, phone, password, verify, invite).execute()).parser())
                .loadSuccess(s -> {
                    // Kept for onSuccessContinueClick; the message line stays hidden when the
                    // server returns no message.
                    mUserRegistered = s;
                    postEvent(new UserRegisteredEvent());
                    $(R.id.register_success_lyt).visible();
                    $(R.id.register_success_message).text(s.getMsg())
                            .visible(!TextUtils.isEmpty(s.getMsg()));
                })
                .post();
            showProgressDialog("正在注册...");
        }
    }

    @BindClick(R.id.register_success_login)
    public void onSuccessLoginClick() {
        finish();
    }

    @BindClick(R.id.register_success_continue)
    public void onSuccessContinueClick() {
        // Does nothing until a registration has succeeded and set mUserRegistered.
        if (mUserRegistered != null) {
            startFragment(UserImproveInfoFragment.class, "EXTRA_DATA", mUserRegistered.UserId);
            finish();
        }
    }

    @BindClick(R.id.register_policy)
    public void onPolicyClick() {
        // The policy URL comes from the app's url.user.policy metadata entry.
        startPager(WebViewFragment.class,
                "EXTRA_DATA", App.app().getMetaData("url.user.policy"),
                "EXTRA_DEPUTY", "用户协议");
    }

}
