/*
 * Login screen that also applies organisation branding and blocks actions while a mandatory app
 * update is pending. onViewCreated fills the organisation labels and applies a saved company if
 * custom companies are allowed. It then either jumps straight to IndexMainActivity for a logged-in
 * user, or restores the last username and asks for a company when Network.ORGAN_ID is empty.
 * Register, forget and submit each go through checkUpdate(false) first. Login itself runs
 * UserLoginTask with mListener, whose callbacks drive the progress dialog, cache the username and
 * open the main screen.
 */
package cn.renvalor.study.fragment.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.app.UserLoginTask;
import cn.renvalor.study.event.UpdateMustEvent;
import cn.renvalor.study.event.app.AppCompanySelectedEvent;
import cn.renvalor.study.fragment.app.AppBindServiceFragment;
import cn.renvalor.study.fragment.app.AppSelectCompanyFragment;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service3.Company;
import cn.renvalor.study.network.Network;

import com.andframe.annotation.inject.Inject;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindLongClick;
import com.andframe.annotation.view.BindView;
import com.andframe.caches.AfPrivateCacher;
import com.valnora.annotation.statusbar.StatusBarTranslucent;
import com.valnora.fragment.ApFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_user_login)
@StatusBarTranslucent
public class UserLoginFragment extends ApFragment {

    /**
     * Private cache holding the last successful username under the key username.
     */
    @Inject("UserLoginActivity")
    private AfPrivateCacher caches;

    @BindView(R.id.login_username)
    private TextView mTvUsername;
    @BindView(R.id.login_password)
    private TextView mTvPassword;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.login_organ_name).text($.label.getOrganName());
        $(R.id.login_organ_support).text($.label.getOrganTech());
        Company company = Network.loadOrgan();
        if (Network.canCustomCompany() && company != null) {
            on(new AppCompanySelectedEvent(company));
        }
        // When an update is mandatory, nothing past the branding runs; checkUpdate has already
        // shown the notice and started or reported the download.
        if (checkUpdate(false)) {
            if (App.app().isUserLoggedIn()) {
                startMainActivity();
            } else {
                $.update().checkUpdate();
                mTvUsername.setText(caches.getString("username", ""));
                // No organisation is chosen yet, so the company picker opens and its choice is
                // applied like a selection event.
                if (TextUtils.isEmpty(Network.ORGAN_ID)) {
                    AppSelectCompanyFragment.start(this, c -> on(new AppCompanySelectedEvent(c)));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(AppCompanySelectedEvent event) {
        $(R.id.login_organ_name).text(event.company.OrgName);
        $(R.id.login_image_back).image(event.company.pathLoginBack());
        $(R.id.login_image_logo).image(event.company.pathLoginLogo());
        $(R.id.login_image_cloud).image(event.company.pathLoginBackCloud());
    }

    private void startMainActivity() {
        // Skips navigation once the fragment is recycled; otherwise it closes this screen, then
        // opens the main activity.
        if (!isRecycled()) {
            finish();
            startActivity(IndexMainActivity.class);
        }
    }

    /**
     * Returns true when no mandatory update is pending, and shows or hides the must-update notice
     * on each call. With check false and an update required, it toasts if a download is already
     * running and otherwise starts the update check. Every caller here passes false.
     */
    private boolean checkUpdate(boolean check) {
        boolean mustUpdate = $.update.isMustUpdate();
        $(R.id.login_must_update).visible(mustUpdate);
        if (mustUpdate && !check) {
            if ($.update.isDownloading()){
                toast("更新正在下载中...\n" + getString(R.string.login_must_update));
            } else {
                $.update().checkUpdate();
            }
        }
        return !mustUpdate;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UpdateMustEvent event) {
        $(R.id.login_must_update).visible(event.version.IsMustUpdate);
    }

    @BindClick(R.id.login_register)
    public void onRegisterClick() {
        if (checkUpdate(false)) {
            startFragment(UserRegisterFragment.class);
        }
    }

    @BindClick(R.id.login_forget)
    public void onForgetClick() {
        if (checkUpdate(false)) {
            startFragment(UserForgetFragment.class);
        }
    }

    @BindClick(R.id.login_submit)
    public void onSubmitClick() {
        if (TextUtils.isEmpty(Network.ORGAN_ID)) {
            // The handler runs again after a company is picked, repeating all these checks.
            AppSelectCompanyFragment.start(this, c -> onSubmitClick());
            return;
        }
        if (checkUpdate(false)) {
            String s = mTvUsername.getText().toString();
            String p = mTvPassword.getText().toString();
            // Both fields only need to be non-empty; no other format check happens before the task
            // is posted.
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(p)) {
                postTask(new UserLoginTask(s, p, mListener));
            } else {
                toast("请先填写登录信息");
            }
        }
    }

    @BindLongClick({R.id.login_submit,
            R.id.login_image_logo,
            R.id.login_egg,
            R.id.login_register,
            R.id.login_forget,
            R.id.login_image_cloud})
    public boolean onLongClick(View v) {
        // In debug builds only, each long-pressed view fills the form with a fixed test account.
        // Returning false leaves the long press unconsumed.
        if (App.app().isDebug()) {
            if (v.getId() == R.id.login_submit) {
                mTvUsername.setText("13800000001");
                mTvPassword.setText("<password>");
            } else if (v.getId() == R.id.login_image_logo) {
                mTvUsername.setText("13800000002");
                mTvPassword.setText("<password>");
            } else if (v.getId() == R.id.login_register) {
                mTvUsername.setText("13800000003");
                mTvPassword.setText("<password>");
            } else if (v.getId() == R.id.login_forget) {
                mTvUsername.setText("13800000004");
                mTvPassword.setText("<password>");
            } else if (v.getId() == R.id.login_egg) {
                mTvUsername.setText("13800000005");
                mTvPassword.setText("<password>");
                mTvUsername.setText("13800000006");
                mTvPassword.setText("<password>");
            } else if (v.getId() == R.id.login_image_cloud) {
                mTvUsername.setText("13800000007");
                mTvPassword.setText("<password>");
            }
        }
        return false;
    }

    /**
     * Triple-tap detector state: a gap of more than 600 ms between clicks restarts the count. For
     * example, taps at 0, 400 and 900 ms reach 3 and open AppBindServiceFragment. Taps at 0, 700
     * and 900 ms only reach 2, because the 700 ms gap reset the count to 1.
     */
    private long lastClickTime = 0;
    private int eggClickCount = 0;
    @BindClick(value = R.id.login_egg, intervalTime = 0)
    public void onEggClick() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime > 600) {
            eggClickCount = 0;
        }
        // The count is cleared on reaching 3, so a fourth quick tap starts a new sequence.
        if (++eggClickCount == 3) {
            eggClickCount = 0;
            startFragment(AppBindServiceFragment.class);
        }
        lastClickTime = currentTimeMillis;
    }

    /**
     * Callbacks of UserLoginTask; onPrepare shows the progress dialog, and each of the two
     * outcomes hides it.
     */
    private UserLoginTask.OnUserLoginListener mListener = new UserLoginTask.OnUserLoginListener() {

        @Override
        public void onPrepare() {
            showProgressDialog("正在登录...");
        }

        @Override
        public void onUserLogin(LoginUser login) {
            hideProgressDialog();
            toast("登录成功");
            // Saves the current field text, which onViewCreated reads back on the next visit.
            caches.put("username", mTvUsername.getText().toString());
            startMainActivity();
        }

        @Override
        public void onException(UserLoginTask task) {
            hideProgressDialog();
            $.dialog(UserLoginFragment.this).builder()
                    .title("登录失败")
                    .message($.error().message(task.mException, "登录失败"));
            // Any login failure also re-runs the update check.
            $.update().checkUpdate();
        }
    };

}
