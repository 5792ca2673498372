// Stand-in for com.andframe (not served): a pull-to-refresh layout wrapped around a page's content.
package com.andframe.api.pager.status;

import android.view.View;
import android.view.ViewGroup;

public interface RefreshLayoutManager<T extends ViewGroup> {
    T getLayout();

    /** Puts the layout in the content's place (in its parent) and the content inside the layout. */
    void setContentView(View content);

    void setOnRefreshListener(OnRefreshListener listener);

    /** Ends the refresh animation after a successful load. */
    void finishRefresh();

    /** Ends the refresh animation after a failed load. */
    void finishRefreshFailed();

    boolean isRefreshing();

    /** Shows the refresh animation and calls the listener. */
    void autoRefresh();
}
