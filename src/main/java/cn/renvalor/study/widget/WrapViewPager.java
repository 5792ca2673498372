/*
 * A ViewPager that takes the height of its tallest child when its height is only bounded
 * (AT_MOST), for example under wrap_content, instead of filling the bound.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrapViewPager extends ViewPager {

    public WrapViewPager(Context context) {
        super(context);
    }

    public WrapViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Example: with AT_MOST 800 and children measuring 300 and 450, the height becomes EXACTLY
        // 450. EXACTLY and UNSPECIFIED specs pass through unchanged.
        if(mode == MeasureSpec.AT_MOST){
            // Starting from the suggested minimum keeps a pager with no children at least that
            // tall.
            int maxChildHeight = getSuggestedMinimumHeight();
            for(int i=0; i<getChildCount(); i++){
                View view = getChildAt(i);
                view.measure(widthMeasureSpec, heightMeasureSpec);
                int childHeight = view.getMeasuredHeight();
                if(childHeight > maxChildHeight){
                    maxChildHeight = childHeight;
                }
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
