package com.valnora.fragment.common;

import com.andframe.annotation.pager.BindLayout;
import com.valnora.R;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApItemsCommonHelper;

/**
 * List fragment on the common layout (a toolbar over a RecyclerView); its rows are usually
 * ApItemsCommonHelper.ApCommonItemViewer.
 */
@BindLayout(R.layout.ap_common_listview)
public abstract class ApItemsCommonFragment<T> extends ApItemsFragment<T> {

    public ApItemsCommonFragment() {
        mApHelper = new ApItemsCommonHelper<>(this);
    }
}
