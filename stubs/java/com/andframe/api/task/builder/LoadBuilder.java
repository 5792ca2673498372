// Stand-in for com.andframe (not served): task builder whose work yields a value.
package com.andframe.api.task.builder;

import com.andframe.api.pager.Pager;
import com.andframe.api.task.handler.LoadSuccessHandler;

public interface LoadBuilder<T> extends Builder {
    LoadBuilder<T> loadSuccess(LoadSuccessHandler<? super T> success);
    LoadBuilder<T> loadSuccess(boolean feedback, LoadSuccessHandler<? super T> success);
    /** runs instead of loadSuccess when the value is null or an empty collection */
    LoadBuilder<T> loadEmpty(Runnable empty);

    @Override LoadBuilder<T> wait(Pager pager, String text);
    @Override LoadBuilder<T> prepare(Runnable prepare);
    @Override LoadBuilder<T> prepare(PrepareHandler prepare);
    @Override LoadBuilder<T> success(Runnable success);
    @Override LoadBuilder<T> success(boolean feedback, Runnable success);
    @Override LoadBuilder<T> exception(ExceptionHandler exception);
    @Override LoadBuilder<T> exception(boolean feedback, ExceptionHandler exception);
    @Override LoadBuilder<T> fina11y(Runnable fina11y);
}
