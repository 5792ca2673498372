// Stand-in for com.silencedut.expandablelayout.ExpandableLayout (ExpandableLayout, not served): a
// vertical layout whose first child is a header that toggles the second child, which starts collapsed
// and opens or closes with a height animation.
package com.silencedut.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(boolean expanded);
    }

    private static final int DURATION = 300;
    private OnExpandListener listener;
    private boolean expanded;
    private int contentHeightParam = ViewGroup.LayoutParams.WRAP_CONTENT;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (getChildCount() == 1) {
            child.setOnClickListener(v -> toggle());
        } else if (getChildCount() == 2) {
            contentHeightParam = child.getLayoutParams().height;
            if (!expanded) child.setVisibility(GONE);
        }
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (!expanded) setExpanded(true);
    }

    public void collapse() {
        if (expanded) setExpanded(false);
    }

    public void toggle() {
        setExpanded(!expanded);
    }

    private void setExpanded(boolean open) {
        expanded = open;
        if (listener != null) listener.onExpand(open);
        View content = getChildAt(1);
        if (content == null) return;
        if (animator != null) animator.cancel();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        int from = content.getVisibility() == GONE ? 0 : content.getHeight();
        int to = 0;
        if (open) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            content.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED,
                    contentHeightParam > 0 ? MeasureSpec.makeMeasureSpec(contentHeightParam, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED);
            to = content.getMeasuredHeight();
            content.setVisibility(VISIBLE);
        }
        animator = ValueAnimator.ofInt(from, to).setDuration(DURATION);
        animator.addUpdateListener(a -> {
            lp.height = (int) a.getAnimatedValue();
            content.setLayoutParams(lp);
            if (a.getAnimatedFraction() >= 1f) {
                lp.height = contentHeightParam;
                content.setLayoutParams(lp);
                if (!expanded) content.setVisibility(GONE);
            }
        });
        animator.start();
    }
}
