// Stand-in for com.andframe (not served): a SelectListItemAdapter that is always in select mode.
package com.andframe.widget.select;

import java.util.List;

public abstract class SelectNormalityListItemAdapter<T> extends SelectListItemAdapter<T> {

    public SelectNormalityListItemAdapter() {
        this(null);
    }

    public SelectNormalityListItemAdapter(List<T> list) {
        super(list);
        mIsSelectMode = true;
    }

    /** select mode stays on */
    @Override
    public boolean closeSelectMode() {
        return false;
    }
}
