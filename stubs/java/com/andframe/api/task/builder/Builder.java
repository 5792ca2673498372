// Stand-in for com.andframe (not served): fluent task builder returned by $.task().builder().
package com.andframe.api.task.builder;

import com.andframe.api.pager.Pager;
import com.andframe.api.task.Task;

/**
 * A builder made by $.task().builder() that has work but was never posted is posted by itself at the
 * end of the current main-loop turn (see TaskBuilder).
 */
public interface Builder {

    interface PrepareHandler { boolean onPrepare(); }
    interface WorkingHandler { void onWorking() throws Exception; }
    interface LoadingHandler<T> { T onLoading() throws Exception; }
    interface ExceptionHandler { void onException(Throwable e); }

    /** shows a progress dialog "正在{text}..." on the pager while the task runs */
    Builder wait(Pager pager, String text);
    Builder prepare(Runnable prepare);
    Builder prepare(PrepareHandler prepare);
    Builder working(WorkingHandler working);
    <R> Builder working(LoadingHandler<R> working);
    <R> LoadBuilder<R> load(LoadingHandler<R> load);
    /** feedback: also give the framework's own feedback (for a chain with wait(...): a "{text}成功" toast) */
    Builder success(Runnable success);
    Builder success(boolean feedback, Runnable success);
    /** feedback: also give the framework's own feedback (for a chain with wait(...): a "{text}失败" toast) */
    Builder exception(ExceptionHandler exception);
    Builder exception(boolean feedback, ExceptionHandler exception);
    /** runs after the task, whatever its outcome (not when prepare cancels it) */
    Builder fina11y(Runnable fina11y);
    Runnable fina11y();
    Task build();
    Task post();
    Task post(long delayMillis);
}
