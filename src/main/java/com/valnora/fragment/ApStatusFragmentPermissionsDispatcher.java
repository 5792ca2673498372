/*
 * Gates six fragment actions behind Android runtime permissions. Each check method runs the action
 * at once when every listed permission is already held. Otherwise it hands the fragment a
 * PermissionRequest so it can show a rationale, or it asks the system directly under a fixed
 * request code. The fragment must forward the system's answer to onRequestPermissionsResult, which
 * matches the code and then runs the action or reports a denial or a never-ask outcome. The
 * request codes and permission arrays are shared by the check methods, the result switch and the
 * request classes, so all three must stay in step.
 */
package com.valnora.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ApStatusFragmentPermissionsDispatcher {
    /**
     * Codes 42 to 47 must stay distinct, because onRequestPermissionsResult picks the action
     * solely by code; two actions sharing a code would both land in the first matching case.
     */
    private static final int REQUEST_DOCAMERA = 42;

    private static final int REQUEST_DODEVICE = 43;

    private static final int REQUEST_DOINSTALL = 44;

    private static final int REQUEST_DOLOCATION = 45;

    private static final int REQUEST_DORECORDAUDIO = 46;

    private static final int REQUEST_DOSTORAGE = 47;

    /**
     * The action runs only when every permission in its array is granted, so a one-element array
     * makes that single permission decisive.
     */
    private static final String[] PERMISSION_DOCAMERA = new String[] {"android.permission.CAMERA"};

    private static final String[] PERMISSION_DODEVICE = new String[] {"android.permission.READ_PHONE_STATE"};

    private static final String[] PERMISSION_DOINSTALL = new String[] {"android.permission.REQUEST_INSTALL_PACKAGES"};

    /**
     * Both location permissions must be held: if fine is denied but coarse is granted,
     * hasSelfPermissions fails and the request path is taken.
     */
    private static final String[] PERMISSION_DOLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private static final String[] PERMISSION_DORECORDAUDIO = new String[] {"android.permission.RECORD_AUDIO"};

    /**
     * Storage likewise needs both write and read granted before doStorage runs.
     */
    private static final String[] PERMISSION_DOSTORAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Only the static entry points are meant to be used, so the class is never instantiated.
     */
    private ApStatusFragmentPermissionsDispatcher() {
    }

    /**
     * The grant check comes first, so an already-granted permission never shows a rationale or a
     * system prompt; the rationale branch is tried before the system request.
     */
    static <T> void doDeviceWithPermissionCheck(ApStatusFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DODEVICE)) {
            target.doDevice();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DODEVICE)) {
            // The fragment owns the decision here: calling proceed on the passed object re-issues
            // the system request, and calling cancel reports a plain denial.
            target.showRationaleForDevice(new ApStatusFragmentDoDevicePermissionRequest<T>(target));
        } else {
            // The answer arrives later through onRequestPermissionsResult with code 43, which must
            // be forwarded for doDevice ever to run on this path.
            target.requestPermissions(PERMISSION_DODEVICE, REQUEST_DODEVICE);
        }
    }

    /**
     * Follows the same three-way order as the device check, using the two-permission location
     * array and code 45.
     */
    static <T> void doLocationWithPermissionCheck(ApStatusFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOLOCATION)) {
            target.doLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
            target.showRationaleForLocation(new ApStatusFragmentDoLocationPermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }
    }

    /**
     * Same flow with the storage pair and code 47.
     */
    static <T> void doStorageWithPermissionCheck(ApStatusFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOSTORAGE)) {
            target.doStorage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
            target.showRationaleForStorage(new ApStatusFragmentDoStoragePermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }
    }

    /**
     * Same flow with the single camera permission and code 42.
     */
    static <T> void doCameraWithPermissionCheck(ApStatusFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
            target.showRationaleForCamera(new ApStatusFragmentDoCameraPermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }
    }

    /**
     * Same flow with the install-packages permission and code 44.
     */
    static <T> void doInstallWithPermissionCheck(ApStatusFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOINSTALL)) {
            target.doInstall();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOINSTALL)) {
            target.showRationaleForInstall(new ApStatusFragmentDoInstallPermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DOINSTALL, REQUEST_DOINSTALL);
        }
    }

    /**
     * Same flow with the audio permission and code 46.
     */
    static <T> void doRecordAudioWithPermissionCheck(ApStatusFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DORECORDAUDIO)) {
            target.doRecordAudio();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DORECORDAUDIO)) {
            target.showRationaleForRecordAudio(new ApStatusFragmentDoRecordAudioPermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DORECORDAUDIO, REQUEST_DORECORDAUDIO);
        }
    }

    /**
     * Only the grant results are inspected; which permissions they belong to is inferred from
     * requestCode alone, so the arrays sent and the code must match.
     */
    static <T> void onRequestPermissionsResult(ApStatusFragment<T> target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_DOCAMERA:
            // verifyPermissions treats an empty grantResults array, as when the dialog is
            // dismissed, as not granted, and any single denial fails the whole set.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.doCamera();
            } else {
                // Rationale is checked again after the denial. For example, a denial that comes
                // back with rationale now false means the system will not prompt again, so
                // showNeverAskForCamera runs. If rationale is still true, the user simply said no.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }
            }
            break;
        case REQUEST_DODEVICE:
            // A granted result runs the action directly, without re-checking hasSelfPermissions.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.doDevice();
            } else {
                // Same never-ask versus denied split as camera, for the phone-state permission.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DODEVICE)) {
                    target.showNeverAskForDevice();
                } else {
                    target.showDeniedForDevice();
                }
            }
            break;
        case REQUEST_DOINSTALL:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.doInstall();
            } else {
                // Same split for the install-packages permission.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOINSTALL)) {
                    target.showNeverAskForInstall();
                } else {
                    target.showDeniedForInstall();
                }
            }
            break;
        case REQUEST_DOLOCATION:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.doLocation();
            } else {
                // With two location permissions, the rationale check covers the whole pair,
                // deciding between never-ask and a plain denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
                    target.showNeverAskForLocation();
                } else {
                    target.showDeniedForLocation();
                }
            }
            break;
        case REQUEST_DORECORDAUDIO:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.doRecordAudio();
            } else {
                // Same split for the audio permission.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DORECORDAUDIO)) {
                    target.showNeverAskForRecordAudio();
                } else {
                    target.showDeniedForRecordAudio();
                }
            }
            break;
        case REQUEST_DOSTORAGE:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.doStorage();
            } else {
                // Same split for the storage pair.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
                    target.showNeverAskForStorage();
                } else {
                    target.showDeniedForStorage();
                }
            }
            break;
        // Codes the fragment uses for other requests fall through here untouched, so sharing the
        // callback does no harm.
        default:
            break;
        }
    }

    /**
     * Rationale callback for the device action. It holds the fragment weakly, so a dialog that
     * outlives the fragment does not keep it alive. If the fragment has been collected, both
     * methods return without doing anything.
     */
    private static final class ApStatusFragmentDoDevicePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApStatusFragment<T>> weakTarget;

        private ApStatusFragmentDoDevicePermissionRequest(ApStatusFragment<T> target) {
            this.weakTarget = new WeakReference<ApStatusFragment<T>>(target);
        }

        @Override
        public void proceed() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            // Reuses code 43, so the result is handled by the same switch case as a direct
            // request.
            target.requestPermissions(PERMISSION_DODEVICE, REQUEST_DODEVICE);
        }

        @Override
        public void cancel() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            // Cancelling a rationale reports a plain denial, never the never-ask outcome.
            target.showDeniedForDevice();
        }
    }

    /**
     * Rationale callback for location, with the same weak-reference and null-skip rules as the
     * device request.
     */
    private static final class ApStatusFragmentDoLocationPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApStatusFragment<T>> weakTarget;

        private ApStatusFragmentDoLocationPermissionRequest(ApStatusFragment<T> target) {
            this.weakTarget = new WeakReference<ApStatusFragment<T>>(target);
        }

        @Override
        public void proceed() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            // Requests both location permissions under code 45.
            target.requestPermissions(PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }

        @Override
        public void cancel() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForLocation();
        }
    }

    /**
     * Rationale callback for storage, with the same weak-reference rules.
     */
    private static final class ApStatusFragmentDoStoragePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApStatusFragment<T>> weakTarget;

        private ApStatusFragmentDoStoragePermissionRequest(ApStatusFragment<T> target) {
            this.weakTarget = new WeakReference<ApStatusFragment<T>>(target);
        }

        @Override
        public void proceed() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            // Requests the storage pair under code 47.
            target.requestPermissions(PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }

        @Override
        public void cancel() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForStorage();
        }
    }

    /**
     * Rationale callback for camera, with the same weak-reference rules.
     */
    private static final class ApStatusFragmentDoCameraPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApStatusFragment<T>> weakTarget;

        private ApStatusFragmentDoCameraPermissionRequest(ApStatusFragment<T> target) {
            this.weakTarget = new WeakReference<ApStatusFragment<T>>(target);
        }

        @Override
        public void proceed() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            // Requests the camera permission under code 42.
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }

        @Override
        public void cancel() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }

    /**
     * Rationale callback for install, with the same weak-reference rules.
     */
    private static final class ApStatusFragmentDoInstallPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApStatusFragment<T>> weakTarget;

        private ApStatusFragmentDoInstallPermissionRequest(ApStatusFragment<T> target) {
            this.weakTarget = new WeakReference<ApStatusFragment<T>>(target);
        }

        @Override
        public void proceed() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            // Requests install permission under code 44.
            target.requestPermissions(PERMISSION_DOINSTALL, REQUEST_DOINSTALL);
        }

        @Override
        public void cancel() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForInstall();
        }
    }

    /**
     * Rationale callback for audio recording, with the same weak-reference rules.
     */
    private static final class ApStatusFragmentDoRecordAudioPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApStatusFragment<T>> weakTarget;

        private ApStatusFragmentDoRecordAudioPermissionRequest(ApStatusFragment<T> target) {
            this.weakTarget = new WeakReference<ApStatusFragment<T>>(target);
        }

        @Override
        public void proceed() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            // Requests the audio permission under code 46.
            target.requestPermissions(PERMISSION_DORECORDAUDIO, REQUEST_DORECORDAUDIO);
        }

        @Override
        public void cancel() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            // Declining the audio rationale routes to showDeniedForRecordAudio, matching the other
            // request classes.
            target.showDeniedForRecordAudio();
        }
    }
}
