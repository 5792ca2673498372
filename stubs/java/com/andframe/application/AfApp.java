// Stand-in for com.andframe (not served): the Application base with the framework's factory methods.
package com.andframe.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.andframe.api.DialogBuilder;
import com.andframe.api.pager.PagerManager;
import com.andframe.api.pager.items.ItemsHelper;
import com.andframe.api.pager.items.ItemsPager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.service.UpdateService;
import com.andframe.api.task.TaskExecutor;
import com.andframe.api.viewer.Viewer;
import com.andframe.caches.AfJsonCache;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.impl.dialog.AfDialogBuilder;
import com.andframe.impl.helper.ItemsPagerHelper;
import com.andframe.impl.pager.AfPagerManager;
import com.andframe.impl.pager.status.DefaultStatusLayoutManager;
import com.andframe.impl.query.AfViewQuery;
import com.andframe.task.DefaultTaskExecutor;

import java.io.File;

public class AfApp extends Application {

    private static AfApp mApp;

    private PagerManager mPagerManager;
    private TaskExecutor mTaskExecutor;
    private UpdateService mUpdateService;
    private AfExceptionHandler mExceptionHandler;
    private Bundle mMetaData;
    private boolean mRestored = false;

    public static AfApp get() {
        return mApp;
    }

    public AfApp() {
        mApp = this;
    }

    //<editor-fold desc="startup">
    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        mExceptionHandler = newExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);
        registerActivityLifecycleCallbacks(new StateCallbacks());
        initLeakCanary();
        try {
            initApp();
        } catch (Throwable e) {
            mExceptionHandler.onHandleException(e, "AfApp.initApp", String.valueOf(e));
        }
    }

    /** hook: app-wide initialisation, run once from onCreate */
    protected void initApp() throws Exception {
    }

    protected void initLeakCanary() {
    }

    /** hook: app state kept across a process restart (saved with the activities' state) */
    protected void onSaveInstanceState(AfJsonCache jsonCache) {
    }

    /** hook: called once, when the system recreates an activity from saved state in a new process */
    protected void onRestoreInstanceState(AfJsonCache jsonCache) {
    }

    protected Class<? extends Activity> getMainActivityClass() {
        return null;
    }

    /** the main activity class for other framework classes (getMainActivityClass is protected) */
    public final Class<? extends Activity> mainActivityClass() {
        return getMainActivityClass();
    }

    private class StateCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (savedInstanceState != null && !mRestored) {
                mRestored = true;
                onRestoreInstanceState(new AfJsonCache(AfApp.this, "AfApp.InstanceState"));
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            mRestored = true;
            onSaveInstanceState(new AfJsonCache(AfApp.this, "AfApp.InstanceState"));
        }

        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
    //</editor-fold>

    //<editor-fold desc="factories">
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ViewQuery<? extends ViewQuery<?>> newViewQuery(Viewer viewer) {
        return new AfViewQuery(viewer);
    }

    public DialogBuilder newDialogBuilder(Context context) {
        return new AfDialogBuilder(context);
    }

    public StatusLayoutManager<?> newStatusManager(Context context) {
        return new DefaultStatusLayoutManager(context);
    }

    public <T> ItemsHelper<T> newItemsPagerHelper(ItemsPager<T> pager) {
        return new ItemsPagerHelper<>(pager);
    }

    public PagerManager newPagerManager() {
        return new AfPagerManager();
    }

    public TaskExecutor newTaskExecutor() {
        return new DefaultTaskExecutor();
    }

    public UpdateService newUpdateService() {
        return new DefaultUpdateService();
    }

    public AfExceptionHandler newExceptionHandler() {
        return new AfExceptionHandler();
    }

    public AppSettings newAppSetting() {
        return new AppSettings(this);
    }
    //</editor-fold>

    //<editor-fold desc="singletons made by the factories">
    public PagerManager getPagerManager() {
        if (mPagerManager == null) {
            mPagerManager = newPagerManager();
        }
        return mPagerManager;
    }

    public TaskExecutor getTaskExecutor() {
        if (mTaskExecutor == null) {
            mTaskExecutor = newTaskExecutor();
        }
        return mTaskExecutor;
    }

    public UpdateService getUpdateService() {
        if (mUpdateService == null) {
            mUpdateService = newUpdateService();
        }
        return mUpdateService;
    }

    public AfExceptionHandler getExceptionHandler() {
        if (mExceptionHandler == null) {
            mExceptionHandler = newExceptionHandler();
        }
        return mExceptionHandler;
    }
    //</editor-fold>

    //<editor-fold desc="app information">
    public boolean isUserLoggedIn() {
        return false;
    }

    /** debuggable build; false before the base context is attached */
    public boolean isDebug() {
        return getBaseContext() != null && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isMainProcess() {
        String process = Application.getProcessName();
        return process == null || process.equals(getPackageName());
    }

    public String getAppName() {
        return String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
    }

    public String getVersion() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name == null ? "1.0" : name;
        } catch (Exception e) {
            return "1.0";
        }
    }

    /** a manifest <meta-data> value as text, or null */
    public String getMetaData(String key) {
        if (mMetaData == null) {
            try {
                mMetaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (Exception ignored) {
            }
            if (mMetaData == null) {
                mMetaData = new Bundle();
            }
        }
        Object value = mMetaData.get(key);
        return value == null ? null : value.toString();
    }

    public String getMetaData(String key, String defValue) {
        String value = getMetaData(key);
        return value == null ? defValue : value;
    }

    /** the app's working folder (created when missing), or a sub folder of it */
    public String getWorkspacePath(String sub) {
        File root = getExternalFilesDir(null);
        if (root == null) {
            root = getFilesDir();
        }
        File dir = sub == null || sub.isEmpty() ? root : new File(root, sub);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
    //</editor-fold>
}
