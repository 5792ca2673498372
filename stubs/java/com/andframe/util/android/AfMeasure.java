// Stand-in for com.andframe (not served).
package com.andframe.util.android;

import android.graphics.Point;
import android.view.View;

public class AfMeasure {

    /** the size the view wants, measured without constraints */
    public static Point measureView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
