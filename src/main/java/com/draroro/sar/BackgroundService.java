/*
 * An Android service that does no work of its own. START_STICKY asks the system to recreate it
 * after it is killed, and returning null refuses any binding.
 */
package com.draroro.sar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process alive while its screens are in the background.
 */
public class BackgroundService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
