/*
 * Full-screen, paged list of a resource's remarks with a count in the header and a bound bottom
 * comment panel. The count starts from the EXTRA_INDEX extra and is raised to the loaded item
 * count after refresh or load-more whenever that number is bigger. The comment panel and
 * ListRemarkAdapter replies both call back to reload the list.
 */
package cn.renvalor.study.fragment.resource;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListRemarkAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.module.ModuleBottomCommentPanel;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusEmpty;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_detail_comment)
@StatusEmpty(message = "暂时还没有评论，赶紧来占沙发吧～～")
@StatusBarPaddingType(Toolbar.class)
public class DetailCommentFragment extends ApItemsFragment<Remark> implements ListRemarkAdapter.ReplyListener {

    @BindView
    private Toolbar mToolbar;

    @InjectExtra("EXTRA_DATA")
    private String mResId;

    @InjectExtra(necessary = false, value = "EXTRA_PACK")
    private String mPackId;

    @InjectExtra("EXTRA_DEPUTY")
    private String mResName;

    /**
     * Count passed by the caller; 0 when the extra is missing. updateCount never changes this
     * field, so later comparisons always use the original value.
     */
    @InjectExtra(necessary = false, value = "EXTRA_INDEX")
    private int count = 0;

    @BindViewModule
    protected ModuleBottomCommentPanel mCommentPanel;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The passed count is shown before any page has loaded.
        updateCount(count);
        if (!TextUtils.isEmpty(mResName)) {
            mToolbar.setTitle(mResName);
        }
        mCommentPanel.setResId(mResId);
        mCommentPanel.setPackId(mPackId);
        mCommentPanel.setRefreshRunnable(this::onRefresh);
    }

    @Override
    public ItemsViewerAdapter<Remark> newAdapter(Context context, List<Remark> items) {
        return mAdapter = new ListRemarkAdapter(items, this);
    }

    @Override
    public List<Remark> onTaskLoadList(Paging paging) throws Exception {
        return $.service3.listResourceRemark(mResId, mPackId, ServicePage.from(paging));
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<Remark> data) {
        // The displayed count only goes up. With 12 passed in and 10 loaded it stays 12; after a
        // second page brings 20 it shows 20.
        super.onTaskLoadedRefresh(task, data);
        if (mAdapter != null && mAdapter.size() > count) {
            updateCount(mAdapter.size());
        }
    }

    @Override
    public void onTaskLoadedMore(TaskWithPaging task, List<Remark> data) {
        super.onTaskLoadedMore(task, data);
        if (mAdapter != null && mAdapter.size() > count) {
            updateCount(mAdapter.size());
        }
    }

    /**
     * Writes the number into the count view. Its parameter shadows the field, so the field itself
     * is left unchanged.
     */
    private void updateCount(int count) {

        $(R.id.detail_count).html("<font color='#%s'><big>%d</big></font> 条", com.valnora.R.color.colorOrange, count);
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
