/*
 * Checks the server for a newer app version, remembers in a cache whether that update is
 * mandatory, and drives the update dialog and download progress. infoFromService parses the reply
 * into a NewVersion, posts an UpdateMustEvent and caches the version when it is mandatory, and
 * converts it to the base class's ServiceVersion. isMustUpdate reads the cached entry back and
 * restores mNewVersion and mVersionInfo from it. showNeedUpdate shows a one-button, non-cancelable
 * dialog for mandatory updates and a two-button dialog otherwise. Each download button starts the
 * download and then attaches a progress dialog through showProgressDialog.
 */
package cn.renvalor.study.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.renvalor.study.$;
import cn.renvalor.study.event.UpdateMustEvent;
import cn.renvalor.study.fragment.user.UserLoginFragment;
import cn.renvalor.study.model.service3.NewVersion;

import com.andframe.api.Cacher;
import com.andframe.model.ServiceVersion;
import com.andframe.task.Downloader;
import com.andframe.util.java.AfMD5;
import com.andframe.util.java.AfReflecter;
import com.valnora.application.ApUpdateService;
import com.flyco.dialog.widget.NormalDialog;
import com.scwang.smart.refresh.layout.util.SmartUtil;

public class AppUpdateService extends ApUpdateService {

    /**
     * The key is stored as an MD5 hash. The entry holds the last mandatory NewVersion, or null
     * once an update is no longer mandatory.
     */
    private static final String KEY_IS_MUST_UPDATE = AfMD5.getMD5("IsMustUpdate");

    /**
     * The cache namespace is also an MD5 hash of a fixed string.
     */
    private Cacher cacher = $.cache(AfMD5.getMD5("AppUpdateService"));

    private NewVersion mNewVersion;

    AppUpdateService() {
    }

    @Override
    protected Downloader.DownloadEntity buildDownloadEntity(String url, String path) {
        Downloader.DownloadEntity entity = super.buildDownloadEntity(url, path);
        // This channel id is the one InTheExerciseService uses for its own notification.
        entity.setChannelId("channel_progress");
        return entity;
    }

    @Override
    protected ServiceVersion infoFromService(String info) throws Exception {
        mNewVersion = $.requireBody($.service3.checkNewVersion(info).execute()).parser();
        // A null parse result returns null and leaves the cached mandatory flag as it was.
        if (mNewVersion == null) {
            return null;
        }
        //强制更新
        if (mNewVersion.IsMustUpdate) {
            $.event().post(new UpdateMustEvent(mNewVersion));
            cacher.put(KEY_IS_MUST_UPDATE, mNewVersion);
        } else {
            // Writing null here makes isMustUpdate return false after the server drops the
            // mandatory flag.
            cacher.put(KEY_IS_MUST_UPDATE, null);
        }

        return getServiceVersionModel(mNewVersion);
    }

    private ServiceVersion getServiceVersionModel(NewVersion newVersion) {
        // Anonymous subclass whose initializer copies the fields. Update log lines are joined with
        // newlines, so ["Fix A", "Fix B"] becomes "Fix A\nFix B".
        return new ServiceVersion() {
            {
                downloadUrl = newVersion.DownUrl;
                serviceVersion = newVersion.NewVersion;
                forcedUpgrade = newVersion.IsMustUpdate;
                updateDescribe = TextUtils.join("\n", newVersion.UpdateLog);
            }
        };
    }

    public boolean isMustUpdate() {
        // As a side effect, this overwrites mNewVersion and mVersionInfo with the cached data. It
        // returns true only when the cached mandatory version ranks above the running mVersion
        // after both pass through transformVersion.
        NewVersion cache = cacher.get(KEY_IS_MUST_UPDATE, NewVersion.class);
        if (cache != null && cache.IsMustUpdate) {
            mNewVersion = cache;
            mVersionInfo = getServiceVersionModel(cache);
            if (transformVersion(mVersion) < transformVersion(mNewVersion.NewVersion)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void showNeedUpdate() {
        Activity activity = $.pager().currentActivity();
        if (activity != null && isNeedUpdate()) {

            // For a mandatory update, the page stack is first unwound to the login fragment. If
            // finishBatchUntil returns false, no dialog is shown.
            if(mNewVersion != null && mNewVersion.IsMustUpdate){
                //如果是强制更新 就直接退到登录页面
                if (!$.pager().finishBatchUntil(UserLoginFragment.class)) {
                    return;
                }
            }

            String message = String.format(
                    "系统检查到可用更新\r\n" +
                            "    更新版本：%s\r\n" +
                            "    当前版本：%s\r\n" +
                            "\r\n%s", mVersionInfo.serviceVersion, mVersion, mVersionInfo.updateDescribe);

            final NormalDialog dialog = new NormalDialog(activity);
            dialog.title("可用更新");
            dialog.content(message);
            dialog.style(0);
            dialog.contentGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // The mandatory dialog has one button and ignores back presses and outside touches, so
            // the download button is the only way to leave it.
            if (mNewVersion != null && mNewVersion.IsMustUpdate) {
                ((NormalDialog) dialog.btnNum(1)).btnText("下载更新");
                dialog.setOnBtnClickL(() -> {
                    dialog.dismiss();
                    // The unwind is repeated on click, and the download starts only if it
                    // succeeds.
                    if ($.pager().finishBatchUntil(UserLoginFragment.class)) {
                        //强制更新
                        start(mVersionInfo.downloadUrl, mVersionInfo.serviceVersion);
                        showProgressDialog();
                    }
                });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            } else {
                dialog.btnNum(2);
                dialog.btnText("暂不更新", "下载更新");
                // The first button has no listener; only the second button starts the download.
                dialog.setOnBtnClickL(null, () -> {
                    // showProgressDialog must follow start, because it does nothing unless
                    // Downloader.isDownloading already reports this URL.
                    start(mVersionInfo.downloadUrl, mVersionInfo.serviceVersion);
                    showProgressDialog();
                    dialog.dismiss();
                });
            }
            dialog.show();
        }
    }

    /**
     * A progress listener is attached only while the URL is downloading and an activity exists;
     * otherwise nothing is shown.
     */
    private void showProgressDialog() {
        Activity activity = $.pager().currentActivity();
        if (Downloader.isDownloading(mVersionInfo.downloadUrl) && activity != null) {

            Downloader.setListener(mVersionInfo.downloadUrl, new Downloader.DownloadViewerListener() {
                private ProgressBar progressBar;
                private Dialog dialog;

                @Override
                public void onDownloadStart(Downloader.DownloadEntity entity) {
                    progressBar = new ProgressBar(activity);
                    progressBar.setMax(100);
                    // Uses reflection to clear the private indeterminate-only field by name, so a
                    // code-built ProgressBar with the horizontal drawable can show determinate
                    // progress.
                    AfReflecter.setMemberNoException(progressBar, "mOnlyIndeterminate", false);
                    Drawable draw = activity.getResources().getDrawable(android.R.drawable.progress_horizontal);
                    progressBar.setProgressDrawable(draw);

                    int padding = SmartUtil.dp2px(25);
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setPadding(padding, padding, padding, padding);
                    layout.setGravity(Gravity.CENTER);
                    // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout values, so the bar
                    // fills the width.
                    layout.addView(progressBar, -1, -2);

                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(1);

                    dialog = $.dialog((Context) activity).builder()
                            .cancelable(false)
                            .title("正在下载...")
                            .view(layout)
                            .button("后台下载", (di, i) -> {
                                // Dropping both references lets the download continue in the
                                // background. Later progress callbacks then skip the bar, and
                                // finish and fail no longer touch the dialog.
                                this.dialog = null;
                                this.progressBar = null;
                            })
                            .show();
                }

                @Override
                public void onDownloadProgress(Downloader.DownloadEntity entity, float scale, long max, long downloaded) {
                    if (progressBar != null) {
                        progressBar.setIndeterminate(false);
                        // scale is treated as a fraction of the maximum of 100, so 0.42 sets
                        // progress to 42.
                        progressBar.setProgress((int) (scale * 100));
                    }
                }

                @Override
                public boolean onDownloadFinish(Downloader.DownloadEntity entity) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return true;
                }

                @Override
                public boolean onDownloadFail(Downloader.DownloadEntity entity, String message, Throwable error) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The progress dialog is closed first, then the base listener's failure
                    // handling runs.
                    return super.onDownloadFail(entity, message, error);
                }
            });
        }
    }
}
