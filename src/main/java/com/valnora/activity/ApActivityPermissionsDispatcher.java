/*
 * Runs six actions on ApActivity (device, location, storage, camera, install, record audio) only
 * after their Android runtime permissions are granted. Each WithPermissionCheck method runs the
 * action at once if every permission in its group is held. If the platform asks for a rationale,
 * it hands the activity a PermissionRequest; otherwise it asks the platform directly under that
 * group's request code. The activity must forward its permission result to
 * onRequestPermissionsResult, which maps the code back to the group and either runs the action or
 * reports a denial.
 */
package com.valnora.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ApActivityPermissionsDispatcher {

    /**
     * Request codes run from 0 to 5, one per group. They must stay distinct, because
     * onRequestPermissionsResult picks the group from the code alone and ignores which permission
     * names come back.
     */
    private static final int REQUEST_DO_DEVICE = 1;

    private static final String[] PERMISSION_DO_DEVICE = new String[] {"android.permission.READ_PHONE_STATE"};

    private static final int REQUEST_DO_LOCATION = 3;

    /**
     * Location is a two-permission group. The action runs only when both are granted, and the
     * rationale path is taken if the platform wants a rationale for either one.
     */
    private static final String[] PERMISSION_DO_LOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private static final int REQUEST_DO_STORAGE = 5;

    /**
     * Storage is likewise a pair, so granting only one of the two still counts as a denial in the
     * result handler.
     */
    private static final String[] PERMISSION_DO_STORAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private static final int REQUEST_DO_CAMERA = 0;

    private static final String[] PERMISSION_DO_CAMERA = new String[] {"android.permission.CAMERA"};

    private static final int REQUEST_DO_INSTALL = 2;

    private static final String[] PERMISSION_DO_INSTALL = new String[] {"android.permission.REQUEST_INSTALL_PACKAGES"};

    private static final int REQUEST_DO_RECORD_AUDIO = 4;

    private static final String[] PERMISSION_DO_RECORD_AUDIO = new String[] {"android.permission.RECORD_AUDIO"};

    /**
     * The class holds only static helpers and the private constructor keeps it from being
     * instantiated.
     */
    private ApActivityPermissionsDispatcher() {
    }

    /**
     * Checks happen in a fixed order: already granted, then rationale, then a plain request. For
     * example, on a first launch with the phone-state permission not yet held and no earlier
     * denial, the first two checks fail and the platform dialog is shown under code 1. The
     * platform answer arrives later through onRequestPermissionsResult, not as a return value
     * here.
     */
    static void doDeviceWithPermissionCheck(ApActivity target) {
        String[] PERMISSIONS = PERMISSION_DO_DEVICE;
        // When this check passes, doDevice runs synchronously and no dialog or callback follows.
        if(PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.doDevice();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
            // The activity decides when to call proceed or cancel on this request object. Nothing
            // is requested until it does, so a rationale that is dismissed without calling either
            // leaves the permission unrequested.
            target.showRationaleForDevice(new ApActivityDoDevicePermissionRequest(target));
        } else {
            // The request is asynchronous; the code passed here is how the result handler
            // recognizes this group.
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_DO_DEVICE);
        }
    }

    /**
     * This method follows the same three-way flow as doDeviceWithPermissionCheck, using the
     * location pair and request code 3.
     */
    static void doLocationWithPermissionCheck(ApActivity target) {
        String[] PERMISSIONS = PERMISSION_DO_LOCATION;
        if(PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.doLocation();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
            target.showRationaleForLocation(new ApActivityDoLocationPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_DO_LOCATION);
        }
    }

    /**
     * This method follows the same flow, using the storage pair and request code 5.
     */
    static void doStorageWithPermissionCheck(ApActivity target) {
        String[] PERMISSIONS = PERMISSION_DO_STORAGE;
        if(PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.doStorage();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
            target.showRationaleForStorage(new ApActivityDoStoragePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_DO_STORAGE);
        }
    }

    /**
     * This method follows the same flow, using the camera permission and request code 0.
     */
    static void doCameraWithPermissionCheck(ApActivity target) {
        String[] PERMISSIONS = PERMISSION_DO_CAMERA;
        if(PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.doCamera();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
            target.showRationaleForCamera(new ApActivityDoCameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_DO_CAMERA);
        }
    }

    /**
     * This method follows the same flow, using the install permission and request code 2.
     */
    static void doInstallWithPermissionCheck(ApActivity target) {
        String[] PERMISSIONS = PERMISSION_DO_INSTALL;
        if(PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.doInstall();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
            target.showRationaleForInstall(new ApActivityDoInstallPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_DO_INSTALL);
        }
    }

    /**
     * This method follows the same flow, using the audio permission and request code 4.
     */
    static void doRecordAudioWithPermissionCheck(ApActivity target) {
        String[] PERMISSIONS = PERMISSION_DO_RECORD_AUDIO;
        if(PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.doRecordAudio();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
            target.showRationaleForRecordAudio(new ApActivityDoRecordAudioPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_DO_RECORD_AUDIO);
        }
    }

    /**
     * The handler turns a platform result into exactly one callback on the activity.
     * verifyPermissions is true only when every entry in grantResults is granted, and an empty
     * array counts as not granted. After a denial, it asks the platform again whether a rationale
     * is wanted; false is taken as a permanent refusal. For example, if camera is denied with
     * "don't ask again", the rationale check returns false and showNeverAskForCamera is called
     * instead of showDeniedForCamera.
     */
    static void onRequestPermissionsResult(ApActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DO_DEVICE:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doDevice();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DO_DEVICE)) {
                    target.showNeverAskForDevice();
                } else {
                    target.showDeniedForDevice();
                }
                break;
            case REQUEST_DO_LOCATION:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doLocation();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DO_LOCATION)) {
                    target.showNeverAskForLocation();
                } else {
                    target.showDeniedForLocation();
                }
                break;
            case REQUEST_DO_STORAGE:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doStorage();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DO_STORAGE)) {
                    target.showNeverAskForStorage();
                } else {
                    target.showDeniedForStorage();
                }
                break;
            case REQUEST_DO_CAMERA:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCamera();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DO_CAMERA)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }
                break;
            case REQUEST_DO_INSTALL:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doInstall();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DO_INSTALL)) {
                    target.showNeverAskForInstall();
                } else {
                    target.showDeniedForInstall();
                }
                break;
            case REQUEST_DO_RECORD_AUDIO:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doRecordAudio();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DO_RECORD_AUDIO)) {
                    target.showNeverAskForRecordAudio();
                } else {
                    target.showDeniedForRecordAudio();
                }
                break;
            // Any other code is ignored, so the activity can pass in results of requests it issued
            // itself without triggering any callback here.
            default:
                break;
        }
    }

    /**
     * The object is handed to the activity's rationale UI. The weak reference keeps a retained
     * rationale dialog from holding a destroyed activity in memory.
     */
    private static final class ApActivityDoDevicePermissionRequest implements PermissionRequest {
        private final WeakReference<ApActivity> weakTarget;

        private ApActivityDoDevicePermissionRequest(ApActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        /**
         * proceed sends the same permission group under the same code as the direct path, so the
         * answer lands in the REQUEST_DO_DEVICE case of onRequestPermissionsResult.
         */
        public void proceed() {
            ApActivity target = weakTarget.get();
            // If the activity has already been collected, the request is dropped without any
            // callback.
            if(target == null) return;
            ActivityCompat.requestPermissions(target, ApActivityPermissionsDispatcher.PERMISSION_DO_DEVICE, REQUEST_DO_DEVICE);
        }

        /**
         * cancel always reports an ordinary denial and never the never-ask callback, because the
         * platform was not consulted.
         */
        public void cancel() {

            ApActivity target = weakTarget.get();
            if(target == null) return;
            target.showDeniedForDevice();
        }
    }

    /**
     * This class mirrors the device request for the location pair, re-requesting under code 3 on
     * proceed.
     */
    private static final class ApActivityDoLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<ApActivity> weakTarget;

        private ApActivityDoLocationPermissionRequest(ApActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            ApActivity target = weakTarget.get();
            if(target == null) return;
            ActivityCompat.requestPermissions(target, ApActivityPermissionsDispatcher.PERMISSION_DO_LOCATION, REQUEST_DO_LOCATION);
        }

        public void cancel() {

            // If the activity is gone, cancel does nothing; otherwise showDeniedForLocation is
            // called.
            ApActivity target = weakTarget.get();
            if(target == null) return;
            target.showDeniedForLocation();
        }
    }

    /**
     * This class mirrors the device request for the storage pair, re-requesting under code 5.
     */
    private static final class ApActivityDoStoragePermissionRequest implements PermissionRequest {
        private final WeakReference<ApActivity> weakTarget;

        private ApActivityDoStoragePermissionRequest(ApActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            ApActivity target = weakTarget.get();
            if(target == null) return;
            ActivityCompat.requestPermissions(target, ApActivityPermissionsDispatcher.PERMISSION_DO_STORAGE, REQUEST_DO_STORAGE);
        }

        public void cancel() {

            ApActivity target = weakTarget.get();
            if(target == null) return;
            target.showDeniedForStorage();
        }
    }

    /**
     * This class mirrors the device request for the camera, re-requesting under code 0.
     */
    private static final class ApActivityDoCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<ApActivity> weakTarget;

        private ApActivityDoCameraPermissionRequest(ApActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            ApActivity target = weakTarget.get();
            if(target == null) return;
            ActivityCompat.requestPermissions(target, ApActivityPermissionsDispatcher.PERMISSION_DO_CAMERA, REQUEST_DO_CAMERA);
        }

        public void cancel() {

            ApActivity target = weakTarget.get();
            if(target == null) return;
            target.showDeniedForCamera();
        }
    }

    /**
     * This class mirrors the device request for install, re-requesting under code 2.
     */
    private static final class ApActivityDoInstallPermissionRequest implements PermissionRequest {
        private final WeakReference<ApActivity> weakTarget;

        private ApActivityDoInstallPermissionRequest(ApActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            ApActivity target = weakTarget.get();
            if(target == null) return;
            ActivityCompat.requestPermissions(target, ApActivityPermissionsDispatcher.PERMISSION_DO_INSTALL, REQUEST_DO_INSTALL);
        }

        public void cancel() {

            ApActivity target = weakTarget.get();
            if(target == null) return;
            target.showDeniedForInstall();
        }
    }

    /**
     * This class mirrors the device request for audio recording, re-requesting under code 4.
     */
    private static final class ApActivityDoRecordAudioPermissionRequest implements PermissionRequest {
        private final WeakReference<ApActivity> weakTarget;

        private ApActivityDoRecordAudioPermissionRequest(ApActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            ApActivity target = weakTarget.get();
            if(target == null) return;
            ActivityCompat.requestPermissions(target, ApActivityPermissionsDispatcher.PERMISSION_DO_RECORD_AUDIO, REQUEST_DO_RECORD_AUDIO);
        }

        public void cancel() {

            // A null here means the activity was released while the rationale was showing, so the
            // denial callback is skipped.
            ApActivity target = weakTarget.get();
            if(target == null) return;
            target.showDeniedForRecordAudio();
        }
    }
}
