// Stand-in for com.andframe (not served): a task that loads one value (worker) and handles it (main).
package com.andframe.task;

public abstract class DataTask<T> extends HandlerTask {

    protected T mData;

    /** worker thread */
    protected abstract T onLoadData() throws Exception;

    /** main thread; success() tells whether the load worked */
    protected abstract void onHandle(T data);

    @Override
    protected final void onWorking() throws Exception {
        mData = onLoadData();
    }

    @Override
    protected final void onHandle() {
        onHandle(mData);
    }
}
