// Stand-in for com.github.mikephil.charting (MPAndroidChart 3.x, not served): the base of the charts. It holds the data, axes, legend and description and draws them
// simply: axis lines, grid, labels through the formatters, the legend, the description; the subclass
// draws the data through px()/py().
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    private float left, top, right, bottom, xMin, xMax;
    private final float[] leftRange = new float[2], rightRange = new float[2];

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Redraws from the current data, recomputing axis ranges. */
    public void notifyDataSetChanged() {
        // This only schedules a redraw, and the ranges are worked out again in each onDraw. The
        // library's method recomputes axes, legend and offsets without redrawing, so there
        // invalidate() must follow it.
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Half a bar's width when bars must fit inside the x range, else 0. */
    protected float xSpace() {
        return 0f;
    }

    protected abstract void drawData(Canvas canvas);

    protected float px(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    protected float py(float y, YAxis.AxisDependency side) {
        float[] r = side == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
        return bottom - (y - r[0]) / (r[1] - r[0]) * (bottom - top);
    }

    private boolean hasEntries() {
        if (mData == null) return false;
        for (DataSet<? extends Entry> set : mData.getDataSets()) if (set.getEntryCount() > 0) return true;
        return false;
    }

    private boolean range(YAxis axis, float[] out) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getAxisDependency() != axis.getAxisDependency() || set.getEntryCount() == 0) continue;
            min = Math.min(min, set.getYMin());
            max = Math.max(max, set.getYMax());
        }
        if (min > max) return false;
        if (this instanceof BarChart) min = Math.min(min, 0f);
        if (axis.getAxisMinimum() != null) min = axis.getAxisMinimum();
        if (max <= min) max = min + 1f;
        // Only the top gets 10% headroom. The library's y axis also adds 10% below the data
        // minimum unless a custom minimum is set.
        out[0] = min;
        out[1] = max + (max - min) * 0.1f;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        paint.setStrokeWidth(density);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float line = fm.descent - fm.ascent, pad = 8 * density;
        if (!hasEntries()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        boolean hasLeft = range(axisLeft, leftRange), hasRight = range(axisRight, rightRange);
        if (!hasLeft) System.arraycopy(rightRange, 0, leftRange, 0, 2);
        if (!hasRight) System.arraycopy(leftRange, 0, rightRange, 0, 2);
        top = pad;
        bottom = getHeight() - pad;
        left = pad;
        right = getWidth() - pad;
        List<Object[]> legendItems = legendItems();
        // A CENTER vertical alignment is handled like BOTTOM here, while the library can centre
        // the legend vertically.
        boolean legendTop = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        if (legend.isEnabled() && !legend.isDrawInsideEnabled() && !legendItems.isEmpty()) {
            if (legendTop) top += line + pad / 2;
            else bottom -= line + pad / 2;
        }
        // BOTH_SIDED and both INSIDE positions draw like BOTTOM here, whereas the library draws
        // them on both sides or inside the plot.
        boolean xTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        if (xLabels) {
            if (xTop) top += line;
            else bottom -= line;
        }
        if (labels(axisLeft)) left += labelWidth(axisLeft, leftRange) + pad / 2;
        if (labels(axisRight)) right -= labelWidth(axisRight, rightRange) + pad / 2;
        xMin = mData.getXMin() - xSpace();
        xMax = mData.getXMax() + xSpace();
        if (xMax - xMin < 1e-6f) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }

        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.RIGHT);
        drawYAxis(canvas, axisLeft, leftRange, left, pad / 4);
        paint.setTextAlign(Paint.Align.LEFT);
        drawYAxis(canvas, axisRight, rightRange, right, pad / 4);
        if (xAxis.isEnabled()) {
            float y = xTop ? top : bottom;
            canvas.drawLine(left, y, right, y, paint);
            float step = Math.max(xAxis.getGranularity(), 1e-3f);
            paint.setTextAlign(Paint.Align.CENTER);
            float minGap = paint.measureText("00-00") * 1.5f;
            while ((right - left) / ((xMax - xMin) / step) < minGap && step < xMax - xMin) step *= 2;
            for (float v = (float) Math.ceil(xMin / step) * step; v <= xMax; v += step) {
                float at = xAxis.isCenterAxisLabelsEnabled() ? v + step / 2 : v;
                if (at > xMax) break;
                if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(px(at), top, px(at), bottom, paint);
                if (xLabels) {
                    String text = xAxis.getValueFormatter().getFormattedValue(at);
                    canvas.drawText(text, px(at), xTop ? top - fm.descent : bottom - fm.ascent, paint);
                }
            }
        }
        drawData(canvas);

        paint.setColor(Color.BLACK);
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), description.hasPosition() ? description.getX() : getWidth() - pad,
                    description.hasPosition() ? description.getY() : getHeight() - pad, paint);
        }
        if (legend.isEnabled() && !legendItems.isEmpty()) drawLegend(canvas, legendItems, legendTop, line, pad);
    }

    private boolean labels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float labelWidth(YAxis axis, float[] range) {
        float w = 0;
        for (int i = 0; i <= 5; i++) {
            w = Math.max(w, paint.measureText(axis.getValueFormatter().getFormattedValue(range[0] + (range[1] - range[0]) * i / 5)));
        }
        return w;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, float x, float gap) {
        if (!axis.isEnabled()) return;
        canvas.drawLine(x, top, x, bottom, paint);
        // There are always six labels at exact fifths of the range, where the library rounds the
        // interval to readable values.
        for (int i = 0; i <= 5; i++) {
            float value = range[0] + (range[1] - range[0]) * i / 5;
            float y = py(value, axis.getAxisDependency());
            // Only the left axis draws horizontal grid lines here; in the library the right axis
            // draws its own when they are enabled.
            if (axis.isDrawGridLinesEnabled() && axis == axisLeft) canvas.drawLine(left, y, right, y, paint);
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(axis.getValueFormatter().getFormattedValue(value),
                        axis == axisLeft ? x - gap : x + gap, y + paint.getTextSize() / 3, paint);
            }
        }
    }

    /** {color, label} pairs: one per data set, or one per stack label of a stacked bar set. */
    private List<Object[]> legendItems() {
        List<Object[]> items = new ArrayList<>();
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            String[] stack = set instanceof BarDataSet ? ((BarDataSet) set).getStackLabels() : new String[0];
            if (stack.length > 0) {
                for (int i = 0; i < stack.length; i++) items.add(new Object[]{set.getColor(i), stack[i]});
            } else {
                items.add(new Object[]{set.getColor(0), set.getLabel()});
            }
        }
        return items;
    }

    private void drawLegend(Canvas canvas, List<Object[]> items, boolean atTop, float line, float pad) {
        float form = 8 * density, space = 6 * density, total = 0;
        for (Object[] item : items) total += form + space / 2 + paint.measureText((String) item[1]) + space;
        Legend.LegendHorizontalAlignment h = legend.getHorizontalAlignment();
        float x = h == Legend.LegendHorizontalAlignment.LEFT ? pad
                : h == Legend.LegendHorizontalAlignment.RIGHT ? getWidth() - pad - total : (getWidth() - total) / 2;
        float y = atTop ? pad + line / 2 : getHeight() - pad - line / 2;
        paint.setTextAlign(Paint.Align.LEFT);
        for (Object[] item : items) {
            paint.setColor((Integer) item[0]);
            if (legend.getForm() == Legend.LegendForm.CIRCLE) canvas.drawCircle(x + form / 2, y, form / 2, paint);
            else if (legend.getForm() != Legend.LegendForm.NONE) canvas.drawRect(x, y - form / 2, x + form, y + form / 2, paint);
            // Space for the form is kept even for NONE, which the library leaves out.
            x += form + space / 2;
            paint.setColor(Color.BLACK);
            canvas.drawText((String) item[1], x, y + paint.getTextSize() / 3, paint);
            x += paint.measureText((String) item[1]) + space;
        }
    }
}
