// Stand-in for com.andframe (not served): a page showing a paged list (the listener of its list view); the callbacks its ItemsHelper calls.
package com.andframe.api.pager.items;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.andframe.annotation.mark.MarkCache;
import com.andframe.api.Paging;
import com.andframe.api.adapter.AnimatedAdapter;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.Pager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;

import java.util.List;

public interface ItemsPager<T> extends Pager, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /** worker thread; paging is null for an unpaged load, pageStart() == 0 for the first page */
    List<T> onTaskLoadList(Paging paging) throws Exception;

    /** after the first page (task.success() tells whether it worked) */
    void onTaskLoadedRefresh(TaskWithPaging task, List<T> list);

    /** after a further page */
    void onTaskLoadedMore(TaskWithPaging task, List<T> list);

    /** @return true when there are no more pages */
    boolean setNoMoreData(TaskWithPaging task, List<T> list);

    boolean isEmpty(List<T> list);

    ItemsViewerAdapter<T> newAdapter(Context context, List<T> list);

    ItemViewer<T> newItemViewer(int viewType);

    int getItemViewType(int position);

    void bindAdapter(ItemsViewer<?> itemsViewer, ListAdapter adapter);

    void initItemsAnimated(AnimatedAdapter<T> adapter);

    /** index: position in the data (headers excluded); item is null outside the data */
    void onItemClick(T item, int index);

    boolean onItemLongClick(T item, int index);

    /** with @MarkCache: the key the list is cached under */
    String getCacheKey(MarkCache mark);

    /** reloads the first page */
    boolean onRefresh();

    void showContent();

    void showEmpty();

    void showError(String message);

    void showProgress();
}
