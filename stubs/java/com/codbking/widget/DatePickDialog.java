// Stand-in for com.codbking.widget.DatePickDialog (PickTime, not served): a bottom dialog with a
// title, a cancel and a sure button (id R.id.sure) and a DatePicker; sure dismisses and reports the
// picked date.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.util.Date;

public class DatePickDialog extends Dialog {
    private String title;
    private DateType type = DateType.TYPE_ALL;
    private Date startDate = new Date();
    private int yearLimt = 5;
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;
    private DatePicker mDatePicker;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setYearLimt(int yearLimt) {
        this.yearLimt = yearLimt;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context c = getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, c.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(c);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button("取消", pad);
        cancel.setOnClickListener(v -> dismiss());
        TextView titleView = new TextView(c);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        TextView sure = button("确定", pad);
        sure.setId(R.id.sure);
        sure.setOnClickListener(v -> {
            dismiss();
            if (onSureLisener != null) onSureLisener.onSure(mDatePicker.getSelectDate());
        });
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(sure);
        root.addView(bar);
        mDatePicker = new DatePicker(c, type, startDate, yearLimt);
        mDatePicker.setOnChangeLisener(onChangeLisener);
        root.addView(mDatePicker);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView button(String text, int pad) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(0xFF2196F3);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
}
