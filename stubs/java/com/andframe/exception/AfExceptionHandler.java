// Stand-in for com.andframe (not served): where handled and uncaught errors end up (the app's error handler).
package com.andframe.exception;

import android.util.Log;


public class AfExceptionHandler implements Thread.UncaughtExceptionHandler {

    /** the handler in place before the framework's (an earlier AfExceptionHandler is skipped) */
    protected final Thread.UncaughtExceptionHandler mDefault;

    public AfExceptionHandler() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        while (handler instanceof AfExceptionHandler) {
            handler = ((AfExceptionHandler) handler).mDefault;
        }
        mDefault = handler;
    }

    /** hook: every handled error ends here */
    public void onHandleException(Throwable e, String msgTitle, String msgBody) {
        Log.e("AfExceptionHandler", msgTitle + "\n" + msgBody);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        onHandleException(e, "框架外异常", Log.getStackTraceString(e));
        if (mDefault != null) {
            mDefault.uncaughtException(t, e);
        }
    }
}
