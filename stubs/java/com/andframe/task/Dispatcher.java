// Stand-in for com.andframe (not served): posts work to the main thread.
package com.andframe.task;

import android.os.Handler;
import android.os.Looper;

public class Dispatcher {

    private static Handler sHandler;

    private static synchronized Handler handler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void dispatch(Runnable runnable) {
        handler().post(runnable);
    }

    public static void dispatch(Runnable runnable, long delayMillis) {
        handler().postDelayed(runnable, delayMillis);
    }

    /** runs now when on the main thread, otherwise posts */
    public static void runOnMain(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            dispatch(runnable);
        }
    }
}
