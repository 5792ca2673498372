/*
 * Plain fragment page that hands its framework lifecycle, events and permission callbacks to an
 * ApPagerHelper, and opens fragment classes inside ApFragmentActivity. Every permission group
 * except install follows one path: doXWithPermissionCheck(task) stores the task in the helper,
 * then asks ApFragmentPermissionsDispatcher. The dispatcher answers by calling doX(), where the
 * helper runs the task once and forgets it, or a showRationale, showDenied or showNeverAsk
 * callback that the helper turns into a dialog or a toast. Install skips the dispatcher and is
 * checked by the helper itself. Subclasses with their own dispatcher override only the no-argument
 * doXWithPermissionCheck methods.
 */
package com.valnora.fragment;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;

import com.andframe.feature.AfIntent;
import com.andframe.fragment.AfFragment;
import com.valnora.activity.ApFragmentActivity;
import com.valnora.api.ApPager;
import com.valnora.impl.ApPagerHelper;

import permissions.dispatcher.PermissionRequest;

/**
 * Plain page of the com.valnora layer: an AfFragment whose ApPager features come from ApPagerHelper and
 * ApFragmentPermissionsDispatcher.
 */
public class ApFragment extends AfFragment implements ApPager {

    /**
     * Protected so subclasses can swap in another helper; it must be set before the lifecycle
     * calls below reach it.
     */
    protected ApPagerHelper mApHelper = new ApPagerHelper(this);

    /**
     * The helper only styles the window of Activity pages, so for a fragment this call changes
     * nothing; it runs before super so the helper's hook precedes the framework's.
     */
    @Override
    @CallSuper
    protected void onCreated() {
        mApHelper.onCreate();
        super.onCreated();
    }

    /**
     * Clearing the helper's stored tasks here means a permission answer that arrives after
     * destruction finds no task to run.
     */
    @Override
    @CallSuper
    public void onDestroy() {
        mApHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    @CallSuper
    public void onDestroyView() {
        mApHelper.onDestroyView();
        super.onDestroyView();
    }

    /**
     * The helper pads views under a translucent status bar and sets the toolbar title and back
     * action before super, so a subclass that calls super first can still change them afterwards.
     */
    @Override
    @CallSuper
    public void onViewCreated() {
        mApHelper.onViewCreated();
        super.onViewCreated();
    }

    /**
     * A Fragment class, e.g. startPager(SomeFragment.class, extras), is opened inside
     * ApFragmentActivity and reported as handled; any other class goes to AfFragment's own launch.
     */
    @Override
    public boolean startPager(Class<?> pager, Object... extras) {
        if (Fragment.class.isAssignableFrom(pager)) {
            //调用界面中的Fragment
            ApFragmentActivity.start(this, (Class<? extends Fragment>) pager, extras);
            return true;
        } else {
            return super.startPager(pager, extras);
        }
    }

    @Override
    public void startFragment(Class<? extends Fragment> fragment, Object... extras) {
        ApFragmentActivity.start(this, fragment, extras);
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> fragment, int requestCode, Object... extras) {
        ApFragmentActivity.startResult(this, fragment, requestCode, extras);
    }

    @Override
    public void postEvent(Object event) {
        mApHelper.postEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // delegate the permission handling to the dispatcher
        ApFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(AfIntent data, int resultCode, int requestCode) {
        super.onActivityResult(data, resultCode, requestCode);
        mApHelper.onActivityResult(data, resultCode, requestCode);
    }

    /**
     * The task is stored before the dispatcher is asked, because the dispatcher may call
     * doDevice() at once when the permission is already held; a second call before the answer
     * replaces the first task, so only the latest runs.
     */
    @Override
    public void doDeviceWithPermissionCheck(Runnable runnable) {
        mApHelper.doDeviceWithPermissionCheck(runnable);
        doDeviceWithPermissionCheck();
    }


    /**
     * Subclasses with their own dispatcher, such as ApLoadFragment, override this method only, so
     * the task storing above stays shared.
     */
    public void doDeviceWithPermissionCheck() {
        ApFragmentPermissionsDispatcher.doDeviceWithPermissionCheck(this);
    }

    /**
     * The dispatcher's success callback: the stored task runs once and is cleared, so a repeated
     * call without a new task does nothing.
     */
    public void doDevice() {
        mApHelper.doDevice();
    }


    /**
     * Shows a non-cancelable dialog whose buttons either cancel, which drops the task with a
     * toast, or proceed with the request.
     */
    public void showRationaleForDevice(PermissionRequest request) {
        mApHelper.showRationaleForDevice(request);
    }


    public void showDeniedForDevice() {
        mApHelper.showDeniedForDevice();
    }

    /**
     * Drops the task and offers to open the app's system settings page, since the system will not
     * ask again.
     */
    public void showNeverAskForDevice() {
        mApHelper.showNeverAskForDevice();
    }

    @Override
    public void doLocationWithPermissionCheck(Runnable runnable) {
        mApHelper.doLocationWithPermissionCheck(runnable);
        doLocationWithPermissionCheck();
    }


    public void doLocationWithPermissionCheck() {
        ApFragmentPermissionsDispatcher.doLocationWithPermissionCheck(this);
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
    public void doStorageWithPermissionCheck(Runnable runnable) {
        mApHelper.doStorageWithPermissionCheck(runnable);
        doStorageWithPermissionCheck();
    }


    public void doStorageWithPermissionCheck() {
        ApFragmentPermissionsDispatcher.doStorageWithPermissionCheck(this);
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
    public void doCameraWithPermissionCheck(Runnable runnable) {
        mApHelper.doCameraWithPermissionCheck(runnable);
        doCameraWithPermissionCheck();
    }


    public void doCameraWithPermissionCheck() {
        ApFragmentPermissionsDispatcher.doCameraWithPermissionCheck(this);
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

    /**
     * Install has no dispatcher: the helper checks the unknown-sources switch, always allowed
     * before Android 8, and calls doInstall() at once, or shows a rationale that opens the
     * settings page for a result.
     */
    @Override
    public void doInstallWithPermissionCheck(Runnable runnable) {
        mApHelper.doInstallWithPermissionCheck(runnable);
        doInstallWithPermissionCheck();
    }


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
    public void doRecordAudioWithPermissionCheck(Runnable runnable) {
        mApHelper.doRecordAudioWithPermissionCheck(runnable);
        doRecordAudioWithPermissionCheck();
    }


    public void doRecordAudioWithPermissionCheck() {
        ApFragmentPermissionsDispatcher.doRecordAudioWithPermissionCheck(this);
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
}
