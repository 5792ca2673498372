// Stand-in for com.andframe (not served): asked to reload a page (pull-to-refresh, or a tap on the empty/error view).
package com.andframe.api.pager.status;

public interface OnRefreshListener {
    /** @return true if a reload started */
    boolean onRefresh();
}
