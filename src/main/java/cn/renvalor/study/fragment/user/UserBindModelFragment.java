/*
 * Lets a user apply to bind the current device model to their already-bound phone number. The user
 * first requests an SMS code for the same number as the account, which starts a 60-second
 * countdown that locks the request button. The user then submits a reason together with the code.
 * The application is sent with the number the code was sent to; on success a UserBindPhoneEvent
 * carries the entered phone and the page closes.
 */
package cn.renvalor.study.fragment.user;

import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.user.UserBindPhoneEvent;
import cn.renvalor.study.model.service.user.UserInfo;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.task.Dispatcher;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.flyco.roundview.RoundTextView;

@BindLayout(R.layout.fragment_user_bind_model)
@StatusBarPaddingType(Toolbar.class)
public class UserBindModelFragment extends ApFragment {

    /**
     * Seconds the request button stays locked after a code is sent.
     */
    private static final int VERIFY_CODE_TIME = 60;

    @BindView(R.id.bind_model_verify_get)
    private RoundTextView mTvVerifyGet;

    /**
     * Read once when the fragment is built; the number check compares against this snapshot.
     */
    private UserInfo mUser = App.app().getUserInfo();
    /**
     * mLastSendToPhone holds the number the last code was requested for; mVerifyBtnText holds the
     * button's layout text so the countdown can restore it.
     */
    private String mLastSendToPhone, mVerifyBtnText;

    /**
     * Seconds left in the countdown; any value above 0 blocks another request.
     */
    private int mVerifyCodeResendTime;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.bind_model_name).text($.model);
        mVerifyBtnText = $(R.id.bind_model_verify_get).text();
    }

    @BindClick(R.id.bind_model_verify_get)
    public void onGetVerifyClick() {
        String phone = $(R.id.bind_model_phone).text();
        // Accepts exactly 11 digits starting with 1, e.g. 13800000000; anything else is refused
        // before any request.
        if (!phone.matches("1\\d{10}")) {
            toast("请输入正确的手机号码");
            return;
        }
        // Unlike binding a new phone, this flow requires the number to match the account's current
        // one.
        if (!TextUtils.equals(phone, mUser.MobileCode)) {
            toast("手机号码必须与原手机号码一致");
            return;
        }
        if (mVerifyCodeResendTime > 0) {
            return;
        }
        mLastSendToPhone = phone;
        $.task().builder(this).wait(this, "获取验证码").working(() -> {
            // Requests a code for this phone with type 3, the same type the phone-binding page
            // uses.
            return $.requireBody($.service3.verify(phone, 3).execute()).parser();
        }).success(false, new Runnable() {
            @Override
            public void run() {
                toast("发送验证码成功，请注意查收");
                mVerifyCodeResendTime = VERIFY_CODE_TIME;
                // Self-rescheduling tick: each run shows the remaining seconds in gray,
                // decrements, and schedules itself again 1000 ms later. Starting from 60 it shows
                // 60 down to 1, and the run that finds 0 restores the label and green background
                // and stops.
                Dispatcher.dispatch(new Runnable() {
                    @Override
                    public void run() {
                        // Once the fragment is detached or recycled the run does nothing, which
                        // also ends the loop because nothing is rescheduled.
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

    @BindClick(R.id.bind_model_btn)
    public void onSubmitClick() {
        String reason = $(R.id.bind_model_reason).text();
        String phone = $(R.id.bind_model_phone).text();
        String verify = $(R.id.bind_model_verify).text();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(reason) || TextUtils.isEmpty(verify)) {
            toast("请先填写绑定信息");
        } else if (reason.length() < 8 || reason.length() > 100) {
            toast("原因在 8 - 100 字之间");
        } else {
            $.task().builder(this).wait(this, "绑定").working(() -> {
                // Sends the number the code was sent to rather than the field, so code and number
                // stay paired even if the field was edited afterwards.
                return $.requireBody($.service3.postMobileModelApply(reason, mLastSendToPhone, verify, $.model).execute()).parser();
            }).success(false, () -> {
                toast("提交申请成功，请耐心等待审核！");
                postEvent(new UserBindPhoneEvent(phone));
                finish();
            }).post();
        }
    }

}
