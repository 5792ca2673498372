/*
 * Shows a group's messages filtered by type, member and time through a drop-down menu. The refresh
 * and status layouts are rebuilt around that menu: the status layout becomes the menu's content,
 * and the refresh decisions follow the RecyclerView. The first successful load stores the response
 * and builds the filter tabs from it. Each filter choice updates one of the three query strings
 * and reloads from the start.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListDropDownMenuAdapter;
import cn.renvalor.study.adapter.ListGroupMessageAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupMemberMsg;
import cn.renvalor.study.model.service3.group.GroupMessage;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleBoundaryDecider;
import com.yyydjk.library.DropDownMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@BindLayout(R.layout.fragment_group_message_review)
@StatusBarPaddingType(Toolbar.class)
public class GroupMessageReviewFragment extends ApItemsFragment<GroupMessage> {
    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    @InjectExtra("EXTRA_DEPUTY")
    private GroupData mExhibition;
    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private DropDownMenu mDropDownMenu;
    @BindViewModule(R.id.fgmr_recycler_type)
    private ItemsViewer<?> mItemsType;
    @BindViewModule(R.id.fgmr_recycler_member)
    private ItemsViewer<?> mItemsMember;
    @BindViewModule(R.id.fgmr_recycler_time)
    private ItemsViewer<?> mItemsTime;

    private ListDropDownMenuAdapter mAdapterType;
    private ListDropDownMenuAdapter mAdapterMember;
    private ListDropDownMenuAdapter mAdapterTime;

    /**
     * These three strings are the query filters. They start empty, and the time filter's first
     * option sets mQueryDate back to empty.
     */
    private String mTypeCode = "";
    private String mUserId = "";
    private String mQueryDate = "";

    /**
     * Holds the latest response. Its MsgTypeList and MemberList are indexed by the filter
     * positions in onItemClick, so those lists must be in the same order as the menu items built
     * from them.
     */
    private GroupMemberMsg mGroupMsg;
    private ViewGroup mStatusLayout;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The status layout and the three filter lists are detached here so that setDropDownMenu
        // can add them to the menu: the lists as tab views and the status layout as the content.
        $(mStatusLayout).breakView();
        $(mItemsType.getItemsView()).breakView();
        $(mItemsMember.getItemsView()).breakView();
        $(mItemsTime.getItemsView()).breakView();
    }

    @Override
    public StatusLayoutManager<?> newStatusLayoutManager(Context context) {
        StatusLayoutManager<?> manager = super.newStatusLayoutManager(context);
        // The status layout is captured here for later use as the drop-down menu's content.
        mStatusLayout = manager.getLayout();
        return manager;
    }

    @Override
    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        RefreshLayoutManager<?> manager = super.newRefreshLayoutManager(context);
        ViewGroup group = manager.getLayout();
        if (group instanceof SmartRefreshLayout) {
            ((SmartRefreshLayout) group).setScrollBoundaryDecider(new SimpleBoundaryDecider() {
                @Override
                public boolean canRefresh(View content) {
                    // Both checks use mRecyclerView instead of the content they are given, because
                    // the refresh layout wraps the drop-down menu rather than the list.
                    return super.canRefresh(mRecyclerView);
                }

                @Override
                public boolean canLoadMore(View content) {
                    return super.canLoadMore(mRecyclerView);
                }
            });
        }
        return manager;
    }

    @Override
    public void initRefreshAndStatusManager(View refreshView, View statusView) {
        // The arguments are replaced so that refresh wraps the drop-down menu and the status
        // layout wraps the RecyclerView.
        super.initRefreshAndStatusManager(mDropDownMenu, mRecyclerView);
    }

    @Override
    public List<GroupMessage> onTaskLoadList(Paging paging) throws Exception {
        GroupMemberMsg messages = $.requireBody(
                $.service3.queryGroupMemberMsg(mGroup.Id, mTypeCode, mUserId, mQueryDate,
                        ServicePage.from(paging)).execute()
        ).parser();
        // The full response is stored because onTaskLoadedRefresh and onItemClick read its type
        // and member lists.
        mGroupMsg = messages;
        return messages.MsgList;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging paging, List<GroupMessage> list) {
        super.onTaskLoadedRefresh(paging, list);
        // The menu is built once: it waits for the first response, and later refreshes return here
        // because mAdapterType is already set.
        if (mGroupMsg == null || mAdapterType != null) {
            return;
        }

        List<String> titles = new ArrayList<>(Arrays.asList("全部类别", "全部组员", "最近三月"));

        List<String> times = Arrays.asList("最近三月", "最近一月", "最近10天", "最近3天", "今天");
        List<String> members = new ArrayList<>(Arrays.asList("不限", "一半成员"));
        List<ViewGroup> views = new ArrayList<>(Arrays.asList(
                mItemsType.getItemsView(),
                mItemsMember.getItemsView(),
                mItemsTime.getItemsView()));

        // The member tab appears only for a manager with a non-empty member list. Otherwise index
        // 1 is removed from both titles and views, leaving two tabs. The member adapter is still
        // created, but its view is not in the menu.
        if (mExhibition.GroupConfig.IsManageRole && mGroupMsg.MemberList != null && mGroupMsg.MemberList.size() != 0) {
            members.clear();
            members.addAll($.query(mGroupMsg.MemberList).map(member -> member.Name));
        } else {
            titles.remove(1);
            views.remove(1);
        }

        List<String> types = $.query(mGroupMsg.MsgTypeList).map(type -> type.Name).toList();

        mAdapterType = new ListDropDownMenuAdapter(types);
        mAdapterTime = new ListDropDownMenuAdapter(times);
        mAdapterMember = new ListDropDownMenuAdapter(members);

        mItemsType.setOnItemClickListener(this);
        mItemsTime.setOnItemClickListener(this);
        mItemsMember.setOnItemClickListener(this);

        mItemsType.setAdapter(mAdapterType);
        mItemsTime.setAdapter(mAdapterTime);
        mItemsMember.setAdapter(mAdapterMember);

        mDropDownMenu.setDropDownMenu(titles, views, mStatusLayout);

        // Every TextView inside the menu gets 5f padding.
        with(mDropDownMenu).query(TextView.class).padding(5f);
    }

    @Override
    public ItemsViewerAdapter<GroupMessage> newAdapter(Context context, List<GroupMessage> items) {
        mAdapter = new ListGroupMessageAdapter(items);
        return mAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The filter list is identified by comparing the clicked view's parent with each list
        // view. Clicks that match none of them fall through to the default handling.
        if (view.getParent() == mItemsType.getItemsView()) {
            mAdapterType.onItemClick(position);
            mDropDownMenu.setTabText(mAdapterType.get(position));
            mDropDownMenu.closeMenu();
            // The position is used as an index into MsgTypeList, because the type labels were
            // built from that list in the same order.
            mTypeCode = String.valueOf(mGroupMsg.MsgTypeList.get(position).ChatType);
            showProgress();
            onRefresh();
        } else if (view.getParent() == mItemsMember.getItemsView()) {
            mAdapterMember.onItemClick(position);
            mDropDownMenu.setTabText(mAdapterMember.get(position));
            mDropDownMenu.closeMenu();
            mUserId = mGroupMsg.MemberList.get(position).UserId;
            showProgress();
            onRefresh();
        } else if (view.getParent() == mItemsTime.getItemsView()) {
            mAdapterTime.onItemClick(position);
            mDropDownMenu.setTabText(mAdapterTime.get(position));
            mDropDownMenu.closeMenu();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Each date is counted back from the rounded current date. Position 1 takes the time
            // in seconds, subtracts 29 × 86,400 = 2,505,600 and multiplies back by 1000, giving 29
            // days earlier. Position 2 goes 9 days back and position 3 goes 2 days back, so the
            // dates cover 30, 10 and 3 days counting today, and position 4 is today itself.
            if (position == 0) {
                mQueryDate = "";
            } else if (position == 1) {
                mQueryDate = formatter.format(new Date((AfDateFormat.roundDate(new Date()).getTime() / 1000 - 29L * 86400) * 1000));
            } else if (position == 2) {
                mQueryDate = formatter.format(new Date((AfDateFormat.roundDate(new Date()).getTime() - 9L * 86400 * 1000)));
            } else if (position == 3) {
                mQueryDate = formatter.format(new Date((AfDateFormat.roundDate(new Date()).getTime() - 2L * 86400 * 1000)));
            } else if (position == 4) {
                mQueryDate = formatter.format(new Date(AfDateFormat.roundDate(new Date()).getTime()));
            }
            showProgress();
            onRefresh();
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(GroupMessage group, int pos) {
        return super.onItemLongClick(group, pos);
    }
}
