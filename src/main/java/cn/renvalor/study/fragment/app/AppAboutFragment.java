/*
 * About screen showing app title, organisation and version, replaced by the stored company's
 * values when custom companies are enabled. Debug builds expose hidden tools: five quick taps on
 * the title start a one-off location test whose result arrives as a LocationChangedEvent, and five
 * quick taps on the logo open a password-reset dialog, which one hard-coded user may also reach
 * outside debug. Both tap counters share lastClickTime.
 */
package cn.renvalor.study.fragment.app;

import android.text.InputType;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.LocationChangedEvent;
import cn.renvalor.study.model.service3.Company;
import cn.renvalor.study.network.Network;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindLongClick;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.umeng.socialize.UmengTool;

import org.greenrobot.eventbus.Subscribe;

@BindLayout(R.layout.fragment_app_about)
@StatusBarPaddingType(Toolbar.class)
public class AppAboutFragment extends ApFragment {

    /**
     * Each counter resets after a gap over 600 ms between taps, and again on reaching five.
     */
    private int nameClickCount = 0;
    private int eggClickCount = 0;

    private long lastClickTime = 0L;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.app_about_label).text($.label.getAppTitle());
        $(R.id.app_about_organ_name).text($.label.getOrganName());
        $(R.id.app_about_organ_tech).text($.label.getOrganTech());
        $(R.id.app_about_version).text("V " + App.app().getVersion());

        // The company overrides the defaults only when custom companies are allowed and one is
        // stored.
        Company company = Network.loadOrgan();
        if (Network.canCustomCompany() && company != null) {
            $(R.id.app_about_label).text(company.Name);
            $(R.id.app_about_organ_name).text(company.OrgName);
            $(R.id.app_about_logo).image(company.pathSplashLogo());
        }
        if (App.get().isDebug()) {
            String channel = App.app().getMetaData("UMENG_CHANNEL");
            $(R.id.app_about_version).textFormat("%s\n" + channel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any location request started by doLocationTest so it does not outlive the
        // fragment.
        $.location.stop(this);
    }

    @BindLongClick(R.id.app_about_logo)
    private void onLogoLongClick() {
        if (!App.app().isDebug()) {
            return;
        }
        UmengTool.getSignature(getActivity());
    }

    //调试模式下快速连击5次触发定位测试
    @BindClick(value = R.id.app_about_label, intervalTime = 0)
    public void onNameClick() {
        if (!App.app().isDebug()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Example: taps at 0, 300, 550, 800 and 1000 ms count 1 to 5 and start the test; a 700 ms
        // gap drops the count back to 1.
        if (currentTime - lastClickTime > 600) {
            nameClickCount = 0;
        }
        if (++nameClickCount == 5) {
            nameClickCount = 0;
            doLocationTest();
        }
        lastClickTime = currentTime;
    }

    @Subscribe
    public void on(LocationChangedEvent e) {
        // Stops after the first result, so each test reports a single location.
        $.location.stop(this);
        if (App.app().isDebug()) {
            $.dialog(this).builder()
                    .title("定位测试").message("定位结果：" + Network.gpsAddress).show();
        }
    }

    private void doLocationTest() {
        doLocationWithPermissionCheck(() -> {
            toast("开始定位...");
            $.location.start(this);
        });
    }

    //快速连击5次弹出密码重置
    @BindClick(value = R.id.app_about_logo, intervalTime = 0)
    public void onEggClick() {
        // Allowed in debug builds or for one hard-coded user id; otherwise the tap is ignored and
        // neither counter nor timer changes.
        if (!App.app().isDebug() && !"afa9d31b-dd3f-4000-b2ae-bed1f8faec8c".equals(App.app().getLoginUser().UserId)) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 600) {
            eggClickCount = 0;
        }
        if (++eggClickCount == 5) {
            eggClickCount = 0;
            doResetPassword();
        }
        lastClickTime = currentTime;
    }

    /**
     * mobiles optionally prefills the input, so a failed reset can reopen the dialog with the
     * number already typed.
     */
    private void doResetPassword(String... mobiles) {
        $.dialog(this).builder().title("密码重置").inputTextHint("输入手机号")
                .inputTextType(InputType.TYPE_CLASS_PHONE)
                .inputTextValue(mobiles.length > 0 ? mobiles[0] : "")
                .inputText((dialog, text) -> {
                    // A blank number shows a toast and returns false instead of starting the
                    // request.
                    if (text.trim().length() == 0) {
                        toast("手机号码不能为空");
                        return false;
                    }
                    // The reset runs as a background task; on exception the dialog opens again
                    // holding the text that was entered.
                    $.task().builder().wait(this, "重置").working(() -> {
                        $.service3.resetUserPassword(text.trim());
                    }).exception(e -> doResetPassword(text)).post();
                    return true;
                }).show();
    }
}
