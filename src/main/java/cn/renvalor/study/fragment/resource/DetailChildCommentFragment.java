/*
 * Comment tab of a resource detail: a header with the resource name and its remark count above a
 * paged remark list. onDataLoad, reached through the base onViewCreated, fills the header before
 * this class wires the bottom comment panel to the resource and pack ids. Tapping the header opens
 * the full DetailCommentFragment with the best known count. Replies and new comments call back
 * into refresh, which reloads the list.
 */
package cn.renvalor.study.fragment.resource;

import android.content.Context;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListRemarkAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.model.service3.resource.detail.DetailResource;
import cn.renvalor.study.model.service3.resource.detail.ResourceStudy;
import cn.renvalor.study.module.ModuleBottomCommentPanel;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.silencedut.expandablelayout.ExpandableLayout;

import java.util.List;

@BindLayout(R.layout.fragment_detail_child_comment)
@ItemsHeader(R.id.child_comment_header_lyt)
public class DetailChildCommentFragment extends DetailChildBaseFragment<Remark> implements ListRemarkAdapter.ReplyListener {

    @BindView
    private ExpandableLayout mExpandableLayout;

    @InjectExtra(necessary = false, value = "EXTRA_PACK")
    private String mPackId;

    /**
     * Created here instead of bound, and configured in onViewCreated with ids and a refresh
     * callback before showInputBar can use it.
     */
    private ModuleBottomCommentPanel mCommentPanel = new ModuleBottomCommentPanel();

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mCommentPanel.setResId(mResId);
        mCommentPanel.setPackId(mPackId);
        mCommentPanel.setRefreshRunnable(this::onRefresh);
        // The arrow turns 90 degrees while the description is expanded and returns to 0 when it
        // collapses.
        mExpandableLayout.setOnExpandListener(expand -> {
            $(R.id.child_comment_arrow).rotation(expand ? 90f : 0f);
        });
    }

    @Override
    public void onDataLoad(DetailResource data) {
        super.onDataLoad(data);
        $(R.id.child_comment_title).text(data.Name);
        $(R.id.child_comment_author).gone();
        $(R.id.child_comment_grade).gone();
        $(R.id.child_comment_assistant).gone();
        $(R.id.child_comment_description).gone();
        // Only a ResourceStudy carries RemarkCount; any other resource shows 0.
        int count = 0;
        if (data instanceof ResourceStudy) {
            count = ((ResourceStudy) data).RemarkCount;
        }
        $(R.id.child_comment_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, count);
    }

    @Override
    public List<Remark> onTaskLoadList(Paging paging) throws Exception {
        return $.service3.listResourceRemark(mResId, mPackId, ServicePage.from(paging));
    }


    @Override
    public ItemsViewerAdapter<Remark> newAdapter(Context context, List<Remark> items) {
        return mAdapter = new ListRemarkAdapter(items, this);
    }

    @BindClick(R.id.ppd_bar_back)
    private void onDescriptionClick() {
        mExpandableLayout.toggle();
    }

    @BindClick(R.id.detail_child_item_comment_lyt)
    private void onHeaderClick() {
        // Starts from the number of remarks loaded so far, for example 10 after one page. A
        // ResourceStudy's RemarkCount, for example 37, replaces it. The result goes out as
        // EXTRA_INDEX, which DetailCommentFragment shows as its starting count.
        int count = mAdapter.size();
        if (mResource instanceof ResourceStudy) {
            count = ((ResourceStudy) mResource).RemarkCount;
        }
        startFragment(DetailCommentFragment.class,
                "EXTRA_DATA", mResId, "EXTRA_PACK", mPackId, "EXTRA_DEPUTY",
                mResName, "EXTRA_INDEX", count);
    }

    @Override
    public boolean needInputBar() {
        return true;
    }

    @Override
    public void showInputBar() {
        // Any exception from opening the comment panel is printed and swallowed.
        try {
            mCommentPanel.showComment(this, getChildFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        onRefresh();
    }

    @Override
    public void reply(Remark remark, ListRemarkAdapter.Reviewer reviewer) {
        reviewer.reply(remark, mResId, mPackId, this, getChildFragmentManager());
    }
}
