// Stand-in for com.andframe (not served): loading, empty and error views shown over a page's content.
package com.andframe.api.pager.status;

import android.view.View;
import android.view.ViewGroup;

public interface StatusLayoutManager<T extends ViewGroup> {
    T getLayout();

    /** Puts the layout in the content's place (in its parent) and the content inside the layout. */
    void setContentView(View content);

    /** Called by a tap on the empty or error view. */
    void setOnRefreshListener(OnRefreshListener listener);

    /** Default text of the empty view (@StatusEmpty). */
    void setEmptyMessage(String message);

    void showContent();

    void showEmpty();

    void showEmpty(String message);

    void showError(String message);

    void showProgress();

    void showProgress(String message);

    boolean isContent();
}
