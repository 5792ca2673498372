// Stand-in for com.andframe (not served): the task builder after load(...), typed by the loaded value.
package com.andframe.impl.task;

import com.andframe.api.pager.Pager;
import com.andframe.api.task.Task;
import com.andframe.api.task.builder.LoadBuilder;
import com.andframe.api.task.handler.LoadSuccessHandler;

public class LoadTaskBuilder<T> extends TaskBuilder implements LoadBuilder<T> {

    protected LoadSuccessHandler<? super T> loadSuccessHandler;
    protected boolean loadSuccessFeedback = true;
    protected Runnable loadEmptyHandler;

    public LoadTaskBuilder(TaskBuilder builder) {
        super(builder);
        if (builder instanceof LoadTaskBuilder) {
            @SuppressWarnings("unchecked")
            LoadTaskBuilder<T> from = (LoadTaskBuilder<T>) builder;
            loadSuccessHandler = from.loadSuccessHandler;
            loadSuccessFeedback = from.loadSuccessFeedback;
            loadEmptyHandler = from.loadEmptyHandler;
        }
    }

    @Override
    public LoadBuilder<T> loadSuccess(LoadSuccessHandler<? super T> success) {
        return loadSuccess(true, success);
    }

    @Override
    public LoadBuilder<T> loadSuccess(boolean feedback, LoadSuccessHandler<? super T> success) {
        loadSuccessFeedback = feedback;
        loadSuccessHandler = success;
        return this;
    }

    @Override
    public LoadBuilder<T> loadEmpty(Runnable empty) {
        loadEmptyHandler = empty;
        return this;
    }

    @Override
    public LoadBuilder<T> wait(Pager pager, String text) {
        super.wait(pager, text);
        return this;
    }

    @Override
    public LoadBuilder<T> prepare(Runnable prepare) {
        super.prepare(prepare);
        return this;
    }

    @Override
    public LoadBuilder<T> prepare(PrepareHandler prepare) {
        super.prepare(prepare);
        return this;
    }

    @Override
    public LoadBuilder<T> success(Runnable success) {
        super.success(success);
        return this;
    }

    @Override
    public LoadBuilder<T> success(boolean feedback, Runnable success) {
        super.success(feedback, success);
        return this;
    }

    @Override
    public LoadBuilder<T> exception(ExceptionHandler exception) {
        super.exception(exception);
        return this;
    }

    @Override
    public LoadBuilder<T> exception(boolean feedback, ExceptionHandler exception) {
        super.exception(feedback, exception);
        return this;
    }

    @Override
    public LoadBuilder<T> fina11y(Runnable fina11y) {
        super.fina11y(fina11y);
        return this;
    }

    @Override
    public Task build() {
        built = true;
        return new InternalLoadTask<>(this);
    }
}
