// Stand-in for com.andframe (not served): fragment showing a list loaded page by page; the list logic is in its ItemsHelper.
package com.andframe.fragment;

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
import com.andframe.api.pager.items.ItemsPager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.application.AfApp;
import com.andframe.impl.helper.ItemsPagerHelper;
import com.andframe.util.java.AfReflecter;

import java.util.List;

public abstract class AfItemsFragment<T> extends AfStatusFragment<List<T>> implements ItemsPager<T> {

    protected ItemsHelper<T> mHelper = AfApp.get().newItemsPagerHelper(this);
    protected ItemsViewer<?> mItemsViewer;
    protected ItemsViewerAdapter<T> mAdapter;

    /** without @StatusContentViewId/@StatusContentViewType the status layout wraps the list view */
    @Override
    public View findContentView() {
        if (AfReflecter.getAnnotation(getClass(), StatusContentViewId.class) == null
                && AfReflecter.getAnnotation(getClass(), StatusContentViewType.class) == null) {
            View items = mHelper.findItemsView(mRootView);
            if (items != null) return items;
        }
        return super.findContentView();
    }

    @Override
    public void onViewCreated() {
        mHelper.onViewCreated(mRootView, mRefreshLayoutManager);
        mItemsViewer = mHelper.getItemsViewer();
        mAdapter = mHelper.getAdapter();
        // AfStatusFragment.onViewCreated starts the first load
        if (mHelper.isLoadTaskOnViewCreated()) {
            super.onViewCreated();
        }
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

    public void showEmpty(String message) {
        if (mStatusLayoutManager != null) {
            mStatusLayoutManager.showEmpty(message);
        }
    }

    @Override
    public boolean isEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    @Override
    public ItemsViewerAdapter<T> newAdapter(Context context, List<T> list) {
        return mHelper.newAdapter(context, list);
    }

    @Override
    public abstract ItemViewer<T> newItemViewer(int viewType);

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void bindAdapter(ItemsViewer<?> itemsViewer, ListAdapter adapter) {
        itemsViewer.setAdapter(adapter);
    }

    @Override
    public void initItemsAnimated(AnimatedAdapter<T> adapter) {
    }

    /** the list view's click: index and item without the header rows */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mHelper.onItemClick(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return mHelper.onItemLongClick(position);
    }

    @Override
    public void onItemClick(T item, int index) {
    }

    @Override
    public boolean onItemLongClick(T item, int index) {
        return false;
    }

    /** also finds views of the list's header and footer before the list has laid them out */
    @Override
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int resId) {
        V view = super.findViewById(resId);
        return view != null || !(mHelper instanceof ItemsPagerHelper) ? view : (V) ((ItemsPagerHelper<T>) mHelper).findDetachedView(resId);
    }

    @Override
    public ViewQuery<? extends ViewQuery<?>> $(int... ids) {
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = findViewById(ids[i]);
        }
        return $(views);
    }

    @Override
    public String getCacheKey(MarkCache mark) {
        return mark.value().isEmpty() ? getClass().getName() : mark.value();
    }
}
