// Stand-in for com.andframe (not served): a list adapter that is also the List of its items.
package com.andframe.api.adapter;

import android.widget.ListAdapter;

import java.util.List;

public interface ItemsViewerAdapter<T> extends List<T>, ListAdapter {
    /** Replaces the items and refreshes the views. */
    void set(List<T> list);

    /** Same as set. */
    void refresh(List<T> list);

    /** The backing list (mutable; call notifyDataSetChanged after changing it). */
    List<T> getList();

    void notifyDataSetChanged();

    @Override
    boolean isEmpty();
}
