// Stand-in for com.andframe (not served): everything a dialog factory needs to build a dialog.
package com.andframe.impl.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.andframe.api.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class DialogBluePrint {
    public CharSequence title;
    public CharSequence message;
    public int icon;
    public View view;
    public boolean cancelable = true;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemsListener;
    public final List<CharSequence> buttons = new ArrayList<>();
    public final List<Integer> buttonColors = new ArrayList<>();
    public final List<DialogInterface.OnClickListener> buttonListeners = new ArrayList<>();
    public String doNotAskKey;
    public int doNotAskWhich = -1;
    public boolean input;
    public CharSequence inputText;
    public CharSequence inputHint;
    public int inputType = android.text.InputType.TYPE_CLASS_TEXT;
    public DialogBuilder.InputTextListener inputListener;
}
