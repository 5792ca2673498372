// Stand-in for com.github.mikephil.charting (MPAndroidChart 3.x, not served): turns axis and data values into label text.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public abstract class ValueFormatter {
    private static final DecimalFormat FORMAT = new DecimalFormat("###,###,##0.#");

    public String getFormattedValue(float value) {
        return FORMAT.format(value);
    }
}
