// Stand-in for com.andframe (not served): the list logic of an ItemsPager (list view, adapter, paging, load tasks).
package com.andframe.api.pager.items;

import android.content.Context;
import android.view.View;

import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;

import java.util.List;

public interface ItemsHelper<T> {
    /** false: no load when the view is created (call before the pager's onViewCreated) */
    void setLoadTaskOnViewCreated(boolean load);

    boolean isLoadTaskOnViewCreated();

    /** the first ListView, GridView or RecyclerView in root, or null */
    View findItemsView(View root);

    /** Sets up the list of the page: items viewer, header/footer, adapter, clicks, load-more. */
    void onViewCreated(View root, RefreshLayoutManager<?> refreshManager);

    ItemsViewer<?> getItemsViewer();

    ItemsViewerAdapter<T> getAdapter();

    /** the default adapter: rows from the pager's newItemViewer and getItemViewType */
    ItemsViewerAdapter<T> newAdapter(Context context, List<T> list);

    /** loads the first page */
    boolean onRefresh();

    /** loads the next page */
    boolean onMore();

    Paging newPaging(int num, int total, int index);

    void onTaskLoadedRefresh(TaskWithPaging task, List<T> list);

    void onTaskLoadedMore(TaskWithPaging task, List<T> list);

    boolean setNoMoreData(TaskWithPaging task, List<T> list);

    /** a click on the list view (position counts the header views): calls the pager's onItemClick(item, index) */
    void onItemClick(int position);

    boolean onItemLongClick(int position);

    /** shows a list without a task */
    void showContent(List<T> list);
}
