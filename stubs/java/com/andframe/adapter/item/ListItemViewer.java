// Stand-in for com.andframe (not served): an ItemViewer with a layout (id or @BindLayout), bound views and $(...).
package com.andframe.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andframe.annotation.interpreter.LayoutBinder;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.viewer.Viewer;
import com.andframe.impl.helper.ViewQueryHelper;

public abstract class ListItemViewer<T> implements ItemViewer<T>, Viewer {

    /** the bound item */
    protected T mModel;
    /** the bound position */
    protected int mIndex = -1;
    /** the row view */
    protected View mLayout;
    protected int mLayoutId;

    public ListItemViewer() {
    }

    public ListItemViewer(int layoutId) {
        mLayoutId = layoutId;
    }

    /** the given layout id, else the class's @BindLayout */
    public int getLayoutId(Context context) {
        return mLayoutId > 0 ? mLayoutId : LayoutBinder.getBindLayoutId(this, context);
    }

    /** builds the row view; by default inflates getLayoutId */
    protected View onCreateView(ViewGroup parent, Context context) {
        return LayoutInflater.from(context).inflate(getLayoutId(context), parent, false);
    }

    @Override
    public View onCreateView(Context context, ViewGroup parent) {
        mLayout = onCreateView(parent, context);
        ViewBinder.doBind(this, this);
        onViewCreated();
        return mLayout;
    }

    /** once, after the row view is built and its @BindView/@BindClick members are bound */
    public void onViewCreated() {
    }

    @Override
    public void onBinding(View view, T model, int index) {
        mModel = model;
        mIndex = index;
        onBinding(model, index);
    }

    public abstract void onBinding(T model, int index);

    //<editor-fold desc="Viewer">
    @Override
    public Context getContext() {
        return mLayout.getContext();
    }

    @Override
    public View getView() {
        return mLayout;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) mLayout.findViewById(id);
    }
    //</editor-fold>

    //<editor-fold desc="ViewQuery">
    /** the row view */
    public ViewQuery<? extends ViewQuery<?>> $() {
        return ViewQueryHelper.newHelper(this);
    }

    public ViewQuery<? extends ViewQuery<?>> $(int... ids) {
        return $().query(ids);
    }

    public ViewQuery<? extends ViewQuery<?>> $(View... views) {
        return $().with(views);
    }

    /** the views of that type in the row (the row view itself when it is of that type) */
    public ViewQuery<? extends ViewQuery<?>> $(Class<? extends View> type) {
        return type.isInstance(mLayout) ? $() : $().query(type);
    }

    public ViewQuery<? extends ViewQuery<?>> query(int... ids) {
        return $(ids);
    }

    public ViewQuery<? extends ViewQuery<?>> query(Class<? extends View> type) {
        return $(type);
    }
    //</editor-fold>
}
