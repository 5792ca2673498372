/*
 * Runs six actions of ApItemsActivity (device, location, storage, camera, install, record audio)
 * only once their Android permissions are held. Each WithPermissionCheck method either runs the
 * action at once, hands the activity a PermissionRequest so it can show a rationale first, or asks
 * the system directly under a fixed request code. The system's answer arrives only if the activity
 * forwards its request code and grant results to onRequestPermissionsResult, which maps the code
 * back to the action and runs it or reports a denial. The nested request classes hold the activity
 * weakly and either re-issue the same request or report it as denied.
 */
package com.valnora.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Holds only static members and a private constructor; all state is the constant codes and
 * permission arrays shared by the check methods, the result router and the request classes.
 */
final class ApItemsActivityPermissionsDispatcher {

    /**
     * Request codes 12 to 17 must stay distinct from one another, since onRequestPermissionsResult
     * tells actions apart by this code alone.
     */
    private static final int REQUEST_DOCAMERA = 12;

    private static final int REQUEST_DODEVICE = 13;

    private static final int REQUEST_DOINSTALL = 14;

    private static final int REQUEST_DOLOCATION = 15;

    private static final int REQUEST_DORECORDAUDIO = 16;

    private static final int REQUEST_DOSTORAGE = 17;

    /**
     * Each action has its own permission array; the same array is used for the check, the
     * rationale test and the request, so all three always agree on what is asked.
     */
    private static final String[] PERMISSION_DOCAMERA = new String[] {"android.permission.CAMERA"};

    private static final String[] PERMISSION_DODEVICE = new String[] {"android.permission.READ_PHONE_STATE"};

    private static final String[] PERMISSION_DOINSTALL = new String[] {"android.permission.REQUEST_INSTALL_PACKAGES"};

    /**
     * Location lists two permissions, so the check passes only when both are already granted.
     */
    private static final String[] PERMISSION_DOLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private static final String[] PERMISSION_DORECORDAUDIO = new String[] {"android.permission.RECORD_AUDIO"};

    /**
     * Storage asks for write and read together; both must be held before doStorage runs.
     */
    private static final String[] PERMISSION_DOSTORAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Private so the class is never instantiated.
     */
    private ApItemsActivityPermissionsDispatcher() {
    }

    /**
     * Three outcomes: permission held runs doDevice now, a needed rationale defers to the
     * activity, otherwise the system is asked. First call without permission and no prior denial
     * goes to the request under code 13.
     */
    static <T> void doDeviceWithPermissionCheck(@NonNull ApItemsActivity<T> target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DODEVICE)) {
            target.doDevice();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DODEVICE)) {
                // The request object lets the activity's rationale UI later call proceed to ask
                // the system or cancel to report a denial.
                target.showRationaleForDevice(new ApItemsActivityDoDevicePermissionRequest<>(target));
            } else {
                // The request is asynchronous; doDevice is not run here but from
                // onRequestPermissionsResult when code 13 returns granted.
                ActivityCompat.requestPermissions(target, PERMISSION_DODEVICE, REQUEST_DODEVICE);
            }
        }
    }

    /**
     * Same three-way flow as the device check, using both location permissions and code 15.
     */
    static <T> void doLocationWithPermissionCheck(@NonNull ApItemsActivity<T> target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOLOCATION)) {
            target.doLocation();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
                target.showRationaleForLocation(new ApItemsActivityDoLocationPermissionRequest<>(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
            }
        }
    }

    /**
     * Same flow for storage under code 17; a rationale is considered for the write and read pair
     * together.
     */
    static <T> void doStorageWithPermissionCheck(@NonNull ApItemsActivity<T> target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOSTORAGE)) {
            target.doStorage();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
                target.showRationaleForStorage(new ApItemsActivityDoStoragePermissionRequest<>(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
            }
        }
    }

    /**
     * Same flow for the single camera permission under code 12.
     */
    static <T> void doCameraWithPermissionCheck(@NonNull ApItemsActivity<T> target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                target.showRationaleForCamera(new ApItemsActivityDoCameraPermissionRequest<>(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
            }
        }
    }

    /**
     * Same flow for the install permission under code 14.
     */
    static <T> void doInstallWithPermissionCheck(@NonNull ApItemsActivity<T> target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOINSTALL)) {
            target.doInstall();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOINSTALL)) {
                target.showRationaleForInstall(new ApItemsActivityDoInstallPermissionRequest<>(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOINSTALL, REQUEST_DOINSTALL);
            }
        }
    }

    /**
     * Same flow for the audio permission under code 16.
     */
    static <T> void doRecordAudioWithPermissionCheck(@NonNull ApItemsActivity<T> target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DORECORDAUDIO)) {
            target.doRecordAudio();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DORECORDAUDIO)) {
                target.showRationaleForRecordAudio(new ApItemsActivityDoRecordAudioPermissionRequest<>(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DORECORDAUDIO, REQUEST_DORECORDAUDIO);
            }
        }
    }

    /**
     * Routes a finished system request back to its action by code; only the grant results are
     * inspected, not the permission names.
     */
    static <T> void onRequestPermissionsResult(@NonNull ApItemsActivity<T> target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_DODEVICE:
            // Runs the action only when the grant results report the permissions granted.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.doDevice();
            } else {
                // After a denial, a false rationale flag means the system will no longer prompt,
                // so the never-ask handler runs; a true flag means a plain denial. Example: the
                // user refuses once, the flag is true, showDeniedForDevice runs.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DODEVICE)) {
                    target.showNeverAskForDevice();
                } else {
                    target.showDeniedForDevice();
                }
            }
            break;
        case REQUEST_DOLOCATION:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.doLocation();
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
                    target.showNeverAskForLocation();
                } else {
                    target.showDeniedForLocation();
                }
            }
            break;
        case REQUEST_DOSTORAGE:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.doStorage();
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
                    target.showNeverAskForStorage();
                } else {
                    target.showDeniedForStorage();
                }
            }
            break;
        case REQUEST_DOCAMERA:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.doCamera();
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }
            }
            break;
        case REQUEST_DOINSTALL:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.doInstall();
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOINSTALL)) {
                    target.showNeverAskForInstall();
                } else {
                    target.showDeniedForInstall();
                }
            }
            break;
        case REQUEST_DORECORDAUDIO:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.doRecordAudio();
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DORECORDAUDIO)) {
                    target.showNeverAskForRecordAudio();
                } else {
                    target.showDeniedForRecordAudio();
                }
            }
            break;
        // Codes not in this set fall through untouched, leaving the activity's other requests to
        // its own handling.
        default:
            break;
        }
    }

    /**
     * Carries a pending device request through the activity's rationale UI; the weak reference
     * keeps this object from holding a finished activity alive.
     */
    private static final class ApItemsActivityDoDevicePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsActivity<T>> weakTarget;

        private ApItemsActivityDoDevicePermissionRequest(@NonNull ApItemsActivity<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            // If the activity has been collected, the choice is dropped silently with no request
            // and no denial callback.
            ApItemsActivity<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Re-issues the request with the same code 13, so the answer lands in the device case
            // of onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_DODEVICE, REQUEST_DODEVICE);
        }

        @Override
        public void cancel() {
            ApItemsActivity<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Declining the rationale counts as a plain denial, never as never-ask.
            target.showDeniedForDevice();
        }
    }

    /**
     * Location counterpart of the device request, reusing both location permissions and code 15.
     */
    private static final class ApItemsActivityDoLocationPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsActivity<T>> weakTarget;

        private ApItemsActivityDoLocationPermissionRequest(@NonNull ApItemsActivity<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApItemsActivity<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Asks for both location permissions again under code 15.
            ActivityCompat.requestPermissions(target, PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }

        @Override
        public void cancel() {
            ApItemsActivity<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Declining here reports a plain location denial.
            target.showDeniedForLocation();
        }
    }

    /**
     * Storage counterpart, tied to the write and read pair and code 17.
     */
    private static final class ApItemsActivityDoStoragePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsActivity<T>> weakTarget;

        private ApItemsActivityDoStoragePermissionRequest(@NonNull ApItemsActivity<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApItemsActivity<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Asks for both storage permissions again under code 17.
            ActivityCompat.requestPermissions(target, PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }

        @Override
        public void cancel() {
            ApItemsActivity<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Declining here reports a plain storage denial.
            target.showDeniedForStorage();
        }
    }

    /**
     * Camera counterpart, tied to code 12.
     */
    private static final class ApItemsActivityDoCameraPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsActivity<T>> weakTarget;

        private ApItemsActivityDoCameraPermissionRequest(@NonNull ApItemsActivity<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApItemsActivity<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Asks for the camera permission again under code 12.
            ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }

        @Override
        public void cancel() {
            ApItemsActivity<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Declining here reports a plain camera denial.
            target.showDeniedForCamera();
        }
    }

    /**
     * Install counterpart, tied to code 14.
     */
    private static final class ApItemsActivityDoInstallPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsActivity<T>> weakTarget;

        private ApItemsActivityDoInstallPermissionRequest(@NonNull ApItemsActivity<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApItemsActivity<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Asks for the install permission again under code 14.
            ActivityCompat.requestPermissions(target, PERMISSION_DOINSTALL, REQUEST_DOINSTALL);
        }

        @Override
        public void cancel() {
            ApItemsActivity<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Declining here reports a plain install denial.
            target.showDeniedForInstall();
        }
    }

    /**
     * Record-audio counterpart, tied to code 16.
     */
    private static final class ApItemsActivityDoRecordAudioPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsActivity<T>> weakTarget;

        private ApItemsActivityDoRecordAudioPermissionRequest(@NonNull ApItemsActivity<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApItemsActivity<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Asks for the audio permission again under code 16.
            ActivityCompat.requestPermissions(target, PERMISSION_DORECORDAUDIO, REQUEST_DORECORDAUDIO);
        }

        @Override
        public void cancel() {
            ApItemsActivity<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Declining here reports a plain record-audio denial.
            target.showDeniedForRecordAudio();
        }
    }
}
