/*
 * Shows the paged remarks of one pack, optionally narrowed to one discussion. mDiscussId starts
 * null; a PackDiscussClickEvent for this pack sets it and reloads, and a PackDiscussClearEvent
 * clears it and reloads. While a discussion is set, every page load posts PackDiscussLoadedEvent
 * with the server's message count. The header count starts from the EXTRA_INDEX extra and changes
 * only when the adapter holds more items than that value.
 */
package cn.renvalor.study.fragment.resource.pack;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListRemarkAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.pack.PackDiscussClearEvent;
import cn.renvalor.study.event.pack.PackDiscussClickEvent;
import cn.renvalor.study.event.pack.PackDiscussLoadedEvent;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.widget.material.MaterialHeader;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApRefreshLayoutManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_detail_pack_comment)
public class DetailResourcePackCommentFragment extends ApItemsFragment<Remark> implements ListRemarkAdapter.ReplyListener {

    /**
     * Optional starting count for the header, 0 when the extra is absent. Nothing here reassigns
     * it, so the comparisons below always use the injected value.
     */
    @InjectExtra(necessary = false, value = "EXTRA_INDEX")
    private int count;
    @InjectExtra("EXTRA_DATA")
    private String mResId;
    @InjectExtra("EXTRA_DEPUTY")
    private String mResName;
    /**
     * Null until a discussion is clicked. Only the two event handlers set or clear it.
     */
    private String mDiscussId;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        updateCount(count);
    }

    @Override
    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        ApRefreshLayoutManager refreshLayoutManager = new ApRefreshLayoutManager(context);
        refreshLayoutManager.getLayout().setRefreshHeader(new MaterialHeader(context));
        return refreshLayoutManager;
    }

    @Override
    public ItemsViewerAdapter<Remark> newAdapter(Context context, List<Remark> list) {
        // Kept in mAdapter so the size checks after loading read this adapter. This fragment is
        // passed in as its reply listener.
        mAdapter = new ListRemarkAdapter(list, this, true);
        return mAdapter;
    }

    @Override
    public List<Remark> onTaskLoadList(Paging paging) throws Exception {
        // mDiscussId is sent as it stands, null when no discussion is selected.
        ApiResult apiResult = $.service3.listPackRemark(mResId, mDiscussId, ServicePage.from(paging)).verify();
        if (!TextUtils.isEmpty(mDiscussId)) {
            // Posted from the loading task on every page load, not only the first, and only in
            // discussion mode.
            $.event().post(new PackDiscussLoadedEvent(mResId, apiResult.msgCount()));
        }
        return (List<Remark>) apiResult.data;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<Remark> list) {
        super.onTaskLoadedRefresh(task, list);
        // The header takes the adapter size only when it exceeds the injected count. For example,
        // with a count of 20, 12 loaded items keep the header at 20, and 25 loaded items show 25.
        if (mAdapter != null && mAdapter.size() > count) {
            updateCount(mAdapter.size());
        }
    }

    @Override
    public void onTaskLoadedMore(TaskWithPaging task, List<Remark> list) {
        super.onTaskLoadedMore(task, list);
        if (mAdapter != null && mAdapter.size() > count) {
            updateCount(mAdapter.size());
        }
    }

    private void updateCount(int count) {
        $(R.id.detail_count).html("<font color='#%s'><big>%d</big></font> 条", com.valnora.R.color.colorOrange, count);
    }

    /**
     * Called back by the remark adapter. It reloads the whole list.
     */
    @Override
    public void refresh() {
        onRefresh();
    }

    @Override
    public void reply(Remark remark, ListRemarkAdapter.Reviewer reviewer) {
        // A reply is started only when this fragment is nested in DetailResourcePackStudyFragment.
        // Anywhere else the call does nothing.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof DetailResourcePackStudyFragment) {
            reviewer.reply(remark, null, mResId, this, getChildFragmentManager());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(PackDiscussClickEvent event) {
        // Events carry a pack id, and events for other packs are ignored.
        if (TextUtils.equals(mResId, event.packId)) {
            mDiscussId = event.discussId;
            onRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(PackDiscussClearEvent event) {
        if (TextUtils.equals(mResId, event.packId)) {
            mDiscussId = null;
            onRefresh();
        }
    }

}
