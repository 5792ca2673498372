// Stand-in for com.andframe (not served): a task with onPrepare (main), onWorking (worker) and onHandle (main).
package com.andframe.task;

import com.andframe.$;
import com.andframe.api.task.Task;
import com.andframe.exception.AfToastException;

public abstract class HandlerTask implements Task {

    protected volatile Status mStatus = Status.none;
    public Throwable mException;
    /** text of the failure */
    public String mErrors;

    /** main thread; false cancels the task */
    protected boolean onPrepare() {
        return true;
    }

    /** worker thread */
    protected abstract void onWorking() throws Exception;

    /** main thread, after the work (whatever its outcome) */
    protected void onHandle() {
    }

    @Override
    public boolean prepare() {
        if (mStatus == Status.none) {
            mStatus = onPrepare() ? Status.prepared : Status.canceled;
        }
        return mStatus != Status.canceled;
    }

    @Override
    public void run() {
        if (mStatus == Status.canceled) {
            return;
        }
        mStatus = Status.running;
        try {
            onWorking();
            if (mStatus == Status.running) {
                mStatus = Status.finished;
            }
        } catch (Throwable e) {
            mException = e;
            mErrors = e.getMessage() == null ? e.toString() : e.getMessage();
            mStatus = Status.failed;
        }
        if (mStatus != Status.canceled) {
            Dispatcher.runOnMain(() -> {
                // nor is one canceled while its handling waited for the main thread
                if (mStatus == Status.canceled) {
                    return;
                }
                try {
                    onHandle();
                } catch (Throwable e) {
                    $.error().handle(e, getClass().getName() + ".onHandle");
                }
            });
        }
    }

    @Override
    public void cancel() {
        mStatus = Status.canceled;
    }

    @Override
    public Status status() {
        return mStatus;
    }

    @Override
    public Task reset() {
        mStatus = Status.none;
        mException = null;
        mErrors = null;
        return this;
    }

    @Override
    public Throwable exception() {
        return mException;
    }

    @Override
    public boolean success() {
        return mStatus == Status.finished;
    }

    public boolean failed() {
        return mStatus == Status.failed;
    }

    @Override
    public String errorToast(String defaultToast) {
        return $.error().message(mException, defaultToast);
    }

    /** the message of an AfToastException, else null */
    protected static String toastMessage(Throwable e) {
        return e instanceof AfToastException ? e.getMessage() : null;
    }
}
