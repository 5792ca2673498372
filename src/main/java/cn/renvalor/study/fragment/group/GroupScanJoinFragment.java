/*
 * Confirms joining a group reached by scanning a code, using the group id and name passed in as
 * extras. Join calls scanToAddGroup behind a wait dialog. On success it opens the group page and
 * closes this one; Back closes it without joining.
 */
package cn.renvalor.study.fragment.group;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

@BindLayout(R.layout.fragment_group_scan_join)
@StatusBarPaddingType(Toolbar.class)
public class GroupScanJoinFragment extends ApFragment {

    @InjectExtra(value = "EXTRA_DATA")
    private String groupId;
    @InjectExtra(value = "EXTRA_DEPUTY")
    private String groupName;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        $(R.id.group_scan_group).text(groupName);
        $(R.id.group_scan_back).clicked(v -> finish());
        $(R.id.group_scan_join).clicked(v -> {
            $.task().builder()
                    .wait(this, "加入")
                    .working(() -> $.service3.scanToAddGroup(groupId))
                    .success(() -> {
                        // Only Id and Name are set on the new FindGroup, so
                        // GroupExhibitionFragment gets every other field at its default value.
                        FindGroup group = new FindGroup();
                        group.Id = groupId;
                        group.Name = groupName;
                        startPager(GroupExhibitionFragment.class, "EXTRA_DATA", group);
                        // Finishing after startPager means Back from the group page does not
                        // return to this join prompt.
                        finish();
                    })
                    .post();
        });
    }
}
