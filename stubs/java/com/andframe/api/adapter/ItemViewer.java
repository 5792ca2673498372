// Stand-in for com.andframe (not served): makes and binds the view of one list row.
package com.andframe.api.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ItemViewer<T> {
    View onCreateView(Context context, ViewGroup parent);

    void onBinding(View view, T model, int index);
}
