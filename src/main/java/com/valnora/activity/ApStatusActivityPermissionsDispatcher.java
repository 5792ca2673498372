/*
 * Gates six actions of ApStatusActivity (camera, phone state, package install, location, audio
 * recording and storage) behind Android runtime permission checks. Each WithPermissionCheck method
 * runs its action at once if the group's permissions are held. Otherwise it gives the activity a
 * PermissionRequest to show a rationale, or asks the system directly using the request code tied
 * to that group. The activity must pass its permission results to onRequestPermissionsResult,
 * which maps the code back to the group and either runs the action or reports a denial. The nested
 * request classes let a rationale UI resume or drop the flow later without keeping the activity
 * reachable.
 */
package com.valnora.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Holds no state: every method is static and works only on the activity passed in, and the private
 * constructor keeps it from being instantiated.
 */
final class ApStatusActivityPermissionsDispatcher {
    /**
     * Request codes 36 to 41 each stand for one permission group and are the only link between a
     * request and its result; two groups sharing a code would give duplicate case labels in
     * onRequestPermissionsResult and fail to compile.
     */
    private static final int REQUEST_DOCAMERA = 36;

    private static final String[] PERMISSION_DOCAMERA = new String[]{"android.permission.CAMERA"};

    private static final int REQUEST_DODEVICE = 37;

    private static final String[] PERMISSION_DODEVICE = new String[]{"android.permission.READ_PHONE_STATE"};

    private static final int REQUEST_DOINSTALL = 38;

    private static final String[] PERMISSION_DOINSTALL = new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"};

    private static final int REQUEST_DOLOCATION = 39;

    /**
     * Two permissions form one group, so the check, the rationale decision and the request all
     * cover fine and coarse location together rather than either alone.
     */
    private static final String[] PERMISSION_DOLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private static final int REQUEST_DORECORDAUDIO = 40;

    private static final String[] PERMISSION_DORECORDAUDIO = new String[]{"android.permission.RECORD_AUDIO"};

    private static final int REQUEST_DOSTORAGE = 41;

    /**
     * Like location, storage is requested as a pair, so a single grant result array for code 41
     * holds two entries that must both be granted.
     */
    private static final String[] PERMISSION_DOSTORAGE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private ApStatusActivityPermissionsDispatcher() {
    }

    /**
     * Three outcomes in a fixed order: if already granted, run now; if the user denied before,
     * show the rationale; otherwise prompt with code 37. Only the first path calls doDevice
     * synchronously; the others finish later through onRequestPermissionsResult or the request
     * object.
     */
    static <T> void doDeviceWithPermissionCheck(ApStatusActivity<T> target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DODEVICE)) {
            target.doDevice();
        } else {
            // A rationale is due when the user has denied the permission before without choosing
            // never-ask; the request object passed in lets the activity's dialog decide whether to
            // prompt again.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DODEVICE)) {
                target.showRationaleForDevice(new ApStatusActivityDoDevicePermissionRequest<>(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DODEVICE, REQUEST_DODEVICE);
            }
        }
    }

    static <T> void doLocationWithPermissionCheck(ApStatusActivity<T> target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOLOCATION)) {
            target.doLocation();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
                target.showRationaleForLocation(new ApStatusActivityDoLocationPermissionRequest<>(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
            }
        }
    }

    /**
     * Same flow as the other checks, using the two-permission storage group and code 41.
     */
    static <T> void doStorageWithPermissionCheck(ApStatusActivity<T> target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOSTORAGE)) {
            target.doStorage();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
                target.showRationaleForStorage( new ApStatusActivityDoStoragePermissionRequest<>(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
            }
        }
    }

    static <T> void doCameraWithPermissionCheck(ApStatusActivity<T> target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                target.showRationaleForCamera( new ApStatusActivityDoCameraPermissionRequest<>(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
            }
        }
    }

    /**
     * Install permission follows the same grant, rationale or prompt sequence with code 38.
     */
    static <T> void doInstallWithPermissionCheck(ApStatusActivity<T> target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOINSTALL)) {
            target.doInstall();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOINSTALL)) {
                target.showRationaleForInstall(new ApStatusActivityDoInstallPermissionRequest<>(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOINSTALL, REQUEST_DOINSTALL);
            }
        }
    }

    static <T> void doRecordAudioWithPermissionCheck(ApStatusActivity<T> target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DORECORDAUDIO)) {
            target.doRecordAudio();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DORECORDAUDIO)) {
                target.showRationaleForRecordAudio( new ApStatusActivityDoRecordAudioPermissionRequest<>(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DORECORDAUDIO, REQUEST_DORECORDAUDIO);
            }
        }
    }

    /**
     * Must be called from the activity's own result callback with the same request code and grant
     * array. grantResults counts as granted only if every entry is granted, so an empty array, as
     * Android delivers for an interrupted request, falls into the denial branch.
     */
    static <T> void onRequestPermissionsResult(ApStatusActivity<T> target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOCAMERA: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCamera();
                } else {
                    // Checked after the denial: if no rationale is due now, the user chose
                    // never-ask (for example, ticking do-not-ask-again for camera gives
                    // grantResults [-1] and rationale false, so showNeverAskForCamera runs),
                    // whereas true means a plain denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                break;
            }
            case REQUEST_DODEVICE: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doDevice();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DODEVICE)) {
                        target.showNeverAskForDevice();
                    } else {
                        target.showDeniedForDevice();
                    }
                }
                break;
            }
            case REQUEST_DOINSTALL: {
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
            }
            case REQUEST_DOLOCATION: {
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
            }
            case REQUEST_DORECORDAUDIO: {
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
            }
            case REQUEST_DOSTORAGE: {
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
            }
            // Codes not in the six above are ignored, so the activity can forward every result
            // here, including results from requests it made itself.
            default:
                break;
        }
    }

    /**
     * Given to showRationaleForCamera. proceed reissues the prompt with code 36, so its result
     * reaches the same camera case in onRequestPermissionsResult. cancel reports a plain denial
     * and never the never-ask case.
     */
    private static final class ApStatusActivityDoCameraPermissionRequest<T> implements PermissionRequest {
        /**
         * A weak reference lets a rationale dialog that outlives the activity hold this object
         * without keeping the activity reachable.
         */
        private final WeakReference<ApStatusActivity<T>> weakTarget;

        private ApStatusActivityDoCameraPermissionRequest(ApStatusActivity<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApStatusActivity <T>target = weakTarget.get();
            // Once the activity has been collected, nothing is requested and no callback runs, so
            // the flow ends silently.
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }

        @Override
        public void cancel() {
            ApStatusActivity <T>target = weakTarget.get();
            if (target == null) return;
            // Declining the rationale goes straight to the denied callback without asking the
            // system, so the permission state does not change.
            target.showDeniedForCamera();
        }
    }

    /**
     * Same resume-or-deny handling for phone state, reissuing code 37 on proceed.
     */
    private static final class ApStatusActivityDoDevicePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApStatusActivity<T>> weakTarget;

        private ApStatusActivityDoDevicePermissionRequest(ApStatusActivity<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApStatusActivity <T>target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DODEVICE, REQUEST_DODEVICE);
        }

        @Override
        public void cancel() {
            ApStatusActivity <T>target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForDevice();
        }
    }

    /**
     * Resume-or-deny handling for install, reissuing code 38 on proceed.
     */
    private static final class ApStatusActivityDoInstallPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApStatusActivity<T>> weakTarget;

        private ApStatusActivityDoInstallPermissionRequest(ApStatusActivity<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApStatusActivity <T>target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DOINSTALL, REQUEST_DOINSTALL);
        }

        @Override
        public void cancel() {
            ApStatusActivity <T>target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForInstall();
        }
    }

    /**
     * Resume-or-deny handling for the location pair, reissuing code 39 so that both permissions
     * are asked again together.
     */
    private static final class ApStatusActivityDoLocationPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApStatusActivity<T>> weakTarget;

        private ApStatusActivityDoLocationPermissionRequest(ApStatusActivity<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApStatusActivity <T>target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }

        @Override
        public void cancel() {
            ApStatusActivity <T>target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForLocation();
        }
    }

    /**
     * Resume-or-deny handling for audio recording, reissuing code 40 on proceed.
     */
    private static final class ApStatusActivityDoRecordAudioPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApStatusActivity<T>> weakTarget;

        private ApStatusActivityDoRecordAudioPermissionRequest(ApStatusActivity<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApStatusActivity <T>target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DORECORDAUDIO, REQUEST_DORECORDAUDIO);
        }

        @Override
        public void cancel() {
            ApStatusActivity<T> target = weakTarget.get();
            // As in the other request objects, a collected activity means cancel does nothing.
            if (target == null) return;
            target.showDeniedForRecordAudio();
        }
    }

    /**
     * Resume-or-deny handling for the storage pair, reissuing code 41 on proceed.
     */
    private static final class ApStatusActivityDoStoragePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApStatusActivity<T>> weakTarget;

        private ApStatusActivityDoStoragePermissionRequest(ApStatusActivity<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApStatusActivity <T>target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }

        @Override
        public void cancel() {
            ApStatusActivity <T>target = weakTarget.get();
            if (target == null) return;
            // Reports a plain denial for storage, the same callback the result switch uses when a
            // rationale is still due.
            target.showDeniedForStorage();
        }
    }
}
