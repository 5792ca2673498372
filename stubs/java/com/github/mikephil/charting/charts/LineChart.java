// Stand-in for com.github.mikephil.charting (MPAndroidChart 3.x, not served): a line chart (linear, stepped or smoothed lines, optional point circles).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class LineChart extends Chart<LineData> {
    private static final ValueFormatter VALUES = new ValueFormatter() { };

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        paint.setTextAlign(Paint.Align.CENTER);
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            float prevX = 0, prevY = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX()), y = py(e.getY(), set.getAxisDependency());
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    path.lineTo(x, prevY);
                    path.lineTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.LINEAR) {
                    path.lineTo(x, y);
                } else {
                    // CUBIC_BEZIER and HORIZONTAL_BEZIER share these midpoint control points. The
                    // library's CUBIC_BEZIER uses neighbouring points scaled by the cubic
                    // intensity.
                    float mid = (prevX + x) / 2;
                    path.cubicTo(mid, prevY, mid, y, x, y);
                }
                prevX = x;
                prevY = y;
            }
            paint.setColor(set.getColor(0));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getValues()) {
                float x = px(e.getX()), y = py(e.getY(), set.getAxisDependency());
                // Circles take the line colour and have no hole. The library uses its own default
                // circle colour with a white hole.
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(x, y, 4 * density, paint);
                if (set.isDrawValuesEnabled()) canvas.drawText(VALUES.getFormattedValue(e.getY()), x, y - 6 * density, paint);
            }
        }
    }
}
