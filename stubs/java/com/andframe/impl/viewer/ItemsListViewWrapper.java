// Stand-in for com.andframe (not served): ItemsViewer over a ListView or GridView.
package com.andframe.impl.viewer;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.andframe.api.viewer.ItemsViewer;

public class ItemsListViewWrapper implements ItemsViewer<AbsListView> {
    protected final AbsListView mListView;

    public ItemsListViewWrapper(AbsListView view) {
        mListView = view;
    }

    @Override
    public AbsListView getItemsView() {
        return mListView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mListView.setOnItemLongClickListener(listener);
    }

    /** ListView only (a GridView has no header) */
    @Override
    public void addHeaderView(View view) {
        if (mListView instanceof ListView) ((ListView) mListView).addHeaderView(view);
    }

    @Override
    public void addFooterView(View view) {
        if (mListView instanceof ListView) ((ListView) mListView).addFooterView(view);
    }

    @Override
    public int getHeaderViewsCount() {
        return mListView instanceof ListView ? ((ListView) mListView).getHeaderViewsCount() : 0;
    }

    @Override
    public void setDivisionEnable(boolean enable) {
        if (!enable && mListView instanceof ListView) {
            ((ListView) mListView).setDivider(null);
            ((ListView) mListView).setDividerHeight(0);
        }
    }

    @Override
    public void setDrawEndDivider(boolean enable) {
        if (mListView instanceof ListView) ((ListView) mListView).setFooterDividersEnabled(enable);
    }
}
