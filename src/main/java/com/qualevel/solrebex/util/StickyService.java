/*
 * A service that only asks the system to keep it alive; it does no work, allows no binding and
 * ignores task removal.
 */
package com.qualevel.solrebex.util;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class StickyService extends Service {

    private SharedPreferences mPrefs;

    @Override

    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system recreates the service after killing it and calls this
        // again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }
}
