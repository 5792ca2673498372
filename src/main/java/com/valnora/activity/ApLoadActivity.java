package com.valnora.activity;

import com.andframe.$;
import com.andframe.api.task.Task;
import com.andframe.task.Dispatcher;
import com.andframe.task.HandlerTask;

import java.util.Collection;

/**
 * Activity that loads one model in the background (onTaskLoading on a worker thread, then
 * onTaskLoaded) once its views are created, while its content stays shown: a failed load is
 * toasted. Its permission checks go through ApLoadActivityPermissionsDispatcher.
 */
public class ApLoadActivity<T> extends ApActivity {

    protected T mModel;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        if (loadTaskOnViewCreated()) {
            // started on the next turn so that subclasses finish their onViewCreated first
            Dispatcher.dispatch(() -> {
                if (!isRecycled()) {
                    onRefresh();
                }
            });
        }
    }

    /** false: the first load is not started when the views are created */
    protected boolean loadTaskOnViewCreated() {
        return true;
    }

    /** reloads the model */
    public boolean onRefresh() {
        postTask(new HandlerTask() {
            T data;

            @Override
            protected void onWorking() throws Exception {
                data = onTaskLoading();
            }

            @Override
            protected void onHandle() {
                if (!isRecycled()) {
                    onTaskFinish(this, data);
                }
            }
        });
        return true;
    }

    /** worker thread */
    public T onTaskLoading() throws Exception {
        return null;
    }

    public void onTaskFinish(Task task, T data) {
        if (task.success()) {
            onTaskSucceed(data);
        } else {
            onTaskFailed(task);
        }
    }

    public void onTaskSucceed(T data) {
        setModel(data);
    }

    public void onTaskFailed(Task task) {
        toast($.error().message(task.exception(), "加载失败"));
    }

    /** shows a model without a task */
    public void setModel(T model) {
        mModel = model;
        if (isEmpty(model)) {
            showEmpty();
        } else {
            showContent();
        }
        if (model != null) {
            onTaskLoaded(model);
        }
    }

    /** UI thread, after a successful load */
    public void onTaskLoaded(T data) {
    }

    public boolean isEmpty(T data) {
        return data == null || (data instanceof Collection && ((Collection<?>) data).isEmpty());
    }

    public void showContent() {
    }

    public void showEmpty() {
    }

    public void showError(String error) {
        toast(error);
    }

    public void showProgress() {
    }

    public void showProgress(String message) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ApLoadActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void doDeviceWithPermissionCheck() {
        ApLoadActivityPermissionsDispatcher.doDeviceWithPermissionCheck(this);
    }

    @Override
    public void doLocationWithPermissionCheck() {
        ApLoadActivityPermissionsDispatcher.doLocationWithPermissionCheck(this);
    }

    @Override
    public void doStorageWithPermissionCheck() {
        ApLoadActivityPermissionsDispatcher.doStorageWithPermissionCheck(this);
    }

    @Override
    public void doCameraWithPermissionCheck() {
        ApLoadActivityPermissionsDispatcher.doCameraWithPermissionCheck(this);
    }

    @Override
    public void doRecordAudioWithPermissionCheck() {
        ApLoadActivityPermissionsDispatcher.doRecordAudioWithPermissionCheck(this);
    }
}
