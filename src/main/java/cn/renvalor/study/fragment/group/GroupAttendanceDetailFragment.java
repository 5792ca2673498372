/*
 * Lists the sign-in and sign-out records of each member for one flexible attendance session of a
 * group. GroupAttendanceFlexibleFragment opens it with the group under EXTRA_DATA and the chosen
 * session under EXTRA_DEPUTY. onViewCreated titles the toolbar from the session. onTaskLoadList
 * fetches the records by group id and session id in one page. Each row shows a sign-in block and a
 * sign-out block, and tapping a block's clock badge opens GroupLeaveReviewFragment for that
 * record's leave application.
 */
package cn.renvalor.study.fragment.group;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupRandTimeInfo;
import cn.renvalor.study.model.service3.group.GroupScanSign;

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
public class GroupAttendanceDetailFragment extends ApItemsFragment<GroupRandTimeInfo> {

    @BindView
    private Toolbar mToolbar;
    @InjectExtra(value = "EXTRA_DATA")
    private FindGroup mGroup;
    @InjectExtra(value = "EXTRA_DEPUTY")
    private GroupScanSign mScanSign;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The title joins the session name and its time range, so Name "A" with StartEndTimeName
        // "07:00-08:00" gives "A【07:00-08:00】"; mScanSign must have been injected before this
        // runs.
        mToolbar.setTitle(String.format("%s【%s】", mScanSign.Name, mScanSign.StartEndTimeName));
        $(mToolbar).query(TextView.class).textSizeId(com.valnora.R.dimen.dimenTextContent);
    }

    @Override
    public List<GroupRandTimeInfo> onTaskLoadList(Paging paging) throws Exception {
        // The paging argument is ignored because the page is single-page. Both ids are read here,
        // so a missing extra fails inside the load task rather than at creation.
        return $.requireBody($.service3.queryRandTimeInfo(mGroup.Id,mScanSign.Id).execute()).parser();
    }

    /**
     * Nothing happens on a row tap beyond the default; navigation starts only from the clock
     * badges inside the row.
     */
    @Override
    public void onItemClick(GroupRandTimeInfo info, int position) {
        super.onItemClick(info, position);
    }

    @Override
    public ItemViewer<GroupRandTimeInfo> newItemViewer(int viewType) {
        // The layout is shared with GroupAttendanceDetailPersonFragment; this list fills the
        // avatar and hides the time row.
        return new ListItemViewer<GroupRandTimeInfo>(R.layout.fragment_group_attendance_detail_item) {


            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // The handlers are set once per row view but read mModel when tapped, so a
                // recycled row follows whatever record it was last bound to. The badge sits inside
                // the sign-in block, which is hidden when TimeData1 is null. LeaveApplyId is
                // passed without a null check.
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
                $(R.id.detail_item_name).text(info.Name);
                $(R.id.detail_item_avatar).avatar(info.HeadUrl);
                // The session's time range is already in the toolbar title.
                $(R.id.detail_item_time).gone();
                // The block is visible only when sign-in is required and its data is present. The
                // if repeats the same test, so a hidden block is not filled and keeps its previous
                // values.
                $(R.id.detail_item_sign_in_lyt).visible(info.IsNeedSignIn && info.TimeData1 != null);
                if (info.IsNeedSignIn && info.TimeData1 != null) {
                    $.groupClockStatus(mTextViewInClock, info.TimeData1.ClockStatusName);
                    $.groupNamingStatus(mTextViewInNaming, info.TimeData1.NamingStatusName);
                    $(R.id.detail_item_sign_in_address).textGoneIfEmpty(info.TimeData1.ClockAddress);
                    $(R.id.detail_item_sign_in).text("签到：");
                    // A null ClockTime becomes "", so the time view stays visible but blank; the
                    // address view is hidden when empty instead.
                    $(R.id.detail_item_sign_in_time).text(info.TimeData1.ClockTime == null ? "" : info.TimeData1.ClockTime);
                }
                // Same rule as the sign-in block, applied to TimeData2.
                $(R.id.detail_item_sign_out_lyt).visible(info.IsNeedSignOut && info.TimeData2 != null);
                if (info.IsNeedSignOut && info.TimeData2 != null) {
                    $.groupClockStatus(mTextViewOutClock, info.TimeData2.ClockStatusName);
                    $.groupNamingStatus(mTextViewOutNaming, info.TimeData2.NamingStatusName);
                    $(R.id.detail_item_sign_out_address).textGoneIfEmpty(info.TimeData2.ClockAddress);
                    $(R.id.detail_item_sign_out).text("签退：");
                    $(R.id.detail_item_sign_out_time).text(info.TimeData2.ClockTime == null ? "" : info.TimeData2.ClockTime);
                }
            }
        };
    }
}
