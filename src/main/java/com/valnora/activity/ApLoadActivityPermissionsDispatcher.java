/*
 * Runs six groups of Android runtime-permission-gated actions on an ApLoadActivity, using
 * PermissionsDispatcher helpers and ActivityCompat. Each check method does one of three things: it
 * calls the action at once when the group is already held, passes a PermissionRequest to the
 * activity's rationale hook, or asks the system for the group under that group's request code. The
 * system's answer comes back through onRequestPermissionsResult, which maps the code to its group
 * and runs either the action or one of two denial hooks. The nested request classes hold the
 * activity weakly, so a pending rationale does not keep it from being collected.
 */
package com.valnora.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ApLoadActivityPermissionsDispatcher {

    /**
     * Each permission array is paired with the request code after it. The same array is used for
     * the first check, the request and the later rationale check, so changing a group's
     * permissions only needs an edit here.
     */
    private static final String[] PERMISSION_DORECORDAUDIO = new String[] {"android.permission.RECORD_AUDIO"};

    /**
     * The codes 24 to 29 are all distinct, and onRequestPermissionsResult tells groups apart only
     * by them. A new group needs a code not used by any case in that switch.
     */
    private static final int REQUEST_DORECORDAUDIO = 28;

    /**
     * Fine and coarse location are checked and requested together. hasSelfPermissions lets
     * doLocation run directly only when both are held.
     */
    private static final String[] PERMISSION_DOLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private static final int REQUEST_DOLOCATION = 27;


    private static final String[] PERMISSION_DOSTORAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private static final int REQUEST_DOSTORAGE = 29;

    private static final String[] PERMISSION_DOINSTALL = new String[] {"android.permission.REQUEST_INSTALL_PACKAGES"};

    private static final int REQUEST_DOINSTALL = 26;

    private static final String[] PERMISSION_DOCAMERA = new String[] {"android.permission.CAMERA"};

    private static final int REQUEST_DOCAMERA = 24;

    private static final String[] PERMISSION_DODEVICE = new String[] {"android.permission.READ_PHONE_STATE"};

    private static final int REQUEST_DODEVICE = 25;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private ApLoadActivityPermissionsDispatcher() {
    }

    /**
     * On a first call after install, the permission is not held and the system gives no rationale
     * before any request. The flow therefore falls through to requestPermissions with code 25.
     */
    static <T> void doDeviceWithPermissionCheck(ApLoadActivity<T> target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_DODEVICE)) {
            target.doDevice();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DODEVICE)) {
            // The activity decides how to explain the need. The request object it receives either
            // continues the flow with proceed or stops it with cancel.
            target.showRationaleForDevice(new ApLoadActivityDoDevicePermissionRequest(target));
        } else {
            // Nothing runs here; the outcome arrives asynchronously in onRequestPermissionsResult
            // under code 25.
            ActivityCompat.requestPermissions(target, PERMISSION_DODEVICE, REQUEST_DODEVICE);
        }
    }

    /**
     * Same three-way flow as the device check, for both location permissions and code 27.
     */
    static <T> void doLocationWithPermissionCheck(ApLoadActivity<T> target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_DOLOCATION)) {
            target.doLocation();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
            target.showRationaleForLocation(new ApLoadActivityDoLocationPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }
    }


    /**
     * Same flow for the two storage permissions and code 29.
     */
    static <T> void doStorageWithPermissionCheck(ApLoadActivity<T> target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_DOSTORAGE)) {
            target.doStorage();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
            target.showRationaleForStorage(new ApLoadActivityDoStoragePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }
    }

    /**
     * Same flow for the install permission and code 26.
     */
    static <T> void doInstallWithPermissionCheck(ApLoadActivity<T> target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_DOINSTALL)) {
            target.doInstall();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOINSTALL)) {
            target.showRationaleForInstall(new ApLoadActivityDoInstallPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DOINSTALL, REQUEST_DOINSTALL);
        }
    }

    /**
     * Same flow for the camera permission and code 24.
     */
    static <T> void doCameraWithPermissionCheck(ApLoadActivity<T> target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
            target.showRationaleForCamera(new ApLoadActivityDoCameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }
    }

    /**
     * Same flow for audio recording and code 28.
     */
    static <T> void doRecordAudioWithPermissionCheck(ApLoadActivity<T> target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_DORECORDAUDIO)) {
            target.doRecordAudio();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DORECORDAUDIO)) {
            target.showRationaleForRecordAudio(new ApLoadActivityDoRecordAudioPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DORECORDAUDIO, REQUEST_DORECORDAUDIO);
        }
    }

    /**
     * Must be called from the activity's permission result callback with the code and grant
     * results it received. verifyPermissions passes only when every entry is granted. On denial,
     * asking the rationale question again separates the two denial hooks. If the system would no
     * longer show a rationale, the user has blocked further prompts, so the never-ask hook runs
     * instead of the plain denied hook.
     */
    static <T> void onRequestPermissionsResult(ApLoadActivity<T> target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_DODEVICE:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doDevice();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DODEVICE)) {
                    target.showNeverAskForDevice();
                } else {
                    target.showDeniedForDevice();
                }
                break;
            case REQUEST_DOLOCATION:
                // For example, code 27 with results [granted, denied] fails verification because
                // one entry is denied. doLocation is skipped and a denial hook runs instead.
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doLocation();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
                    target.showNeverAskForLocation();
                } else {
                    target.showDeniedForLocation();
                }
                break;

            case REQUEST_DOSTORAGE:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doStorage();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
                    target.showNeverAskForStorage();
                } else {
                    target.showDeniedForStorage();
                }
                break;

            case REQUEST_DOINSTALL:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doInstall();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOINSTALL)) {
                    target.showNeverAskForInstall();
                } else {
                    target.showDeniedForInstall();
                }
                break;
            case REQUEST_DOCAMERA:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCamera();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }
                break;
            case REQUEST_DORECORDAUDIO:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.doRecordAudio();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DORECORDAUDIO)) {
                    target.showNeverAskForRecordAudio();
                } else {
                    target.showDeniedForRecordAudio();
                }
                break;

            // Codes outside these six groups are ignored, so other results passed in have no
            // effect.
            default:
                break;
        }
    }

    /**
     * Handed to showRationaleForDevice. proceed re-requests with the same code as the check
     * method, so the answer lands in the REQUEST_DODEVICE case. cancel reports an ordinary denial
     * rather than the never-ask outcome.
     */
    private static final class ApLoadActivityDoDevicePermissionRequest<T> implements PermissionRequest {
        /**
         * Held weakly so that a rationale dialog outliving the activity does not keep it in
         * memory.
         */
        private final WeakReference<ApLoadActivity<T>> weakTarget;

        private ApLoadActivityDoDevicePermissionRequest(ApLoadActivity<T> target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            // get returns null once the activity has been collected, and then proceed and cancel
            // both do nothing.
            ApLoadActivity target = (ApLoadActivity) this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_DODEVICE, REQUEST_DODEVICE);
            }

        }

        public void cancel() {
            ApLoadActivity target = (ApLoadActivity) this.weakTarget.get();
            if(target != null) {
                target.showDeniedForDevice();
            }

        }
    }

    /**
     * Same pattern as the device request: it re-requests under code 27 and reports
     * showDeniedForLocation on cancel.
     */
    private static final class ApLoadActivityDoLocationPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApLoadActivity<T>> weakTarget;

        private ApLoadActivityDoLocationPermissionRequest(ApLoadActivity<T> target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            ApLoadActivity target = (ApLoadActivity) this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
            }

        }

        public void cancel() {
            ApLoadActivity target = (ApLoadActivity) this.weakTarget.get();
            if(target != null) {
                target.showDeniedForLocation();
            }

        }
    }

    /**
     * Same pattern for storage, with code 29 and showDeniedForStorage.
     */
    private static final class ApLoadActivityDoStoragePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApLoadActivity<T>> weakTarget;

        private ApLoadActivityDoStoragePermissionRequest(ApLoadActivity<T> target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            ApLoadActivity target = (ApLoadActivity) this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
            }

        }

        public void cancel() {
            ApLoadActivity target = (ApLoadActivity) this.weakTarget.get();
            if(target != null) {
                target.showDeniedForStorage();
            }

        }
    }

    /**
     * Same pattern for install, with code 26 and showDeniedForInstall.
     */
    private static final class ApLoadActivityDoInstallPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApLoadActivity<T>> weakTarget;

        private ApLoadActivityDoInstallPermissionRequest(ApLoadActivity<T> target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            ApLoadActivity target = (ApLoadActivity) this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_DOINSTALL, REQUEST_DOINSTALL);
            }

        }

        public void cancel() {
            ApLoadActivity target = (ApLoadActivity) this.weakTarget.get();
            if(target != null) {
                target.showDeniedForInstall();
            }

        }
    }

    /**
     * Same pattern for camera, with code 24 and showDeniedForCamera.
     */
    private static final class ApLoadActivityDoCameraPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApLoadActivity<T>> weakTarget;

        private ApLoadActivityDoCameraPermissionRequest(ApLoadActivity<T> target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            ApLoadActivity target = (ApLoadActivity) this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
            }

        }

        public void cancel() {
            ApLoadActivity target = (ApLoadActivity) this.weakTarget.get();
            if(target != null) {
                target.showDeniedForCamera();
            }

        }
    }



    /**
     * Same pattern for audio recording, with code 28 and showDeniedForRecordAudio.
     */
    private static final class ApLoadActivityDoRecordAudioPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApLoadActivity<T>> weakTarget;

        private ApLoadActivityDoRecordAudioPermissionRequest(ApLoadActivity<T> target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            ApLoadActivity target = (ApLoadActivity) this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_DORECORDAUDIO, REQUEST_DORECORDAUDIO);
            }

        }

        /**
         * Cancelling sends no request, so onRequestPermissionsResult is never reached on this path
         * and the denied hook is the only outcome.
         */
        public void cancel() {
            ApLoadActivity target = (ApLoadActivity) this.weakTarget.get();
            if(target != null) {
                target.showDeniedForRecordAudio();
            }

        }
    }
}
