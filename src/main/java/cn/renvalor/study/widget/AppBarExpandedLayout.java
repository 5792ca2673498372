/*
 * An app bar that ignores collapse requests. setExpanded(false, …) takes effect only right after
 * allowOnce, and any call that reaches the superclass clears that permit.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

@CoordinatorLayout.DefaultBehavior(AppBarLayout.Behavior.class)
public class AppBarExpandedLayout extends AppBarLayout {

    private boolean mAllowOnce = false;

    public AppBarExpandedLayout(Context context) {
        super(context);
    }

    public AppBarExpandedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setExpanded(boolean expanded, boolean animate) {
        if (expanded || mAllowOnce) {
            // For example, allowOnce followed by setExpanded(false, true) collapses the bar, but a
            // second setExpanded(false, true) is dropped.
            mAllowOnce = false;
            super.setExpanded(expanded, animate);
        }
    }

    public void allowOnce() {
        mAllowOnce = true;
    }

}
