// Stand-in for com.andframe (not served): the fluent dialog builder; a DialogFactory makes the dialog.
package com.andframe.impl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.andframe.api.dialog.DialogBuilder;
import com.andframe.caches.AfPrivateCacher;
import com.andframe.task.Dispatcher;

public class DefaultDialogBuilder implements DialogBuilder {

    protected final Context mContext;
    protected final DialogFactory mFactory;
    protected final DialogBluePrint mPrint = new DialogBluePrint();
    protected boolean mShown = false;
    protected boolean mHasContent = false;

    public DefaultDialogBuilder(Context context, DialogFactory factory, boolean cancelable) {
        mContext = context;
        mFactory = factory == null ? new DialogFactory() : factory;
        mPrint.cancelable = cancelable;
        Dispatcher.dispatch(() -> {
            if (!mShown && mHasContent) {
                show();
            }
        });
    }

    static void remember(Context context, String key, int index) {
        new AfPrivateCacher(context, "DialogDoNotAsk").put(key, index);
    }

    private DialogBuilder content() {
        mHasContent = true;
        return this;
    }

    @Override
    public DialogBuilder title(CharSequence title) {
        mPrint.title = title;
        return content();
    }

    @Override
    public DialogBuilder message(CharSequence message) {
        mPrint.message = message;
        return content();
    }

    @Override
    public DialogBuilder icon(int iconRes) {
        mPrint.icon = iconRes;
        return this;
    }

    @Override
    public DialogBuilder button(CharSequence text) {
        return button(text, null);
    }

    @Override
    public DialogBuilder button(CharSequence text, DialogInterface.OnClickListener listener) {
        mPrint.buttons.add(text);
        mPrint.buttonColors.add(null);
        mPrint.buttonListeners.add(listener);
        return this;
    }

    @Override
    public DialogBuilder button(CharSequence text, int color, DialogInterface.OnClickListener listener) {
        button(text, listener);
        mPrint.buttonColors.set(mPrint.buttonColors.size() - 1, color);
        return this;
    }

    @Override
    public DialogBuilder items(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mPrint.items = items;
        mPrint.itemsListener = listener;
        return content();
    }

    @Override
    public DialogBuilder view(View view) {
        mPrint.view = view;
        return content();
    }

    @Override
    public DialogBuilder cancelable(boolean cancelable) {
        mPrint.cancelable = cancelable;
        return this;
    }

    @Override
    public DialogBuilder doNotAskKey(String key) {
        return doNotAskKey(key, -1);
    }

    @Override
    public DialogBuilder doNotAskKey(String key, int defaultWhich) {
        mPrint.doNotAskKey = key;
        mPrint.doNotAskWhich = defaultWhich;
        return this;
    }

    @Override
    public DialogBuilder inputText(com.andframe.api.DialogBuilder.InputTextListener listener) {
        mPrint.input = true;
        mPrint.inputListener = listener;
        return content();
    }

    @Override
    public DialogBuilder inputText(String init, com.andframe.api.DialogBuilder.InputTextListener listener) {
        mPrint.inputText = init;
        return inputText(listener);
    }

    @Override
    public DialogBuilder inputText(int inputType, String init, com.andframe.api.DialogBuilder.InputTextListener listener) {
        mPrint.inputType = inputType;
        return inputText(init, listener);
    }

    @Override
    public DialogBuilder inputTextHint(String hint) {
        mPrint.inputHint = hint;
        return this;
    }

    @Override
    public DialogBuilder inputTextType(int inputType) {
        mPrint.inputType = inputType;
        return this;
    }

    @Override
    public DialogBuilder inputTextValue(String value) {
        mPrint.inputText = value;
        return this;
    }

    @Override
    public Dialog show() {
        mShown = true;
        if (mPrint.doNotAskKey != null) {
            Integer index = new AfPrivateCacher(mContext, "DialogDoNotAsk").get(mPrint.doNotAskKey, Integer.class);
            if (index != null) {
                if (index >= 0 && index < mPrint.buttonListeners.size() && mPrint.buttonListeners.get(index) != null) {
                    mPrint.buttonListeners.get(index).onClick(null, DialogFactory.which(index, mPrint.buttons.size()));
                }
                return null;
            }
        }
        return mFactory.build(mContext, mPrint);
    }
}
