/*
 * Extends the framework pager with result-returning activity starts, event posting and
 * permission-gated helpers. Each do...WithPermissionCheck method takes a Runnable for its access
 * group; the update service passes its install step to doInstallWithPermissionCheck.
 */
package com.valnora.api;

import android.content.Intent;

import com.andframe.api.pager.Pager;

public interface ApPager extends Pager {
    void startActivityForResult(Intent intent, int requestCode);

    void postEvent(Object event);

    void doDeviceWithPermissionCheck(Runnable runnable);

    void doLocationWithPermissionCheck(Runnable runnable);

    void  doCameraWithPermissionCheck(Runnable runnable);

    void  doStorageWithPermissionCheck(Runnable runnable);

    void  doRecordAudioWithPermissionCheck(Runnable runnable);

    void doInstallWithPermissionCheck(Runnable runnable);

    void doInstall();
}
