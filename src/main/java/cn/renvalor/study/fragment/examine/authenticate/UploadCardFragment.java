/*
 * Photographs an identity card with the camera2 API, crops it to the on-screen frame, uploads it
 * and asks a service to compare it, then opens the countdown or the exam page. Setup is a chain:
 * it finds a back-facing camera with JPEG output, checks or requests permission, and opens the
 * camera on a background HandlerThread. Once both the device and the preview SurfaceTexture exist,
 * it creates a session with a preview surface and an ImageReader surface, then starts a repeating
 * preview. A button tap sends a still capture to the ImageReader, whose listener decodes, rotates,
 * crops and uploads the image. After MAX_FAILCOUNT failed comparisons, the next capture submits
 * the last uploaded URL for manual audit instead.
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
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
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
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;
import cn.renvalor.study.network.ImageCompressRequestBody;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.Pager;
import com.andframe.exception.AfToastException;
import com.andframe.util.android.AfDensity;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@BindLayout(R.layout.fragment_upload_card)
@StatusBarPaddingType(Toolbar.class)
public class UploadCardFragment extends ApFragment implements TextureView.SurfaceTextureListener {

    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 5;

    /**
     * Same one-time handoff of notes as in the countdown page; it is cleared when onViewCreated
     * reads it.
     */
    private static ExamineNotes EXAM_NOTES;

    public static void start(Pager pager, String resId, ExamineNotes examineNotes, ExamineItem deputy, String packId, String groupId) {
        EXAM_NOTES = examineNotes;
        pager.startPager(UploadCardFragment.class, "EXTRA_DATA", resId
                , "EXTRA_DEPUTY", deputy, "EXTRA_PACK", packId, "EXTRA_GROUP",groupId);
    }

    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private String mResId;
    @InjectExtra(value = "EXTRA_DEPUTY", necessary = false)
    private ExamineItem mExamineItem;
    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    private String mPackId;
    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    private String mGroupId;

    @BindView(R.id.upload_card_layout)
    private View mCropParent;
    @BindView
    private TextureView mTextureView;
    @BindView(R.id.upload_card_crop)
    private ViewGroup mCropView;
    @BindView(R.id.upload_card_button)
    private TextView mButton;

    private ExamineNotes mNotes;
    private CameraDevice device;
    private Surface surfaceImage;
    private Surface surfacePreview;
    private SurfaceTexture surfaceTexture;
    private ImageReader imageReader;
    /**
     * Used for both the preview buffer and the ImageReader, so the two outputs share 1280x720.
     */
    private Size size = new Size(1280, 720);
    private String cameraId = null;
    /**
     * Started only in initCameraDevice(String); the Handler on its looper receives every camera,
     * session and image callback.
     */
    private HandlerThread handlerThread = new HandlerThread("upload_card_thread");
    private Handler threadHandler;
    private CameraManager manager;
    /**
     * Lens facing that initWithCheckCameraDevice looks for.
     */
    private int type = CameraMetadata.LENS_FACING_BACK;
    private CameraCaptureSession session;
    private int imageFormat = ImageFormat.JPEG;
    /**
     * Sensor rotation in degrees, applied to each decoded capture; it is set to 270 when the
     * camera does not report it.
     */
    private int cameraOrientation;
    /**
     * Counts failed comparisons; isManualAudit turns true once it reaches MAX_FAILCOUNT.
     */
    private int failCount = 0;
    private boolean isManualAudit = false;
    /**
     * Set before each comparison, so a manual audit can reuse the last uploaded photo.
     */
    private String lastCardUrl = null;


    @Override
    public void onViewCreated() {
        // Without notes there is nothing to carry forward, so the page closes before any camera
        // work starts.
        if (EXAM_NOTES == null) {
            finish();
            return;
        }
        mNotes = EXAM_NOTES;
        EXAM_NOTES = null;
        super.onViewCreated();
        // Registered before the camera opens, so whichever of texture and device arrives second
        // triggers session creation.
        mTextureView.setSurfaceTextureListener(this);
        initWithCheckCameraDevice(Objects.requireNonNull(getActivity()));
        mButton.setText("开始身份验证");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopRepeating has its own try so that a failure there does not skip closing the device,
        // the reader and the thread.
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

    @BindClick(R.id.upload_card_button)
    private void onButtonClick() {
        try {
            // device and session stay null until the camera opens and the session is configured,
            // so a tap before then throws and ends in the toast below.
            CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

            // Only the ImageReader surface is targeted, so the still frame reaches
            // ImageAvailableListener rather than the preview.
            builder.addTarget(surfaceImage);
            CaptureRequest captureRequest = builder.build();
            session.capture(captureRequest, new SessionCaptureCallback(),threadHandler);
        } catch (Throwable ex) {
            toast("抓拍失败", ex);
        }
    }

    /**
     * Failed comparisons allowed before the button switches to manual audit.
     */
    private static final int MAX_FAILCOUNT = 3;

    /*************************************************************
     * 检查相机信息、权限
     *************************************************************/

    private void initWithCheckCameraDevice(Activity activity) {
        manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);

        try {
            String[] cameraIdList = manager.getCameraIdList();
            String camera = null;
            CameraCharacteristics cameraCharacteristic;
            // The first camera whose facing matches wins, and later cameras are never examined.
            for (String id : cameraIdList) {
                cameraCharacteristic = manager.getCameraCharacteristics(id);
                Integer facing = cameraCharacteristic.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == type) {
                    CameraCharacteristics cameracharacteristics = manager.getCameraCharacteristics(id);
                    StreamConfigurationMap streamConfigurationMap = cameraCharacteristic.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // If that camera lacks JPEG output, the page alerts and stops without trying
                    // other cameras.
                    if (streamConfigurationMap == null || !streamConfigurationMap.isOutputSupportedFor(imageFormat)) {
                        alertWithClose("摄像头", "不支持 JEPG 格式抓取，请先更换手机");
                        return;
                    }
                    Integer orientation = cameraCharacteristic.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    if (orientation != null) {
                        cameraOrientation = orientation;
                    } else {
                        cameraOrientation = 270;
                    }
                    camera = id;
                    break;
                }
            }
            if (camera == null) {
                alertWithClose("摄像头", "您的手机未检测到摄像头，无法进行考试相关操作，请先更换带有摄像头的手机");
                return;
            }
            // Stored so the permission callback can open the same camera.
            cameraId = camera;
            initWithCheckCameraAccess(activity, camera);
        } catch (Throwable ex) {
            alertWithClose("无法查询或打开相机设备", ex.getMessage());
        }
    }

    /**
     * 检查权限
     */
    private void initWithCheckCameraAccess(Activity activity, String cameraId) {
        int grantType = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (grantType == PackageManager.PERMISSION_GRANTED) {
            initCameraDevice(cameraId);
        } else {
            // Asynchronous; the answer arrives in onRequestPermissionsResult with
            // REQUEST_PERMISSION.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }
    }

    // 获取权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // One permission was requested, so exactly one result is expected; an empty result, as
            // after a cancelled request, counts as a denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCameraDevice(cameraId);
            } else {
                alertWithClose("相机权限", "获取相机权限失败，无法继续");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /*****************************************************************************************************************Camera Handles
     * 开始获取相机数据
     */
    private void initCameraDevice(String cameraId) {
        try {
            // A thread can be started only once, so a second call throws and lands in the alert
            // below.
            handlerThread.start();
            threadHandler = new Handler(handlerThread.getLooper());
            manager.openCamera(cameraId, new CameraStateCallback(), threadHandler);
        } catch (Throwable ex) {
            alertWithClose("无法查询或打开相机设备", ex.getMessage());
        }
    }

    private class CameraStateCallback extends CameraDevice.StateCallback {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // Runs on the camera thread, while the texture callback runs on the UI thread. Both
            // lock the fragment, so whichever stores its field second sees the other and builds
            // the session.
            synchronized (UploadCardFragment.this) {
                device = camera;
                SurfaceTexture texture = surfaceTexture;
                if (texture != null) {
                    initCameraDevice(device, texture);
                }
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // The device is closed here, and the alert's button closes the page.
            camera.close();
            alertWithClose("打开失败", "打开摄像头失败，无法继续");
        }
    }

    /**
     * 开启摄像头
     */
    private void initCameraDevice(CameraDevice device, SurfaceTexture texture) {
        // Matches the preview buffer to the capture size.
        texture.setDefaultBufferSize(size.getWidth(), size.getHeight());

        // Holds at most one image, which is why each image is closed promptly after copying.
        imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), imageFormat, 1);
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(), threadHandler);
        surfaceImage = imageReader.getSurface();

        surfacePreview = new Surface(texture);
        try {
            // Both surfaces must be declared when the session is created to be usable later, the
            // preview as a repeating target and the reader as a still target.
            List<Surface> outputs = Arrays.asList(surfacePreview, surfaceImage);
            device.createCaptureSession(outputs, new CaptureStateCallback(), threadHandler);
        } catch (Throwable ex) {
            alertWithClose("无法查询或打开相机设备", ex.getMessage());
        }
    }

    private class CaptureStateCallback extends CameraCaptureSession.StateCallback {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            UploadCardFragment.this.session = session;
            // Stores the session, then starts the preview.
            initCameraDevice(session);
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            alertWithClose("会话失败", "打开摄像会话头失败，无法继续");
        }
    }

    /**
     * Capture results are not inspected; the image arrives through the ImageReader instead.
     */
    private static class SessionCaptureCallback extends CameraCaptureSession.CaptureCallback {
    }

    private void initCameraDevice(CameraCaptureSession session) {
        try {
            this.session = session;

            // The preview request targets only the preview surface and repeats until onDestroy
            // calls stopRepeating.
            final CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surfacePreview);

            CaptureRequest captureRequest = builder.build();
            session.setRepeatingRequest(captureRequest, new SessionCaptureCallback(),threadHandler);
        } catch (Throwable ex) {
            alertWithClose("无法查询或打开相机设备", ex.getMessage());
        }
    }



    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {

        @Override
        public void onImageAvailable(ImageReader reader) {
            // A JPEG image has a single plane holding the encoded bytes.
            Image image = reader.acquireLatestImage();
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();

            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);

            // Closed right after copying so the single-slot reader can accept the next capture.
            image.close();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            // Rotates by the sensor angle; a 1280x720 frame rotated by 90 or 270 becomes 720x1280.
            if (cameraOrientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(cameraOrientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // Maps the crop frame's offsets, taken as relative to mCropParent, onto bitmap pixels.
            // It multiplies before dividing, so a bitmap width of 720, a parent width of 1080 and
            // a frame left of 108 give x = 72.
            Bitmap cropBitmap = Bitmap.createBitmap(bitmap
                    , bitmap.getWidth() * mCropView.getLeft() / mCropParent.getWidth()
                    , bitmap.getHeight() * mCropView.getTop() / mCropParent.getHeight()
                    , bitmap.getWidth() * mCropView.getWidth() / mCropParent.getWidth()
                    , bitmap.getHeight() * mCropView.getHeight() / mCropParent.getHeight());

            // Debug builds show the cropped bitmap inside the crop frame for inspection.
            if (App.app().isDebug()) {
                $.dispatch(() -> {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setImageBitmap(cropBitmap);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mCropView.addView(imageView, -1, -1);
                });
            }

            // 定制提交人工审核
            if (lastCardUrl != null && isManualAudit) {
                submitManualAuditByUrl(lastCardUrl);
            } else {
                uploadImage(cropBitmap);
            }
        }
    }

    /**
     * 定制提交人工审核
     * @param url 照片地址
     */
    private void submitManualAuditByUrl(String url) {
        // On success the dialog's button closes the page; on failure the photo and error are shown
        // and the page stays.
        $.task().builder().wait(this, "提交人工审核").working(()-> $.service31.testPostAudit(mExamineItem.TestTimeId, mResId, url))
                .success(() -> $.dialog(this).builder().title("人工审核").message("提交成功！请耐心等待监考审核，预计需要2-5分钟时间。").button("我知道了",(dialog, which) -> finish()))
                .exception(false,e-> alertWithImgUrl(url,"提交人工审核",e));
    }

    /*************************************************************
     * 尺寸变更
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }
    /*****************************************************************************************************************SurfaceTexture
     * 初始化成功
     */
    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        // Same lock as CameraStateCallback.onOpened, so the session is built exactly once, by
        // whichever callback comes second.
        synchronized (this) {
            surfaceTexture = surface;
            if (device != null) {
                initCameraDevice(device, surfaceTexture);
            }
        }
    }
    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        // Returning true lets TextureView release the SurfaceTexture itself.
        if (surfacePreview != null) {
            surfacePreview.release();
        }
        return true;
    }
    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }

    /*****************************************************************************************************************
     * 上传文件
     */

    private void uploadImage(Bitmap bitmap) {
        // Uploads the compressed bitmap, then passes the returned FileUrl to the comparison.
        $.task().builder().wait(this,"上传身份证")
                .load(()-> $.service3.upload(ImageCompressRequestBody.createMultipartBody(bitmap, UploadFileType.face_record.value)))
                .loadSuccess(upload -> commitUrl(upload.FileUrl));
    }

    private void commitUrl(String url) {
        lastCardUrl = url;
        $.task().builder().wait(this,"上传")
                .load(()-> $.service31.testIdCardCompare(mExamineItem.TestTimeId, mResId, url))
                .loadSuccess(idcard->{
                    // The message is read as a whole number of seconds left, which
                    // startWithRemaining uses to choose the next page.
                    int remaining = Integer.parseInt(idcard.msg);
                    startWithRemaining(remaining);
                }).exception(false,e->{
                    // On the third failure failCount becomes 3, so the button is relabeled and the
                    // message explains the manual audit.
                    failCount += 1;
                    if(failCount >= MAX_FAILCOUNT) {
                        isManualAudit = true;
                        mButton.setText("提交人工审核");
                        e = new AfToastException($.error().message(e, "认证失败") + "，提交失败次数超过3次，点击下方【提交人工审核】按钮，提交人工审核。");
                    }
                    alertWithImgUrl(url,"身份认证",e);
                });
    }

    /*************************************************************
     * 跳转考试答题
     */
    private void startWithRemaining(int remaining) {
        // Zero or less goes straight to the exam; a positive value opens the countdown for that
        // many seconds.
        if (remaining <= 0) {
            ExamineSkeletonFragment.start(this, mResId, mNotes, mExamineItem, mPackId, mGroupId);
        } else {
            ExamineRemainingFragment.start(this, remaining, mResId, mNotes, mExamineItem, mPackId, mGroupId);
        }
        // Closes this page so the user cannot return to the capture step.
        finish();
    }



    /*************************************************************
     * 弹窗
     */

    private void alertWithClose(String title, String message) {
        // Every setup failure uses this, and its only button closes the page.
        $.dialog(this).builder().title(title).message(message).button("我知道了", (dialog,which) -> finish());
    }

    private void alertWithImgUrl(String url, String title, Throwable e) {
        alertWithImgUrl(url, title, e, null);
    }

    /**
     * fallback runs when the dialog's button is pressed; the shorter overload passes null, so its
     * button runs nothing extra.
     */
    private void alertWithImgUrl(String url, String title, Throwable e, Runnable fallback) {
        ImageView imageView = new ImageView(getContext());
        $(imageView).image(url);
        View contentView = imageView;
        String errorMsg = $.error().message(e, title + "失败");
        // If there is no error text, the dialog shows only the photo.
        if (!TextUtils.isEmpty(errorMsg)) {
            LinearLayout view = new LinearLayout(getContext());
            view.setOrientation(LinearLayout.VERTICAL);
            int paddingV = AfDensity.dp2px(8);
            int paddingH = AfDensity.dp2px(16);
            TextView tvMessage = new TextView(getContext());
            tvMessage.setText(errorMsg);
            tvMessage.setPadding(paddingH, paddingV, paddingH, paddingV);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the text spans the
            // dialog above the image.
            view.addView(tvMessage, -1, -2);
            view.addView(imageView);
            contentView = view;
        }
        $.dialog(this).builder().title(title + "失败").view(contentView).button("我知道了", (dialog,which) -> {
            if (fallback != null) {
                fallback.run();
            }
        });
    }
}
