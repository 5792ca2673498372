// Stand-in for com.andframe (not served): ItemsViewer over a RecyclerView (rows clickable like a ListView's).
package com.andframe.impl.viewer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andframe.adapter.HeaderFooterItemsAdapter;
import com.andframe.adapter.AbstractListAdapter;
import com.andframe.api.viewer.ItemsViewer;

import java.util.ArrayList;
import java.util.List;

public class ItemsRecyclerViewWrapper implements ItemsViewer<RecyclerView> {
    protected final RecyclerView mRecyclerView;
    protected final List<View> mHeaders = new ArrayList<>();
    protected final List<View> mFooters = new ArrayList<>();
    protected AdapterView.OnItemClickListener mClickListener;
    protected AdapterView.OnItemLongClickListener mLongClickListener;

    public ItemsRecyclerViewWrapper(RecyclerView view) {
        mRecyclerView = view;
        if (view.getLayoutManager() == null) {
            view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        }
        view.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View child) {
                listen(child);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View child) {
            }
        });
    }

    /** Rows whose root has no click listener of its own report clicks to the item listeners. */
    private void listen(View child) {
        if (mClickListener != null && !child.hasOnClickListeners()) {
            child.setOnClickListener(v -> {
                int position = mRecyclerView.getChildAdapterPosition(v);
                if (mClickListener != null && position >= 0) mClickListener.onItemClick(null, v, position, position);
            });
        }
        if (mLongClickListener != null && !child.hasOnLongClickListeners()) {
            child.setOnLongClickListener(v -> {
                int position = mRecyclerView.getChildAdapterPosition(v);
                return mLongClickListener != null && position >= 0 && mLongClickListener.onItemLongClick(null, v, position, position);
            });
        }
    }

    private void listenAll() {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) listen(mRecyclerView.getChildAt(i));
    }

    @Override
    public RecyclerView getItemsView() {
        return mRecyclerView;
    }

    /** A framework list adapter gets the header and footer views of this viewer around it. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if ((!mHeaders.isEmpty() || !mFooters.isEmpty()) && adapter instanceof AbstractListAdapter) {
            adapter = wrap((AbstractListAdapter<?>) adapter);
        }
        mRecyclerView.setAdapter((RecyclerView.Adapter<?>) adapter);
    }

    private <T> HeaderFooterItemsAdapter<T> wrap(AbstractListAdapter<T> adapter) {
        HeaderFooterItemsAdapter<T> wrapper = new HeaderFooterItemsAdapter<>(adapter);
        for (View header : mHeaders) wrapper.addHeaderView(header);
        for (View footer : mFooters) wrapper.addFooterView(footer);
        return wrapper;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mClickListener = listener;
        listenAll();
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mLongClickListener = listener;
        listenAll();
    }

    /** applies from the next setAdapter */
    @Override
    public void addHeaderView(View view) {
        mHeaders.add(view);
    }

    @Override
    public void addFooterView(View view) {
        mFooters.add(view);
    }

    @Override
    public int getHeaderViewsCount() {
        return mHeaders.size();
    }

    /** a RecyclerView draws no dividers */
    @Override
    public void setDivisionEnable(boolean enable) {
    }

    @Override
    public void setDrawEndDivider(boolean enable) {
    }
}
