// Stand-in for com.andframe (not served): the error facade ($.error()); handled errors go to the app's AfExceptionHandler.
package com.andframe.exception;

import android.util.Log;

import com.andframe.$;
import com.andframe.application.AfApp;

public class AfErrorHandler {

    /** a user-facing message for the error: an AfToastException's own text, else "default：reason" */
    public String message(Throwable e, String defaultText) {
        if (e == null) {
            return defaultText;
        }
        if (e instanceof AfToastException) {
            return e.getMessage();
        }
        String reason = e.getMessage();
        return reason == null || reason.isEmpty() ? defaultText : defaultText + "：" + reason;
    }

    /** reports an error caught by the app (an AfToastException is also shown) */
    public void handle(Throwable e, String tag) {
        if (e instanceof AfToastException) {
            $.toaster().toast(e.getMessage());
        }
        AfApp.get().getExceptionHandler().onHandleException(e, tag, Log.getStackTraceString(e));
    }

    public void handle(String message, String tag) {
        handle(new AfException(message), tag);
    }
}
