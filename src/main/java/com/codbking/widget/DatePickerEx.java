package com.codbking.widget;

import java.util.Date;

/**
 * The app's handle on the wheel picker held by a DatePickDialog: wraps the picker found in the
 * dialog by type (DatePickerEx's superclass) and reads the date it shows.
 */
public class DatePickerEx extends DatePicker {
    private final DatePicker picker;

    private DatePickerEx(DatePicker picker) {
        super(picker.getContext(), picker.getType(), picker.getSelectDate(), 0);
        this.picker = picker;
    }

    /** Null when {@code picker} is not a DatePicker (e.g. the reflective lookup found nothing). */
    public static DatePickerEx wrap(Object picker) {
        return picker instanceof DatePicker ? new DatePickerEx((DatePicker) picker) : null;
    }

    @Override
    public Date getSelectDate() {
        return picker.getSelectDate();
    }
}
