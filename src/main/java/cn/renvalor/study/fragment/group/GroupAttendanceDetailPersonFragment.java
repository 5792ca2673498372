/*
 * Lists the attendance records of a whole group across its sessions, reusing the row layout of
 * GroupAttendanceDetailFragment. Only the group is injected, and onTaskLoadList fetches every
 * record by group id in one page. Because rows come from different sessions, each row shows its
 * own session time range and hides the avatar. The sign-in and sign-out blocks and their badge
 * taps into GroupLeaveReviewFragment work as in the session view.
 */
package cn.renvalor.study.fragment.group;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupRandTimeInfo;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;

import java.util.List;

@BindLayout(R.layout.fragment_group_attendance_detail)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class GroupAttendanceDetailPersonFragment extends ApItemsFragment<GroupRandTimeInfo> {

    @InjectExtra(value = "EXTRA_DATA")
    private FindGroup mGroup;

    @Override
    public List<GroupRandTimeInfo> onTaskLoadList(Paging paging) throws Exception {
        // Only the group id is sent, and paging is ignored.
        return $.requireBody($.service3.listRandTimeInfo(mGroup.Id).execute()).parser();
    }

    @Override
    public void onItemClick(GroupRandTimeInfo info, int position) {
        // A row tap does only the default; leave details open from the clock badges.
        super.onItemClick(info, position);
    }

    @Override
    public ItemViewer<GroupRandTimeInfo> newItemViewer(int viewType) {
        return new ListItemViewer<GroupRandTimeInfo>(R.layout.fragment_group_attendance_detail_item) {


            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // The handlers read mModel when tapped, so they track the record currently bound
                // to this recycled row. Each badge can be tapped only while its block is visible,
                // which requires the matching TimeData to be non-null.
                $(R.id.detail_item_sign_in_clock).clicked(v -> {
                    startFragment(GroupLeaveReviewFragment.class, "EXTRA_DATA", mModel.TimeData1.LeaveApplyId);
                });
                $(R.id.detail_item_sign_out_clock).clicked(v -> {
                    startFragment(GroupLeaveReviewFragment.class, "EXTRA_DATA", mModel.TimeData2.LeaveApplyId);
                });
            }

            @BindView(R.id.detail_item_sign_in_clock)
            private RoundTextView mTextViewInClock;
            @BindView(R.id.detail_item_sign_in_naming)
            private RoundTextView mTextViewInNaming;
            @BindView(R.id.detail_item_sign_out_clock)
            private RoundTextView mTextViewOutClock;
            @BindView(R.id.detail_item_sign_out_naming)
            private RoundTextView mTextViewOutNaming;

            @Override
            public void onBinding(GroupRandTimeInfo info, int position) {
                // The avatar view is hidden in this list even though the URL is still applied.
                $(R.id.detail_item_avatar).avatar(info.HeadUrl).gone();
                $(R.id.detail_item_name).text(info.Name);
                // The session time is shown per row because records here span several sessions.
                $(R.id.detail_item_time).html("时段：<font color='#%s'>%s</font>", com.valnora.R.color.colorTextAssistant, info.StartEndTimeName);
                // The block shows only when sign-in is required and TimeData1 exists. The if
                // guards the fill with the same test, so a hidden block is not filled.
                $(R.id.detail_item_sign_in_lyt).visible(info.IsNeedSignIn && info.TimeData1 != null);
                if (info.IsNeedSignIn && info.TimeData1 != null) {
                    $.groupClockStatus(mTextViewInClock, info.TimeData1.ClockStatusName);
                    $.groupNamingStatus(mTextViewInNaming, info.TimeData1.NamingStatusName);
                    $(R.id.detail_item_sign_in_address).textGoneIfEmpty(info.TimeData1.ClockAddress);
                    $(R.id.detail_item_sign_in).text("签到：");
                    // Unlike the session view, an empty or null clock time hides the time view
                    // instead of leaving it blank.
                    $(R.id.detail_item_sign_in_time).textGoneIfEmpty(info.TimeData1.ClockTime);
                }
                // The same visibility rule applies to the sign-out block, using TimeData2.
                $(R.id.detail_item_sign_out_lyt).visible(info.IsNeedSignOut && info.TimeData2 != null);
                if (info.IsNeedSignOut && info.TimeData2 != null) {
                    $.groupClockStatus(mTextViewOutClock, info.TimeData2.ClockStatusName);
                    $.groupNamingStatus(mTextViewOutNaming, info.TimeData2.NamingStatusName);
                    $(R.id.detail_item_sign_out_address).textGoneIfEmpty(info.TimeData2.ClockAddress);
                    $(R.id.detail_item_sign_out).text("签退：");
                    $(R.id.detail_item_sign_out_time).textGoneIfEmpty(info.TimeData2.ClockTime);
                }
            }
        };
    }
}
