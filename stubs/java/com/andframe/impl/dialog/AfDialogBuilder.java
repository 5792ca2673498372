// Stand-in for com.andframe (not served): the default api.DialogBuilder ($.dialog(...)).
package com.andframe.impl.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.andframe.api.DialogBuilder;

import java.util.Calendar;
import java.util.Date;

public class AfDialogBuilder implements DialogBuilder {

    protected Context mContext;

    public AfDialogBuilder(Context context) {
        mContext = context;
    }

    @Override
    public com.andframe.api.dialog.DialogBuilder builder() {
        return builder(true);
    }

    @Override
    public com.andframe.api.dialog.DialogBuilder builder(boolean cancelable) {
        return new DefaultDialogBuilder(mContext, new DialogFactory(), cancelable);
    }

    @Override
    public Dialog showDialog(String title, String message) {
        return builder().title(title).message(message).button("我知道了").show();
    }

    @Override
    public Dialog showDialog(String title, String message, String positive, DialogInterface.OnClickListener listener) {
        return builder().title(title).message(message).button(positive, listener).show();
    }

    @Override
    public Dialog showDialog(String title, String message, String negative, String positive, DialogInterface.OnClickListener listener) {
        return builder().title(title).message(message).button(negative).button(positive, listener).show();
    }

    @Override
    public Dialog showKeyDialog(String key, String title, String message) {
        return builder().doNotAskKey(key).title(title).message(message).button("我知道了").show();
    }

    @Override
    public Dialog showKeyDialog(String key, String title, String message, String button, DialogInterface.OnClickListener listener) {
        return builder().doNotAskKey(key).title(title).message(message).button(button, listener).show();
    }

    @Override
    public Dialog selectItem(String title, String[] items, DialogInterface.OnClickListener listener) {
        return builder().title(title).items(items, listener).show();
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog showProgressDialog(String message) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog inputText(CharSequence title, CharSequence init, int inputType, InputTextListener listener) {
        return builder().title(title).inputText(inputType, init == null ? null : init.toString(), listener).show();
    }

    @Override
    public Dialog selectDate(CharSequence title, Date init, DatePickerDialog.OnDateSetListener listener) {
        Calendar calendar = calendar(init);
        DatePickerDialog dialog = new DatePickerDialog(mContext, (view, year, month, day) -> {
            if (!(listener instanceof com.andframe.api.dialog.DialogBuilder.OnDateSetVerifyListener)
                    || ((com.andframe.api.dialog.DialogBuilder.OnDateSetVerifyListener) listener).onPreDateSet(view, year, month, day)) {
                listener.onDateSet(view, year, month, day);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog selectTime(CharSequence title, Date init, TimePickerDialog.OnTimeSetListener listener) {
        Calendar calendar = calendar(init);
        TimePickerDialog dialog = new TimePickerDialog(mContext, (view, hour, minute) -> {
            if (!(listener instanceof com.andframe.api.dialog.DialogBuilder.OnTimeSetVerifyListener)
                    || ((com.andframe.api.dialog.DialogBuilder.OnTimeSetVerifyListener) listener).onPreTimeSet(view, hour, minute)) {
                listener.onTimeSet(view, hour, minute);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        dialog.setTitle(title);
        dialog.show();
        return dialog;
    }

    /** a date dialog, then a time dialog */
    @Override
    public Dialog selectDateTime(CharSequence title, Date init, com.andframe.api.dialog.DialogBuilder.OnDateTimeSetListener listener) {
        com.andframe.api.dialog.DialogBuilder.OnDateTimeSetVerifyListener verify =
                listener instanceof com.andframe.api.dialog.DialogBuilder.OnDateTimeSetVerifyListener
                        ? (com.andframe.api.dialog.DialogBuilder.OnDateTimeSetVerifyListener) listener : null;
        return selectDate(title, init, (view, year, month, day) -> {
            if (verify != null && !verify.onPreDateSet(view, year, month, day)) {
                return;
            }
            selectTime(title, init, (timeView, hour, minute) -> {
                if (verify == null || verify.onPreTimeSet(timeView, hour, minute)) {
                    listener.onDateTimeSet(year, month, day, hour, minute);
                }
            });
        });
    }

    private static Calendar calendar(Date init) {
        Calendar calendar = Calendar.getInstance();
        if (init != null) {
            calendar.setTime(init);
        }
        return calendar;
    }
}
