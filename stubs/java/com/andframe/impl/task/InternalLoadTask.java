// Stand-in for com.andframe (not served): the task a builder builds.
package com.andframe.impl.task;

import com.andframe.$;
import com.andframe.api.pager.Pager;
import com.andframe.task.HandlerTask;

import java.util.Collection;

public class InternalLoadTask<T> extends HandlerTask {

    protected final LoadTaskBuilder<T> builder;
    protected T mData;

    public InternalLoadTask(LoadTaskBuilder<T> builder) {
        this.builder = builder;
    }

    @Override
    protected boolean onPrepare() {
        if (builder.prepareHandler != null && !builder.prepareHandler.onPrepare()) {
            return false;
        }
        if (builder.waitPager != null && builder.waitText != null && !builder.waitPager.isRecycled()) {
            builder.waitPager.showProgressDialog("正在" + builder.waitText + "...");
        }
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onWorking() throws Exception {
        if (builder.workingHandler != null) {
            builder.workingHandler.onWorking();
        }
        if (builder.loadingHandler != null) {
            mData = (T) builder.loadingHandler.onLoading();
        }
    }

    @Override
    protected void onHandle() {
        Pager wait = builder.waitPager;
        if (wait != null && builder.waitText != null && !wait.isRecycled()) {
            wait.hideProgressDialog();
        }
        try {
            if (!(builder.owner instanceof Pager && ((Pager) builder.owner).isRecycled())) {
                if (success()) {
                    onSucceed();
                } else {
                    onFailed();
                }
            }
        } finally {
            if (builder.finallyHandler != null) {
                builder.finallyHandler.run();
            }
        }
    }

    protected void onSucceed() {
        boolean empty = mData == null || (mData instanceof Collection && ((Collection<?>) mData).isEmpty());
        if (builder.loadingHandler != null && empty && builder.loadEmptyHandler != null) {
            builder.loadEmptyHandler.run();
            return;
        }
        if (builder.successFeedback && builder.loadSuccessFeedback && builder.waitText != null) {
            feedback(builder.waitText + "成功");
        }
        if (builder.successHandler != null) {
            builder.successHandler.run();
        }
        if (builder.loadSuccessHandler != null) {
            builder.loadSuccessHandler.onSuccess(mData);
        }
    }

    protected void onFailed() {
        if (builder.exceptionFeedback && builder.waitText != null) {
            feedback(errorToast(builder.waitText + "失败"));
        }
        if (builder.exceptionHandler != null) {
            builder.exceptionHandler.onException(mException);
        }
    }

    protected void feedback(String message) {
        Pager pager = builder.waitPager != null ? builder.waitPager
                : builder.owner instanceof Pager ? (Pager) builder.owner : null;
        if (pager != null && !pager.isRecycled()) {
            pager.toast(message);
        } else {
            $.toaster().toast(message);
        }
    }
}
