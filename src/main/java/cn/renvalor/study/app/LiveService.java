package cn.renvalor.study.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while a user is logged in (App starts it on login and stops it on logout), keeping the
 * process alive for the study queue and push messages.
 */
public class LiveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
