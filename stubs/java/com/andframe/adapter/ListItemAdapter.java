// Stand-in for com.andframe (not served): a list adapter whose rows come from newItemViewer (ListView, GridView and RecyclerView).
package com.andframe.adapter;

import com.andframe.api.adapter.ItemViewer;

import java.util.List;

public abstract class ListItemAdapter<T> extends AbstractListAdapter<T> {

    public ListItemAdapter() {
        super(null);
    }

    public ListItemAdapter(List<T> list) {
        super(list);
    }

    public abstract ItemViewer<T> newItemViewer(int viewType);

    @Override
    protected ItemViewer<T> createItemViewer(int viewType) {
        return newItemViewer(viewType);
    }
}
