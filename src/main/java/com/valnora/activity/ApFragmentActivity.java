/*
 * Opens fragment pages in this activity and runs every pager feature through one ApPagerHelper.
 * start and startResult build an AfIntent aimed at this class, carrying the fragment's class name
 * and the caller's extras. The lifecycle, view lookup, finish, event and result overrides each
 * hand the call to mApHelper, mostly before the superclass runs. Each permission group follows the
 * same pattern: a do...WithPermissionCheck(Runnable) method gives the task to the helper and then
 * starts the check. The doX, showRationaleForX, showDeniedForX and showNeverAskForX methods pass
 * their calls straight on to the helper.
 */
package com.valnora.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.andframe.activity.AfFragmentActivity;
import com.andframe.api.pager.Pager;
import com.andframe.application.AfApp;
import com.andframe.feature.AfIntent;
import com.valnora.api.ApPager;
import com.valnora.impl.ApPagerHelper;

import permissions.dispatcher.PermissionRequest;

/**
 * The activity that hosts every fragment page (startFragment / startPager with a Fragment class),
 * named by the extra EXTRA_FRAGMENT, with the ApPager features of ApActivity. Having no generated
 * dispatcher, it checks permissions through ApPagerHelper.checkPermissions.
 */
public class ApFragmentActivity extends AfFragmentActivity implements ApPager
{
    /**
     * Opens the fragment in a new ApFragmentActivity; extras are key/value pairs for its arguments.
     * Without a pager the application starts it in a new task.
     */
    public static void start(Pager pager, Class<? extends Fragment> fragment, Object... extras) {
        // A null pager, or one without a context, falls back to the application context; intent()
        // then adds the new-task flag because that context is not an Activity.
        Context context = pager == null ? null : pager.getContext();
        if (context == null) {
            context = AfApp.get();
        }
        context.startActivity(intent(context, fragment, extras));
    }

    /** Like start; the result comes back to the pager's onActivityResult with requestCode. */
    public static void startResult(ApPager pager, Class<? extends Fragment> fragment, int requestCode, Object... extras) {
        // Unlike start, there is no fallback here, so a null pager throws NullPointerException.
        pager.startActivityForResult(intent(pager.getContext(), fragment, extras), requestCode);
    }

    private static AfIntent intent(Context context, Class<? extends Fragment> fragment, Object... extras) {
        AfIntent intent = new AfIntent(context, ApFragmentActivity.class);
        // The fragment is sent as its class name under EXTRA_FRAGMENT, and the caller's key/value
        // extras are added after it.
        intent.putKeyVaules(EXTRA_FRAGMENT, fragment.getName()).putKeyVaules(extras);
        // Android requires the new-task flag when an activity is started from a context that is
        // not an Activity, as with the application fallback in start.
        if (!(context instanceof Activity)) {
            intent.newTask();
        }
        return intent;
    }

    /**
     * Created with the activity itself, so it exists before setTheme or onCreated forward to it.
     */
    protected ApPagerHelper mApHelper = new ApPagerHelper(this);

    @Override
    public void setTheme(int resid) {
        // The helper sees the theme id before the superclass applies it.
        mApHelper.setTheme(resid);
        super.setTheme(resid);
    }

    @Override
    protected void onCreated(Bundle savedState) {
        // The helper's onCreate runs before super.onCreated.
        mApHelper.onCreate();
        super.onCreated(savedState);
    }

    @Override
    protected void onDestroy() {
        mApHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onViewCreated() {
        mApHelper.onViewCreated();
        super.onViewCreated();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Views from the activity's own layout win; the helper is asked only when super finds
        // nothing.
        View v = super.findViewById(id);
        if (v == null){
            v = mApHelper.findViewById(id);
        }
        // This cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result.
        return (T)v;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        mApHelper.onPostCreate(savedInstanceState);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        // When the helper returns true, it has taken over closing and the activity is not finished
        // here.
        if (!mApHelper.finish()) {
            super.finish();
        }
    }

    @Override
    public boolean startPager(Class<?> clazz , Object... params){
        // Fragment classes open in a new ApFragmentActivity and return true; any other class goes
        // to the base pager.
        if (Fragment.class.isAssignableFrom(clazz)) {
            ApFragmentActivity.start(this, (Class<? extends Fragment>) clazz, params);
            return true;
        }
        return super.startPager(clazz, params);
    }
    @Override
    public void startFragment(Class<? extends Fragment> cpage, Object... params) {
        ApFragmentActivity.start(this,cpage,params);
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> cpage, int requestCode, Object... params) {
        ApFragmentActivity.startResult(this,cpage,requestCode,params);
    }

    @Override
    public void postEvent(Object event) {
        mApHelper.postEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass handles the result first; the helper then gets only the request code and
        // the grant results, not the permission names.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mApHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(AfIntent intent, int requestCode, int resultCode) throws Exception {
        super.onActivityResult(intent, requestCode, resultCode);
        mApHelper.onActivityResult(intent, requestCode, resultCode);
    }

    @Override
    public void doDeviceWithPermissionCheck(Runnable task) {
        // The task is passed to the helper before the check starts.
        mApHelper.doDeviceWithPermissionCheck(task);
        doDeviceWithPermissionCheck();
    }

    public void doDeviceWithPermissionCheck() {
        // Checks the DEVICE permission group through the helper.
        mApHelper.checkPermissions(ApPagerHelper.DEVICE);
    }

    public void doDevice() {
        mApHelper.doDevice();
    }

    public void showRationaleForDevice(PermissionRequest request) {
        // The PermissionRequest is passed on unchanged, so the helper decides whether to proceed
        // or cancel.
        mApHelper.showRationaleForDevice(request);
    }

    public void showDeniedForDevice() {
        mApHelper.showDeniedForDevice();
    }

    public void showNeverAskForDevice() {
        mApHelper.showNeverAskForDevice();
    }


    @Override
    public void doLocationWithPermissionCheck(Runnable task) {
        // Same order as the device group: store the task, then check LOCATION.
        mApHelper.doLocationWithPermissionCheck(task);
        doLocationWithPermissionCheck();
    }

    public void doLocationWithPermissionCheck() {
        mApHelper.checkPermissions(ApPagerHelper.LOCATION);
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
    public void doStorageWithPermissionCheck(Runnable task) {
        // Same order for STORAGE.
        mApHelper.doStorageWithPermissionCheck(task);
        doStorageWithPermissionCheck();
    }

    public void doStorageWithPermissionCheck() {
        mApHelper.checkPermissions(ApPagerHelper.STORAGE);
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
    public void doCameraWithPermissionCheck(Runnable task) {
        // Same order for CAMERA.
        mApHelper.doCameraWithPermissionCheck(task);
        doCameraWithPermissionCheck();
    }

    public void doCameraWithPermissionCheck() {
        mApHelper.checkPermissions(ApPagerHelper.CAMERA);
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
    public void doInstallWithPermissionCheck(Runnable task) {
        // Same order for install.
        mApHelper.doInstallWithPermissionCheck(task);
        doInstallWithPermissionCheck();
    }

    public void doInstallWithPermissionCheck() {
        // Unlike the other groups, this goes to the helper's own no-argument
        // doInstallWithPermissionCheck rather than to checkPermissions with a group constant.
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
    public void doRecordAudioWithPermissionCheck(Runnable task) {
        // Same order for RECORD_AUDIO: the task first, then the check.
        mApHelper.doRecordAudioWithPermissionCheck(task);
        doRecordAudioWithPermissionCheck();
    }

    public void doRecordAudioWithPermissionCheck() {
        mApHelper.checkPermissions(ApPagerHelper.RECORD_AUDIO);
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

    /**
     * The never-ask-again case goes to the helper like the other outcomes.
     */
    public void showNeverAskForRecordAudio() {
        mApHelper.showNeverAskForRecordAudio();
    }
}
