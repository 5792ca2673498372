// Stand-in for com.andframe (not served): an adapter that is its own row viewer: one layout, onBinding with $(...).
package com.andframe.adapter;

import android.content.Context;
import android.view.View;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.interpreter.LayoutBinder;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.query.ViewQuery;

import java.util.List;

public abstract class LayoutItemViewerAdapter<T> extends ListItemAdapter<T> {

    protected final int mItemLayoutId;
    /** the row being bound */
    private ListItemViewer<T> mBinding;

    public LayoutItemViewerAdapter(int layoutId, List<T> list) {
        super(list);
        mItemLayoutId = layoutId;
    }

    /** the layout comes from the subclass's @BindLayout */
    public LayoutItemViewerAdapter(List<T> list) {
        this(0, list);
    }

    protected abstract void onBinding(T model, int index);

    @Override
    public ItemViewer<T> newItemViewer(int viewType) {
        return new ListItemViewer<T>() {
            @Override
            public int getLayoutId(Context context) {
                return mItemLayoutId > 0 ? mItemLayoutId : LayoutBinder.getBindLayoutId(LayoutItemViewerAdapter.this, context);
            }

            @Override
            public void onBinding(T model, int index) {
                mBinding = this;
                LayoutItemViewerAdapter.this.onBinding(model, index);
            }
        };
    }

    /** queries in the row being bound */
    public ViewQuery<? extends ViewQuery<?>> $() {
        return mBinding.$();
    }

    public ViewQuery<? extends ViewQuery<?>> $(int... ids) {
        return mBinding.$(ids);
    }

    public ViewQuery<? extends ViewQuery<?>> $(View... views) {
        return mBinding.$(views);
    }
}
