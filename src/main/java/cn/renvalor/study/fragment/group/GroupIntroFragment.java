/*
 * Loads a group's intro by id and shows it. The name goes into the toolbar, the memo is shown as
 * HTML in a web view, and an apply action appears only when the group accepts applications.
 */
package cn.renvalor.study.fragment.group;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupInfo;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

@BindLayout(R.layout.fragment_group_intro)
@StatusBarPaddingType(Toolbar.class)
public class GroupIntroFragment extends ApStatusFragment<GroupInfo> {

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;

    @BindView
    private Toolbar mToolbar;
    @BindView
    private WebView mWebView;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The name from the extra shows until the loaded name replaces it.
        mToolbar.setTitle(mGroup.Name);
        // Opens the apply form for this group; onTaskLoaded decides whether the action is visible.
        $(com.lib.umeng.R.id.toolbar_right_txt).clicked((view) -> {
            startFragment(GroupApplyFragment.class,
                    "EXTRA_DATA", mGroup);
        });
    }

    @Override
    public GroupInfo onTaskLoading() throws Exception {
        return $.requireBody($.service3.getGroupInfo(mGroup.Id).execute()).parser();
    }

    @Override
    public void onTaskLoaded(GroupInfo model) {
        // An empty loaded name keeps the title taken from the extra.
        if (!TextUtils.isEmpty(model.Name)) {
            mToolbar.setTitle(model.Name);
        }
        $(mWebView).html(model.Memo);
        $(com.lib.umeng.R.id.toolbar_right_txt).visible(model.IsOpenApply);
    }
}
