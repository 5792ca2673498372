// Stand-in for com.andframe (not served): HTTP file download with listener callbacks (main thread) and a progress notification.
package com.andframe.task;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.andframe.application.AfApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Downloader {

    public static class NotifyEntity {
        public String ContentTitle;
        public String ContentText;
    }

    public static class DownloadEntity {
        public String DownloadUrl;
        /** the folder the file goes into; the file itself when there is no Name */
        public String DownloadPath;
        /** the file name */
        public String Name;
        /** null = no notification */
        public NotifyEntity Notify;
        protected String channelId = "download";

        public DownloadEntity(String url, String path) {
            DownloadUrl = url;
            DownloadPath = path;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getFullPath() {
            return Name == null || Name.isEmpty() ? DownloadPath : new File(DownloadPath, Name).getAbsolutePath();
        }
    }

    /**
     * Callbacks on the main thread. The notification is updated whatever the boolean results are;
     * tapping the finished notification calls notifyClick.
     */
    public interface DownloadListener {
        void onDownloadStart(DownloadEntity entity);
        /** scale: 0..1 of the total bytes */
        void onDownloadProgress(DownloadEntity entity, float scale, long downloaded, long total);
        boolean onDownloadFinish(DownloadEntity entity);
        boolean onDownloadFail(DownloadEntity entity, String error, Throwable e);
        /** the listener was replaced by another (setListener) while the download runs */
        boolean onBreakAway(DownloadEntity entity);
        void notifyClick(DownloadEntity entity);
    }

    /** a DownloadListener with empty defaults */
    public static class DownloadViewerListener implements DownloadListener {
        @Override public void onDownloadStart(DownloadEntity entity) { }
        @Override public void onDownloadProgress(DownloadEntity entity, float scale, long downloaded, long total) { }
        @Override public boolean onDownloadFinish(DownloadEntity entity) { return false; }
        @Override public boolean onDownloadFail(DownloadEntity entity, String error, Throwable e) { return false; }
        @Override public boolean onBreakAway(DownloadEntity entity) { return false; }
        @Override public void notifyClick(DownloadEntity entity) { }
    }

    private static final Map<String, DownloadListener> sDownloading = new HashMap<>();
    private static final Map<Integer, DownloadEntity> sFinished = new HashMap<>();
    private static final Map<Integer, DownloadListener> sFinishedListeners = new HashMap<>();
    private static final String ACTION_CLICK = "com.andframe.task.Downloader.CLICK";
    private static BroadcastReceiver sReceiver;

    public static synchronized boolean isDownloading(String url) {
        return sDownloading.containsKey(url);
    }

    /** viewers of running downloads (a progress dialog...): told besides the listener given to download() */
    private static final Map<String, DownloadListener> sViewers = new HashMap<>();

    /** gives a running download a viewer; the viewer it had before breaks away */
    public static synchronized void setListener(String url, DownloadListener listener) {
        if (sDownloading.containsKey(url)) {
            DownloadListener old = sViewers.put(url, listener);
            if (old != null && old != listener) {
                Dispatcher.runOnMain(() -> old.onBreakAway(new DownloadEntity(url, null)));
            }
        }
    }

    private static synchronized DownloadListener listener(String url) {
        return both(sViewers.get(url), sDownloading.get(url));
    }

    /** the viewer, then the owner */
    private static DownloadListener both(DownloadListener viewer, DownloadListener owner) {
        DownloadListener[] listeners = viewer == null ? new DownloadListener[]{owner} : new DownloadListener[]{viewer, owner};
        return new DownloadViewerListener() {
            @Override public void onDownloadStart(DownloadEntity entity) {
                for (DownloadListener l : listeners) if (l != null) l.onDownloadStart(entity);
            }
            @Override public void onDownloadProgress(DownloadEntity entity, float scale, long downloaded, long total) {
                for (DownloadListener l : listeners) if (l != null) l.onDownloadProgress(entity, scale, downloaded, total);
            }
            @Override public boolean onDownloadFinish(DownloadEntity entity) {
                for (DownloadListener l : listeners) if (l != null) l.onDownloadFinish(entity);
                return true;
            }
            @Override public boolean onDownloadFail(DownloadEntity entity, String error, Throwable e) {
                for (DownloadListener l : listeners) if (l != null) l.onDownloadFail(entity, error, e);
                return true;
            }
            @Override public void notifyClick(DownloadEntity entity) {
                for (DownloadListener l : listeners) if (l != null) l.notifyClick(entity);
            }
        };
    }

    public static void download(String url, String path, DownloadListener listener) {
        download(new DownloadEntity(url, path), listener);
    }

    public static void download(DownloadEntity entity, DownloadListener listener) {
        synchronized (Downloader.class) {
            if (sDownloading.containsKey(entity.DownloadUrl)) {
                setListener(entity.DownloadUrl, listener);
                return;
            }
            sDownloading.put(entity.DownloadUrl, listener == null ? new DownloadViewerListener() : listener);
        }
        Thread thread = new Thread(() -> run(entity), "Downloader");
        thread.setDaemon(true);
        thread.start();
    }

    private static void run(DownloadEntity entity) {
        String url = entity.DownloadUrl;
        int notifyId = url.hashCode();
        DownloadListener starter = listener(url);
        Dispatcher.runOnMain(() -> starter.onDownloadStart(entity));
        notify(entity, notifyId, "正在下载", 0, null);
        File file = new File(entity.getFullPath());
        File temp = new File(file.getPath() + ".tmp");
        try {
            //noinspection ResultOfMethodCallIgnored
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLengthLong();
            long downloaded = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                    int percent = total > 0 ? (int) (downloaded * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        long done = downloaded;
                        DownloadListener listener = listener(url);
                        Dispatcher.runOnMain(() -> listener.onDownloadProgress(entity, total > 0 ? (float) done / total : 0, done, total));
                        notify(entity, notifyId, "正在下载 " + percent + "%", percent, null);
                    }
                }
            } finally {
                connection.disconnect();
            }
            if ((file.exists() && !file.delete()) || !temp.renameTo(file)) {
                throw new java.io.IOException("无法保存文件：" + file);
            }
            DownloadListener listener = finish(url);
            notify(entity, notifyId, "下载完成", 100, listener);
            Dispatcher.runOnMain(() -> listener.onDownloadFinish(entity));
        } catch (Throwable e) {
            //noinspection ResultOfMethodCallIgnored
            temp.delete();
            DownloadListener listener = finish(url);
            notify(entity, notifyId, "下载失败", 0, listener);
            Dispatcher.runOnMain(() -> listener.onDownloadFail(entity, "下载失败：" + e.getMessage(), e));
        }
    }

    private static synchronized DownloadListener finish(String url) {
        return both(sViewers.remove(url), sDownloading.remove(url));
    }

    /** finished != null: the final notification, whose tap goes to that listener */
    private static void notify(DownloadEntity entity, int id, String text, int percent, DownloadListener finished) {
        if (entity.Notify == null) {
            return;
        }
        Context context = AfApp.get();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(entity.channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(entity.channelId, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, entity.channelId)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(entity.Notify.ContentTitle == null ? entity.Name : entity.Notify.ContentTitle)
                .setContentText(text)
                .setOnlyAlertOnce(true);
        if (finished != null) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true);
            synchronized (Downloader.class) {
                sFinished.put(id, entity);
                sFinishedListeners.put(id, finished);
                registerClick(context);
            }
            Intent click = new Intent(ACTION_CLICK).setPackage(context.getPackageName()).putExtra("id", id);
            builder.setContentIntent(PendingIntent.getBroadcast(context, id, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            builder.setOngoing(true).setProgress(100, percent, false);
        }
        manager.notify(id, builder.build());
    }

    private static void registerClick(Context context) {
        if (sReceiver != null) {
            return;
        }
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                DownloadEntity entity;
                DownloadListener listener;
                synchronized (Downloader.class) {
                    entity = sFinished.get(intent.getIntExtra("id", 0));
                    listener = sFinishedListeners.get(intent.getIntExtra("id", 0));
                }
                if (entity != null && listener != null) {
                    listener.notifyClick(entity);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_CLICK);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(sReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(sReceiver, filter);
        }
    }
}
