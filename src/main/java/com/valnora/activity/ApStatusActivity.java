/*
 * Puts loading, empty and error views and pull-to-refresh around the content of a page that loads
 * one model. bindAndNotify picks the content view and builds the status manager around it, then
 * the refresh manager around the status layout, all before the base class binds the views. Both
 * managers send their retry or pull to onRefresh. onRefresh shows the progress view unless a pull
 * is already running, and onTaskFinish ends the pull before the base class shows the model or the
 * failure. Without a status manager, the show methods do nothing, except showError, which toasts.
 */
package com.valnora.activity;

import android.content.Context;
import android.view.View;

import com.andframe.$;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.pager.status.StatusEmpty;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.api.task.Task;
import com.andframe.application.AfApp;
import com.andframe.util.java.AfReflecter;
import com.valnora.impl.ApPagerHelper;
import com.valnora.impl.ApStatusHelper;

/**
 * ApLoadActivity with loading, empty and error views over its content (StatusLayoutManager) and
 * pull-to-refresh (ApRefreshLayoutManager); initXxxLayoutManager returning null leaves either out.
 * Its permission checks go through ApStatusActivityPermissionsDispatcher.
 */
public class ApStatusActivity<T> extends ApLoadActivity<T> {

    /**
     * Null when initRefreshLayoutManager returns null or no view was given; every use below checks
     * for null first.
     */
    protected RefreshLayoutManager<?> mRefreshLayoutManager;
    protected StatusLayoutManager<?> mStatusLayoutManager;

    /**
     * statusHelper() casts mApHelper to ApStatusHelper, so a subclass that replaces mApHelper must
     * keep an ApStatusHelper.
     */
    public ApStatusActivity() {
        mApHelper = new ApStatusHelper(this);
    }

    private ApStatusHelper statusHelper() {
        return (ApStatusHelper) mApHelper;
    }

    /** the managers wrap the content before the views are bound and onViewCreated runs */
    @Override
    protected void bindAndNotify(View root) {
        // The same view is passed as both refresh and status view, which makes
        // initRefreshAndStatusManager nest the refresh layout outside the status layout.
        View content = findContentView();
        initRefreshAndStatusManager(content, content);
        super.bindAndNotify(root);
    }

    /** the view the status layout wraps: @StatusContentViewId, @StatusContentViewType or the layout root */
    public View findContentView() {
        // A view found by the helper wins. Each annotation is used only when its view exists in
        // the layout; otherwise the search falls through to the next rule, and finally to the
        // root.
        View view = statusHelper().findContentView();
        if (view != null) {
            return view;
        }
        StatusContentViewId byId = AfReflecter.getAnnotation(getClass(), StatusContentViewId.class);
        if (byId != null && mRootView.findViewById(byId.value()) != null) {
            return mRootView.findViewById(byId.value());
        }
        StatusContentViewType byType = AfReflecter.getAnnotation(getClass(), StatusContentViewType.class);
        if (byType != null && ApPagerHelper.findViewByType(mRootView, byType.value()) != null) {
            return ApPagerHelper.findViewByType(mRootView, byType.value());
        }
        return mRootView;
    }

    /** the status layout wraps statusView, the refresh layout wraps refreshView (or the status layout when they are the same) */
    public void initRefreshAndStatusManager(View refreshView, View statusView) {
        mStatusLayoutManager = statusView == null ? null : initStatusLayoutManager(statusView);
        // With one shared view, the pull wraps the status layout, so a pull also works over the
        // empty and error views. If there is no status manager, the refresh layout wraps the plain
        // content.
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
            // The retry action of the empty and error views runs the same reload as a pull.
            manager.setOnRefreshListener(this::onRefresh);
            StatusEmpty empty = AfReflecter.getAnnotation(getClass(), StatusEmpty.class);
            if (empty != null) {
                manager.setEmptyMessage(empty.message());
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
        }
        return manager;
    }

    public StatusLayoutManager<?> newStatusLayoutManager(Context context) {
        StatusLayoutManager<?> manager = statusHelper().newStatusManager(context);
        // The helper's manager comes first, then the app-wide default from AfApp.
        return manager != null ? manager : AfApp.get().newStatusManager(context);
    }

    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        // There is no app-wide fallback here, so a page gets pull-to-refresh only when the helper
        // supplies a manager.
        return statusHelper().newRefreshManager(context);
    }

    @Override
    public boolean onRefresh() {
        // During a pull the refresh layout shows its own indicator, so the full progress view
        // would only hide the content. With no refresh manager, every reload shows the progress
        // view.
        if (mRefreshLayoutManager == null || !mRefreshLayoutManager.isRefreshing()) {
            showProgress();
        }
        return super.onRefresh();
    }

    @Override
    public void onTaskFinish(Task task, T data) {
        // The pull indicator is closed on both outcomes before the base class shows the model or
        // handles the failure.
        if (mRefreshLayoutManager != null) {
            if (task.success()) {
                mRefreshLayoutManager.finishRefresh();
            } else {
                mRefreshLayoutManager.finishRefreshFailed();
            }
        }
        super.onTaskFinish(task, data);
    }

    /** a failed reload keeps the shown model and toasts; a failed first load shows the error view */
    @Override
    public void onTaskFailed(Task task) {
        String message = $.error().message(task.exception(), "加载失败");
        // mModel is set by setModel even when the model is empty, so a failure after an earlier
        // empty list still only toasts. Only a page that never got a non-null model switches to
        // the error view.
        if (mModel != null) {
            toast(message);
        } else {
            showError(message);
        }
    }

    @Override
    public void showContent() {
        if (mStatusLayoutManager != null) {
            mStatusLayoutManager.showContent();
        }
    }

    @Override
    public void showEmpty() {
        if (mStatusLayoutManager != null) {
            mStatusLayoutManager.showEmpty();
        }
    }

    @Override
    public void showError(String error) {
        // With no status layout, the error falls back to a toast, as in ApLoadActivity.
        if (mStatusLayoutManager != null) {
            mStatusLayoutManager.showError(error);
        } else {
            toast(error);
        }
    }

    @Override
    public void showProgress() {
        if (mStatusLayoutManager != null) {
            mStatusLayoutManager.showProgress();
        }
    }

    @Override
    public void showProgress(String message) {
        if (mStatusLayoutManager != null) {
            mStatusLayoutManager.showProgress(message);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ApStatusActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void doDeviceWithPermissionCheck() {
        ApStatusActivityPermissionsDispatcher.doDeviceWithPermissionCheck(this);
    }

    @Override
    public void doLocationWithPermissionCheck() {
        ApStatusActivityPermissionsDispatcher.doLocationWithPermissionCheck(this);
    }

    @Override
    public void doStorageWithPermissionCheck() {
        ApStatusActivityPermissionsDispatcher.doStorageWithPermissionCheck(this);
    }

    @Override
    public void doCameraWithPermissionCheck() {
        ApStatusActivityPermissionsDispatcher.doCameraWithPermissionCheck(this);
    }

    @Override
    public void doRecordAudioWithPermissionCheck() {
        ApStatusActivityPermissionsDispatcher.doRecordAudioWithPermissionCheck(this);
    }
}
