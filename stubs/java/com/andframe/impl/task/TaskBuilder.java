// Stand-in for com.andframe (not served): the task Builder.
package com.andframe.impl.task;

import com.andframe.$;
import com.andframe.api.pager.Pager;
import com.andframe.api.task.Task;
import com.andframe.api.task.builder.Builder;
import com.andframe.api.task.builder.LoadBuilder;
import com.andframe.task.Dispatcher;

/**
 * Decision for chains that never call post(): a builder made with autoPost (every $.task().builder())
 * that has work (working/load) and has not been built by the end of the current main-loop turn is
 * posted then, once. Calling post()/build() in that turn (or keeping the builder and posting it later in
 * the same turn) suppresses it.
 */
public class TaskBuilder implements Builder {

    protected volatile boolean built = false;
    protected final boolean autoPost;

    protected Object owner;
    protected Pager waitPager;
    protected String waitText;
    protected PrepareHandler prepareHandler;
    protected WorkingHandler workingHandler;
    protected LoadingHandler<?> loadingHandler;
    protected Runnable successHandler;
    protected boolean successFeedback = true;
    protected ExceptionHandler exceptionHandler;
    protected boolean exceptionFeedback = true;
    protected Runnable finallyHandler;

    public TaskBuilder(boolean autoPost) {
        this.autoPost = autoPost;
        if (autoPost) {
            scheduleAutoPost();
        }
    }

    /** copies the state of another builder, which is then spent */
    protected TaskBuilder(TaskBuilder from) {
        this.autoPost = from.autoPost;
        this.owner = from.owner;
        this.waitPager = from.waitPager;
        this.waitText = from.waitText;
        this.prepareHandler = from.prepareHandler;
        this.workingHandler = from.workingHandler;
        this.loadingHandler = from.loadingHandler;
        this.successHandler = from.successHandler;
        this.successFeedback = from.successFeedback;
        this.exceptionHandler = from.exceptionHandler;
        this.exceptionFeedback = from.exceptionFeedback;
        this.finallyHandler = from.finallyHandler;
        boolean pending = !from.built;
        from.built = true;
        if (autoPost && pending) {
            scheduleAutoPost();
        }
    }

    protected void scheduleAutoPost() {
        Dispatcher.dispatch(() -> {
            if (!built && (workingHandler != null || loadingHandler != null)) {
                post();
            }
        });
    }

    public TaskBuilder owner(Object owner) {
        this.owner = owner;
        return this;
    }

    @Override
    public Builder wait(Pager pager, String text) {
        waitPager = pager;
        waitText = text;
        return this;
    }

    @Override
    public Builder prepare(Runnable prepare) {
        prepareHandler = () -> {
            prepare.run();
            return true;
        };
        return this;
    }

    @Override
    public Builder prepare(PrepareHandler prepare) {
        prepareHandler = prepare;
        return this;
    }

    @Override
    public Builder working(WorkingHandler working) {
        workingHandler = working;
        return this;
    }

    @Override
    public <R> Builder working(LoadingHandler<R> working) {
        workingHandler = working::onLoading;
        return this;
    }

    @Override
    public <R> LoadBuilder<R> load(LoadingHandler<R> load) {
        loadingHandler = load;
        return new LoadTaskBuilder<>(this);
    }

    @Override
    public Builder success(Runnable success) {
        return success(true, success);
    }

    @Override
    public Builder success(boolean feedback, Runnable success) {
        successFeedback = feedback;
        successHandler = success;
        return this;
    }

    @Override
    public Builder exception(ExceptionHandler exception) {
        return exception(true, exception);
    }

    @Override
    public Builder exception(boolean feedback, ExceptionHandler exception) {
        exceptionFeedback = feedback;
        exceptionHandler = exception;
        return this;
    }

    @Override
    public Builder fina11y(Runnable fina11y) {
        finallyHandler = fina11y;
        return this;
    }

    @Override
    public Runnable fina11y() {
        return finallyHandler;
    }

    @Override
    public Task build() {
        built = true;
        return new InternalLoadTask<>(new LoadTaskBuilder<>(this));
    }

    @Override
    public Task post() {
        return $.task().postTask(build());
    }

    @Override
    public Task post(long delayMillis) {
        Task task = build();
        Dispatcher.dispatch(() -> $.task().postTask(task), delayMillis);
        return task;
    }
}
