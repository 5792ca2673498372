// Stand-in for com.andframe (not served): toasts ($.toaster()), shown on the main thread from any thread.
package com.andframe.feature;

import android.content.Context;
import android.widget.Toast;

import com.andframe.$;
import com.andframe.application.AfApp;
import com.andframe.task.Dispatcher;

public class AfToaster {

    protected final Context mContext;

    public AfToaster(Context context) {
        mContext = context == null ? AfApp.get() : context.getApplicationContext();
    }

    public void toast(CharSequence message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public void error(CharSequence message, Throwable error) {
        show($.error().message(error, String.valueOf(message)), Toast.LENGTH_LONG);
    }

    public ToastBuilder builder() {
        return new ToastBuilder();
    }

    protected void show(CharSequence message, int duration) {
        if (message == null || mContext == null) {
            return;
        }
        Dispatcher.runOnMain(() -> Toast.makeText(mContext, message, duration).show());
    }

    public class ToastBuilder {
        private CharSequence message;
        private int duration = Toast.LENGTH_SHORT;

        public ToastBuilder longer() {
            duration = Toast.LENGTH_LONG;
            return this;
        }

        public ToastBuilder msg(CharSequence message) {
            this.message = message;
            return this;
        }

        public void show() {
            AfToaster.this.show(message, duration);
        }
    }
}
