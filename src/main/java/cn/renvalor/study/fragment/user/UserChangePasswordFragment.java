/*
 * Changes the logged-in user's password. Two eye buttons reveal a password field only while held
 * down. Submit first compares the old password against the one stored for the login user, then
 * requires a non-empty new password that differs from it. It then updates the server, and on
 * success logs out, closes every activity and opens the login page.
 */
package cn.renvalor.study.fragment.user;

import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

@BindLayout(R.layout.fragment_user_change_password)
@StatusBarPaddingType(Toolbar.class)
public class UserChangePasswordFragment extends ApFragment {

    @BindView(R.id.fucp_password_old)
    private EditText mEtPasswordOld;
    @BindView(R.id.fucp_password)
    private EditText mEtPassword;

    /**
     * Pressing shows the new-password field as plain text and lifting masks it again; other
     * actions leave it unchanged.
     */
    @BindTouch(R.id.fucp_old_password_eye)
    public boolean onTouchPasswordEye(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case MotionEvent.ACTION_UP:
                mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
        // Returning true consumes the down event, so the view keeps receiving the matching up
        // event that re-masks the field.
        return true;
    }

    /**
     * Same press-to-reveal behavior, applied to the old-password field.
     */
    @BindTouch(R.id.fucp_password_old_eye)
    public boolean onTouchPasswordOldEye(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mEtPasswordOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case MotionEvent.ACTION_UP:
                mEtPasswordOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
        return true;
    }

    @BindClick(R.id.fucp_btn_change)
    public void onSubmitClick() {
        String old = $(R.id.fucp_password_old).text();
        // The old password is checked locally against the stored login user, so a mismatch never
        // reaches the server.
        if (!TextUtils.equals(old, App.app().getLoginUser().Password)) {
            toast("原密码错误");
            return;
        }
        String password = $(R.id.fucp_password).text();
        if (TextUtils.isEmpty(password)) {
            toast("请输入密码");
        } else if (TextUtils.equals(old, password)) {
            toast("新密码不能与原密码相同");
        } else {
            $.task().builder(this).wait(this, "修改密码").working(() -> {
                return $.requireBody($.service3.updateUser("Password", password).execute()).parser();
            }).success(false, () -> {
                toast("密码已修改，请登录");
                // Logout runs before the activity stack is cleared and the login page is opened,
                // so that page starts after the session is cleared.
                App.app().logout();
                $.pager().finishAllActivity();
                startFragment(UserLoginFragment.class);
            }).post();
        }
    }

}
