/*
 * Shows a white plane glyph on a sky-blue header at least 100dp tall and moves it in step with the
 * refresh layout's callbacks. While the list is pulled, onMoving slides the plane from the left
 * edge toward the centre. onStartAnimator then bobs it up and down in a loop. onFinish stops the
 * loop, clears the bob offset and sends the plane off to the right edge. A non-null mFloating
 * marks the refresh phase.
 */
package cn.renvalor.study.widget.taurus;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smart.refresh.layout.util.SmartUtil;

/**
 * A pull-to-refresh header after the "Taurus" design: a plane flies in over the sky as the list
 * is pulled, floats while refreshing and flies off when done.
 */
public class TaurusHeader extends SimpleComponent implements RefreshHeader {

    private final TextView mPlane;
    private ObjectAnimator mFloating;

    public TaurusHeader(Context context) {
        super(context, null, 0);
        mPlane = new TextView(context);
        mPlane.setText("✈");
        mPlane.setTextSize(28);
        mPlane.setTextColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        addView(mPlane, params);
        setMinimumHeight(SmartUtil.dp2px(100));
        setBackgroundColor(0xFF87CEEB);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (mFloating == null) {
            // Skipped while the plane is floating, so pull callbacks cannot move it during a
            // refresh. A percent of 0.5 puts it a quarter of the free width in, and 1 or more
            // centres it.
            mPlane.setTranslationX((getWidth() - mPlane.getWidth()) / 2f * Math.min(1f, percent));
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // Rises 8dp and comes back down every 800ms, repeating until onFinish cancels it.
        mFloating = ObjectAnimator.ofFloat(mPlane, "translationY", 0, -SmartUtil.dp2px(8), 0);
        mFloating.setDuration(800);
        mFloating.setRepeatCount(ValueAnimator.INFINITE);
        mFloating.start();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        if (mFloating != null) {
            mFloating.cancel();
            mFloating = null;
        }
        mPlane.setTranslationY(0);
        mPlane.animate().translationX(getWidth()).setDuration(400).start();
        // The return value matches the 400ms fly-off, so the layout waits that long before closing
        // the header.
        return 400;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            mPlane.setTextColor(colors[1]);
        }
    }
}
