package org.ixnozo.blackboard.android.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixravel.core.socket.ConnectionManager;

/**
 * Kept alive by KeepAliveManager, which starts it again each interval: every start connects the
 * push socket when it is not connected (ConnectionManager itself waits for a network and a
 * logged-in token).
 */
public class SocketConnectionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ConnectionManager manager = ConnectionManager.getInstance();
        if (!manager.isConnected()) {
            manager.connectToServer();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
