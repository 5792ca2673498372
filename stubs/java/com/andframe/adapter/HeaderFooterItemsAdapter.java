// Stand-in for com.andframe (not served): wraps a list adapter and shows header and footer views around its rows.
package com.andframe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.andframe.api.adapter.ItemViewer;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterItemsAdapter<T> extends AbstractListAdapter<T> {

    private static final int TYPE_HEADER = -2, TYPE_FOOTER = -1000;

    protected final AbstractListAdapter<T> mAdapter;
    protected final List<View> mHeaders = new ArrayList<>();
    protected final List<View> mFooters = new ArrayList<>();

    public HeaderFooterItemsAdapter(AbstractListAdapter<T> adapter) {
        super(adapter.getList());
        mAdapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mltArray = mAdapter.getList();
                notifyDataSetChanged();
            }

            @Override public void onItemRangeChanged(int start, int count) { onChanged(); }
            @Override public void onItemRangeInserted(int start, int count) { onChanged(); }
            @Override public void onItemRangeRemoved(int start, int count) { onChanged(); }
            @Override public void onItemRangeMoved(int from, int to, int count) { onChanged(); }
        });
    }

    public void addHeaderView(View view) {
        mHeaders.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooters.add(view);
        notifyDataSetChanged();
    }

    public int getHeaderViewsCount() {
        return mHeaders.size();
    }

    @Override
    public void set(List<T> list) {
        mAdapter.set(list);
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mAdapter.getItemCount() + mFooters.size();
    }

    private int footer(int position) {
        return position - mHeaders.size() - mAdapter.getItemCount();
    }

    /** the item of a row (null for the header and footer rows) */
    @Override
    public T get(int position) {
        if (position < mHeaders.size() || footer(position) >= 0) return null;
        return mAdapter.get(position - mHeaders.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) return TYPE_HEADER - position;
        if (footer(position) >= 0) return TYPE_FOOTER - footer(position);
        return mAdapter.getItemViewType(position - mHeaders.size());
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    protected ItemViewer<T> createItemViewer(int viewType) {
        if (viewType > TYPE_HEADER) return mAdapter.createItemViewer(viewType);
        View view = viewType > TYPE_FOOTER ? mHeaders.get(TYPE_HEADER - viewType) : mFooters.get(TYPE_FOOTER - viewType);
        return new ItemViewer<T>() {
            @Override
            public View onCreateView(Context context, ViewGroup parent) {
                if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                return view;
            }

            @Override
            public void onBinding(View v, T model, int index) {
            }
        };
    }

    @Override
    public void bindingItem(View view, ItemViewer<T> viewer, int index) {
        if (index >= mHeaders.size() && footer(index) < 0) {
            mAdapter.bindingItem(view, viewer, index - mHeaders.size());
        }
    }
}
