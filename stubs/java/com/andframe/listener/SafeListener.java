// Stand-in for com.andframe (not served): click listener that ignores a second click within 500 ms and reports exceptions.
package com.andframe.listener;

import android.os.SystemClock;
import android.view.View;

import com.andframe.$;

public class SafeListener implements View.OnClickListener {

    protected final View.OnClickListener mListener;
    protected final long mInterval;
    private long mLastClick = -1;

    public SafeListener(View.OnClickListener listener) {
        this(listener, 500);
    }

    public SafeListener(View.OnClickListener listener, long intervalMillis) {
        mListener = listener;
        mInterval = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (mInterval > 0 && mLastClick >= 0 && now - mLastClick < mInterval) {
            return;
        }
        mLastClick = now;
        try {
            if (mListener != null) {
                mListener.onClick(v);
            }
        } catch (Throwable e) {
            $.error().handle(e, "SafeListener.onClick");
        }
    }
}
