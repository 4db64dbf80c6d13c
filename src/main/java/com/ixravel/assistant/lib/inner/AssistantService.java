/*
 * Runs a background Android service that only holds a broadcast receiver. onCreate registers it
 * through AssistantReceiver and keeps the result, onDestroy unregisters it, and onBind returns
 * null so it cannot be bound.
 */
package com.ixravel.assistant.lib.inner;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.IBinder;

public final class AssistantService extends Service {

    private BroadcastReceiver receiver = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AssistantLog.Companion.log("AssistantService create");
        receiver = (BroadcastReceiver) AssistantReceiver.Companion.register(AssistantService.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AssistantLog.Companion.log("AssistantService destroy");
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
