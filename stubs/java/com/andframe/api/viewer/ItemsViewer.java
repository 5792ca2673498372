// Stand-in for com.andframe (not served): a list view (ListView, GridView or RecyclerView) behind one interface.
package com.andframe.api.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public interface ItemsViewer<V extends ViewGroup> {
    V getItemsView();

    /** A ListItemAdapter (or HeaderFooterItemsAdapter) works on every kind of list view. */
    void setAdapter(ListAdapter adapter);

    /** The position given to the listener counts the header views. */
    void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

    void addHeaderView(View view);

    void addFooterView(View view);

    int getHeaderViewsCount();

    /** dividers between rows */
    void setDivisionEnable(boolean enable);

    /** divider after the last row */
    void setDrawEndDivider(boolean enable);
}
