package com.valnora.activity;

import android.view.View;

import com.andframe.annotation.pager.BindLayout;
import com.valnora.R;
import com.valnora.impl.ApItemsCommonHelper;

/**
 * List activity on the common layout (a toolbar over a RecyclerView).
 */
@BindLayout(R.layout.ap_common_listview)
public abstract class ApItemsCommonActivity<T> extends ApItemsActivity<T> {

    public ApItemsCommonActivity() {
        mApHelper = new ApItemsCommonHelper<>(this);
    }

    /** shows text as the toolbar's action, calling listener on a click */
    public void setToolbarActionTxt(String text, View.OnClickListener listener) {
        ((ApItemsCommonHelper<?>) mApHelper).setToolbarActionTxt(text, listener);
    }
}
