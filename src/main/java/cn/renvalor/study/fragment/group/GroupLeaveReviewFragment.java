/*
 * Loads one leave application by the id from the extra (an attendance cell's LeaveApplyId) and
 * shows its times, reason, type and audit trail. The applicant's name is appended once to the
 * toolbar title. The nine-square image grid is attached and shown only when the leave has images.
 */
package cn.renvalor.study.fragment.group;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupLeaveInfo;
import cn.renvalor.study.widget.NineSquareView;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindView;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.List;

@BindLayout(R.layout.fragment_group_leave_review)
@StatusBarPaddingType(Toolbar.class)
@StatusContentViewType(ConstraintLayout.class)
public class GroupLeaveReviewFragment extends ApStatusFragment<GroupLeaveInfo> {

    @InjectExtra("EXTRA_DATA")
    private String mLeaveId;

    @BindView
    private Toolbar mToolbar;
    @BindView
    NineSquareView mNineGridView;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

    }

    @Override
    public GroupLeaveInfo onTaskLoading() throws Exception {
        return $.requireBody($.service3.getLeaveInfo(mLeaveId).execute()).parser();
    }

    @Override
    public void onTaskLoaded(GroupLeaveInfo model) {
        $(R.id.leave_preview_start).text(model.StartTime);
        $(R.id.leave_preview_close).text(model.EndTime);
        $(R.id.leave_preview_reason).text(model.Memo);
        // Audit entries are joined with HTML line breaks; any entry whose Flag is not 0 is shown
        // in red.
        $(R.id.leave_preview_dynamic).html($.query(model.AuditInfo).map(s ->
                s.Flag == 0 ? s.Info : String.format("<font color='red'>%s</font>", s.Info)
                ).join("<br>"));
        $(R.id.leave_preview_type).text(model.LeaveTypeName);
        // The title is changed only when it has no " - " yet, so a reload does not append the name
        // a second time.
        if (!mToolbar.getTitle().toString().contains(" - ")) {
            mToolbar.setTitle(mToolbar.getTitle() + " - " + model.UserName);
        }
        List<String> imgs = $.query(model.ImgFileList)
                .map(f -> f.Url).toList();
        // The grid is attached only when there are images. The view before it and the two views
        // after are shown or hidden together with it.
        if (imgs.size() > 0) {
            mNineGridView.attach(model);
        }
        with(mNineGridView).toPrev().mixNext().mixNext().visible(imgs.size() > 0);
    }
}
