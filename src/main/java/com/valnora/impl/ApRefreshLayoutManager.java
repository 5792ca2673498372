/*
 * Puts a page's content inside a SmartRefreshLayout that only refreshes on a pull down and passes
 * each RefreshLayoutManager call on to that layout. setContentView moves the layout into the
 * content's old place in its parent, then hands the content to the layout. When the refresh
 * listener returns false, the layout ends the refresh at once; otherwise the page ends it later
 * through finishRefresh or finishRefreshFailed.
 */
package com.valnora.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.andframe.api.pager.status.OnRefreshListener;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Pull-to-refresh of the com.valnora pages, on a SmartRefreshLayout (pages set its header).
 */
public class ApRefreshLayoutManager implements RefreshLayoutManager<SmartRefreshLayout> {

    protected final SmartRefreshLayout mRefreshLayout;

    public ApRefreshLayoutManager(Context context) {
        mRefreshLayout = new SmartRefreshLayout(context);
        // Load-more is turned off, so only the pull-down refresh stays active.
        mRefreshLayout.setEnableLoadMore(false);
    }

    @Override
    public SmartRefreshLayout getLayout() {
        return mRefreshLayout;
    }

    @Override
    public void setContentView(View content) {
        // If the content has no parent yet, only the content is handed to the layout; the caller
        // then has to attach getLayout() itself.
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // The content is taken out before the layout takes it, because a view can have only
            // one parent; the saved index and params put the layout exactly where the content was.
            parent.removeView(content);
            parent.addView(mRefreshLayout, index, params);
        }
        mRefreshLayout.setRefreshContent(content);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshLayout.setOnRefreshListener(layout -> {
            // A false result means the listener started no work that will finish the refresh
            // later, so the spinner is closed here instead of staying open.
            if (!listener.onRefresh()) {
                layout.finishRefresh();
            }
        });
    }

    @Override
    public void finishRefresh() {
        mRefreshLayout.finishRefresh(true);
    }

    @Override
    public void finishRefreshFailed() {
        mRefreshLayout.finishRefresh(false);
    }

    @Override
    public boolean isRefreshing() {
        return mRefreshLayout.isRefreshing();
    }

    @Override
    public void autoRefresh() {
        mRefreshLayout.autoRefresh();
    }
}
