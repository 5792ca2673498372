/*
 * Base for list tabs shown inside a resource detail screen. When the view is created, it takes the
 * DetailResource from the hosting activity if that activity is one of two known types, and hands
 * it to onDataLoad, which subclasses override to fill their headers. The list has pull-to-refresh
 * turned off, no status layout, and empty progress hooks. Nested scrolling follows the parent
 * video fragment's setting and can later be switched by NestedEnableEvent.
 */
package cn.renvalor.study.fragment.resource;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.activity.DetailDocumentBaseActivity;
import cn.renvalor.study.activity.VideoBaseActivity;
import cn.renvalor.study.api.ResourceDetailPager;
import cn.renvalor.study.event.NestedEnableEvent;
import cn.renvalor.study.fragment.resource.video.DetailVideoBaseFragment;
import cn.renvalor.study.model.service3.resource.detail.DetailResource;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApRefreshLayoutManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class DetailChildBaseFragment<T> extends ApItemsFragment<T> implements ResourceDetailPager {

    /**
     * Shared resource detail; set from the host activity or by onDataLoad.
     */
    protected DetailResource mResource;

    @BindView
    protected RecyclerView mRecyclerView;

    @InjectExtra("EXTRA_DATA")
    protected String mResId;

    @InjectExtra(necessary = false, value = "EXTRA_PACK")
    protected String mPackId;

    @InjectExtra("EXTRA_DEPUTY")
    protected String mResName;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Inside a video detail parent, nested scrolling starts from that parent's static setting.
        if (getParentFragment() instanceof DetailVideoBaseFragment) {
            mRecyclerView.setNestedScrollingEnabled(DetailVideoBaseFragment.getNestedScrollingEnabled());
        }
        // The activity is asked only when no resource is set yet. If neither host type matches,
        // mResource stays null and onDataLoad is not called here.
        if (mResource == null) {
            if (getContext() instanceof DetailDocumentBaseActivity) {
                mResource = ((DetailDocumentBaseActivity) getContext()).getResource();
            } else if (getContext() instanceof VideoBaseActivity) {
                mResource = ((VideoBaseActivity) getContext()).getResource();
            }
        }
        if (mResource != null) {
            onDataLoad(mResource);
        }
    }

    @Override
    public StatusLayoutManager<?> initStatusLayoutManager(View contentView) {
        return null;
    }

    @Override
    public boolean needInputBar() {
        return false;
    }

    /**
     * Both showProgress overloads are empty, so no progress indicator is shown for this tab.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void showProgress(String message) {

    }

    @Override
    public void showInputBar() {

    }

    @Override
    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        ApRefreshLayoutManager manager = new ApRefreshLayoutManager(context);
        manager.getLayout().setEnableRefresh(false);
        return manager;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataLoad(DetailResource data) {
        mResource = data;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNestedEnableEvent(NestedEnableEvent event) {
        mRecyclerView.setNestedScrollingEnabled(event.enabled);
    }

}
