/*
 * Shows one member's attendance as a single-page table of up to six columns. The member comes from
 * the optional deputy extra or, when that is absent, from a clone of the logged-in user. The date
 * comes from a date bar. Each refresh calls queryWorkTimeInfo2 with the group id, the query date
 * and the member's UserId. It keeps the whole response in mTimeInfo and gives its Datas to the
 * list. The header cells, the row cells and the empty check all read mTimeInfo.Titles, so a column
 * appears only where a title exists. When the response carries a member list, a popup on
 * fga_action_member lets the user switch member and reload.
 */
package cn.renvalor.study.fragment.group;

import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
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
import com.andframe.feature.AfJsoner;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApCommonBarBinder;
import com.flyco.roundview.RoundTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@BindLayout(R.layout.fragment_group_attendance)
@ItemsSinglePage
@ItemsHeader(R.id.fga_header)  //页头
@ItemsFooter(R.id.fga_footer)  //页脚
@StatusBarPaddingType(Toolbar.class)
public class GroupAttendancePersonalFragment extends ApItemsFragment<GroupWorkTimeInfo.Data> {

    /**
     * Group whose Id goes into every query; it is also passed on to the clock and apply screens.
     */
    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    /**
     * Member whose attendance is queried. It is filled in onViewCreated when absent, and it is
     * replaced whenever a popup entry is picked.
     */
    @InjectExtra(value = "EXTRA_DEPUTY", necessary = false)
    private GroupWorkTimeInfo.Member mMember;

    /**
     * Latest response, or null until the first load finishes; the header, the rows, isEmpty and
     * the popup all read it.
     */
    private GroupWorkTimeInfo mTimeInfo;

    private Date date = new Date();

    /**
     * Stays empty until a date is picked; onTaskLoadedRefresh adds its placeholder row only after
     * a date has been chosen.
     */
    private String queryDate = "";

    /**
     * Static and shared; it produces the year-month-day text sent as the query date.
     */
    private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Each date pick stores the date, rebuilds queryDate from it, and then reloads, so the
        // query always uses the latest pick.
        new ApCommonBarBinder(this).date(R.id.fga_action_member)
                .value(date).bind((binder, value) -> {
                    date = value;
                    queryDate = format.format(value);
                    onRefresh();
                });

        $(R.id.fga_action_member).text("最近三个月");

        // With no deputy extra, the member bar is hidden and the query runs as the logged-in user.
        // The JSON clone turns the login user into a Member so that UserId can be read.
        if (mMember == null) {
            $(R.id.fga_action_date).gone();
            mMember = AfJsoner.clone(App.app().getLoginUser(), GroupWorkTimeInfo.Member.class);
        } else {
            $(R.id.fga_action_date).text(mMember.Name);
        }

        // Hint that leave cells can be tapped; see TimeInfoItem.onClick.
        $(R.id.fga_footer)
                .html("这类 <font color='#%s'>请假</font> 可点击查看请假详情",
                com.valnora.R.color.colorOrange);

    }

    /**
     * Does nothing until a response with members has loaded; each menu item id is the member's
     * index in MemberList.
     */
    @BindClick(R.id.fga_action_member)
    private void onActionMemberClick(View view) {
        if (mTimeInfo != null && mTimeInfo.MemberList != null && mTimeInfo.MemberList.size() > 0) {
            PopupMenu menu = new PopupMenu(Objects.requireNonNull(getContext()), view);
            for (int i = 0; i < mTimeInfo.MemberList.size(); i++) {
                GroupWorkTimeInfo.Member member = mTimeInfo.MemberList.get(i);
                menu.getMenu().add(Menu.NONE, i, Menu.NONE, member.Name);
            }
            menu.setOnMenuItemClickListener(item -> {
                // The id was an index when the menu was built. If a later refresh shrank
                // MemberList, the check stops an out-of-range get, and the current member is
                // simply reloaded.
                if (item.getItemId() < mTimeInfo.MemberList.size()) {
                    mMember = mTimeInfo.MemberList.get(item.getItemId());
                }
                $(R.id.fga_action_date).text(mMember.Name);
                onRefresh();
                return true;
            });
            menu.show();
        }
    }

    @Override
    public void bindAdapter(ItemsViewer<?> items, ListAdapter adapter) {
        // Leaves out the divider after the last row.
        items.setDrawEndDivider(false);
        super.bindAdapter(items, adapter);
    }

    @Override
    public List<GroupWorkTimeInfo.Data> onTaskLoadList(Paging paging) throws Exception {
        // Runs in the paging task and needs mGroup and mMember to be non-null. The full response
        // is kept so that its titles and members are available once loading ends.
        mTimeInfo = $.requireBody($.service3.queryWorkTimeInfo2(mGroup.Id,
                queryDate, mMember.UserId).execute()).parser();
        return mTimeInfo.Datas;
    }

    /**
     * 刷新完成
     * @param list 数据列表
     */
    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<GroupWorkTimeInfo.Data> list) {
        // When a date was picked but no rows came back, one placeholder row named after that date
        // is shown, so the table still shows a row whose cells bind as empty TimeData. The row is
        // written back into mTimeInfo so that Datas matches what the adapter holds.
        if (!"".equals(queryDate) && (list == null || list.size() == 0)) {
            list = new ArrayList<>();
            list.add(new GroupWorkTimeInfo.Data());
            list.get(0).Name = queryDate;
            if (mTimeInfo != null) {
                mTimeInfo.Datas = list;
            }
        }
        super.onTaskLoadedRefresh(task, list);
        //如果工作人员列表大于0，则不需要指定工作人员功能了
        if (mTimeInfo != null && mTimeInfo.MemberList != null && mTimeInfo.MemberList.size() > 0) {
            $(R.id.fga_action_date).gone();
        }
        // Header ids in column order; column i is shown only when Titles has an entry at index i.
        // For example, with four titles columns one to four show and five and six are hidden,
        // together with the views picked by toParent().mixPrev().
        int[] titles = new int[] { R.id.fga_data_1, R.id.fga_data_2, R.id.fga_data_3,
                R.id.fga_data_4, R.id.fga_data_5, R.id.fga_data_6 };
        for (int i = 0; i < 6; i++) {
            int title = titles[i];
            if (mTimeInfo == null || mTimeInfo.Titles == null || mTimeInfo.Titles.size() <= i) {
                //没有标题
                $(title).toParent().mixPrev().gone();
            } else {
                //显示标题
                $(title).text(mTimeInfo.Titles.get(i)).toParent().mixPrev().visible();
            }
        }
    }

    /**
     * 返回该数据列表是否为空，是则显示页面空
     * @param list 数据列表
     * @return boolean
     */
    @Override
    public boolean isEmpty(List<GroupWorkTimeInfo.Data> list) {
        // The page counts as empty only when there are no rows and also no titles, so a header
        // with titles stays visible over an empty list.
        return super.isEmpty(list)
                && !(mTimeInfo != null && mTimeInfo.Titles != null && mTimeInfo.Titles.size() > 0);
    }

    @Override
    public ItemViewer<GroupWorkTimeInfo.Data> newItemViewer(int type) {
        return new TimeInfoItem();
    }

    /**
     * Row viewer; it reads the outer mGroup, mMember and mTimeInfo, so each bind reflects the
     * latest response.
     */
    class TimeInfoItem extends ListItemViewer<GroupWorkTimeInfo.Data> implements View.OnClickListener {

        TimeInfoItem() {
            super(R.layout.fragment_group_attendance_item);
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            // mModel is the row bound when the button is tapped, so its Name goes through as the
            // deputy extra next to the current member.
            query(R.id.attendance_item_review).clicked(v -> startFragment(
                    GroupAttendanceClockFragment.class,
                    "EXTRA_DATA", mGroup,
                    "EXTRA_MAIN", mMember,
                    "EXTRA_DEPUTY", mModel.Name));
            query(R.id.attendance_item_name).textColorId(com.valnora.R.color.colorTextContent);
        }

        @Override
        public void onBinding(GroupWorkTimeInfo.Data data, int position) {
            $(R.id.attendance_item_name).text(data.Name).tag(data.UserId);
            // The review button is hidden only when all six time slots are null.
            $(R.id.attendance_item_review).gone(data.TimeData1 == null
                    && data.TimeData2 == null && data.TimeData3 == null
                    && data.TimeData4 == null && data.TimeData5 == null
                    && data.TimeData6 == null);
            int[] items = new int[] {R.id.attendance_item_data_1_1, R.id.attendance_item_data_2_1,
                    R.id.attendance_item_data_3_1, R.id.attendance_item_data_4_1,
                    R.id.attendance_item_data_5_1, R.id.attendance_item_data_6_1};
            GroupWorkTimeInfo.TimeData[] datas = new GroupWorkTimeInfo.TimeData[] {
                    data.TimeData1,
                    data.TimeData2,
                    data.TimeData3,
                    data.TimeData4,
                    data.TimeData5,
                    data.TimeData6 };
            // Mirrors the header loop so that cells line up with titles. A column without a title
            // is hidden. A titled column with null data gets an empty TimeData, so the cell stays
            // visible and its statuses come from null names.
            for (int i = 0; i < 6; i++) {
                int item = items[i];
                if (mTimeInfo == null || mTimeInfo.Titles == null || mTimeInfo.Titles.size() <= i) {
                    //没有标题显示，显示项也不显示
                    bindTimeData(item, null);
                    continue;
                }
                GroupWorkTimeInfo.TimeData time = datas[i];
                if (time == null) {
                    time = new GroupWorkTimeInfo.TimeData();
                }
                bindTimeData(item, time);
            }
        }

        /**
         * A null time hides the cell group. Otherwise the clock status goes on the cell and the
         * naming status on its next sibling. The cell is clickable only when LeaveApplyId is set,
         * and that id is stored as the tag for onClick.
         */
        private void bindTimeData(int item, GroupWorkTimeInfo.TimeData time) {
            if (time != null) {
                RoundTextView clock = $(item).view();
                RoundTextView naming = $(item).toNext().view();
                if (clock != null) {
                    $.groupClockStatus(clock, time.ClockStatusName);
                }
                if (naming != null) {
                    $.groupNamingStatus(naming, time.NamingStatusName);
                }
                $(item)
                        .clickable(time.LeaveApplyId != null).tag(time.LeaveApplyId)
                        .clicked(this).toParent().mixPrev().visible();
            } else {
                //没有标题显示，显示项也不显示
                $(item).toParent().mixPrev().gone();
            }
        }

        @Override
        public void onClick(View v) {
            // The tag is the LeaveApplyId; cells without one carry a null tag and are ignored.
            if (v.getTag() instanceof String) {
                startFragment(GroupLeaveReviewFragment.class,
                        "EXTRA_DATA", v.getTag());
            }
        }
    }
}
