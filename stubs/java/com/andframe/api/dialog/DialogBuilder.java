// Stand-in for com.andframe (not served): fluent dialog builder.
package com.andframe.api.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * Decision for chains that never call show(): a builder given content and not shown by the end of the
 * current main-loop turn shows itself then, once (same rule as the task builder).
 */
public interface DialogBuilder {

    interface InputTextListener extends com.andframe.api.DialogBuilder.InputTextListener {
    }

    interface InputTextCancelable extends com.andframe.api.DialogBuilder.InputTextCancelable, InputTextListener {
    }

    interface OnDateSetVerifyListener extends DatePickerDialog.OnDateSetListener {
        /** false rejects the date */
        boolean onPreDateSet(DatePicker view, int year, int month, int day);
    }

    interface OnTimeSetVerifyListener extends TimePickerDialog.OnTimeSetListener {
        boolean onPreTimeSet(TimePicker view, int hour, int minute);
    }

    interface OnDateTimeSetListener {
        /** month is zero-based */
        void onDateTimeSet(int year, int month, int day, int hour, int minute);
    }

    interface OnDateTimeSetVerifyListener extends OnDateTimeSetListener {
        boolean onPreDateSet(DatePicker view, int year, int month, int day);
        boolean onPreTimeSet(TimePicker view, int hour, int minute);
    }

    DialogBuilder title(CharSequence title);
    DialogBuilder message(CharSequence message);
    DialogBuilder icon(int iconRes);
    /** buttons left to right; the last one is the positive button */
    DialogBuilder button(CharSequence text);
    DialogBuilder button(CharSequence text, DialogInterface.OnClickListener listener);
    DialogBuilder button(CharSequence text, int color, DialogInterface.OnClickListener listener);
    DialogBuilder items(CharSequence[] items, DialogInterface.OnClickListener listener);
    DialogBuilder view(View view);
    DialogBuilder cancelable(boolean cancelable);
    /** adds a "不再提示" box; a remembered button choice is applied without showing the dialog */
    DialogBuilder doNotAskKey(String key);
    /** as doNotAskKey(key), remembering only the choice of button index defaultWhich (0 = first) */
    DialogBuilder doNotAskKey(String key, int defaultWhich);
    DialogBuilder inputText(com.andframe.api.DialogBuilder.InputTextListener listener);
    DialogBuilder inputText(String init, com.andframe.api.DialogBuilder.InputTextListener listener);
    DialogBuilder inputText(int inputType, String init, com.andframe.api.DialogBuilder.InputTextListener listener);
    DialogBuilder inputTextHint(String hint);
    DialogBuilder inputTextType(int inputType);
    DialogBuilder inputTextValue(String value);
    /** null when a remembered choice was applied instead */
    Dialog show();
}
