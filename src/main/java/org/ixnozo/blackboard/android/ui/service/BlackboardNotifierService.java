package org.ixnozo.blackboard.android.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service of the push channel, started by MainApplication and again by
 * BlackboardReceiver when the network comes back. Kept running (sticky) so a restart by the system
 * brings it back.
 */
public class BlackboardNotifierService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
