// Stand-in for com.andframe (not served): the load-more part of a list page (a RefreshLayoutManager may implement it too).
package com.andframe.api.pager.items;

public interface MoreLayoutManager {
    interface OnMoreListener {
        /** @return true if a load started */
        boolean onMore();
    }

    void setOnMoreListener(OnMoreListener listener);

    void setLoadMoreEnabled(boolean enable);

    /** Ends the load-more animation. */
    void finishLoadMore();

    /** true: the list is complete, load-more stops. */
    void setNoMoreData(boolean noMore);
}
