/*
 * Runs once per second on the Dispatcher, showing the remaining resend time on the verify button
 * and restoring the button when the count reaches zero.
 */
package cn.renvalor.study.fragment.user;

import com.andframe.task.Dispatcher;
import com.valnora.R;

class VerifyCodeCountdown implements Runnable {

    final UserRegisterFragment owner;

    VerifyCodeCountdown(UserRegisterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Stops without rescheduling once the fragment is detached or recycled.
        if (owner.getHost() == null || owner.getContext() == null) {
            return;
        }
        if (owner.isRecycled()) {
            return;
        }
        // Starting from 60, runs show 60 down to 1 over 60 calls, and the next call restores the
        // text and green background.
        if (owner.mVerifyCodeResendTime > 0) {
            owner.$(owner.mTvVerifyGet).text(owner.mVerifyCodeResendTime + "秒后重新获取验证码");
            owner.mTvVerifyGet.getDelegate().setBackgroundColor(owner.getResources().getColor(com.valnora.R.color.gray));
            owner.mVerifyCodeResendTime--;
            Dispatcher.dispatch(this, 1000);
        } else {
            owner.$(owner.mTvVerifyGet).text(cn.renvalor.study.app.R.string.forget_verify_get);
            owner.mTvVerifyGet.getDelegate().setBackgroundColor(owner.getResources().getColor(R.color.colorGreen));
        }
    }
}
