// Stand-in for com.github.mikephil.charting (MPAndroidChart 3.x, not served): a bar chart; stacked entries are drawn as coloured segments.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class BarChart extends Chart<BarData> {
    private static final ValueFormatter VALUES = new ValueFormatter() { };
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Widens the x range by half a bar on each side so the outer bars are not cut. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        mData.groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }

    @Override
    protected float xSpace() {
        return fitBars && mData != null ? mData.getBarWidth() / 2 : 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2;
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getValues()) {
                float l = px(e.getX() - half), r = px(e.getX() + half);
                float[] vals = e.isStacked() ? e.getYVals() : new float[]{e.getY()};
                // Each stack value is drawn from the running sum of the values before it, so a
                // negative value overlaps the segment beneath it. The library instead stacks
                // negative values downward from zero, apart from the positive ones.
                float base = 0;
                for (int i = 0; i < vals.length; i++) {
                    paint.setColor(set.getColor(i));
                    float a = py(base, set.getAxisDependency()), b = py(base + vals[i], set.getAxisDependency());
                    canvas.drawRect(l, Math.min(a, b), r, Math.max(a, b), paint);
                    base += vals[i];
                }
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(VALUES.getFormattedValue(e.getY()), (l + r) / 2, py(e.getY(), set.getAxisDependency()) - 2 * density, paint);
                }
            }
        }
    }
}
