/*
 * Runs an ApFragment action only after its Android runtime permissions are granted, for six
 * groups: device, location, storage, camera, install and audio. Each check method does one of
 * three things: it runs the fragment's do method at once, hands the fragment a PermissionRequest
 * for a rationale, or asks the system with a fixed request code. The fragment must pass the
 * system's answer to onRequestPermissionsResult, which maps the code back to its group. The
 * request objects hold the fragment weakly and either resume or decline the same flow.
 */
package com.valnora.fragment;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ApFragmentPermissionsDispatcher {
    /**
     * Each group pairs a permission array with its own request code from 6 to 11. The code used
     * for a request must match the case that handles its result, and the literal codes in the
     * methods below equal these constants.
     */
    private static final String[] PERMISSION_DODEVICE = new String[]{"android.permission.READ_PHONE_STATE"};
    private static final int REQUEST_DODEVICE = 7;
    private static final String[] PERMISSION_DOLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private static final int REQUEST_DOLOCATION = 9;
    private static final String[] PERMISSION_DOSTORAGE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_DOSTORAGE = 11;
    private static final String[] PERMISSION_DOCAMERA = new String[]{"android.permission.CAMERA"};
    private static final int REQUEST_DOCAMERA = 6;
    private static final String[] PERMISSION_DOINSTALL = new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"};
    private static final int REQUEST_DOINSTALL = 8;
    private static final String[] PERMISSION_DORECORDAUDIO = new String[]{"android.permission.RECORD_AUDIO"};
    private static final int REQUEST_DORECORDAUDIO = 10;

    /**
     * Has only static helpers, so it is never instantiated.
     */
    private ApFragmentPermissionsDispatcher() {
    }

    /**
     * Chooses one of three paths. If the permission is already held, doDevice runs. If the system
     * advises explaining an earlier denial, the fragment gets a request object for its rationale
     * UI. Otherwise the permission is requested directly with code 7.
     */
    static void doDeviceWithPermissionCheck(ApFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DODEVICE)) {
            target.doDevice();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DODEVICE)) {
            target.showRationaleForDevice(new ApFragmentPermissionsDispatcher.ApFragmentDoDevicePermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_DODEVICE, 7);
        }
    }

    /**
     * hasSelfPermissions checks the whole array, so the direct path needs both fine and coarse
     * location held; otherwise the same three-way choice applies, using code 9.
     */
    static void doLocationWithPermissionCheck(ApFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOLOCATION)) {
            target.doLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
            target.showRationaleForLocation(new ApFragmentPermissionsDispatcher.ApFragmentDoLocationPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_DOLOCATION, 9);
        }
    }

    /**
     * Storage follows the same three-way path with code 11; write and read access must both be
     * held before doStorage runs.
     */
    static void doStorageWithPermissionCheck(ApFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOSTORAGE)) {
            target.doStorage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
            target.showRationaleForStorage(new ApFragmentPermissionsDispatcher.ApFragmentDoStoragePermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_DOSTORAGE, 11);
        }
    }

    /**
     * Camera follows the same path, requesting with code 6 when no rationale is advised.
     */
    static void doCameraWithPermissionCheck(ApFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
            target.showRationaleForCamera(new ApFragmentDoCameraPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }
    }

    /**
     * Install permission follows the same path with code 8; this is what an install request from
     * the update service ends up calling through the fragment.
     */
    static void doInstallWithPermissionCheck(ApFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOINSTALL)) {
            target.doInstall();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOINSTALL)) {
            target.showRationaleForInstall(new ApFragmentDoInstallPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_DOINSTALL, REQUEST_DOINSTALL);
        }
    }

    /**
     * Record-audio follows the same path, requesting with code 10.
     */
    static void doRecordAudioWithPermissionCheck(ApFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DORECORDAUDIO)) {
            target.doRecordAudio();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DORECORDAUDIO)) {
            target.showRationaleForRecordAudio(new ApFragmentPermissionsDispatcher.ApFragmentDoRecordAudioPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_DORECORDAUDIO, REQUEST_DORECORDAUDIO);
        }
    }

    /**
     * Receives the fragment's permission callback; a request code matching no case is ignored. On
     * denial, it asks shouldShowRequestPermissionRationale again: just after a refusal, false
     * means the user chose not to be asked again, so the never-ask handler runs, while true means
     * an ordinary denial.
     */
    static void onRequestPermissionsResult(ApFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Example: a camera request sent with code 6 returns here; if every grant result is
            // granted, doCamera runs.
            case 6:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }
                break;
            case 7:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doDevice();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DODEVICE)) {
                    target.showNeverAskForDevice();
                } else {
                    target.showDeniedForDevice();
                }
                break;
            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doInstall();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOINSTALL)) {
                    target.showNeverAskForInstall();
                } else {
                    target.showDeniedForInstall();
                }
                break;
            // Code 9 covers two permissions, so denying either one makes verifyPermissions fail
            // and the whole location group counts as denied.
            case 9:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doLocation();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
                    target.showNeverAskForLocation();
                } else {
                    target.showDeniedForLocation();
                }
                break;
            case 10:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doRecordAudio();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DORECORDAUDIO)) {
                    target.showNeverAskForRecordAudio();
                } else {
                    target.showDeniedForRecordAudio();
                }
                break;
            // As the final case, this branch needs no break.
            case 11:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doStorage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
                    target.showNeverAskForStorage();
                } else {
                    target.showDeniedForStorage();
                }
        }

    }

    /**
     * Handed to showRationaleForDevice. proceed requests again with code 7, and cancel reports a
     * denial. The weak reference lets the fragment be collected while its rationale UI still holds
     * this object.
     */
    private static final class ApFragmentDoDevicePermissionRequest implements PermissionRequest {
        private final WeakReference<ApFragment> weakTarget;

        private ApFragmentDoDevicePermissionRequest(ApFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            ApFragment target = this.weakTarget.get();
            // If the fragment has already been collected, there is nothing to request, so the call
            // does nothing.
            if (target == null) {
                return;
            }

            target.requestPermissions(ApFragmentPermissionsDispatcher.PERMISSION_DODEVICE, 7);
        }

        public void cancel() {
            ApFragment target = this.weakTarget.get();
            // The same null guard applies here: a collected fragment gets no denial callback.
            if (target == null) {
                return;
            }

            target.showDeniedForDevice();
        }
    }

    /**
     * Location counterpart: proceed asks again with code 9, and cancel calls
     * showDeniedForLocation.
     */
    private static final class ApFragmentDoLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<ApFragment> weakTarget;

        private ApFragmentDoLocationPermissionRequest(ApFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            ApFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            target.requestPermissions(ApFragmentPermissionsDispatcher.PERMISSION_DOLOCATION, 9);
        }

        public void cancel() {
            ApFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            target.showDeniedForLocation();
        }
    }

    /**
     * Storage counterpart: proceed asks again with code 11, and cancel reports the storage denial.
     */
    private static final class ApFragmentDoStoragePermissionRequest implements PermissionRequest {
        private final WeakReference<ApFragment> weakTarget;

        private ApFragmentDoStoragePermissionRequest(ApFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            ApFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            target.requestPermissions(ApFragmentPermissionsDispatcher.PERMISSION_DOSTORAGE, 11);
        }

        public void cancel() {
            ApFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            target.showDeniedForStorage();
        }
    }

    /**
     * Camera counterpart: proceed asks again with code 6, and cancel reports the camera denial.
     */
    private static final class ApFragmentDoCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<ApFragment> weakTarget;

        private ApFragmentDoCameraPermissionRequest(ApFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            ApFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            target.requestPermissions(ApFragmentPermissionsDispatcher.PERMISSION_DOCAMERA, 6);
        }

        public void cancel() {
            ApFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            target.showDeniedForCamera();
        }
    }

    /**
     * Install counterpart: proceed asks again with code 8, so a grant reaches doInstall through
     * onRequestPermissionsResult.
     */
    private static final class ApFragmentDoInstallPermissionRequest implements PermissionRequest {
        private final WeakReference<ApFragment> weakTarget;

        private ApFragmentDoInstallPermissionRequest(ApFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            ApFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            target.requestPermissions(ApFragmentPermissionsDispatcher.PERMISSION_DOINSTALL, 8);
        }

        public void cancel() {
            ApFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            target.showDeniedForInstall();
        }
    }

    /**
     * Record-audio counterpart: proceed asks again with code 10, and cancel reports the denial.
     */
    private static final class ApFragmentDoRecordAudioPermissionRequest implements PermissionRequest {
        private final WeakReference<ApFragment> weakTarget;

        private ApFragmentDoRecordAudioPermissionRequest(ApFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            ApFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            target.requestPermissions(ApFragmentPermissionsDispatcher.PERMISSION_DORECORDAUDIO, 10);
        }

        /**
         * Declining the rationale leads to the denied handler rather than the never-ask one,
         * because the system dialog was not shown this time.
         */
        public void cancel() {
            ApFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            target.showDeniedForRecordAudio();
        }
    }
}
