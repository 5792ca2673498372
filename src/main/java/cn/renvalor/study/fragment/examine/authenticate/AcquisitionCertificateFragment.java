/*
 * Opens the front camera, shows a live preview on a TextureView, and on a button tap captures one
 * JPEG still, rotates and crops it to the on-screen crop frame, uploads it, and submits the file
 * URL for either face sampling or identity verification. The static starters store the exam notes
 * in a static slot, and onViewCreated takes them once. Camera setup then runs as a chain: find a
 * front lens that outputs JPEG, check permission, open the device on a background thread, and,
 * once both the device and the preview surface exist, build a session with a preview target and an
 * image-reader target. A repeating preview request with face detection keeps the latest detected
 * faces, and these decide whether a capture may start. The server's reply decides whether to go on
 * to the exam, to a remaining-samples page, to the ID card upload page, or to show an error
 * dialog.
 */
package cn.renvalor.study.fragment.examine.authenticate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.fragment.examine.ExamineSkeletonFragment;
import cn.renvalor.study.model.service2.examine.ExamineNotes;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.auth.IdentityVerifyResult;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;
import cn.renvalor.study.network.ImageCompressRequestBody;
import cn.renvalor.study.network.exception.ServerException;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.Pager;
import com.andframe.util.android.AfDensity;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

/**
 * Layout and status bar padding come from annotations. The fragment is its own
 * SurfaceTextureListener, so preview surface events feed directly into the camera setup chain.
 */
@BindLayout(R.layout.fragment_acquisition_certificate)
@StatusBarPaddingType(Toolbar.class)
public class AcquisitionCertificateFragment extends ApFragment implements TextureView.SurfaceTextureListener {

    @BindView
    private Toolbar mToolbar;
    @BindView(R.id.acquisition_certificate_layout)
    private View mCropParent;
    @BindView(R.id.acquisition_certificate_button)
    private TextView mButton;
    @BindView(R.id.acquisition_certificate_crop)
    private ViewGroup mCropView;
    /**
     * Chooses between sampling (Gather) and verification (Auth). It sets the button text, the
     * title and which service call is made, and only Auth can fall back to ID card verification.
     */
    @InjectExtra("EXTRA_INDEX")
    private Type mType;
    /**
     * Sent to the submit call and forwarded to whichever page follows.
     */
    @InjectExtra(value = "EXTRA_DATA",necessary = false)
    private String mResId;
    /**
     * Only its TestTimeId is read here, in commitUrl. The whole item is forwarded to the next
     * page.
     */
    @InjectExtra(value = "EXTRA_DEPUTY",necessary = false)
    private ExamineItem mExamineItem;
    @InjectExtra(value = "EXTRA_PACK",necessary = false)
    private String mPackId;
    @InjectExtra(value = "EXTRA_GROUP",necessary = false)
    private String mGroupId;

    /**
     * Taken from EXAM_NOTES in onViewCreated and forwarded to every page this one starts.
     */
    private ExamineNotes mNotes;

    @BindView
    private TextureView mTextureView;

    /**
     * Hand-off slot for the notes, which are not passed as an extra. The start methods set it and
     * onViewCreated clears it, so a view created without a fresh start call finishes at once.
     */
    private static ExamineNotes EXAM_NOTES;

    /**
     * Auth runs identity verification; Gather runs face sampling.
     */
    public enum Type {Auth,Gather}

    public static void startAuth(Pager pager, String resId, ExamineNotes notes, ExamineItem examineItem, String testPackId, String groupId) {
        EXAM_NOTES = notes;
        pager.startPager(AcquisitionCertificateFragment.class, "EXTRA_INDEX",
                Type.Auth, "EXTRA_DATA", resId, "EXTRA_DEPUTY", examineItem, "EXTRA_PACK", testPackId,
                "EXTRA_GROUP", groupId);
    }

    /**
     * Same as startAuth except for Type.Gather.
     */
    public static void startGather(Pager pager, String resId, ExamineNotes notes, ExamineItem examineItem, String testPackId, String groupId) {
        EXAM_NOTES = notes;
        pager.startPager(AcquisitionCertificateFragment.class, "EXTRA_INDEX",
                Type.Gather, "EXTRA_DATA", resId, "EXTRA_DEPUTY", examineItem, "EXTRA_PACK", testPackId,
                "EXTRA_GROUP", groupId);
    }

    @Override
    public void onViewCreated() {
        // Without stored notes the page closes before any camera work begins.
        if (EXAM_NOTES == null) {
            finish();
            return;
        }
        mNotes = EXAM_NOTES;
        // Cleared so the stored notes serve one page instance only.
        EXAM_NOTES = null;
        super.onViewCreated();
        // Registered before the camera opens, so either the surface or the device may arrive
        // first.
        mTextureView.setSurfaceTextureListener(this);
        // Throws if the fragment is no longer attached to an activity.
        initWithCheckCameraDevice(Objects.requireNonNull(getActivity()));
        if (mType == Type.Gather) {
            mButton.setText("开始采样");
            mToolbar.setTitle("人脸采样");
        } else {
            mButton.setText("开始公安身份验证");
            mToolbar.setTitle("公安身份验证");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the preview, closes the device and the image reader, then ends the camera thread.
        // Any failure is swallowed so teardown cannot crash the page.
        try {
            if (session != null) {
                session.stopRepeating();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (device != null) {
                device.close();
            }
            if (imageReader != null) {
                imageReader.close();
            }
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 按钮相关
    ///////////////////////////////////////////////////////////////////////////

    @BindClick(R.id.acquisition_certificate_button)
    private void onButtonClick() {
        try {
            // After an Auth failure has set needCardVerify, a tap goes to the ID card flow instead
            // of capturing.
            if (mType == Type.Auth && needCardVerify) {
                startWithCardVerify();
                return;
            }
            // Capture is allowed when the camera has no face detection at all, or when the latest
            // preview result held at least one face. Before the first result arrives, faces is
            // null, so the dialog is shown.
            if (!isFaceDetectEnabled() || (faces != null && faces.length != 0)) {
                CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                // Only the image reader surface is a target, so the JPEG goes to
                // ImageAvailableListener and not to the preview.
                builder.addTarget(surfaceImage);
                CaptureRequest request = builder.build();
                session.capture(request, new SessionCaptureCallback(), threadHandler);
            } else {
                $.dialog(this).showDialog("未检测到人脸", "请把脸移动到屏幕正中央！");
            }
        } catch (Throwable e) {
            // A tap before the session is ready leaves device or session null. The resulting
            // exception is caught here and shown as a toast.
            toast("抓拍失败", e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 相机相关
    ///////////////////////////////////////////////////////////////////////////

    private CameraManager manager;
    /**
     * Bound to handlerThread's looper. Camera, session and image reader callbacks all run on that
     * thread.
     */
    private Handler threadHandler;
    /**
     * Created with the fragment, started when the camera is opened, and quit in onDestroy.
     */
    private HandlerThread handlerThread = new HandlerThread("acquisition_certificate_thread");
    private CameraDevice device;
    private CameraCaptureSession session;
    private ImageReader imageReader;
    private Surface surfaceImage;
    private Surface surfacePreview;
    private SurfaceTexture surfaceTexture;

    /**
     * Lens facing wanted. initWithCheckCameraDevice compares each camera against it.
     */
    private int type = CameraCharacteristics.LENS_FACING_FRONT;
    private int imageFormat = ImageFormat.JPEG;
    /**
     * The preview buffer and the JPEG reader both use this size.
     */
    private Size size = new Size(1280, 720);
    /**
     * Kept so onRequestPermissionsResult can open the same camera after permission is granted.
     */
    private String cameraId = null;

    /**
     * The dialog's only button finishes the page, so every setup failure ends the flow.
     */
    private void alertWithClose(String title, String message) {
        $.dialog(this).builder().title(title).message(message)
                .button("我知道了", (i, p) -> finish());
    }

    /**
     * Scans the cameras in order, and the first front-facing one decides the outcome. If it
     * supports JPEG, its orientation and face modes are stored and setup continues. Otherwise an
     * alert is shown and no other camera is tried. A lookup exception also alerts.
     */
    private void initWithCheckCameraDevice(Activity activity) {
        manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIdList = manager.getCameraIdList();
            for (String id : cameraIdList) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing != null && lensFacing == type) {
                    characteristics = manager.getCameraCharacteristics(id);
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map != null && map.isOutputSupportedFor(imageFormat)) {
                        Integer integer = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                        // Falls back to 270 when the sensor does not report its orientation. The
                        // value rotates the captured bitmap.
                        cameraOrientation = integer != null ? integer : 270;
                        cameraFaceModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
                        this.cameraId = id;
                        initWithCheckCameraAccess(activity, id);
                    } else {
                        alertWithClose("前置摄像头", "不支持 JEPG 格式抓取，请先更换手机");
                    }
                    // Returns after the first front camera whatever the outcome, so the no-camera
                    // alert below is not shown as well.
                    return;
                }
            }
        } catch (Throwable e) {
            alertWithClose("无法查询或打开相机设备", e.getMessage());
            return;
        }
        // Reached only when no camera reports front facing.
        alertWithClose("前置摄像头", "您的手机未检测到前置摄像头，无法进行考试相关操作，请先更换带有前置摄像头的手机");
    }

    /**
     * If permission is already granted, the camera opens directly. Otherwise the open waits for
     * onRequestPermissionsResult.
     */
    private void initWithCheckCameraAccess(Activity activity, String id) {
        int access1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (access1 == PackageManager.PERMISSION_GRANTED) {
            initCameraDevice(id);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }
    }

    /**
     * Starts the camera thread, creates the handler for it, and asks to open the camera. The chain
     * continues in CameraStateCallback.onOpened.
     */
    private void initCameraDevice(String cameraId) {
        try {
            handlerThread.start();
            threadHandler = new Handler(handlerThread.getLooper());
            manager.openCamera(cameraId, new CameraStateCallback(), threadHandler);
        } catch (Throwable e) {
            alertWithClose("无法查询或打开相机设备", e.getMessage());
        }
    }

    /**
     * Second stage, run by whichever of onOpened and onSurfaceTextureAvailable comes second. It
     * sizes the preview buffer, creates a one-image JPEG reader, and asks for a session over both
     * surfaces. CaptureStateCallback continues from there.
     */
    private void initCameraDevice(CameraDevice cameraDevice, SurfaceTexture surfaceTexture) {
        surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        // maxImages is 1, so each image must be closed before the reader can deliver another.
        imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), imageFormat, 1);
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(), threadHandler);
        surfaceImage = imageReader.getSurface();
        surfacePreview = new Surface(surfaceTexture);
        try {
            cameraDevice.createCaptureSession(Arrays.asList(surfacePreview, surfaceImage), new CaptureStateCallback(), threadHandler);
        } catch (Throwable e) {
            alertWithClose("无法查询或打开相机设备", e.getMessage());
        }
    }

    /**
     * Third stage: starts the repeating preview, with face detection at the highest supported
     * mode. Each result updates faces through SessionCaptureCallback.
     */
    private void initCameraDevice(CameraCaptureSession session) {
        try {
            this.session = session;
            CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surfacePreview);
            if (isFaceDetectEnabled()) {
                builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, maxFaceDetectMode());
            }
            session.setRepeatingRequest(builder.build(), new SessionCaptureCallback(), threadHandler);
        } catch (Throwable e) {
            alertWithClose("无法查询或打开相机设备", e.getMessage());
        }
    }

    /**
     * Matched in onRequestPermissionsResult to pick out this fragment's camera request.
     */
    private static final int REQUEST_PERMISSION = 5;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Exactly one result is expected, because only the camera permission was requested.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCameraDevice(cameraId);
            } else {
                alertWithClose("相机权限", "获取相机权限失败，无法继续");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 人脸侦测相关
    ///////////////////////////////////////////////////////////////////////////

    private int cameraOrientation;
    private int[] cameraFaceModes;
    private Face[] faces;

    /**
     * Returns the largest supported face-detect mode. Camera2 defines OFF as 0, SIMPLE as 1 and
     * FULL as 2, so for modes {0, 1, 2} this returns 2. A null array, or one holding only OFF,
     * gives 0.
     */
    private int maxFaceDetectMode() {
        int mode = 0;
        if (cameraFaceModes != null) {
            for (int cameraFaceMode : cameraFaceModes) {
                mode = Math.max(mode, cameraFaceMode);
            }
        }
        return mode;
    }

    /**
     * True when any mode above OFF is supported.
     */
    private boolean isFaceDetectEnabled() {
        return maxFaceDetectMode() > 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 继承实现相关
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Locks the same object as onOpened, which runs on the camera thread. Whichever call runs
        // second sees both fields set, so exactly one of them builds the session.
        synchronized (this) {
            surfaceTexture = surface;
            if (device != null) {
                initCameraDevice(device, surface);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells TextureView to release the SurfaceTexture itself.
        if (surfacePreview != null) {
            // The preview Surface wraps this texture, so it is released before the texture goes
            // away.
            surfacePreview.release();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Builds a multipart body from the bitmap tagged with the face_record type, uploads it behind
     * a wait dialog, and passes the returned file URL to commitUrl.
     */
    private void uploadImage(Bitmap bitmap) {
        $.task().builder().wait(this, "上传人脸数据")
                .load(() -> $.service3.upload(ImageCompressRequestBody.createMultipartBody(bitmap, UploadFileType.face_record.value)))
                .loadSuccess(uploadFile -> commitUrl(uploadFile.FileUrl));
    }

    /**
     * Submits the uploaded URL to the sampling or verification service, chosen by mType, and
     * routes to a next page on success or to a dialog on failure.
     */
    private void commitUrl(String url) {
        String title = mType == Type.Gather ? "人脸采集" : "公安认证";
        $.task().builder().wait(this, title).load(() -> {
            if (mType == Type.Gather) {
                return $.service31.testFaceSample(mExamineItem.TestTimeId, mResId, url);
            } else {
                return $.service31.testIdentityVerify(mExamineItem.TestTimeId, mResId, url);
            }
        }).loadSuccess(value -> {
            // The reply's msg holds the number of samples still needed. For example, "2" opens the
            // remaining page with 2, and "0" opens the exam. A non-numeric msg makes parseInt
            // throw.
            int remaining = Integer.parseInt(value.msg);
            startWithRemaining(remaining);
        }).exception(false, e -> {
            String message = $.error().message(e, title + "失败");
            // Only Auth failures that carry server data are inspected, and that data is cast to
            // IdentityVerifyResult.
            if (mType == Type.Auth && e instanceof ServerException) {
                ApiResult result = ((ServerException) e).result;
                if (result != null && result.data != null) {
                    if (((IdentityVerifyResult) result.data).NeedCardVerify) {
                        // Sets the flag and relabels the button, so the next tap opens the ID card
                        // page.
                        needCardVerify = true;
                        mButton.setText("用身份证验证");
                        $.dialog(this).builder().title("身份证验证")
                                .message(message + "\r\n点击下方的【用身份证验证】跳转身份证上传界面，扫描身份证验证。");
                        return;
                    } else if (((IdentityVerifyResult) result.data).ManualAudit) {
                        // Builds a new message for the manual review case and shows it without the
                        // image.
                        message = $.error().message(e, "您已经提交了人工审核申请，请耐心等待监考审核，估计需要2-5分钟。");
                        $.dialog(this).builder().title("人工审核")
                                .message(message);
                        return;
                    }
                }
            }
            // General failure dialog: the uploaded image, with the error text above it when there
            // is any.
            View view = new ImageView(getContext());
            $(view).image(url);
            if (!TextUtils.isEmpty(message)) {
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                int vp = AfDensity.dp2px(8);
                int hp = AfDensity.dp2px(16);
                TextView textView = new TextView(getContext());
                textView.setText(message);
                textView.setPadding(hp, vp, hp, vp);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                layout.addView(textView, -1, -2);
                layout.addView(view);
                view = layout;
            }
            $.dialog(this).builder().title(title + "失败").view(view);
        });
    }

    /**
     * Set only by an Auth failure that asks for card verification. Once set, it changes what the
     * button does.
     */
    private boolean needCardVerify = false;

    /**
     * Opens the ID card upload page with the same exam context and closes this page.
     */
    private void startWithCardVerify() {
        UploadCardFragment.start(this, mResId, mNotes, mExamineItem, mPackId, mGroupId);
        finish();
    }

    /**
     * 跳转采集采样更多时，传递进度数
     *
     * @param remaining 远程返回此值
     */
    private void startWithRemaining(int remaining) {
        // A count of zero or less means sampling is done, so the exam opens. Otherwise the
        // remaining page gets the count.
        if (remaining <= 0) {
            ExamineSkeletonFragment.start(this, mResId, mNotes, mExamineItem, mPackId, mGroupId);
        } else {
            ExamineRemainingFragment.start(this, remaining, mResId, mNotes, mExamineItem, mPackId, mGroupId);
        }
        finish();
    }

    /**
     * Shows the image-and-error dialog with no action when it is dismissed.
     */
    private void alertWithImgUrl(String url, String title, Throwable e) {
        alertWithImgUrl(url, title, e, null);
    }

    /**
     * Builds the same view as the failure dialog in commitUrl. The button runs runnable when one
     * is given.
     */
    private void alertWithImgUrl(String url, String title, Throwable e, Runnable runnable) {
        View view = new ImageView(getContext());
        $(view).image(url);
        String message = $.error().message(e, title + "失败");
        if (!TextUtils.isEmpty(message)) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            int vp = AfDensity.dp2px(8);
            int hp = AfDensity.dp2px(16);
            TextView textView = new TextView(getContext());
            textView.setText(message);
            textView.setPadding(hp, vp, hp, vp);
            layout.addView(textView, -1, -2);
            layout.addView(view);
            view = layout;
        }
        $.dialog(this).builder().title(title + "失败").view(view).button("我知道了", (d, i) -> {
            if (runnable != null) {
                runnable.run();
            }
        });
    }

    /**
     * Runs on the camera thread when the still capture's JPEG arrives. It turns the JPEG into a
     * cropped bitmap and uploads it.
     */
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            // A JPEG image has a single plane holding the compressed bytes.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] array = new byte[buffer.remaining()];
            buffer.get(array);
            // Closed right after copying, so the one-image reader can deliver the next capture.
            image.close();
            Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
            // Rotates by the sensor orientation. With 270, a 1280x720 capture becomes 720x1280.
            if (cameraOrientation != 0) {
                Matrix m = new Matrix();
                m.postRotate(cameraOrientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            // Each crop value scales the crop frame's position by the bitmap-to-parent ratio. For
            // a 720-wide bitmap and a 1080-wide parent, a frame at left 180 and 720 wide gives x
            // 120 and width 480. Multiplying before dividing keeps integer precision.
            int left = mCropView.getLeft();
            int cropViewWidth = mCropView.getWidth();
            int top = mCropView.getTop();
            int cropViewHeight = mCropView.getHeight();
            int parentWidth = mCropParent.getWidth();
            int parentHeight = mCropParent.getHeight();
            // 按裁剪框在父布局中的位置比例裁剪图片
            bitmap = Bitmap.createBitmap(bitmap,
                    bitmap.getWidth() * left / parentWidth,
                    bitmap.getHeight() * top / parentHeight,
                    bitmap.getWidth() * cropViewWidth / parentWidth,
                    bitmap.getHeight() * cropViewHeight / parentHeight);
            // Effectively final copy so the lambda below can capture it.
            Bitmap img = bitmap;
            // In debug builds the cropped image is laid over the crop frame at full size, so the
            // crop can be checked on screen.
            if (App.app().isDebug()) {
                $.dispatch(() -> {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setImageBitmap(img);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mCropView.addView(imageView, -1, -1);
                });
            }
            // The upload is started from the camera thread.
            uploadImage(img);
        }
    }

    /**
     * Receives the session's configuration result. Success starts the preview, and failure closes
     * the page through an alert.
     */
    private class CaptureStateCallback extends CameraCaptureSession.StateCallback {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            AcquisitionCertificateFragment.this.session = session;
            initCameraDevice(session);
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            alertWithClose("会话失败", "打开摄像会话头失败，无法继续");
        }
    }

    /**
     * Receives the camera open result. Success stores the device and may start the session, and an
     * error closes the device and the page.
     */
    private class CameraStateCallback extends CameraDevice.StateCallback {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            // Pairs with the lock in onSurfaceTextureAvailable, so only the later of the two
            // builds the session.
            synchronized (AcquisitionCertificateFragment.this) {
                device = cameraDevice;
                if (surfaceTexture != null) {
                    initCameraDevice(device, surfaceTexture);
                }
            }
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {

        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            // Closes the device that reported the error, then shows an alert that ends the page.
            cameraDevice.close();
            alertWithClose("打开失败", "打开摄像头失败，无法继续");
        }
    }

    /**
     * Serves both the repeating preview and the still capture. Each completed result replaces
     * faces, which onButtonClick reads.
     */
    private class SessionCaptureCallback extends CameraCaptureSession.CaptureCallback {

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            if (isFaceDetectEnabled()) {
                // Written on the camera thread and read on a button tap, so a tap sees the latest
                // completed result.
                faces = result.get(CaptureResult.STATISTICS_FACES);
            }
        }
    }
}
