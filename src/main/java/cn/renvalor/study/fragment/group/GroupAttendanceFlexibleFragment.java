/*
 * Pages through a group's flexible attendance sessions and summarises each one. It shows the name,
 * the time range, the head count, and the sign-in and sign-out counts where the session requires
 * them. Tapping a row opens GroupAttendanceDetailFragment with this group and the tapped session.
 */
package cn.renvalor.study.fragment.group;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupScanSign;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;
import java.util.Locale;

@BindLayout(R.layout.fragment_group_attendance_flexible)
@StatusBarPaddingType(Toolbar.class)
public class GroupAttendanceFlexibleFragment extends ApItemsFragment<GroupScanSign> {

    @InjectExtra(value = "EXTRA_DATA")
    private FindGroup mGroup;

    @Override
    public List<GroupScanSign> onTaskLoadList(Paging paging) throws Exception {
        // Unlike the detail lists, this page is paged, so the framework's Paging is converted with
        // ServicePage.from for each request.
        return $.requireBody($.service3.listGroupScanSign(mGroup.Id, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public void onItemClick(GroupScanSign info, int position) {
        super.onItemClick(info, position);
        // The keys match what GroupAttendanceDetailFragment injects: the group under EXTRA_DATA
        // and the session under EXTRA_DEPUTY.
        startFragment(GroupAttendanceDetailFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", info);
    }

    @Override
    public ItemViewer<GroupScanSign> newItemViewer(int viewType) {
        return new ListItemViewer<GroupScanSign>(R.layout.fragment_group_attendance_flexible_item) {
            @Override
            public void onBinding(GroupScanSign info, int position) {
                $(R.id.flexible_item_name).text(info.Name);
                $(R.id.flexible_item_date).text("时段：%s", info.StartEndTimeName);
                // The total count is always written first. The two blocks below then adjust this
                // view's text, sign-in first and sign-out second.
                $(R.id.flexible_item_assistant).text("详情：共 %d 人", info.Count);
                if (info.IsNeedSignIn) {
                    int molecule = info.SignCount;
                    // The %% escape leaves a literal %s in the pattern for textFormat. A SignCount
                    // of 15 gives the pattern "%s，签到 15 人", and Locale.CHINA fixes the digit
                    // formatting.
                    $(R.id.flexible_item_assistant).textFormat(String.format(Locale.CHINA, "%%s，签到 %d 人", molecule));
                }
                if (info.IsNeedSignOut) {
                    int molecule = info.OutCount;
                    // This runs after the sign-in step when both flags are set, so the sign-out
                    // figure is applied second, for example "%s，签退 12 人" for an OutCount of 12.
                    $(R.id.flexible_item_assistant).textFormat(String.format(Locale.CHINA, "%%s，签退 %d 人", molecule));
                }
            }
        };
    }


}
