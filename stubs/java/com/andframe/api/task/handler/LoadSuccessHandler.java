// Stand-in for com.andframe (not served).
package com.andframe.api.task.handler;

public interface LoadSuccessHandler<T> {
    void onSuccess(T data);
}
