/*
 * Builds a paged list screen on top of ApStatusActivity. The framework ItemsHelper in mHelper does
 * the list work, and this class forwards its pager callbacks to it. The constructor swaps the
 * inherited mApHelper for an ApItemsHelper, so adapter creation can be taken over there first.
 * onViewCreated lets the helper find the list view and build the adapter before the status logic
 * runs. A subclass supplies onTaskLoadList and an item viewer, and can override the no-op item
 * callbacks.
 */
package com.valnora.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.andframe.annotation.mark.MarkCache;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.api.Paging;
import com.andframe.api.adapter.AnimatedAdapter;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.items.ItemsHelper;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.application.AfApp;
import com.andframe.exception.AfException;
import com.andframe.util.java.AfReflecter;
import com.valnora.api.ApItemsPager;
import com.valnora.impl.ApItemsHelper;

import java.util.List;

/**
 * Activity showing a list loaded page by page (onTaskLoadList on a worker thread); the list logic
 * is the framework's ItemsHelper, as in the list fragments. Its permission checks go through
 * ApItemsActivityPermissionsDispatcher.
 */
public abstract class ApItemsActivity<T> extends ApStatusActivity<List<T>> implements ApItemsPager<T> {

    /**
     * Created in the field initializer, so it exists before any lifecycle callback reaches this
     * class.
     */
    protected ItemsHelper<T> mHelper = AfApp.get().newItemsPagerHelper(this);
    protected ItemsViewer<?> mItemsViewer;
    protected ItemsViewerAdapter<T> mAdapter;

    public ApItemsActivity() {
        // Replaces the inherited helper. This runs after the superclass constructors, so any
        // helper call made during their construction went to the earlier helper.
        mApHelper = new ApItemsHelper<>(this);
    }

    @SuppressWarnings("unchecked")
    private ApItemsHelper<T> itemsHelper() {
        // Holds only while mApHelper is still the ApItemsHelper set in the constructor; any other
        // assignment makes this cast throw ClassCastException.
        return (ApItemsHelper<T>) mApHelper;
    }

    /** without @StatusContentViewId/@StatusContentViewType the status layout wraps the list view */
    @Override
    public View findContentView() {
        if (AfReflecter.getAnnotation(getClass(), StatusContentViewId.class) == null
                && AfReflecter.getAnnotation(getClass(), StatusContentViewType.class) == null) {
            // When the helper finds no list view under the root, the default content lookup runs
            // instead.
            View items = mHelper.findItemsView(mRootView);
            if (items != null) {
                return items;
            }
        }
        return super.findContentView();
    }

    @Override
    public void onViewCreated() {
        // The helper gets the root and the refresh manager first, so mItemsViewer and mAdapter are
        // set before super.onViewCreated runs.
        mHelper.onViewCreated(mRootView, mRefreshLayoutManager);
        mItemsViewer = mHelper.getItemsViewer();
        mAdapter = mHelper.getAdapter();
        super.onViewCreated();
    }

    @Override
    protected boolean loadTaskOnViewCreated() {
        return mHelper.isLoadTaskOnViewCreated();
    }

    /** reloads the first page */
    @Override
    public boolean onRefresh() {
        return mHelper.onRefresh();
    }

    /** loads the next page */
    public boolean onMore() {
        return mHelper.onMore();
    }

    @Override
    public abstract List<T> onTaskLoadList(Paging paging) throws Exception;

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<T> list) {
        mHelper.onTaskLoadedRefresh(task, list);
    }

    @Override
    public void onTaskLoadedMore(TaskWithPaging task, List<T> list) {
        mHelper.onTaskLoadedMore(task, list);
    }

    @Override
    public boolean setNoMoreData(TaskWithPaging task, List<T> list) {
        return mHelper.setNoMoreData(task, list);
    }

    /** shows a list without a task */
    public void showContent(List<T> list) {
        mHelper.showContent(list);
    }

    @Override
    public boolean isEmpty(List<T> list) {
        // A null list counts as empty, as does a list with no items.
        return list == null || list.isEmpty();
    }

    @Override
    public ItemsViewerAdapter<T> newAdapter(Context context, List<T> list) {
        // an adapter of the helper is kept in mAdapter; null falls back to the framework's adapter
        ItemsViewerAdapter<T> adapter = itemsHelper().newAdapter(list);
        if (adapter != null) {
            mAdapter = adapter;
            return adapter;
        }
        return mHelper.newAdapter(context, list);
    }

    @Override
    public ItemViewer<T> newItemViewer(int viewType) {
        // Throws unless a subclass overrides this; the message points to @BindItemLayout or an
        // override of this method.
        throw new AfException("请添加 @BindItemLayout 注解 或 者重写 newItemViewer(int viewType) 方法");
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every row unless overridden.
        return 0;
    }

    @Override
    public void bindAdapter(ItemsViewer<?> itemsViewer, ListAdapter adapter) {
        itemsViewer.setAdapter(adapter);
    }

    /**
     * No item animation by default.
     */
    @Override
    public void initItemsAnimated(AnimatedAdapter<T> adapter) {
    }

    /** the list view's click: index and item without the header rows */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The helper turns the raw position into an item index before any item-level handling.
        mHelper.onItemClick(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return mHelper.onItemLongClick(position);
    }

    /**
     * No-op default; subclasses override it to react to a tapped item.
     */
    @Override
    public void onItemClick(T item, int index) {
    }

    @Override
    public boolean onItemLongClick(T item, int index) {
        // Returning false leaves the long click unhandled.
        return false;
    }

    @Override
    public String getCacheKey(MarkCache mark) {
        // An empty @MarkCache value falls back to the class's full name, so each list activity
        // class caches under its own key.
        return mark.value().isEmpty() ? getClass().getName() : mark.value();
    }

    @Override
    public void onItemBinding(ViewQuery<? extends ViewQuery<?>> $item, T object, int position) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After super has handled the result, the generated dispatcher matches requestCode and the
        // grants to the check that is waiting.
        ApItemsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void doDeviceWithPermissionCheck() {
        // Each of these overrides sends the check through this class's own dispatcher. Install is
        // not among them, so it keeps the inherited route.
        ApItemsActivityPermissionsDispatcher.doDeviceWithPermissionCheck(this);
    }

    @Override
    public void doLocationWithPermissionCheck() {
        ApItemsActivityPermissionsDispatcher.doLocationWithPermissionCheck(this);
    }

    @Override
    public void doStorageWithPermissionCheck() {
        ApItemsActivityPermissionsDispatcher.doStorageWithPermissionCheck(this);
    }

    @Override
    public void doCameraWithPermissionCheck() {
        ApItemsActivityPermissionsDispatcher.doCameraWithPermissionCheck(this);
    }

    @Override
    public void doRecordAudioWithPermissionCheck() {
        ApItemsActivityPermissionsDispatcher.doRecordAudioWithPermissionCheck(this);
    }
}
