/*
 * Runs each of six Android permission groups (phone state, location, storage, camera, package
 * install, audio recording) through the same check-then-request flow for an ApLoadFragment. Each
 * doXWithPermissionCheck either runs the fragment's doX at once, hands the fragment a rationale
 * request object, or asks the system for the permissions under a fixed request code. The system's
 * answer later comes back through onRequestPermissionsResult, which uses that code to choose doX,
 * showNeverAskForX or showDeniedForX. The nested request classes let the fragment resume or
 * abandon a request after showing its rationale. They hold the fragment only weakly.
 */
package com.valnora.fragment;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Holds no instance state: all working members are static, and the nested request classes carry
 * their own weak reference to the fragment.
 */
final class ApLoadFragmentPermissionsDispatcher {

    /**
     * Request codes 30 to 35, one per permission group, are the keys onRequestPermissionsResult
     * switches on. The check methods and the proceed methods below pass the same values as bare
     * literals, so any change here must be repeated in both places, or results for that group fall
     * to the default branch and are dropped.
     */
    private static final int REQUEST_DOCAMERA = 30;

    private static final int REQUEST_DODEVICE = 31;

    private static final int REQUEST_DOINSTALL = 32;

    private static final int REQUEST_DOLOCATION = 33;

    private static final int REQUEST_DORECORDAUDIO = 34;

    private static final int REQUEST_DOSTORAGE = 35;

    /**
     * Each array is the exact set passed to the check, rationale and request calls for one group,
     * so those three calls always agree on which permissions they cover.
     */
    private static final String[] PERMISSION_DOCAMERA = new String[]{"android.permission.CAMERA"};

    private static final String[] PERMISSION_DODEVICE = new String[]{"android.permission.READ_PHONE_STATE"};

    private static final String[] PERMISSION_DOINSTALL = new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"};

    /**
     * Lists two permissions, so the hasSelfPermissions check only passes once both are held, and a
     * single request covers both.
     */
    private static final String[] PERMISSION_DOLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private static final String[] PERMISSION_DORECORDAUDIO = new String[]{"android.permission.RECORD_AUDIO"};

    private static final String[] PERMISSION_DOSTORAGE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Only the static entry points are used, so no instance is ever built.
     */
    private ApLoadFragmentPermissionsDispatcher() {
    }

    /**
     * Three outcomes. If the permission is already held, doDevice runs straight away. If Android
     * says a rationale should be shown, the fragment gets a request object and nothing is asked
     * yet. Otherwise the system dialog opens under code 31 and the result arrives later through
     * onRequestPermissionsResult.
     */
    static <T> void doDeviceWithPermissionCheck(@NonNull ApLoadFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), ApLoadFragmentPermissionsDispatcher.PERMISSION_DODEVICE)) {
            target.doDevice();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, ApLoadFragmentPermissionsDispatcher.PERMISSION_DODEVICE)) {
            // No system request is made on this branch; it happens only if the fragment later
            // calls proceed on this object, and cancel routes to showDeniedForDevice.
            target.showRationaleForDevice(new ApLoadFragmentPermissionsDispatcher.ApLoadFragmentDoDevicePermissionRequest<T>(target));
        } else {
            // 31 is REQUEST_DODEVICE, which sends the reply to the device case of
            // onRequestPermissionsResult.
            target.requestPermissions(ApLoadFragmentPermissionsDispatcher.PERMISSION_DODEVICE, 31);
        }
    }

    /**
     * Same flow for fine and coarse location under code 33, ending in doLocation once both are
     * granted.
     */
    static <T> void doLocationWithPermissionCheck(@NonNull ApLoadFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), ApLoadFragmentPermissionsDispatcher.PERMISSION_DOLOCATION)) {
            target.doLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, ApLoadFragmentPermissionsDispatcher.PERMISSION_DOLOCATION)) {
            target.showRationaleForLocation(new ApLoadFragmentPermissionsDispatcher.ApLoadFragmentDoLocationPermissionRequest<T>(target));
        } else {
            target.requestPermissions(ApLoadFragmentPermissionsDispatcher.PERMISSION_DOLOCATION, 33);
        }
    }

    /**
     * Same flow for the two external-storage permissions under code 35.
     */
    static  <T> void doStorageWithPermissionCheck(@NonNull ApLoadFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), ApLoadFragmentPermissionsDispatcher.PERMISSION_DOSTORAGE)) {
            target.doStorage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, ApLoadFragmentPermissionsDispatcher.PERMISSION_DOSTORAGE)) {
            target.showRationaleForStorage(new ApLoadFragmentPermissionsDispatcher.ApLoadFragmentDoStoragePermissionRequest<T>(target));
        } else {
            target.requestPermissions(ApLoadFragmentPermissionsDispatcher.PERMISSION_DOSTORAGE, 35);
        }
    }

    /**
     * Same flow for the camera under code 30.
     */
    static <T> void doCameraWithPermissionCheck(@NonNull ApLoadFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), ApLoadFragmentPermissionsDispatcher.PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, ApLoadFragmentPermissionsDispatcher.PERMISSION_DOCAMERA)) {
            target.showRationaleForCamera(new ApLoadFragmentPermissionsDispatcher.ApLoadFragmentDoCameraPermissionRequest<T>(target));
        } else {
            target.requestPermissions(ApLoadFragmentPermissionsDispatcher.PERMISSION_DOCAMERA, 30);
        }
    }

    /**
     * Same flow for REQUEST_INSTALL_PACKAGES under code 32.
     */
    static <T> void doInstallWithPermissionCheck(@NonNull ApLoadFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), ApLoadFragmentPermissionsDispatcher.PERMISSION_DOINSTALL)) {
            target.doInstall();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, ApLoadFragmentPermissionsDispatcher.PERMISSION_DOINSTALL)) {
            target.showRationaleForInstall(new ApLoadFragmentPermissionsDispatcher.ApLoadFragmentDoInstallPermissionRequest<T>(target));
        } else {
            target.requestPermissions(ApLoadFragmentPermissionsDispatcher.PERMISSION_DOINSTALL, 32);
        }
    }

    /**
     * Same flow for audio recording under code 34.
     */
    static <T> void doRecordAudioWithPermissionCheck(@NonNull ApLoadFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), ApLoadFragmentPermissionsDispatcher.PERMISSION_DORECORDAUDIO)) {
            target.doRecordAudio();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, ApLoadFragmentPermissionsDispatcher.PERMISSION_DORECORDAUDIO)) {
            target.showRationaleForRecordAudio(new ApLoadFragmentPermissionsDispatcher.ApLoadFragmentDoRecordAudioPermissionRequest<T>(target));
        } else {
            target.requestPermissions(ApLoadFragmentPermissionsDispatcher.PERMISSION_DORECORDAUDIO, 34);
        }
    }

    /**
     * The fragment calls this with the system's reply. The permissions array is not needed because
     * each request code stands for one fixed array above. For example, a reply with code 33 and
     * every result granted runs doLocation. If any result is denied, the code asks again whether a
     * rationale should be shown, to tell the two kinds of refusal apart.
     */
    static <T> void onRequestPermissionsResult(@NonNull ApLoadFragment<T> target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DODEVICE: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doDevice();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, ApLoadFragmentPermissionsDispatcher.PERMISSION_DODEVICE)) {
                    target.showNeverAskForDevice();
                } else {
                    target.showDeniedForDevice();
                }
                break;
            }
            case REQUEST_DOLOCATION: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doLocation();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, ApLoadFragmentPermissionsDispatcher.PERMISSION_DOLOCATION)) {
                    target.showNeverAskForLocation();
                } else {
                    target.showDeniedForLocation();
                }
                break;
            }
            case REQUEST_DOCAMERA: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, ApLoadFragmentPermissionsDispatcher.PERMISSION_DOCAMERA)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }
                break;
            }
            case REQUEST_DOSTORAGE: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doStorage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, ApLoadFragmentPermissionsDispatcher.PERMISSION_DOSTORAGE)) {
                    target.showNeverAskForStorage();
                } else {
                    target.showDeniedForStorage();
                }
                break;
            }
            case REQUEST_DOINSTALL: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doInstall();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, ApLoadFragmentPermissionsDispatcher.PERMISSION_DOINSTALL)) {
                    target.showNeverAskForInstall();
                } else {
                    target.showDeniedForInstall();
                }
                break;
            }
            case REQUEST_DORECORDAUDIO: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doRecordAudio();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, ApLoadFragmentPermissionsDispatcher.PERMISSION_DORECORDAUDIO)) {
                    target.showNeverAskForRecordAudio();
                } else {
                    target.showDeniedForRecordAudio();
                }
                break;
            }
            // Codes outside 30 to 35 are ignored, so replies to other requests the fragment makes
            // pass through untouched.
            default: {
                break;
            }
        }
    }

    /**
     * Handed to showRationaleForDevice so the fragment's UI can choose to continue or stop. The
     * weak reference means a request kept by a dialog does not keep a destroyed fragment in
     * memory.
     */
    private static final class ApLoadFragmentDoDevicePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApLoadFragment<T>> weakTarget;

        private ApLoadFragmentDoDevicePermissionRequest(@NonNull ApLoadFragment<T> target) {
            weakTarget = new WeakReference<>(target);
        }

        /**
         * Issues the real system request under code 31, so the reply takes the same path as a
         * direct request from doDeviceWithPermissionCheck.
         */
        @Override
        public void proceed() {
            ApLoadFragment<T> target = weakTarget.get();
            // The fragment may have been collected while the rationale was showing; then the call
            // does nothing.
            if (target == null) {
                return;
            }
            target.requestPermissions(ApLoadFragmentPermissionsDispatcher.PERMISSION_DODEVICE, 31);
        }

        /**
         * Declining the rationale counts as a plain denial, not as never-ask.
         */
        @Override
        public void cancel() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForDevice();
        }
    }

    /**
     * Rationale handle for location; proceed re-requests both location permissions under code 33.
     */
    private static final class ApLoadFragmentDoLocationPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApLoadFragment<T>> weakTarget;

        private ApLoadFragmentDoLocationPermissionRequest(@NonNull ApLoadFragment<T> target) {
            weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(ApLoadFragmentPermissionsDispatcher.PERMISSION_DOLOCATION, 33);
        }

        @Override
        public void cancel() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForLocation();
        }
    }

    /**
     * Rationale handle for storage; proceed re-requests under code 35.
     */
    private static final class ApLoadFragmentDoStoragePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApLoadFragment<T>> weakTarget;

        private ApLoadFragmentDoStoragePermissionRequest(@NonNull ApLoadFragment<T> target) {
            weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(ApLoadFragmentPermissionsDispatcher.PERMISSION_DOSTORAGE, 35);
        }

        @Override
        public void cancel() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForStorage();
        }
    }

    /**
     * Rationale handle for the camera; proceed re-requests under code 30.
     */
    private static final class ApLoadFragmentDoCameraPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApLoadFragment<T>> weakTarget;

        private ApLoadFragmentDoCameraPermissionRequest(@NonNull ApLoadFragment<T> target) {
            weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(ApLoadFragmentPermissionsDispatcher.PERMISSION_DOCAMERA, 30);
        }

        @Override
        public void cancel() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForCamera();
        }
    }

    /**
     * Rationale handle for package install; proceed re-requests under code 32.
     */
    private static final class ApLoadFragmentDoInstallPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApLoadFragment<T>> weakTarget;

        private ApLoadFragmentDoInstallPermissionRequest(@NonNull ApLoadFragment<T> target) {
            weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(ApLoadFragmentPermissionsDispatcher.PERMISSION_DOINSTALL, 32);
        }

        @Override
        public void cancel() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForInstall();
        }
    }

    /**
     * Rationale handle for audio recording; proceed re-requests under code 34.
     */
    private static final class ApLoadFragmentDoRecordAudioPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApLoadFragment<T>> weakTarget;

        private ApLoadFragmentDoRecordAudioPermissionRequest(@NonNull ApLoadFragment<T> target) {
            weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(ApLoadFragmentPermissionsDispatcher.PERMISSION_DORECORDAUDIO, 34);
        }

        @Override
        public void cancel() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForRecordAudio();
        }
    }
}
