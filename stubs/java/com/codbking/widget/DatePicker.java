// Stand-in for com.codbking.widget.DatePicker (PickTime, not served): the picker's wheels, one
// NumberPicker per field of the DateType, starting at the start date; days follow the month.
package com.codbking.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.codbking.widget.bean.DateType;

import java.util.Calendar;
import java.util.Date;

public class DatePicker extends LinearLayout {
    private final DateType type;
    private final Calendar calendar = Calendar.getInstance();
    private NumberPicker year, month, day, hour, minute;
    private OnChangeLisener onChangeLisener;

    public DatePicker(Context context, DateType type, Date startDate, int yearLimt) {
        super(context);
        this.type = type;
        calendar.setTime(startDate == null ? new Date() : startDate);
        setOrientation(HORIZONTAL);
        boolean date = type != DateType.TYPE_HM;
        boolean time = type != DateType.TYPE_YMD;
        if (date) {
            int y = calendar.get(Calendar.YEAR);
            year = wheel(y - yearLimt, y + yearLimt, y);
            month = wheel(1, 12, calendar.get(Calendar.MONTH) + 1);
            day = wheel(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (time) {
            hour = wheel(0, 23, calendar.get(Calendar.HOUR_OF_DAY));
            if (type != DateType.TYPE_YMDH) minute = wheel(0, 59, calendar.get(Calendar.MINUTE));
        }
    }

    public DateType getType() {
        return type;
    }

    void setOnChangeLisener(OnChangeLisener l) {
        onChangeLisener = l;
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker p = new NumberPicker(getContext());
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        p.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (picker == year || picker == month) updateDays();
            if (onChangeLisener != null) onChangeLisener.onChanged(getSelectDate());
        });
        addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setValue(Math.min(day.getValue(), max));
        day.setMaxValue(max);
    }

    /** The picked date; fields the type does not show keep the start date's values, seconds are zero. */
    public Date getSelectDate() {
        Calendar c = (Calendar) calendar.clone();
        if (year != null) c.set(year.getValue(), month.getValue() - 1, day.getValue());
        if (hour != null) c.set(Calendar.HOUR_OF_DAY, hour.getValue());
        if (minute != null) c.set(Calendar.MINUTE, minute.getValue());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
