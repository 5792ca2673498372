/*
 * Replaces the framework's stock input, date, time and date-time dialogs with a bottom-sheet text
 * prompt and a wheel-style DatePickDialog. Text input goes to BottomInputDialog only when mContext
 * is a FragmentActivity, because the sheet needs the support FragmentManager; otherwise the
 * parent's dialog is used. Each picker turns the chosen Date into the year, zero-based month, day,
 * hour and minute that the platform listener types expect, using Calendar. Listeners that also
 * implement the framework's verify interfaces get their sure button rewired, so a pre-check runs
 * first and the dialog closes only when that check returns true.
 */
package cn.renvalor.study.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.renvalor.study.app.R;

import com.andframe.api.dialog.DialogBuilder;
import com.andframe.impl.dialog.DefaultDialogBuilder;
import com.andframe.impl.dialog.DialogBluePrint;
import com.andframe.util.java.AfReflecter;
import com.valnora.impl.ApDialogBuilder;
import com.valnora.impl.dialog.PackDialogFactory;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.DatePickerEx;
import com.codbking.widget.bean.DateType;

import java.util.Calendar;
import java.util.Date;

public class AppDialogBuilder extends ApDialogBuilder {

    public AppDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Builds a DefaultDialogBuilder whose factory sends input-text blueprints to the bottom input
     * sheet. Every other dialog kind keeps the PackDialogFactory behavior, and cancelable is
     * passed through unchanged.
     */
    @Override
    public DialogBuilder builder(boolean cancelable) {
        return new DefaultDialogBuilder(mContext, new PackDialogFactory() {

            @Override
            public Dialog buildInputText(Context context, DialogBluePrint print) {
                // Uses the outer builder's mContext rather than the factory's context argument to
                // decide whether a FragmentManager is available.
                if (AppDialogBuilder.this.mContext instanceof FragmentActivity) {
                    FragmentManager manager = ((FragmentActivity) AppDialogBuilder.this.mContext).getSupportFragmentManager();
                    BottomInputDialog.Builder tmp = new BottomInputDialog.Builder();
                    tmp.setTitle(print.title)
                            .setMessage(print.message)
                            .setValue(print.inputText)
                            .setHint(print.inputHint)
                            .setType(print.inputType)
                            .setListener((textView, var) -> {
                                // The confirm result is forwarded as it comes, and
                                // BottomInputDialog dismisses only when it is true. False is
                                // returned when the blueprint carries no input listener.
                                if (print.inputListener != null) {
                                    return print.inputListener.onInputTextConfirm(textView, var);
                                }
                                return false;
                            });
                    // Hands back the Dialog held by the shown bottom-sheet fragment, which is the
                    // type the framework API returns to callers.
                    return tmp.show(manager).getDialog();
                }
                return super.buildInputText(context, print);
            }
        }, cancelable);
    }

    @Override
    public Dialog inputText(CharSequence title, CharSequence init, int type, com.andframe.api.DialogBuilder.InputTextListener listener) {
        // Makes the same FragmentActivity check as buildInputText. The caller's listener is passed
        // directly, so if it also implements InputTextCancelable, the sheet's cancel button calls
        // it.
        if (mContext instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) mContext).getSupportFragmentManager();
            BottomInputDialog.Builder tmp = new BottomInputDialog.Builder();
            tmp.setTitle(title).setValue(init).setType(type).setListener(listener);
            return tmp.show(manager).getDialog();
        }
        return super.inputText(title, init, type, listener);
    }

    /**
     * Shows a year-month-day wheel dialog starting at init. The title must be non-null, because
     * toString() is called on it.
     */
    @Override
    public Dialog selectDate(CharSequence title, Date init, DatePickerDialog.OnDateSetListener listener) {
        DatePickDialog dialog = new DatePickDialog(mContext) {
            @Override
            public void show() {
                // The sure button is looked up only after super.show(), once the dialog's content
                // exists. Setting a new click listener replaces the library's own, so for verify
                // listeners the OnSureLisener set below is not reached from that button.
                super.show();
                if (listener instanceof DialogBuilder.OnDateSetVerifyListener) {
                    View view = findViewById(R.id.sure);
                    if (view != null) {
                        view.setOnClickListener(v -> {
                            try {
                                // Gets the dialog's wheel picker by reflection: the member whose
                                // type is DatePickerEx's superclass is found and wrapped so that
                                // its current selection can be read.
                                DatePickerEx picker = DatePickerEx.wrap(AfReflecter.getMemberByType(this, DatePickerEx.class.getSuperclass()));
                                // If no such member is found, the dialog closes, no callback fires
                                // and only a warning is logged.
                                if (picker == null) {
                                    dismiss();
                                    Log.w("AppDialogBuilder", "找不到：DatePicker");
                                    return;
                                }
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(picker.getSelectDate());

                                // A platform DatePicker is built only to fit the listener
                                // signatures. It is set to the same values that are passed with
                                // it.
                                DatePicker realPicker = new DatePicker(AppDialogBuilder.this.mContext);
                                // Calendar.MONTH is zero-based like DatePicker's month, so March
                                // travels as 2 with no adjustment.
                                realPicker.updateDate(calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH));
                                // The dialog stays open when onPreDateSet returns false, so the
                                // user can pick again. Only true leads to dismiss and then
                                // onDateSet.
                                if (((DialogBuilder.OnDateSetVerifyListener) listener).onPreDateSet(realPicker,
                                        calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH))) {
                                    dismiss();
                                    listener.onDateSet(realPicker,
                                            calendar.get(Calendar.YEAR),
                                            calendar.get(Calendar.MONTH),
                                            calendar.get(Calendar.DAY_OF_MONTH));
                                }
                            } catch (IllegalAccessException e) {
                                // A reflection access failure is printed, and the dialog stays
                                // open without any callback.
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
        };
        dialog.setTitle(title.toString());
        dialog.setYearLimt(1000);
        dialog.setType(DateType.TYPE_YMD);
        //设置选中时间变化，用于联动
        dialog.setOnChangeLisener(null);
        dialog.setStartDate(init);
        // This is the path for listeners without verification: the library reports the chosen
        // Date, and Calendar splits it into the platform callback's arguments.
        dialog.setOnSureLisener(date -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            DatePicker picker = new DatePicker(mContext);
            picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            listener.onDateSet(picker, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        });
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog selectTime(CharSequence title, Date init, TimePickerDialog.OnTimeSetListener listener) {
        DatePickDialog dialog = new DatePickDialog(mContext) {
            @Override
            public void show() {
                super.show();
                if (listener instanceof DialogBuilder.OnTimeSetVerifyListener) {
                    View view = findViewById(R.id.sure);
                    if (view != null) {
                        view.setOnClickListener(v -> {
                            try {
                                DatePickerEx picker = DatePickerEx.wrap(AfReflecter.getMemberByType(this, DatePickerEx.class.getSuperclass()));
                                if (picker == null) {
                                    dismiss();
                                    Log.w("AppDialogBuilder", "找不到：DatePicker");
                                    return;
                                }
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(picker.getSelectDate());

                                TimePicker realPicker = new TimePicker(AppDialogBuilder.this.mContext);
                                // HOUR_OF_DAY ranges over 0 to 23, so 3 PM is passed as 15 to both
                                // the TimePicker and onPreTimeSet.
                                realPicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                                realPicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                                // Only a true pre-check dismisses the dialog and delivers
                                // onTimeSet; false keeps the wheels open.
                                if (((DialogBuilder.OnTimeSetVerifyListener) listener).onPreTimeSet(realPicker,
                                        calendar.get(Calendar.HOUR_OF_DAY),
                                        calendar.get(Calendar.MINUTE))) {
                                    dismiss();
                                    listener.onTimeSet(realPicker,
                                            calendar.get(Calendar.HOUR_OF_DAY),
                                            calendar.get(Calendar.MINUTE));
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
        };
        dialog.setTitle(title.toString());
        dialog.setType(DateType.TYPE_HM);
        //设置选中时间变化，用于联动
        dialog.setOnChangeLisener(null);
        dialog.setStartDate(init);
        dialog.setOnSureLisener(date -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            TimePicker picker = new TimePicker(mContext);
            picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            listener.onTimeSet(picker, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        });
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog selectDateTime(CharSequence title, Date init, DialogBuilder.OnDateTimeSetListener listener) {
        DatePickDialog dialog = new DatePickDialog(mContext) {
            @Override
            public void show() {
                super.show();
                if (listener instanceof DialogBuilder.OnDateTimeSetVerifyListener) {
                    View view = findViewById(R.id.sure);
                    if (view != null) {
                        view.setOnClickListener(v -> {
                            try {
                                DatePickerEx dpx = DatePickerEx.wrap(AfReflecter.getMemberByType(this, DatePickerEx.class.getSuperclass()));
                                if (dpx == null) {
                                    dismiss();
                                    Log.w("AppDialogBuilder", "找不到：DatePicker");
                                    return;
                                }
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(dpx.getSelectDate());

                                DatePicker realDatePicker = new DatePicker(AppDialogBuilder.this.mContext);
                                realDatePicker.updateDate(calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH));
                                // The checks run in a fixed order: onPreTimeSet is asked only
                                // after onPreDateSet returns true, and a false from either keeps
                                // the dialog open.
                                if (((DialogBuilder.OnDateTimeSetVerifyListener) listener).onPreDateSet(realDatePicker,
                                        calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH))) {
                                    TimePicker realTimePicker = new TimePicker(AppDialogBuilder.this.mContext);
                                    realTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                                    realTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                                    if (((DialogBuilder.OnDateTimeSetVerifyListener) listener).onPreTimeSet(realTimePicker,
                                            calendar.get(Calendar.HOUR_OF_DAY),
                                            calendar.get(Calendar.MINUTE))) {
                                        dismiss();
                                        // The final callback carries only numbers; the pickers
                                        // built for the two checks are not passed on.
                                        listener.onDateTimeSet(calendar.get(Calendar.YEAR),
                                                calendar.get(Calendar.MONTH),
                                                calendar.get(Calendar.DAY_OF_MONTH),
                                                calendar.get(Calendar.HOUR_OF_DAY),
                                                calendar.get(Calendar.MINUTE));
                                    }
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
        };
        dialog.setTitle(title.toString());
        dialog.setYearLimt(1000);
        dialog.setType(DateType.TYPE_YMDHM);
        //设置选中时间变化，用于联动
        dialog.setOnChangeLisener(null);
        dialog.setStartDate(init);
        dialog.setOnSureLisener(date -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Month is zero-based here too, passed straight through from Calendar, while the hour
            // comes from HOUR_OF_DAY as 0 to 23.
            listener.onDateTimeSet(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE));
        });
        dialog.show();
        return dialog;
    }
}
