package com.valnora.impl;

import android.content.Context;

import com.andframe.api.dialog.DialogBuilder;
import com.andframe.impl.dialog.AfDialogBuilder;
import com.andframe.impl.dialog.DefaultDialogBuilder;
import com.valnora.impl.dialog.PackDialogFactory;

/**
 * The $.dialog(...) builder of the com.valnora layer: fluent dialogs are built by PackDialogFactory.
 */
public class ApDialogBuilder extends AfDialogBuilder {

    public ApDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public DialogBuilder builder(boolean cancelable) {
        return new DefaultDialogBuilder(mContext, new PackDialogFactory(), cancelable);
    }
}
