// Stand-in for com.github.mikephil.charting (MPAndroidChart 3.x, not served): the data sets of a chart and their combined ranges.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    protected final List<T> dataSets;

    protected ChartData(List<T> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** Recomputes each set's ranges after its values changed. */
    public void notifyDataChanged() {
        for (T set : dataSets) set.calcMinMax();
    }

    public float getXMin() {
        float v = Float.MAX_VALUE;
        for (T set : dataSets) if (set.getEntryCount() > 0) v = Math.min(v, set.getXMin());
        return v;
    }

    public float getXMax() {
        float v = -Float.MAX_VALUE;
        for (T set : dataSets) if (set.getEntryCount() > 0) v = Math.max(v, set.getXMax());
        return v;
    }
}
