// Stand-in for com.andframe (not served): fragment that loads one model in a task and shows progress/content/empty/error.
package com.andframe.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.andframe.$;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.pager.status.StatusEmpty;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.api.task.Task;
import com.andframe.application.AfApp;
import com.andframe.task.Dispatcher;
import com.andframe.task.HandlerTask;
import com.andframe.util.java.AfReflecter;

import java.util.Collection;

public abstract class AfStatusFragment<T> extends AfFragment {

    protected T mModel;
    protected RefreshLayoutManager<?> mRefreshLayoutManager;
    protected StatusLayoutManager<?> mStatusLayoutManager;
    /** the view returned to the fragment manager (the layout or the manager wrapping it) */
    protected View mWrappedRoot;

    //<editor-fold desc="views">
    @Override
    protected View onCreateRootView(View contentView) {
        mWrappedRoot = contentView;
        View content = findContentView();
        initRefreshAndStatusManager(content, content);
        return mWrappedRoot;
    }

    /** the view that the status layout wraps: @StatusContentViewId, @StatusContentViewType or the layout root */
    public View findContentView() {
        StatusContentViewId byId = AfReflecter.getAnnotation(getClass(), StatusContentViewId.class);
        if (byId != null && mRootView.findViewById(byId.value()) != null) {
            return mRootView.findViewById(byId.value());
        }
        StatusContentViewType byType = AfReflecter.getAnnotation(getClass(), StatusContentViewType.class);
        if (byType != null) {
            View view = findViewByType(mRootView, byType.value());
            if (view != null) {
                return view;
            }
        }
        return mRootView;
    }

    private static View findViewByType(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findViewByType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the status layout wraps statusView, the refresh layout wraps refreshView (or the status layout when they are the same) */
    public void initRefreshAndStatusManager(View refreshView, View statusView) {
        mStatusLayoutManager = statusView == null ? null : initStatusLayoutManager(statusView);
        if (refreshView == statusView && mStatusLayoutManager != null) {
            refreshView = mStatusLayoutManager.getLayout();
        }
        mRefreshLayoutManager = refreshView == null ? null : initRefreshLayoutManager(refreshView);
    }

    /** null = no loading, empty or error views */
    public StatusLayoutManager<?> initStatusLayoutManager(View content) {
        StatusLayoutManager<?> manager = newStatusLayoutManager(content.getContext());
        if (manager != null) {
            manager.setContentView(content);
            manager.setOnRefreshListener(this::onRefresh);
            StatusEmpty empty = AfReflecter.getAnnotation(getClass(), StatusEmpty.class);
            if (empty != null) {
                manager.setEmptyMessage(empty.message());
            }
            if (content == mWrappedRoot) {
                mWrappedRoot = manager.getLayout();
            }
        }
        return manager;
    }

    /** null = no pull-to-refresh */
    public RefreshLayoutManager<?> initRefreshLayoutManager(View content) {
        RefreshLayoutManager<?> manager = newRefreshLayoutManager(content.getContext());
        if (manager != null) {
            manager.setContentView(content);
            manager.setOnRefreshListener(this::onRefresh);
            if (content == mWrappedRoot) {
                mWrappedRoot = manager.getLayout();
            }
        }
        return manager;
    }

    public StatusLayoutManager<?> newStatusLayoutManager(Context context) {
        return AfApp.get().newStatusManager(context);
    }

    /** the framework has no default pull-to-refresh layout */
    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        return null;
    }

    //</editor-fold>

    //<editor-fold desc="load task">
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // started on the next turn so that subclasses finish their onViewCreated first
        Dispatcher.dispatch(() -> {
            if (!isRecycled() && getView() != null) {
                onRefresh();
            }
        });
    }

    /** reloads the model; the pull-to-refresh and the empty/error views call it too */
    public boolean onRefresh() {
        if (mRefreshLayoutManager == null || !mRefreshLayoutManager.isRefreshing()) {
            showProgress();
        }
        postTask(newLoadTask());
        return true;
    }

    protected Task newLoadTask() {
        return new HandlerTask() {
            T data;

            @Override
            protected void onWorking() throws Exception {
                data = onTaskLoading();
            }

            @Override
            protected void onHandle() {
                if (!isRecycled() && getView() != null) {
                    onTaskFinish(this, data);
                }
            }
        };
    }

    /** worker thread */
    public T onTaskLoading() throws Exception {
        return null;
    }

    public void onTaskFinish(Task task, T data) {
        if (task.success()) {
            if (mRefreshLayoutManager != null) {
                mRefreshLayoutManager.finishRefresh();
            }
            onTaskSucceed(data);
        } else {
            if (mRefreshLayoutManager != null) {
                mRefreshLayoutManager.finishRefreshFailed();
            }
            onTaskFailed(task);
        }
    }

    public void onTaskSucceed(T data) {
        setModel(data);
    }

    public void onTaskFailed(Task task) {
        String message = $.error().message(task.exception(), "加载失败");
        if (mModel != null) {
            toast(message);
        } else {
            showError(message);
        }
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
    //</editor-fold>

    //<editor-fold desc="status">
    public void showContent() {
        if (mStatusLayoutManager != null) {
            mStatusLayoutManager.showContent();
        }
    }

    public void showEmpty() {
        if (mStatusLayoutManager != null) {
            mStatusLayoutManager.showEmpty();
        }
    }

    public void showError(String error) {
        if (mStatusLayoutManager != null) {
            mStatusLayoutManager.showError(error);
        } else {
            toast(error);
        }
    }

    public void showProgress() {
        if (mStatusLayoutManager != null) {
            mStatusLayoutManager.showProgress();
        }
    }

    public void showProgress(String message) {
        if (mStatusLayoutManager != null) {
            mStatusLayoutManager.showProgress(message);
        }
    }
    //</editor-fold>
}
