// Stand-in for com.andframe (not served): a page request.
package com.andframe.api;

public interface Paging {
    /** index of the first item; 0 = first page (refresh) */
    int pageStart();
    int pageIndex();
    int pageSize();
}
