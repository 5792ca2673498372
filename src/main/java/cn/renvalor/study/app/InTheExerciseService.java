/*
 * Foreground service that keeps a notification up while an exercise is being answered. The first
 * start command builds the notification from EXTRA_MAIN, or a default text, and calls
 * startForeground. A later command carrying EXTRA_RESULT removes the notification and stops the
 * service.
 */
package cn.renvalor.study.app;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.renvalor.study.$;

import com.orhanobut.logger.Logger;

public class InTheExerciseService extends Service {

    private static final int NOTICE_ID = 2049;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("LiveService.onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                // Only the first start, startId 1, promotes the service. Later commands without
                // EXTRA_RESULT change nothing.
                if (startId == 1) {
                    String main = intent.getStringExtra("EXTRA_MAIN");
                    String content = main == null ? "正在答题中..." : main;
                    Notification notification;
                    Notification.Builder builder = new Notification.Builder(this);
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setContentTitle(App.app().getAppName());
                    builder.setContentText(content);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setCategory(Notification.CATEGORY_PROGRESS);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android O a channel is required. This is the same channel id as the
                        // update download.
                        builder.setChannelId("channel_progress");
                    }
                    notification = builder.build();
                    startForeground(NOTICE_ID, notification);
                } else if (intent.hasExtra("EXTRA_RESULT")) {
                    stopForeground(true);
                    stopSelf();
                }
            }
        } catch (Exception ex) {
            // Exceptions go to the app's error handler instead of escaping onStartCommand.
            $.error().handle(ex, "InTheExerciseService.onStartCommand");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("LiveService.onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients only start the service.
        return null;
    }

}
