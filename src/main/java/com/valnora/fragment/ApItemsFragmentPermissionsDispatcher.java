/*
 * Runs a runtime permission flow for six permission groups on top of the PermissionsDispatcher
 * utilities. Each static check method first tests whether the fragment's activity holds every
 * permission in its group and, if so, calls the fragment's doX method. Otherwise it either shows a
 * rationale with a request object or asks the system directly with the group's request code. The
 * system's answer comes back through onRequestPermissionsResult, which uses the request code to
 * pick the group and then calls doX, showNeverAskForX or showDeniedForX.
 */
package com.valnora.fragment;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated. Because
 * the class is package-private, only this package can call it.
 */
final class ApItemsFragmentPermissionsDispatcher {
    /**
     * Request codes 18 to 23 pair with the permission arrays beside them. The result switch
     * depends on each code being unique, so a new group needs a code not used here or by any other
     * request the fragment makes.
     */
    private static final int REQUEST_DODEVICE = 19;
    private static final String[] PERMISSION_DODEVICE = new String[]{"android.permission.READ_PHONE_STATE"};
    private static final int REQUEST_DOLOCATION = 21;
    /**
     * Two permissions form one group. The check passes only when both are held, and a result
     * counts as granted only when every entry in the grant results is granted.
     */
    private static final String[] PERMISSION_DOLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private static final int REQUEST_DOSTORAGE = 23;
    private static final String[] PERMISSION_DOSTORAGE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_DOCAMERA = 18;
    private static final String[] PERMISSION_DOCAMERA = new String[]{"android.permission.CAMERA"};
    private static final int REQUEST_DOINSTALL = 20;
    private static final String[] PERMISSION_DOINSTALL = new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"};
    private static final int REQUEST_DORECORDAUDIO = 22;
    private static final String[] PERMISSION_DORECORDAUDIO = new String[]{"android.permission.RECORD_AUDIO"};

    private ApItemsFragmentPermissionsDispatcher() {
    }

    /**
     * The outcomes are tried in order. If the permission is already held, doDevice runs at once.
     * If a rationale is due, the fragment gets a request object to resume or cancel later.
     * Otherwise the system dialog is requested, and its answer arrives in
     * onRequestPermissionsResult with code 19.
     */
    static <T> void doDeviceWithPermissionCheck(ApItemsFragment<T> fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_DODEVICE)) {
            fragment.doDevice();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_DODEVICE)) {
            fragment.showRationaleForDevice(new ApItemsFragmentDoDevicePermissionRequest<>(fragment));
        } else {
            fragment.requestPermissions(PERMISSION_DODEVICE, REQUEST_DODEVICE);
        }
    }

    /**
     * Example: a location request returns with code 21 and grant results of granted and denied, so
     * verifyPermissions fails. If the system would no longer show a rationale,
     * showNeverAskForLocation runs; otherwise showDeniedForLocation runs.
     */
    static <T> void onRequestPermissionsResult(ApItemsFragment<T> fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DODEVICE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.doDevice();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_DODEVICE)) {
                    fragment.showNeverAskForDevice();
                } else {
                    fragment.showDeniedForDevice();
                }
                break;
            case REQUEST_DOLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.doLocation();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_DOLOCATION)) {
                    fragment.showNeverAskForLocation();
                } else {
                    fragment.showDeniedForLocation();
                }
                break;
            case REQUEST_DOSTORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.doStorage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_DOSTORAGE)) {
                    fragment.showNeverAskForStorage();
                } else {
                    fragment.showDeniedForStorage();
                }
                break;
            case REQUEST_DOCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.doCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_DOCAMERA)) {
                    fragment.showNeverAskForCamera();
                } else {
                    fragment.showDeniedForCamera();
                }
                break;
            case REQUEST_DOINSTALL:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.doInstall();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_DOINSTALL)) {
                    fragment.showNeverAskForInstall();
                } else {
                    fragment.showDeniedForInstall();
                }
                break;
            case REQUEST_DORECORDAUDIO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.doRecordAudio();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_DORECORDAUDIO)) {
                    fragment.showNeverAskForRecordAudio();
                } else {
                    fragment.showDeniedForRecordAudio();
                }
                break;
            // Codes from other requests are ignored here, because the fragment's base class has
            // already handled them.
            default:
                break;
        }
    }

    /**
     * Same three-way flow as the device check, for the two location permissions and code 21.
     */
    static <T> void doLocationWithPermissionCheck(ApItemsFragment<T> fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_DOLOCATION)) {
            fragment.doLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_DOLOCATION)) {
            fragment.showRationaleForLocation(new ApItemsFragmentDoLocationPermissionRequest<>(fragment));
        } else {
            fragment.requestPermissions(PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }
    }

    /**
     * Same three-way flow, for the two storage permissions and code 23.
     */
    static <T> void doStorageWithPermissionCheck(ApItemsFragment<T> fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_DOSTORAGE)) {
            fragment.doStorage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_DOSTORAGE)) {
            fragment.showRationaleForStorage(new ApItemsFragmentDoStoragePermissionRequest<>(fragment));
        } else {
            fragment.requestPermissions(PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }
    }

    /**
     * Same three-way flow, for the camera permission and code 18.
     */
    static <T> void doCameraWithPermissionCheck(ApItemsFragment<T> fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_DOCAMERA)) {
            fragment.doCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_DOCAMERA)) {
            fragment.showRationaleForCamera(new ApItemsFragmentDoCameraPermissionRequest<>(fragment));
        } else {
            fragment.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }
    }

    /**
     * Same three-way flow, for the install permission and code 20.
     */
    static <T> void doInstallWithPermissionCheck(ApItemsFragment<T> fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_DOINSTALL)) {
            fragment.doInstall();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_DOINSTALL)) {
            fragment.showRationaleForInstall(new ApItemsFragmentDoInstallPermissionRequest<>(fragment));
        } else {
            fragment.requestPermissions(PERMISSION_DOINSTALL, REQUEST_DOINSTALL);
        }
    }

    /**
     * Same three-way flow, for the record-audio permission and code 22.
     */
    static <T> void doRecordAudioWithPermissionCheck(ApItemsFragment<T> fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_DORECORDAUDIO)) {
            fragment.doRecordAudio();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_DORECORDAUDIO)) {
            fragment.showRationaleForRecordAudio(new ApItemsFragmentDoRecordAudioPermissionRequest<>(fragment));
        } else {
            fragment.requestPermissions(PERMISSION_DORECORDAUDIO, REQUEST_DORECORDAUDIO);
        }
    }

    /**
     * Handed to the fragment while a rationale is shown. It keeps only a weak reference, so a
     * pending rationale does not hold the fragment in memory, and both actions do nothing once the
     * fragment has been collected.
     */
    private static final class ApItemsFragmentDoDevicePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsFragment<T>> weakTarget;

        private ApItemsFragmentDoDevicePermissionRequest(ApItemsFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApItemsFragment<T> target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            // Uses the same permissions and code as a direct request, so the answer still lands in
            // the REQUEST_DODEVICE case of the result switch.
            target.requestPermissions(PERMISSION_DODEVICE, REQUEST_DODEVICE);
        }

        @Override
        public void cancel() {
            ApItemsFragment<T> target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            // Declining the rationale is reported as a plain denial, never as never-ask.
            target.showDeniedForDevice();
        }
    }

    /**
     * Same behaviour as the device request object: proceed re-requests the location group with
     * code 21, and cancel reports a denial.
     */
    private static final class ApItemsFragmentDoLocationPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsFragment<T>> weakTarget;

        private ApItemsFragmentDoLocationPermissionRequest(ApItemsFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApItemsFragment<T> target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }

        @Override
        public void cancel() {
            ApItemsFragment<T> target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForLocation();
        }
    }

    /**
     * Same pattern for storage: proceed re-requests with code 23, and cancel calls
     * showDeniedForStorage.
     */
    private static final class ApItemsFragmentDoStoragePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsFragment<T>> weakTarget;

        private ApItemsFragmentDoStoragePermissionRequest(ApItemsFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApItemsFragment<T> target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }

        @Override
        public void cancel() {
            ApItemsFragment<T> target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForStorage();
        }
    }

    /**
     * Same pattern for the camera: proceed re-requests with code 18, and cancel calls
     * showDeniedForCamera.
     */
    private static final class ApItemsFragmentDoCameraPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsFragment<T>> weakTarget;

        private ApItemsFragmentDoCameraPermissionRequest(ApItemsFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApItemsFragment<T> target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }

        @Override
        public void cancel() {
            ApItemsFragment<T> target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForCamera();
        }
    }

    /**
     * Same pattern for install: proceed re-requests with code 20, and cancel calls
     * showDeniedForInstall.
     */
    private static final class ApItemsFragmentDoInstallPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsFragment<T>> weakTarget;

        private ApItemsFragmentDoInstallPermissionRequest(ApItemsFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApItemsFragment<T> target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_DOINSTALL, REQUEST_DOINSTALL);
        }

        @Override
        public void cancel() {
            ApItemsFragment<T> target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForInstall();
        }
    }

    /**
     * Same pattern for record audio: proceed re-requests with code 22, and cancel calls
     * showDeniedForRecordAudio.
     */
    private static final class ApItemsFragmentDoRecordAudioPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsFragment<T>> weakTarget;

        private ApItemsFragmentDoRecordAudioPermissionRequest(ApItemsFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            // Does nothing if the fragment has been collected, because no callback target is left.
            ApItemsFragment<T> target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_DORECORDAUDIO, REQUEST_DORECORDAUDIO);
        }

        @Override
        public void cancel() {
            ApItemsFragment<T> target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForRecordAudio();
        }
    }
}
