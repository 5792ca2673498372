// Stand-in for com.andframe (not served): a page request of pageSize items starting at pageStart.
package com.andframe.model;

import com.andframe.api.Paging;

public class Page implements Paging {
    protected int mPageSize = 20;
    protected int mPageStart = 0;

    public Page() {
    }

    public Page(int pageSize, int pageStart) {
        mPageSize = pageSize;
        mPageStart = pageStart;
    }

    public Page pageSize(int size) {
        mPageSize = size;
        return this;
    }

    public Page pageIndex(int index) {
        mPageStart = index * mPageSize;
        return this;
    }

    @Override
    public int pageStart() {
        return mPageStart;
    }

    @Override
    public int pageIndex() {
        return mPageSize > 0 ? mPageStart / mPageSize : 0;
    }

    @Override
    public int pageSize() {
        return mPageSize;
    }
}
