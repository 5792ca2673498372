// Stand-in for com.andframe (not served): builds (and shows) AlertDialogs from a blueprint; subclasses may replace parts.
package com.andframe.impl.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.andframe.api.DialogBuilder;
import com.andframe.util.android.AfDensity;

public class DialogFactory {

    /** the dialog button constant for button index i of count buttons (left to right) */
    public static int which(int index, int count) {
        int[] order = count >= 3 ? new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}
                : count == 2 ? new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}
                : new int[]{DialogInterface.BUTTON_POSITIVE};
        return order[Math.min(index, order.length - 1)];
    }

    /** builds and shows the dialog */
    public Dialog build(Context context, DialogBluePrint print) {
        if (print.input) {
            return buildInputText(context, print);
        }
        return showAlert(context, print, null);
    }

    /** builds and shows a dialog with a text input */
    public Dialog buildInputText(Context context, DialogBluePrint print) {
        EditText edit = new EditText(context);
        edit.setInputType(print.inputType);
        if (print.inputText != null) {
            edit.setText(print.inputText);
            edit.setSelection(edit.getText().length());
        }
        edit.setHint(print.inputHint);
        if (print.buttons.isEmpty()) {
            print.buttons.add("取消");
            print.buttonColors.add(null);
            print.buttonListeners.add(null);
            print.buttons.add("确定");
            print.buttonColors.add(null);
            print.buttonListeners.add(null);
        }
        print.view = edit;
        AlertDialog dialog = showAlert(context, print, edit);
        dialog.setOnCancelListener(d -> {
            if (print.inputListener instanceof DialogBuilder.InputTextCancelable) {
                ((DialogBuilder.InputTextCancelable) print.inputListener).onInputTextCancel(edit);
            }
        });
        return dialog;
    }

    /** shows an AlertDialog; edit != null: the positive button confirms the input and closes only when the listener agrees */
    protected AlertDialog showAlert(Context context, DialogBluePrint print, EditText edit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(print.title)
                .setMessage(print.message)
                .setCancelable(print.cancelable);
        if (print.icon != 0) {
            builder.setIcon(print.icon);
        }
        if (print.items != null) {
            builder.setItems(print.items, print.itemsListener);
        }
        CheckBox doNotAsk = null;
        if (print.doNotAskKey != null) {
            doNotAsk = new CheckBox(context);
            doNotAsk.setText("不再提示");
        }
        if (print.view != null || doNotAsk != null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = AfDensity.dp2px(20);
            layout.setPadding(padding, padding / 2, padding, 0);
            if (print.view != null) {
                layout.addView(print.view);
            }
            if (doNotAsk != null) {
                layout.addView(doNotAsk);
            }
            builder.setView(layout);
        }
        int count = print.buttons.size();
        for (int i = 0; i < count; i++) {
            int which = which(i, count);
            if (which == DialogInterface.BUTTON_POSITIVE) {
                builder.setPositiveButton(print.buttons.get(i), null);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                builder.setNegativeButton(print.buttons.get(i), null);
            } else {
                builder.setNeutralButton(print.buttons.get(i), null);
            }
        }
        AlertDialog dialog = builder.create();
        CheckBox box = doNotAsk;
        dialog.show();
        for (int i = 0; i < count; i++) {
            int index = i;
            int which = which(i, count);
            Button button = dialog.getButton(which);
            if (button == null) {
                continue;
            }
            Integer color = print.buttonColors.get(i);
            if (color != null) {
                button.setTextColor(color);
            }
            button.setOnClickListener(v -> {
                if (edit != null && which == DialogInterface.BUTTON_POSITIVE) {
                    if (print.inputListener != null && !print.inputListener.onInputTextConfirm(edit, edit.getText().toString())) {
                        return;
                    }
                } else if (edit != null && print.inputListener instanceof DialogBuilder.InputTextCancelable) {
                    ((DialogBuilder.InputTextCancelable) print.inputListener).onInputTextCancel(edit);
                }
                if (box != null && box.isChecked() && (print.doNotAskWhich < 0 || print.doNotAskWhich == index)) {
                    DefaultDialogBuilder.remember(context, print.doNotAskKey, index);
                }
                dialog.dismiss();
                DialogInterface.OnClickListener listener = print.buttonListeners.get(index);
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            });
        }
        return dialog;
    }
}
