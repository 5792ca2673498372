/*
 * Shows the members of a group's roll call and lets the user mark each one as arrived, absent or
 * on leave. onTaskLoadList fetches a naming record for the group and keeps it in mRoomNaming.
 * onTaskLoadedRefresh takes the selected entry from its ListData into mData and shows that entry's
 * name in the toolbar. Tapping the toolbar text opens showMenu, where picking another entry
 * replaces mData and reloads the list. Each row's buttons call postRoomNaming, which sends a
 * status for the current mData entry and then reloads the list.
 */
package cn.renvalor.study.fragment.group;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupRoomNaming;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;

import java.util.List;
import java.util.Objects;

@BindLayout(R.layout.fragment_group_named_classes)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class GroupNamedClassesFragment extends ApItemsFragment<GroupRoomNaming.Member> {

    @InjectExtra(value = "EXTRA_DATA")
    private FindGroup mGroup;
    @InjectExtra(value = "EXTRA_DEPUTY")
    private GroupData mExhibition;

    private GroupRoomNaming mRoomNaming;
    private GroupRoomNaming.Data mData;

    /**
     * Picks listRoomNaming1 when the deputy group's GroupConfig.TimeType is 1 and listRoomNaming2
     * for any other value. It keeps the whole parsed response in mRoomNaming so that
     * onTaskLoadedRefresh and showMenu can read its ListData, and returns only MemberList as the
     * rows.
     */
    @Override
    public List<GroupRoomNaming.Member> onTaskLoadList(Paging paging) throws Exception {
        // The selected entry's Id is sent, whatever the TimeType. Before any entry has been chosen,
        // an empty id is sent.
        if (mExhibition.GroupConfig.TimeType == 1) {
            String dataId = "";
            if (mData != null) {
                dataId = String.valueOf(mData.Id);
            }
            mRoomNaming = $.requireBody($.service3.listRoomNaming1(mGroup.Id, dataId).execute()).parser();
        } else {
            mRoomNaming = $.requireBody($.service3.listRoomNaming2(mGroup.Id, mData != null ? String.valueOf(mData.Id) : "").execute()).parser();
        }
        return mRoomNaming.MemberList;
    }

    @Override
    public ItemViewer<GroupRoomNaming.Member> newItemViewer(int viewType) {
        return new ListItemViewer<GroupRoomNaming.Member>(R.layout.fragment_group_named_classes_item) {

            @BindView(R.id.named_classes_status_clock)
            private RoundTextView mTextViewClock;
            @BindView(R.id.named_classes_status_naming)
            private RoundTextView mTextViewNaming;

            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // The view ids pair each button with a status code: 1 for arrived, 2 for absent, 3
                // for leave. mModel is read when the click happens, so a reused row posts for the
                // member it currently shows.
                $(R.id.named_classes_arrived).clicked(v -> postRoomNaming(mModel, 1));
                $(R.id.named_classes_absent).clicked(v -> postRoomNaming(mModel, 2));
                $(R.id.named_classes_leave).clicked(v -> postRoomNaming(mModel, 3));
                // The clock status label opens the leave review page with this member's ApplyId.
                $(mTextViewClock).clicked(v -> startFragment(GroupLeaveReviewFragment.class, "EXTRA_DATA", mModel.ApplyId));
            }

            @Override
            public void onBinding(GroupRoomNaming.Member member, int position) {
                $(R.id.named_classes_sex).text(member.Sex);
                $(R.id.named_classes_name).text(member.Name);
                $(R.id.named_classes_avatar).image(member.HeadUrl);

                $.groupClockStatus(mTextViewClock, member.ClockStatusName, member.ClockStatus);
                $.groupNamingStatus(mTextViewNaming, member.NamingStatusName);

                // With no ClockStatus and naming enabled, all three buttons show. With a
                // ClockStatus and naming enabled, only arrived and absent show. When naming is
                // disabled, all three are hidden.
                if (member.ClockStatus == null && member.IsNamingEnable) {
                    $(R.id.named_classes_arrived, R.id.named_classes_absent, R.id.named_classes_leave).visible();
                } else if (member.ClockStatus != null && member.IsNamingEnable){
                    $(R.id.named_classes_leave).gone();
                    $(R.id.named_classes_arrived, R.id.named_classes_absent).visible();
                } else {
                    $(R.id.named_classes_arrived, R.id.named_classes_absent, R.id.named_classes_leave).gone();
                }
            }
        };
    }

    /**
     * Sends the group id, the member's UserId, the id of the entry held in mData and the status,
     * with a wait dialog while it runs. On success, onRefresh reloads the list so the statuses and
     * buttons match the server.
     */
    private void postRoomNaming(GroupRoomNaming.Member member, int status) {
        $.task().builder(this).wait(this, "提交")
                .working(() -> $.requireBody($.service3
                        .postRoomNamingInfo(mGroup.Id, member.UserId, String.valueOf(mData.Id), status).execute()).parser())
                .success(this::onRefresh)
                .post();
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging paging, List<GroupRoomNaming.Member> list) {
        super.onTaskLoadedRefresh(paging, list);
        // If several entries are flagged IsSelected, the last one wins. For example, with [A not
        // selected, B selected] the toolbar shows "B" and mData becomes B. If none is flagged, the
        // text is empty and mData keeps its earlier value.
        if (mRoomNaming != null && mRoomNaming.ListData != null && mRoomNaming.ListData.size() > 0){
            String selectedName = "";
            for (int i = 0; i < mRoomNaming.ListData.size(); i++) {
                GroupRoomNaming.Data data = mRoomNaming.ListData.get(i);
                if (data.IsSelected) {
                    selectedName = data.Name;
                    mData = data;
                }
            }
            // The click listener is bound again on every refresh, so the menu always reads the
            // latest mRoomNaming.
            $(com.lib.umeng.R.id.toolbar_right_txt).text(selectedName).visible().clicked(this::showMenu);
        } else {
            // With no entries the toolbar text is hidden; showMenu would do nothing with an empty
            // ListData anyway.
            $(com.lib.umeng.R.id.toolbar_right_txt).gone().clicked(this::showMenu);
        }
    }

    private void showMenu(View view){
        if (mRoomNaming != null && mRoomNaming.ListData != null
                && mRoomNaming.ListData.size() > 0) {
            PopupMenu popupMenu = new PopupMenu(Objects.requireNonNull(getContext()), view);
            for (int i = 0; i < mRoomNaming.ListData.size(); i++) {
                GroupRoomNaming.Data data = mRoomNaming.ListData.get(i);
                // Each item's id is its index in ListData, which lets the click listener map it
                // back to an entry.
                popupMenu.getMenu().add(0, i, 0, data.Name);
            }
            popupMenu.setOnMenuItemClickListener(item -> {
                // The list is reloaded even when the id is out of range, and then mData keeps its
                // previous entry.
                if (item.getItemId() < mRoomNaming.ListData.size()) {
                    mData = mRoomNaming.ListData.get(item.getItemId());
                }
                onRefresh();
                return true;
            });
            popupMenu.show();
        }
    }
}
