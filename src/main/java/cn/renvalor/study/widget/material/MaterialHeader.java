/*
 * Shows a 36dp indeterminate ProgressBar centred in a header that is at least 60dp tall, and the
 * refresh layout drives it through two callbacks. onMoving fades and scales the spinner with the
 * pull fraction, and setPrimaryColors tints it with the first colour it is given.
 */
package cn.renvalor.study.widget.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smart.refresh.layout.util.SmartUtil;

/**
 * A pull-to-refresh header in the Material style: a circular spinner that grows in as the list
 * is pulled and spins while refreshing.
 */
public class MaterialHeader extends SimpleComponent implements RefreshHeader {

    private final ProgressBar mProgress;

    public MaterialHeader(Context context) {
        super(context, null, 0);
        mProgress = new ProgressBar(context);
        int size = SmartUtil.dp2px(36);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_IN_PARENT);
        addView(mProgress, params);
        setMinimumHeight(SmartUtil.dp2px(60));
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // percent goes past 1 when the list is pulled beyond the header height, and capping it
        // keeps the spinner at full size. For example, 0.5 gives half size and half alpha, while
        // 1.4 gives 1.
        float scale = Math.min(1f, percent);
        mProgress.setAlpha(scale);
        mProgress.setScaleX(scale);
        mProgress.setScaleY(scale);
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            mProgress.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
    }
}
