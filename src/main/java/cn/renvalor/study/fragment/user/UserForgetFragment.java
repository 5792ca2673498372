/*
 * Resets a forgotten password using the phone and an SMS code. The user requests a code, which
 * records the phone and starts a 60-second countdown that locks the request button. The user then
 * submits the code with a new password. The reset uses the recorded phone, not the field, and
 * closes the page on success. An eye button reveals the password only while held.
 */
package cn.renvalor.study.fragment.user;

import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.task.Dispatcher;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.flyco.roundview.RoundTextView;

@BindLayout(R.layout.fragment_user_forget)
@StatusBarPaddingType(Toolbar.class)
public class UserForgetFragment extends ApFragment {

    private static final int VERIFY_CODE_TIME = 60;

    @BindView(R.id.fuf_password)
    private EditText mEtPassword;
    @BindView(R.id.fuf_verify_get)
    private RoundTextView mTvVerifyGet;

    /**
     * mLastSendToPhone stays null until a code has been requested here; mVerifyBtnText keeps the
     * button's original label.
     */
    private String mLastSendToPhone, mVerifyBtnText;

    private int mVerifyCodeResendTime;

    /**
     * Runs after the views are bound and captures the label before the countdown overwrites it.
     */
    @BindViewCreated
    private void onInit() {
        mVerifyBtnText = $(R.id.fuf_verify_get).text();
    }

    @BindTouch(R.id.fuf_password_eye)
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

    @BindClick(R.id.fuf_verify_get)
    public void onGetVerifyClick() {
        String phone = $(R.id.fuf_mobile).text();
        // Only 11 digits beginning with 1 pass; unlike the binding pages, there is no comparison
        // with the account's number.
        if (!phone.matches("1\\d{10}")) {
            toast("请输入正确的手机号码");
            return;
        }
        // While the countdown runs, taps do nothing and no message is shown.
        if (mVerifyCodeResendTime > 0) {
            return;
        }
        mLastSendToPhone = phone;
        $.task().builder(this).wait(this, "获取验证码").working(() -> {
            // Code type 2 is used here, whereas the binding pages request type 3.
            return $.requireBody($.service3.verify(phone, 2).execute()).parser();
        }).success(false, new Runnable() {
            @Override
            public void run() {
                toast("发送验证码成功，请注意查收");
                mVerifyCodeResendTime = VERIFY_CODE_TIME;
                // Starts the countdown: each run updates the label, decrements, and re-posts
                // itself after 1000 ms until the value hits 0, then restores the label and green
                // background. Starting from 60 this gives 60 labelled seconds before the restore.
                Dispatcher.dispatch(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the loop silently when the fragment is gone.
                        if (getHost() != null && getContext() != null && !isRecycled()) {
                            if (mVerifyCodeResendTime > 0) {
                                $(mTvVerifyGet).text(mVerifyCodeResendTime + "秒后重新获取验证码");
                                mTvVerifyGet.getDelegate().setBackgroundColor(getResources().getColor(R.color.gray));
                                mVerifyCodeResendTime--;
                                Dispatcher.dispatch(this, 1000);
                            } else {
                                $(mTvVerifyGet).text(mVerifyBtnText);
                                mTvVerifyGet.getDelegate().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                            }
                        }
                    }
                });
            }
        }).post();
    }

    @BindClick(R.id.fuf_btn_reset)
    public void onSubmitClick() {
        String verifyCode = $(R.id.fuf_verify).text();
        // The code is checked before the password, so an empty code is reported first even when
        // both fields are empty.
        if (TextUtils.isEmpty(verifyCode)) {
            toast("请输入短信验证码");
            return;
        }
        String password = $(R.id.fuf_password).text();
        if (TextUtils.isEmpty(password)) {
            toast("请输入密码");
        } else {
            $.task().builder(this).wait(this, "重置密码").working(() -> {
                // Uses the phone the code was sent to; if no code was requested on this page it is
                // still null.
                return $.requireBody($.service3.resetPassword(mLastSendToPhone, verifyCode, password).execute()).parser();
            }).success(false, () -> {
                toast("密码已重置，请登录");
                // Only closes this page; no login is performed here.
                finish();
            }).post();
        }
    }

}
