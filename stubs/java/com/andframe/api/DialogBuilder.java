// Stand-in for com.andframe (not served): ready-made dialogs ($.dialog(...)); builder() gives the fluent builder.
package com.andframe.api;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Date;

public interface DialogBuilder {

    interface InputTextListener {
        /** true closes the dialog */
        boolean onInputTextConfirm(EditText edit, String value);
    }

    interface InputTextCancelable extends InputTextListener {
        default void onInputTextCancel(EditText edit) {
        }
    }

    com.andframe.api.dialog.DialogBuilder builder();
    com.andframe.api.dialog.DialogBuilder builder(boolean cancelable);

    Dialog showDialog(String title, String message);
    Dialog showDialog(String title, String message, String positive, DialogInterface.OnClickListener listener);
    /** listener is the positive (second) button's */
    Dialog showDialog(String title, String message, String negative, String positive, DialogInterface.OnClickListener listener);
    /** a dialog the user can turn off for good ("不再提示"), remembered under key */
    Dialog showKeyDialog(String key, String title, String message);
    Dialog showKeyDialog(String key, String title, String message, String button, DialogInterface.OnClickListener listener);
    Dialog selectItem(String title, String[] items, DialogInterface.OnClickListener listener);
    Dialog showProgressDialog(String message);
    Dialog inputText(CharSequence title, CharSequence init, int inputType, InputTextListener listener);
    Dialog selectDate(CharSequence title, Date init, DatePickerDialog.OnDateSetListener listener);
    Dialog selectTime(CharSequence title, Date init, TimePickerDialog.OnTimeSetListener listener);
    Dialog selectDateTime(CharSequence title, Date init, com.andframe.api.dialog.DialogBuilder.OnDateTimeSetListener listener);
}
