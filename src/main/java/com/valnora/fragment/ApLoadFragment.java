package com.valnora.fragment;

import android.view.View;

import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;

/**
 * Page that loads one model in the background while its content stays shown: no loading, empty
 * or error views and no pull-to-refresh (a failed load is toasted). Its permission checks go
 * through ApLoadFragmentPermissionsDispatcher.
 */
public class ApLoadFragment<T> extends ApStatusFragment<T> {

    @Override
    public StatusLayoutManager<?> initStatusLayoutManager(View content) {
        return null;
    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View content) {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ApLoadFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void doDeviceWithPermissionCheck() {
        ApLoadFragmentPermissionsDispatcher.doDeviceWithPermissionCheck(this);
    }

    @Override
    public void doLocationWithPermissionCheck() {
        ApLoadFragmentPermissionsDispatcher.doLocationWithPermissionCheck(this);
    }

    @Override
    public void doStorageWithPermissionCheck() {
        ApLoadFragmentPermissionsDispatcher.doStorageWithPermissionCheck(this);
    }

    @Override
    public void doCameraWithPermissionCheck() {
        ApLoadFragmentPermissionsDispatcher.doCameraWithPermissionCheck(this);
    }

    @Override
    public void doRecordAudioWithPermissionCheck() {
        ApLoadFragmentPermissionsDispatcher.doRecordAudioWithPermissionCheck(this);
    }
}
