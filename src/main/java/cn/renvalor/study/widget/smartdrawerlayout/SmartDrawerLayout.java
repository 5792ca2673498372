/*
 * Places the second child over the first at mPanelTop. A vertical drag that starts on a 32dp strip
 * at the panel's top moves mPanelTop between 0 and the height minus that strip.
 * onInterceptTouchEvent claims the gesture, onTouchEvent updates mPanelTop and requests layout,
 * and then onMeasure and onLayout size and place the panel below mPanelTop. applyPanelStyle
 * rescales the content after each layout and whenever the style changes.
 */
package cn.renvalor.study.widget.smartdrawerlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two children: the content (first) and a panel (second) laid over its lower half. The panel is
 * dragged up or down by its top edge, from covering the content fully down to its edge alone.
 */
public class SmartDrawerLayout extends FrameLayout {

    /**
     * Height of the grab strip in pixels, which is also the smallest part of the panel left
     * showing. 32dp is 64px at density 2.
     */
    private final int mEdge;
    private DrawerPanelStyle mPanelStyle = DrawerPanelStyle.Normal;
    /** Top of the panel; -1 until the first measure puts it at half the height. */
    private int mPanelTop = -1;
    private float mDragStartY;
    private int mDragStartTop;
    private boolean mDragging;

    public SmartDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEdge = (int) (32 * getResources().getDisplayMetrics().density);
    }

    public void setPanelStyle(DrawerPanelStyle style) {
        mPanelStyle = style;
        applyPanelStyle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 1) {
            int height = getMeasuredHeight();
            // Resets the panel to the middle on the first measure, or when a smaller height would
            // leave its top below the lowest allowed position.
            if (mPanelTop < 0 || mPanelTop > height - mEdge) {
                mPanelTop = height / 2;
            }
            // Re-measures the panel so it fills exactly from mPanelTop to the bottom, in place of
            // FrameLayout's full-size measure.
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - mPanelTop, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            panel.layout(0, mPanelTop, panel.getMeasuredWidth(), mPanelTop + panel.getMeasuredHeight());
            applyPanelStyle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getChildCount() > 1
                && event.getY() >= mPanelTop && event.getY() < mPanelTop + mEdge) {
            mDragging = true;
            mDragStartY = event.getY();
            mDragStartTop = mPanelTop;
        }
        // Once a drag has begun, every later event of the gesture is intercepted until UP or
        // CANCEL clears mDragging. A touch that starts outside the strip still reaches the
        // children.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int top = mDragStartTop + (int) (event.getY() - mDragStartY);
                // The clamp keeps the panel's top from going above 0 and keeps at least the strip
                // showing at the bottom.
                mPanelTop = Math.max(0, Math.min(getHeight() - mEdge, top));
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return true;
    }

    private void applyPanelStyle() {
        if (getChildCount() > 1 && getHeight() > 0) {
            View content = getChildAt(0);
            // In Scale mode the content shrinks toward 0.8 as the panel rises: a panel top at half
            // the height gives 0.9, and at 0 it gives 0.8. With the pivot at the top centre, the
            // content's top edge stays in place.
            float scale = mPanelStyle == DrawerPanelStyle.Scale ? 0.8f + 0.2f * mPanelTop / getHeight() : 1f;
            content.setPivotX(content.getWidth() / 2f);
            content.setPivotY(0);
            content.setScaleX(scale);
            content.setScaleY(scale);
        }
    }
}
