// Stand-in for com.andframe (not served): a Viewer over a view (custom views wrap themselves).
package com.andframe.impl.viewer;

import android.view.View;

public class ViewerWrapper extends AfView {
    public ViewerWrapper(View view) {
        super(view);
    }
}
