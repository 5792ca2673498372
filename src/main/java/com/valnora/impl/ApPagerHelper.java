package com.valnora.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.andframe.$;
import com.andframe.activity.AfFragmentActivity;
import com.andframe.api.query.ViewQuery;
import com.andframe.application.AfApp;
import com.andframe.feature.AfIntent;
import com.andframe.util.java.AfReflecter;
import com.valnora.annotation.BindTitle;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.annotation.statusbar.StatusBarTranslucent;
import com.valnora.api.ApPager;
import com.valnora.application.ApApp;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * What every com.valnora page (activity or fragment) adds to its framework base: the status bar
 * (@StatusBarTranslucent, @StatusBarPadding, @StatusBarPaddingType), @BindTitle, the toolbar's back
 * icon, events, and the permission flow. A doXWithPermissionCheck(task) stores the task; the
 * page's dispatcher then calls doX() (the task runs once) or one of the showXForY callbacks.
 */
public class ApPagerHelper {

    public static final int DEVICE = 0, LOCATION = 1, STORAGE = 2, CAMERA = 3, INSTALL = 4, RECORD_AUDIO = 5;
    private static final String[] NAMES = {"读取设备信息", "定位", "存储", "相机", "安装应用", "录音"};
    private static final String[][] PERMISSIONS = {
            {Manifest.permission.READ_PHONE_STATE},
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
            {Manifest.permission.CAMERA},
            {Manifest.permission.REQUEST_INSTALL_PACKAGES},
            {Manifest.permission.RECORD_AUDIO}};
    /** request codes of checkPermissions (base + group) and of the install-sources settings page */
    private static final int REQUEST_PERMISSIONS = 0x7A00, REQUEST_INSTALL = 0x7A10;

    protected final ApPager mPager;
    protected boolean mUsingSwipeBack = true;
    private final Runnable[] mTasks = new Runnable[NAMES.length];

    public ApPagerHelper(ApPager pager) {
        mPager = pager;
    }

    //<editor-fold desc="lifecycle">

    /** Called before the activity applies its theme. */
    public void setTheme(int resid) {
    }

    public void onCreate() {
        if (mPager instanceof Activity) {
            applyTranslucent((Activity) mPager);
        }
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated() {
        View root = rootView();
        if (root == null) {
            return;
        }
        applyStatusBarPadding(root);
        Toolbar toolbar = findViewByType(root, Toolbar.class);
        if (toolbar != null) {
            BindTitle title = AfReflecter.getAnnotation(mPager.getClass(), BindTitle.class);
            if (title != null) {
                toolbar.setTitle(title.value() > 0 ? root.getContext().getString(title.value()) : title.title());
            }
            // the back icon of the toolbar closes the page like the back key
            toolbar.setNavigationOnClickListener(v -> {
                Activity activity = mPager.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            });
        }
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
        java.util.Arrays.fill(mTasks, null);
    }

    public void onActivityResult(AfIntent intent, int requestCode, int resultCode) {
        if (requestCode == REQUEST_INSTALL) {
            if (canInstall()) {
                mPager.doInstall();
            } else {
                showDeniedForInstall();
            }
        }
    }

    /** A view missing from the activity's window is looked up in the page's own root (it may have moved, e.g. into a dialog). */
    public View findViewById(int id) {
        View root = rootView();
        return root == null ? null : root.findViewById(id);
    }

    /** @return true when the helper closes the page itself (never here: pages close normally). */
    public boolean finish() {
        return false;
    }

    /** Swipe-back is not built in this layer; pages that must not be swiped away say so here. */
    public void setUsingSwipeBack(boolean using) {
        mUsingSwipeBack = using;
    }

    public void postEvent(Object event) {
        $.event().post(event);
    }
    //</editor-fold>

    //<editor-fold desc="status bar">

    /** The status-bar setting of a page hosted in activity: its hosted fragment's, the activity's, or the app's default. */
    protected static StatusBarTranslucent translucentOf(Activity activity) {
        StatusBarTranslucent translucent = null;
        if (activity instanceof AfFragmentActivity) {
            translucent = AfReflecter.getAnnotation(((AfFragmentActivity) activity).getFragmentClazz(), StatusBarTranslucent.class);
        }
        if (translucent == null && activity != null) {
            translucent = AfReflecter.getAnnotation(activity.getClass(), StatusBarTranslucent.class);
        }
        if (translucent == null && AfApp.get() instanceof ApApp) {
            translucent = ((ApApp) AfApp.get()).defaultStatusBarTranslucent();
        }
        return translucent;
    }

    /** The window draws under the status bar, which is tinted with the setting's colour at its opacity. */
    protected void applyTranslucent(Activity activity) {
        StatusBarTranslucent translucent = translucentOf(activity);
        if (translucent == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        int color = translucent.color() == 0 ? Color.BLACK : ContextCompat.getColor(activity, translucent.color());
        float alpha = Math.max(0f, Math.min(1f, translucent.value()));
        window.setStatusBarColor(ColorUtils.setAlphaComponent(color, Math.round(255 * alpha)));
    }

    /** Under a translucent status bar, the views named by the page's annotations move down by its height. */
    protected void applyStatusBarPadding(View root) {
        if (translucentOf(mPager.getActivity()) == null) {
            return;
        }
        int height = statusBarHeight(root.getContext());
        StatusBarPadding padding = AfReflecter.getAnnotation(mPager.getClass(), StatusBarPadding.class);
        if (padding != null) {
            padTop(padding.value() == 0 ? root : root.findViewById(padding.value()), height);
        }
        StatusBarPaddingType paddingType = AfReflecter.getAnnotation(mPager.getClass(), StatusBarPaddingType.class);
        if (paddingType != null) {
            for (Class<? extends View> type : paddingType.value()) {
                padTop(findViewByType(root, type), height);
            }
        }
    }

    private static void padTop(View view, int height) {
        if (view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += height;
            view.setLayoutParams(params);
        }
    }

    public static int statusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
    //</editor-fold>

    //<editor-fold desc="views">

    /** the page's root view (the view its ViewQuery was made on) */
    protected View rootView() {
        ViewQuery<? extends ViewQuery<?>> query = mPager.getViewQuery();
        return query == null ? null : query.view();
    }

    /** the first view of the type in the tree of view (depth first), or null */
    public static <V extends View> V findViewByType(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findViewByType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="permissions">

    private void task(int group, Runnable task) {
        mTasks[group] = task;
    }

    /** the permissions were granted: the stored task runs once */
    private void run(int group) {
        Runnable task = mTasks[group];
        mTasks[group] = null;
        if (task != null) {
            task.run();
        }
    }

    private void rationale(int group, PermissionRequest request) {
        $.dialog(mPager.getContext()).builder(false)
                .title("权限申请")
                .message("需要" + NAMES[group] + "权限才能继续，是否授权？")
                .button("取消", (dialog, which) -> request.cancel())
                .button("授权", (dialog, which) -> request.proceed())
                .show();
    }

    private void denied(int group) {
        mTasks[group] = null;
        mPager.toast("没有" + NAMES[group] + "权限，无法继续");
    }

    private void neverAsk(int group) {
        mTasks[group] = null;
        Context context = mPager.getContext();
        $.dialog(context).builder()
                .title("权限被禁止")
                .message(NAMES[group] + "权限已被禁止，请在系统设置中为应用开启该权限。")
                .button("取消")
                .button("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                })
                .show();
    }

    /**
     * For an activity page without a generated dispatcher (ApFragmentActivity): checks and asks for
     * the permissions of a group itself; the answer comes back through onRequestPermissionsResult.
     */
    public void checkPermissions(int group) {
        Activity activity = mPager.getActivity();
        String[] permissions = PERMISSIONS[group];
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            run(group);
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
            rationale(group, new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS + group);
                }

                @Override
                public void cancel() {
                    denied(group);
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS + group);
        }
    }

    /** the answer to checkPermissions; other request codes are ignored */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        int group = requestCode - REQUEST_PERMISSIONS;
        if (group < 0 || group >= PERMISSIONS.length) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            run(group);
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(mPager.getActivity(), PERMISSIONS[group])) {
            neverAsk(group);
        } else {
            denied(group);
        }
    }

    /** Installing is allowed by a settings switch (Android 8+), not a runtime permission: asks for it when off. */
    public void doInstallWithPermissionCheck() {
        if (canInstall()) {
            mPager.doInstall();
        } else {
            showRationaleForInstall(new PermissionRequest() {
                @Override
                public void proceed() {
                    Context context = mPager.getContext();
                    mPager.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + context.getPackageName())), REQUEST_INSTALL);
                }

                @Override
                public void cancel() {
                    showDeniedForInstall();
                }
            });
        }
    }

    private boolean canInstall() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || mPager.getContext().getPackageManager().canRequestPackageInstalls();
    }

    public void doDeviceWithPermissionCheck(Runnable task) { task(DEVICE, task); }
    public void doDevice() { run(DEVICE); }
    public void showRationaleForDevice(PermissionRequest request) { rationale(DEVICE, request); }
    public void showDeniedForDevice() { denied(DEVICE); }
    public void showNeverAskForDevice() { neverAsk(DEVICE); }

    public void doLocationWithPermissionCheck(Runnable task) { task(LOCATION, task); }
    public void doLocation() { run(LOCATION); }
    public void showRationaleForLocation(PermissionRequest request) { rationale(LOCATION, request); }
    public void showDeniedForLocation() { denied(LOCATION); }
    public void showNeverAskForLocation() { neverAsk(LOCATION); }

    public void doStorageWithPermissionCheck(Runnable task) { task(STORAGE, task); }
    public void doStorage() { run(STORAGE); }
    public void showRationaleForStorage(PermissionRequest request) { rationale(STORAGE, request); }
    public void showDeniedForStorage() { denied(STORAGE); }
    public void showNeverAskForStorage() { neverAsk(STORAGE); }

    public void doCameraWithPermissionCheck(Runnable task) { task(CAMERA, task); }
    public void doCamera() { run(CAMERA); }
    public void showRationaleForCamera(PermissionRequest request) { rationale(CAMERA, request); }
    public void showDeniedForCamera() { denied(CAMERA); }
    public void showNeverAskForCamera() { neverAsk(CAMERA); }

    public void doInstallWithPermissionCheck(Runnable task) { task(INSTALL, task); }
    public void doInstall() { run(INSTALL); }
    public void showRationaleForInstall(PermissionRequest request) { rationale(INSTALL, request); }
    public void showDeniedForInstall() { denied(INSTALL); }
    public void showNeverAskForInstall() { neverAsk(INSTALL); }

    public void doRecordAudioWithPermissionCheck(Runnable task) { task(RECORD_AUDIO, task); }
    public void doRecordAudio() { run(RECORD_AUDIO); }
    public void showRationaleForRecordAudio(PermissionRequest request) { rationale(RECORD_AUDIO, request); }
    public void showDeniedForRecordAudio() { denied(RECORD_AUDIO); }
    public void showNeverAskForRecordAudio() { neverAsk(RECORD_AUDIO); }
    //</editor-fold>
}
