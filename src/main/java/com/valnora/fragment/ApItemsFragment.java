/*
 * Lets a list fragment hand most of its work to a shared helper: lifecycle hooks, adapter and
 * layout-manager creation, event posting, activity results and runtime permission callbacks go to
 * mApHelper, and the framework defaults are used whenever the helper returns null. Each permission
 * flow has two steps: the Runnable overload first gives the callback to the helper, then the
 * no-argument overload asks ApItemsFragmentPermissionsDispatcher to check, explain or request the
 * permission. The dispatcher then calls back into the doX, showRationaleForX, showDeniedForX and
 * showNeverAskForX methods here, which forward to the helper again. Fragment classes passed to
 * startPager open inside ApFragmentActivity.
 */
package com.valnora.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.api.query.ViewQuery;
import com.andframe.exception.AfException;
import com.andframe.feature.AfIntent;
import com.andframe.fragment.AfItemsFragment;
import com.valnora.activity.ApFragmentActivity;
import com.valnora.api.ApItemsPager;
import com.valnora.impl.ApItemsHelper;

import java.util.List;

import permissions.dispatcher.PermissionRequest;

/**
 * Subclasses must supply item views themselves, because the default newItemViewer below only
 * throws.
 */
public abstract class ApItemsFragment<T> extends AfItemsFragment<T> implements ApItemsPager<T> {
    /**
     * The helper that nearly every callback goes to. The no-argument constructor builds it around
     * this fragment; the other constructor stores whatever it is given, so a null here fails at
     * the first lifecycle call.
     */
    protected ApItemsHelper<T> mApHelper;

    public ApItemsFragment() {
        this.mApHelper = new ApItemsHelper<>(this);
    }

    public ApItemsFragment(ApItemsHelper<T> apItemsHelper) {
        mApHelper = apItemsHelper;
    }

    @Override
    protected void onCreated() {
        // The helper's onCreate runs before anything that super.onCreated does.
        mApHelper.onCreate();
        super.onCreated();
    }

    @Override
    public void onDestroy() {
        // Helper teardown happens first, before the fragment runs its own onDestroy.
        mApHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Same order as onDestroy: the helper goes first, then the base class.
        mApHelper.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated() {
        // The helper sees the created view before the base class handles it.
        mApHelper.onViewCreated();
        super.onViewCreated();
    }

    @Override
    public ItemsViewerAdapter<T> newAdapter(Context context, List<T> source) {
        // A non-null helper adapter wins and is also written into the inherited mAdapter field, so
        // the base class holds the same instance. A null result falls back to the framework's
        // default adapter.
        ItemsViewerAdapter<T> adapter = mApHelper.newAdapter(source);
        if (adapter != null) {
            mAdapter = adapter;
            return adapter;
        }
        return super.newAdapter(context, source);
    }

    @Override
    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        // Same fallback rule: the helper's refresh manager is used when it returns one, otherwise
        // the framework default.
        RefreshLayoutManager<?> manager = mApHelper.newRefreshManager(context);
        if (manager != null) {
            return manager;
        }
        return super.newRefreshLayoutManager(context);
    }

    @Override
    public StatusLayoutManager<?> newStatusLayoutManager(Context context) {
        // The status manager follows the same rule: helper first, framework default on null.
        StatusLayoutManager<?> manager = mApHelper.newStatusManager(context);
        if (manager != null) {
            return manager;
        }
        return super.newStatusLayoutManager(context);
    }

    @Override
    public ItemViewer<T> newItemViewer(int viewtype) {
        // Reached only when a subclass provides no item viewer, and it fails loudly instead of
        // returning null.
        throw new AfException("请添加 @BindItemLayout 注解 或 者重写 newItemViewer(int viewType) 方法");
    }

    @Override
    public boolean startPager(Class<?> clazz, Object... params) {
        // Only Fragment subclasses are routed into ApFragmentActivity and reported as handled with
        // true. Any other class is left to the base implementation.
        if (Fragment.class.isAssignableFrom(clazz)) {
            ApFragmentActivity.start(this, (Class<? extends Fragment>) clazz, params);
            return true;
        }
        return super.startPager(clazz, params);
    }

    @Override
    public void startFragment(Class<? extends Fragment> fragmentclass, Object... params) {
        ApFragmentActivity.start(this, fragmentclass, params);
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> fragmentclass, int code, Object... params) {
        ApFragmentActivity.startResult(this, fragmentclass, code, params);
    }

    @Override
    public void postEvent(Object event) {
        mApHelper.postEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] grant) {
        // The base class handles the result first. The dispatcher then matches the code against
        // its own request codes and ignores every other code; only the grant results are passed
        // on, not the perms array.
        super.onRequestPermissionsResult(code, perms, grant);
        ApItemsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, code, grant);
    }

    @Override
    protected void onActivityResult(AfIntent aintent, int requestCode, int resultCode) {
        // Base processing runs first, then the helper receives the same result data.
        super.onActivityResult(aintent, requestCode, resultCode);
        mApHelper.onActivityResult(aintent, requestCode, resultCode);
    }

    @Override
    public void doDeviceWithPermissionCheck(Runnable done) {
        // The helper must get the callback before the check starts, because the dispatcher calls
        // doDevice at once when the permission is already held.
        mApHelper.doDeviceWithPermissionCheck(done);
        doDeviceWithPermissionCheck();
    }

    public void doDeviceWithPermissionCheck() {
        // Ends in exactly one of three calls: doDevice, showRationaleForDevice, or a system
        // permission request.
        ApItemsFragmentPermissionsDispatcher.doDeviceWithPermissionCheck(this);
    }

    public void doDevice() {
        // Called by the dispatcher once the permission is held or has just been granted.
        mApHelper.doDevice();
    }

    public void showRationaleForDevice(PermissionRequest request) {
        // The request object's proceed asks for the permission again, and its cancel reports a
        // denial.
        mApHelper.showRationaleForDevice(request);
    }

    public void showDeniedForDevice() {
        mApHelper.showDeniedForDevice();
    }

    public void showNeverAskForDevice() {
        mApHelper.showNeverAskForDevice();
    }

    @Override
    public void doLocationWithPermissionCheck(Runnable done) {
        // Same order as the device flow: the callback goes to the helper, then the dispatcher
        // check runs.
        mApHelper.doLocationWithPermissionCheck(done);
        doLocationWithPermissionCheck();
    }

    public void doLocationWithPermissionCheck() {
        ApItemsFragmentPermissionsDispatcher.doLocationWithPermissionCheck(this);
    }

    public void doLocation() {
        mApHelper.doLocation();
    }

    public void showRationaleForLocation(PermissionRequest request) {
        mApHelper.showRationaleForLocation(request);
    }

    public void showDeniedForLocation() {
        mApHelper.showDeniedForLocation();
    }

    public void showNeverAskForLocation() {
        mApHelper.showNeverAskForLocation();
    }

    @Override
    public void doStorageWithPermissionCheck(Runnable done) {
        // Same two-step flow, for the storage permissions.
        mApHelper.doStorageWithPermissionCheck(done);
        doStorageWithPermissionCheck();
    }

    public void doStorageWithPermissionCheck() {
        ApItemsFragmentPermissionsDispatcher.doStorageWithPermissionCheck(this);
    }

    public void doStorage() {
        mApHelper.doStorage();
    }

    public void showRationaleForStorage(PermissionRequest request) {
        mApHelper.showRationaleForStorage(request);
    }

    public void showDeniedForStorage() {
        mApHelper.showDeniedForStorage();
    }

    public void showNeverAskForStorage() {
        mApHelper.showNeverAskForStorage();
    }

    @Override
    public void doCameraWithPermissionCheck(Runnable done) {
        // Same two-step flow, for the camera permission.
        mApHelper.doCameraWithPermissionCheck(done);
        doCameraWithPermissionCheck();
    }

    public void doCameraWithPermissionCheck() {
        ApItemsFragmentPermissionsDispatcher.doCameraWithPermissionCheck(this);
    }

    public void doCamera() {
        mApHelper.doCamera();
    }

    public void showRationaleForCamera(PermissionRequest request) {
        mApHelper.showRationaleForCamera(request);
    }

    public void showDeniedForCamera() {
        mApHelper.showDeniedForCamera();
    }

    public void showNeverAskForCamera() {
        mApHelper.showNeverAskForCamera();
    }

    @Override
    public void doInstallWithPermissionCheck(Runnable done) {
        // Here the no-argument overload also calls the helper, so both steps are helper calls and
        // the dispatcher is not entered from this method.
        mApHelper.doInstallWithPermissionCheck(done);
        doInstallWithPermissionCheck();
    }

    // Install permission is handled by the helper, not the dispatcher
    public void doInstallWithPermissionCheck() {
        mApHelper.doInstallWithPermissionCheck();
    }

    @Override
    public void doInstall() {
        mApHelper.doInstall();
    }

    public void showRationaleForInstall(PermissionRequest request) {
        mApHelper.showRationaleForInstall(request);
    }

    public void showDeniedForInstall() {
        mApHelper.showDeniedForInstall();
    }

    public void showNeverAskForInstall() {
        mApHelper.showNeverAskForInstall();
    }

    @Override
    public void doRecordAudioWithPermissionCheck(Runnable done) {
        // Same two-step flow, for the record-audio permission.
        mApHelper.doRecordAudioWithPermissionCheck(done);
        doRecordAudioWithPermissionCheck();
    }

    public void doRecordAudioWithPermissionCheck() {
        ApItemsFragmentPermissionsDispatcher.doRecordAudioWithPermissionCheck(this);
    }

    public void doRecordAudio() {
        mApHelper.doRecordAudio();
    }

    public void showRationaleForRecordAudio(PermissionRequest request) {
        mApHelper.showRationaleForRecordAudio(request);
    }

    public void showDeniedForRecordAudio() {
        mApHelper.showDeniedForRecordAudio();
    }

    public void showNeverAskForRecordAudio() {
        mApHelper.showNeverAskForRecordAudio();
    }

    /**
     * Empty by default, so subclasses override it only when they bind item data here.
     */
    @Override
    public void onItemBinding(ViewQuery<? extends ViewQuery<?>> query, T object, int index) {
    }
}
