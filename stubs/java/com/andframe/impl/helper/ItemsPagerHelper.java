// Stand-in for com.andframe (not served): the list logic of an items pager: list view, adapter, header/footer, paging, refresh and load-more.
package com.andframe.impl.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.andframe.$;
import com.andframe.adapter.ListItemAdapter;
import com.andframe.annotation.mark.MarkCache;
import com.andframe.annotation.pager.items.ItemsFooter;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.api.Paging;
import com.andframe.api.adapter.AnimatedAdapter;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.items.ItemsHelper;
import com.andframe.api.pager.items.ItemsPager;
import com.andframe.api.pager.items.MoreLayoutManager;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.impl.viewer.AfView;
import com.andframe.impl.viewer.ItemsListViewWrapper;
import com.andframe.impl.viewer.ItemsRecyclerViewWrapper;
import com.andframe.model.Page;
import com.andframe.task.HandlerTask;
import com.andframe.util.java.AfReflecter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ItemsPagerHelper<T> implements ItemsHelper<T> {

    protected final ItemsPager<T> mPager;
    /** false under @ItemsSinglePage */
    protected boolean mIsNeedPaging;
    protected boolean mLoadOnViewCreated = true;
    protected int mPageSize = 15;
    /** index of the last page loaded */
    protected int mPageIndex = 0;
    protected ItemsViewer<?> mItemsViewer;
    protected ItemsViewerAdapter<T> mAdapter;
    protected RefreshLayoutManager<?> mRefreshLayoutManager;
    /** the load-more part of the refresh layout, else the end of a recycler list; null when there is none */
    protected MoreLayoutManager mMoreLayoutManager;
    /** the list is complete (the last page came back short, or the pager said so) */
    protected boolean mNoMore;
    protected MarkCache mMarkCache;
    protected LoadTask mLoading;

    public ItemsPagerHelper(ItemsPager<T> pager) {
        mPager = pager;
        mIsNeedPaging = AfReflecter.getAnnotation(pager.getClass(), ItemsSinglePage.class) == null;
        mMarkCache = AfReflecter.getAnnotation(pager.getClass(), MarkCache.class);
    }

    @Override
    public void setLoadTaskOnViewCreated(boolean load) {
        mLoadOnViewCreated = load;
    }

    @Override
    public boolean isLoadTaskOnViewCreated() {
        return mLoadOnViewCreated;
    }

    @Override
    public View findItemsView(View root) {
        if (root instanceof RecyclerView || root instanceof AbsListView) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View view = findItemsView(group.getChildAt(i));
                if (view != null) return view;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View root, RefreshLayoutManager<?> refreshManager) {
        mRefreshLayoutManager = refreshManager;
        if (refreshManager instanceof MoreLayoutManager) {
            mMoreLayoutManager = (MoreLayoutManager) refreshManager;
            mMoreLayoutManager.setOnMoreListener(this::onMore);
            mMoreLayoutManager.setLoadMoreEnabled(mIsNeedPaging);
        }
        View view = findItemsView(root);
        if (view == null) return;
        mItemsViewer = view instanceof RecyclerView ? new ItemsRecyclerViewWrapper((RecyclerView) view) : new ItemsListViewWrapper((AbsListView) view);
        if (mMoreLayoutManager == null && view instanceof RecyclerView) {
            // with no load-more control, the next page loads once the end of the list shows, until
            // the pager's setNoMoreData tells this load-more that no more data comes
            mMoreLayoutManager = new MoreLayoutManager() {
                @Override
                public void setOnMoreListener(OnMoreListener listener) {
                }

                @Override
                public void setLoadMoreEnabled(boolean enable) {
                }

                @Override
                public void finishLoadMore() {
                }

                @Override
                public void setNoMoreData(boolean noMore) {
                    mNoMore = noMore;
                }
            };
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView list, int dx, int dy) {
                    if (!mNoMore && mAdapter != null && !mAdapter.isEmpty() && !list.canScrollVertically(1)) onMore();
                }
            });
        }
        ItemsHeader header = AfReflecter.getAnnotation(mPager.getClass(), ItemsHeader.class);
        if (header != null && root.findViewById(header.value()) != null) {
            mItemsViewer.addHeaderView(detach(root.findViewById(header.value())));
        }
        ItemsFooter footer = AfReflecter.getAnnotation(mPager.getClass(), ItemsFooter.class);
        if (footer != null && root.findViewById(footer.value()) != null) {
            mItemsViewer.addFooterView(detach(root.findViewById(footer.value())));
        }
        mAdapter = mPager.newAdapter(view.getContext(), new ArrayList<>());
        if (mAdapter instanceof AnimatedAdapter) mPager.initItemsAnimated((AnimatedAdapter<T>) mAdapter);
        mPager.bindAdapter(mItemsViewer, mAdapter);
        mItemsViewer.setOnItemClickListener(mPager);
        mItemsViewer.setOnItemLongClickListener(mPager);
        if (mMarkCache != null) {
            List<T> cached = (List<T>) $.cache().getList(mPager.getCacheKey(mMarkCache), itemType());
            if (cached != null && !cached.isEmpty()) showContent(cached);
        }
    }

    /** header and footer views taken out of the layout for the list, until the list lays them out */
    protected final List<View> mDetached = new ArrayList<>();

    private View detach(View view) {
        mDetached.add(view);
        return new AfView(view).breakaway();
    }

    /** a view of the header or footer, which the pager's own layout no longer holds */
    public View findDetachedView(int id) {
        for (View view : mDetached) {
            if (view.findViewById(id) != null) return view.findViewById(id);
        }
        return null;
    }

    /** the item of a row, null outside the adapter */
    private T item(int index) {
        return index < mAdapter.getCount() ? mAdapter.get(index) : null;
    }

    @Override
    public void onItemClick(int position) {
        int index = position - mItemsViewer.getHeaderViewsCount();
        if (index >= 0) mPager.onItemClick(item(index), index);
    }

    @Override
    public boolean onItemLongClick(int position) {
        int index = position - mItemsViewer.getHeaderViewsCount();
        return index >= 0 && mPager.onItemLongClick(item(index), index);
    }

    /** the class of the pager's items (its first type argument), for the list cache */
    private Class<?> itemType() {
        for (Class<?> c = mPager.getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) return (Class<?>) arg;
            }
        }
        return Object.class;
    }

    @Override
    public ItemsViewer<?> getItemsViewer() {
        return mItemsViewer;
    }

    @Override
    public ItemsViewerAdapter<T> getAdapter() {
        return mAdapter;
    }

    @Override
    public ItemsViewerAdapter<T> newAdapter(Context context, List<T> list) {
        return new ListItemAdapter<T>(list) {
            @Override
            public ItemViewer<T> newItemViewer(int viewType) {
                return mPager.newItemViewer(viewType);
            }

            @Override
            public int getItemViewType(int position) {
                return mPager.getItemViewType(position);
            }

            /** room for the view types of multi-type pagers */
            @Override
            public int getViewTypeCount() {
                return 10;
            }
        };
    }

    //<editor-fold desc="loading">
    /** loads one page of the list in a task */
    protected class LoadTask extends HandlerTask implements TaskWithPaging {
        protected final Paging mPaging;
        protected final boolean mMore;
        protected List<T> mList;

        protected LoadTask(Paging paging, boolean more) {
            mPaging = paging;
            mMore = more;
        }

        @Override
        public Paging getPaging() {
            return mPaging;
        }

        @Override
        protected void onWorking() throws Exception {
            mList = mPager.onTaskLoadList(mPaging);
        }

        @Override
        protected void onHandle() {
            if (mLoading == this) mLoading = null;
            if (mPager.isRecycled()) return;
            if (mMore) {
                mPager.onTaskLoadedMore(this, mList);
            } else {
                mPager.onTaskLoadedRefresh(this, mList);
            }
        }
    }

    @Override
    public boolean onRefresh() {
        boolean refreshing = mRefreshLayoutManager != null && mRefreshLayoutManager.isRefreshing();
        if (!refreshing && (mAdapter == null || mAdapter.isEmpty())) {
            mPager.showProgress();
        }
        if (mLoading != null) mLoading.cancel();
        mLoading = new LoadTask(newPaging(mPageSize, 0, 0), false);
        mPager.postTask(mLoading);
        return true;
    }

    @Override
    public boolean onMore() {
        if (mLoading != null || mAdapter == null || !mIsNeedPaging) return false;
        mLoading = new LoadTask(newPaging(mPageSize, mAdapter.size(), mPageIndex + 1), true);
        mPager.postTask(mLoading);
        return true;
    }

    /** the request of page index (num items per page, total loaded so far); null for an unpaged load */
    @Override
    public Paging newPaging(int num, int total, int index) {
        return mIsNeedPaging ? new Page(num, index * num) : null;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<T> list) {
        if (mRefreshLayoutManager != null) {
            if (task.success()) mRefreshLayoutManager.finishRefresh();
            else mRefreshLayoutManager.finishRefreshFailed();
        }
        if (task.success()) {
            mPageIndex = 0;
            showContent(list);
            mPager.setNoMoreData(task, list);
            if (mMarkCache != null) $.cache().putList(mPager.getCacheKey(mMarkCache), list == null ? new ArrayList<>() : list);
        } else {
            String message = task.errorToast("加载失败");
            if (mAdapter == null || mAdapter.isEmpty()) {
                mPager.showError(message);
            } else {
                mPager.showContent();
                mPager.toast(message);
            }
        }
    }

    @Override
    public void onTaskLoadedMore(TaskWithPaging task, List<T> list) {
        if (mMoreLayoutManager != null) mMoreLayoutManager.finishLoadMore();
        if (task.success()) {
            mPageIndex++;
            if (list != null && !list.isEmpty()) mAdapter.addAll(list);
            mPager.setNoMoreData(task, list);
        } else {
            mPager.toast(task.errorToast("加载更多失败"));
        }
    }

    /** no more pages when the page came back short (or the load is unpaged) */
    @Override
    public boolean setNoMoreData(TaskWithPaging task, List<T> list) {
        Paging paging = task.getPaging();
        boolean noMore = mNoMore = paging == null || list == null || list.size() < paging.pageSize();
        if (mMoreLayoutManager != null) mMoreLayoutManager.setNoMoreData(noMore);
        return noMore;
    }

    @Override
    public void showContent(List<T> list) {
        List<T> items = list == null ? new ArrayList<>() : list;
        mAdapter.set(items);
        if (mPager.isEmpty(items)) {
            mPager.showEmpty();
        } else {
            mPager.showContent();
        }
    }
    //</editor-fold>
}
