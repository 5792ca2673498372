/*
 * Lists a group's members on a single page and opens the member evaluation screen for a chosen
 * member. It forwards the group data as EXTRA_DEPUTY, and the evaluation screen reads its check
 * types from that data. The adapter also receives the group configuration.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListGroupMemberAdapter;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupMemberItem;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.Arrays;
import java.util.List;

@ItemsSinglePage
@BindLayout(R.layout.fragment_group_member)
@StatusBarPaddingType(Toolbar.class)
public class GroupMemberFragment extends ApItemsFragment<GroupMemberItem> {
    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    @InjectExtra("EXTRA_DEPUTY")
    private GroupData mExhibition;
    @BindView
    private Toolbar mToolbar;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        mToolbar.setTitle(mGroup.Name);
        // In debug builds only, an empty or missing CheckTypeNames list is filled with three
        // sample types: 20, 21 and 22. On the evaluation screen, 20 shows the start/close date
        // rows and 21 shows the month row. Because the list is replaced inside the shared config,
        // the click checks below see these samples too.
        if (App.app().isDebug()) {
            GroupData.GroupConfig config = mExhibition.GroupConfig;
            if (config.CheckTypeNames == null || config.CheckTypeNames.size() == 0) {
                config.CheckTypeNames = Arrays.asList(
                        new GroupData.TypeName() {{
                            ChatType = 20;
                            Name = "周考核";
                        }},
                        new GroupData.TypeName() {{
                            ChatType = 21;
                            Name = "月考核";
                        }},
                        new GroupData.TypeName() {{
                            ChatType = 22;
                            Name = "考核结束";
                        }}

                );
            }
        }
    }

    @Override
    public List<GroupMemberItem> onTaskLoadList(Paging paging) throws Exception {
        // The whole member list is loaded in one call and the paging argument is not used.
        return $.requireBody($.service3.listGroupMember(mGroup.Id).execute()).parser();
    }

    @Override
    public ItemsViewerAdapter<GroupMemberItem> newAdapter(Context context, List<GroupMemberItem> items) {
        mAdapter = new ListGroupMemberAdapter(items, mExhibition.GroupConfig);
        return mAdapter;
    }

    @Override
    public void onItemClick(GroupMemberItem item, int pos) {
        GroupData.GroupConfig config = mExhibition.GroupConfig;
        // The evaluation screen opens only when the user has the manage role, the group has at
        // least one check type, and the tapped member is not the logged-in user.
        if (config.IsManageRole && config.CheckTypeNames != null && config.CheckTypeNames.size() > 0
                && !TextUtils.equals(item.UserId, App.app().getLoginUser().UserId)) {
            startFragment(GroupMemberEvaluateFragment.class, "EXTRA_DATA", item, "EXTRA_DEPUTY", mExhibition);
        }
    }

    @Override
    public boolean onItemLongClick(GroupMemberItem item, int pos) {
        // In debug builds, a long press opens the evaluation screen without any of the role, type
        // or self checks; the default long-press handling then still runs.
        if (App.app().isDebug()) {
            startFragment(GroupMemberEvaluateFragment.class, "EXTRA_DATA", item, "EXTRA_DEPUTY", mExhibition);
        }
        return super.onItemLongClick(item, pos);
    }
}
