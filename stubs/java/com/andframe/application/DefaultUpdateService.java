// Stand-in for com.andframe (not served): update check, download and install of a new APK.
package com.andframe.application;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.andframe.$;
import com.andframe.api.service.UpdateService;
import com.andframe.model.ServiceVersion;
import com.andframe.task.Downloader;

import java.io.File;

public class DefaultUpdateService implements UpdateService {

    /** the server's newest version (after a check) */
    protected ServiceVersion mVersionInfo;
    /** the installed version name */
    protected String mVersion = AfApp.get().getVersion();

    @Override
    public void checkUpdate() {
        checkUpdate(false);
    }

    @Override
    public void checkUpdate(boolean feedback) {
        $.task().builder()
                .load(() -> infoFromService(mVersion))
                .loadSuccess(false, info -> {
                    mVersionInfo = info;
                    if (isNeedUpdate()) {
                        showNeedUpdate();
                    } else if (feedback) {
                        $.toaster().toast("已是最新版本");
                    }
                })
                .exception(false, e -> {
                    if (feedback) {
                        $.toaster().error("检查更新失败", e);
                    }
                })
                .post();
    }

    /** worker thread: asks the server; null = no newer version */
    protected ServiceVersion infoFromService(String version) throws Exception {
        return null;
    }

    public boolean isDownloading() {
        return mVersionInfo != null && mVersionInfo.downloadUrl != null && Downloader.isDownloading(mVersionInfo.downloadUrl);
    }

    public boolean isNeedUpdate() {
        return mVersionInfo != null && mVersionInfo.serviceVersion != null
                && transformVersion(mVersion) < transformVersion(mVersionInfo.serviceVersion);
    }

    /** "4.2.10" -> 4002010000 (comparable numbers) */
    public long transformVersion(String version) {
        String[] parts = version == null ? new String[0] : version.split("\\.");
        long value = 0;
        for (int i = 0; i < 4; i++) {
            String digits = i < parts.length ? parts[i].replaceAll("[^0-9]", "") : "";
            value = value * 1000 + (digits.isEmpty() ? 0 : Long.parseLong(digits));
        }
        return value;
    }

    protected void showNeedUpdate() {
        Activity activity = $.pager().currentActivity();
        if (activity == null) {
            return;
        }
        String message = String.format("新版本：%s\n当前版本：%s\n\n%s",
                mVersionInfo.serviceVersion, mVersion, mVersionInfo.updateDescribe == null ? "" : mVersionInfo.updateDescribe);
        $.dialog(activity).showDialog("可用更新", message, "暂不更新", "下载更新",
                (dialog, which) -> start(mVersionInfo.downloadUrl, mVersionInfo.serviceVersion));
    }

    protected Downloader.DownloadEntity buildDownloadEntity(String url, String path) {
        Downloader.DownloadEntity entity = new Downloader.DownloadEntity(url, path);
        entity.Name = AfApp.get().getAppName() + "-" + mVersionInfo.serviceVersion + ".apk";
        entity.Notify = new Downloader.NotifyEntity();
        entity.Notify.ContentTitle = AfApp.get().getAppName() + " " + mVersionInfo.serviceVersion;
        return entity;
    }

    /** downloads the APK of the given version and installs it when done */
    public void start(String downloadUrl, String version) {
        if (mVersionInfo == null) {
            mVersionInfo = new ServiceVersion();
            mVersionInfo.downloadUrl = downloadUrl;
            mVersionInfo.serviceVersion = version;
        }
        if (Downloader.isDownloading(downloadUrl)) {
            return;
        }
        String path = AfApp.get().getWorkspacePath("update");
        Downloader.download(buildDownloadEntity(downloadUrl, path), new Downloader.DownloadViewerListener() {
            @Override
            public boolean onDownloadFinish(Downloader.DownloadEntity entity) {
                install(new File(entity.getFullPath()));
                return true;
            }
        });
    }

    public void install(File apkfile) {
        AfApp app = AfApp.get();
        Uri uri;
        String authority = app.getMetaData("FILE_PROVIDER");
        try {
            uri = FileProvider.getUriForFile(app, authority, apkfile);
        } catch (Exception e) {
            uri = Uri.fromFile(apkfile);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        app.startActivity(intent);
    }
}
