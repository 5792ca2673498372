/*
 * Shows the outcome of a scan sign-in or sign-out. The info from EXTRA_DATA fills the message, and
 * the flag in EXTRA_DEPUTY picks the title. The sure button closes the page.
 */
package cn.renvalor.study.fragment.group;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupRandSignInfo;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

/**
 * The result of a scan sign-in or sign-out (EXTRA_DEPUTY is SIGN-ENTER or SIGN-EXIT).
 */
@BindLayout(R.layout.fragment_group_sign_success)
@StatusBarPaddingType(Toolbar.class)
public class GroupSignSuccessFragment extends ApFragment {

    @InjectExtra("EXTRA_DATA")
    private GroupRandSignInfo mInfo;
    @InjectExtra("EXTRA_DEPUTY")
    private String mSignFlag;
    @BindView
    private Toolbar mToolbar;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Any flag other than "SIGN-EXIT", null included, yields the sign-in title.
        String title = ("SIGN-EXIT".equals(mSignFlag) ? "签退" : "签到") + "成功";
        mToolbar.setTitle(title);
        $(R.id.title).text(title);
        // Shows three lines: name, clock time and status. Each null field is shown as an empty
        // line rather than the text "null".
        $(R.id.message).text("%s\n%s\n%s", nonNull(mInfo.SignName), nonNull(mInfo.ClockTime), nonNull(mInfo.ClockStatusName));
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    @BindClick(R.id.sure)
    public void onSureClick() {
        finish();
    }
}
