package com.draroro.sar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.draroro.sar.common.ScreenshotHelper;

import app.util.ScreenShotUtils;

/**
 * Screen capture, in the foreground as Android asks of a media projection. Actions:
 * RecordService:Start opens the capture with the grant in RecordService:Extra:ResultData,
 * RecordService:Snapshot hands one frame to ScreenshotHelper, RecordService:Stop ends it.
 */
public class ScreenshotService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("RecordService:Start".equals(action)) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("screenshot_channel", "screenshot", NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, "screenshot_channel")
                    .setSmallIcon(R.drawable.fox).build();
            startForeground(1, notification);
            ScreenShotUtils.start(this, intent.getParcelableExtra("RecordService:Extra:ResultData"));
        } else if ("RecordService:Snapshot".equals(action)) {
            Bitmap bitmap = ScreenShotUtils.capture();
            if (bitmap != null) {
                ScreenshotHelper.setLatestScreenshot(bitmap);
            } else {
                ScreenshotHelper.resetScreenshotState();
            }
        } else if ("RecordService:Stop".equals(action)) {
            ScreenShotUtils.stop();
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }
}
