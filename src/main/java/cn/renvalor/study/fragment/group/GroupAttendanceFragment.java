/*
 * Shows a group's attendance for one day as a grid. A header holds up to six column titles, and
 * each member row holds up to six time slots, each with a clock badge and a naming badge. The date
 * picker and the member popup each update the query state and call onRefresh. onTaskLoadList then
 * requests queryWorkTimeInfo1 for the group, the formatted date and the member's UserId, and
 * stores the whole response in mTimeInfo. onTaskLoadedRefresh and the row viewer read mTimeInfo
 * later, for the member button, the header cells and the number of slots shown.
 */
package cn.renvalor.study.fragment.group;

import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupWorkTimeInfo;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsFooter;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindClick;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApCommonBarBinder;
import com.flyco.roundview.RoundTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@BindLayout(R.layout.fragment_group_attendance)
@ItemsSinglePage
@ItemsHeader(R.id.fga_header)
@ItemsFooter(R.id.fga_footer)
@StatusBarPaddingType(Toolbar.class)
public class GroupAttendanceFragment extends ApItemsFragment<GroupWorkTimeInfo.Data> {

    @InjectExtra(value = "EXTRA_DATA")
    private FindGroup mGroup;
    @InjectExtra(value = "EXTRA_DEPUTY")
    private GroupData mExhibition;

    /**
     * The pattern yields a four-digit year and two-digit month and day. Locale.ENGLISH keeps the
     * digits ASCII whatever the device locale. The instance is static, so every instance of this
     * fragment shares it.
     */
    private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Starts at the current time; the date binder replaces it and queryDate together.
     */
    private Date date = new Date();
    /**
     * Holds the last loaded response. It is null until the first load returns and is replaced on
     * every refresh.
     */
    private GroupWorkTimeInfo mTimeInfo;

    /**
     * This value is sent to the service and passed to GroupAttendanceClockFragment, so it must
     * stay in step with date.
     */
    private String queryDate = format.format(date);

    private GroupWorkTimeInfo.Member mAll = new GroupWorkTimeInfo.Member() {{
        Name = "全部组员";
        UserId = "";
    }};
    /**
     * The whole group is selected until a member is picked from the popup.
     */
    private GroupWorkTimeInfo.Member mMember = mAll;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The callback's date parameter shadows the field, hence this.date. Both fields are
        // updated before onRefresh, so the reload uses the new day.
        new ApCommonBarBinder(this)
                .date(R.id.fga_action_date)
                .value(date).bind((ApCommonBarBinder.CommonBind<Date>) (binder, date) -> {
            this.date = date;
            queryDate = format.format(date);
            onRefresh();
        });
        $(R.id.fga_footer).html("这类 <font color='#%s'>请假</font> 可点击查看请假详情", com.valnora.R.color.colorOrange);
    }

    @BindClick(R.id.fga_action_member)
    private void onActionMemberClick(View v) {
        // The menu is built only after a load has returned members. Each member item's id is that
        // member's index in MemberList; the first item, all members, has the id MemberList.size().
        if (mTimeInfo != null && mTimeInfo.MemberList != null && mTimeInfo.MemberList.size() > 0) {
            PopupMenu popup = new PopupMenu(Objects.requireNonNull(getContext()), v);
            // Member items take ids 0 to size-1, so using size for the all-members item avoids
            // clashes; with three members the ids are 0, 1, 2 and 3 for all.
            final int allId = mTimeInfo.MemberList.size();
            // Added before the members, and with equal order values, so it appears at the top of
            // the menu.
            popup.getMenu().add(0, allId, 0, mAll.Name);
            for (int i = 0; i < mTimeInfo.MemberList.size(); i++) {
                GroupWorkTimeInfo.Member member = mTimeInfo.MemberList.get(i);
                popup.getMenu().add(0, i, 0, member.Name);
            }
            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == allId) {
                    mMember = mAll;
                } else if (item.getItemId() < mTimeInfo.MemberList.size()) {
                    mMember = mTimeInfo.MemberList.get(item.getItemId());
                }
                // The button label is updated right away; onRefresh then reloads with the new
                // UserId.
                $(R.id.fga_action_member).text(mMember.Name);
                onRefresh();
                return true;
            });
            popup.show();
        }
    }

    @Override
    public void bindAdapter(ItemsViewer<?> list, ListAdapter adapter) {
        list.setDrawEndDivider(false);
        super.bindAdapter(list, adapter);
    }

    @Override
    public List<GroupWorkTimeInfo.Data> onTaskLoadList(Paging paging) throws Exception {
        // The full response is kept, not just the rows, because the member list and titles are
        // needed after loading. A null parser result would fail on the next line.
        mTimeInfo = $.requireBody($.service3.queryWorkTimeInfo1(mGroup.Id, queryDate, mMember.UserId).execute()).parser();
        return mTimeInfo.Datas;
    }


    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<GroupWorkTimeInfo.Data> iterator) {
        super.onTaskLoadedRefresh(task, iterator);
        // The member button appears only once a load has returned members, which matches the guard
        // in onActionMemberClick.
        if (mTimeInfo != null && mTimeInfo.MemberList != null && mTimeInfo.MemberList.size() > 0) {
            $(R.id.fga_action_member).visible().text(mMember.Name);
        } else {
            $(R.id.fga_action_member).gone();
        }
        // Header cell i is shown only when Titles has more than i entries; with four titles, cells
        // 1 to 4 show and 5 and 6 are hidden along with their containers.
        int[] ids = {R.id.fga_data_1, R.id.fga_data_2, R.id.fga_data_3, R.id.fga_data_4, R.id.fga_data_5, R.id.fga_data_6};
        for (int index = 0; index < ids.length; index++) {
            int id = ids[index];
            if (mTimeInfo != null && mTimeInfo.Titles != null && mTimeInfo.Titles.size() > index) {
                $(id).text(mTimeInfo.Titles.get(index)).toParent().mixPrev().visible();
            } else {
                $(id).toParent().mixPrev().gone();
            }
        }
    }

    @Override
    public boolean isEmpty(List<GroupWorkTimeInfo.Data> list) {
        // A day with titles but no rows is not treated as empty, so the header still shows.
        return super.isEmpty(list) &&
                (mTimeInfo == null || mTimeInfo.Titles == null || mTimeInfo.Titles.size() == 0);
    }

    @Override
    public ItemViewer<GroupWorkTimeInfo.Data> newItemViewer(int viewType) {
        return new TimeInfoItem();
    }

    /**
     * An inner class, so rows can read mGroup, queryDate and mTimeInfo from the enclosing
     * fragment.
     */
    class TimeInfoItem extends ListItemViewer<GroupWorkTimeInfo.Data> implements View.OnClickListener {

        TimeInfoItem() {
            super(R.layout.fragment_group_attendance_item);
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            query(R.id.attendance_item_review).clicked(v -> {
                // Passes the current queryDate, so the clock view opens on the same day as the
                // grid.
                startFragment(GroupAttendanceClockFragment.class, "EXTRA_DATA", mGroup, "EXTRA_MAIN", mModel, "EXTRA_DEPUTY", queryDate);
            });
            query(R.id.attendance_item_name).clicked(v -> {
                startFragment(GroupAttendancePersonalFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mModel);
                // This fragment closes after opening the personal view, so going back skips this
                // grid.
                finish();
            });
        }

        @Override
        public void onBinding(GroupWorkTimeInfo.Data gMemberTime, int position) {
            $(R.id.attendance_item_name).text(gMemberTime.Name).tag(gMemberTime.UserId);
            // The review button is hidden only when all six slots are null.
            $(R.id.attendance_item_review).gone(gMemberTime.TimeData1 == null &&
                    gMemberTime.TimeData2 == null &&
                    gMemberTime.TimeData3 == null &&
                    gMemberTime.TimeData4 == null &&
                    gMemberTime.TimeData5 == null &&
                    gMemberTime.TimeData6 == null);
            int[] ids = {R.id.attendance_item_data_1_1, R.id.attendance_item_data_2_1,
                    R.id.attendance_item_data_3_1, R.id.attendance_item_data_4_1,
                    R.id.attendance_item_data_5_1, R.id.attendance_item_data_6_1};
            GroupWorkTimeInfo.TimeData[] timeData = {
                    gMemberTime.TimeData1, gMemberTime.TimeData2, gMemberTime.TimeData3, gMemberTime.TimeData4,
                    gMemberTime.TimeData5, gMemberTime.TimeData6
            };
            // Slot visibility follows the header's title count, not the row's data. A null slot
            // within the titled range binds an empty TimeData, so it shows blank badges and stays
            // aligned with its column.
            for (int index = 0; index < ids.length; index++) {
                if (mTimeInfo != null && mTimeInfo.Titles != null && mTimeInfo.Titles.size() > index) {
                    bindTimeData(ids[index], timeData[index] == null ? new GroupWorkTimeInfo.TimeData() : timeData[index]);
                } else {
                    bindTimeData(ids[index], null);
                }
            }
        }

        /**
         * Null data hides the slot; non-null data fills both badges and shows the slot.
         */
        private void bindTimeData(int id, GroupWorkTimeInfo.TimeData data) {
            if (data != null) {
                RoundTextView clockView = (RoundTextView) $(id).view();
                // The naming badge is taken as the view right after the clock badge.
                RoundTextView namingView = (RoundTextView) $(id).toNext().view();
                if (clockView != null) {
                    $.groupClockStatus(clockView, data.ClockStatusName);
                }
                if (namingView != null) {
                    $.groupNamingStatus(namingView, data.NamingStatusName);
                }
                // The slot is clickable only when a leave application id exists. The id is stored
                // as the view tag, which onClick reads back.
                $(id).clickable(data.LeaveApplyId != null).tag(data.LeaveApplyId).clicked(this)
                        .toParent().mixPrev().visible();
            } else {
                $(id).toParent().mixPrev().gone();
            }
        }

        @Override
        public void onClick(View v) {
            // The instanceof test also fails for a null tag, so slots without a leave id do
            // nothing.
            if (v.getTag() instanceof String) {
                startFragment(GroupLeaveReviewFragment.class, "EXTRA_DATA", v.getTag());
            }
        }
    }

}
