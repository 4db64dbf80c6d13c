/*
 * Starts the vivo push client and switches push on. The listener logs each state change and
 * dispatches the client's registration id under "VIVO".
 */
package com.quadanix.vivopushlib;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.quadanix.basepushlib.PushDispatcher;

public class VivoPushAgent {
    public static void initPush(final Context context) {
        PushClient.getInstance(context).initialize();
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                PushDispatcher.INSTANCE.logInfo("VivoPushAgent","state="+state);
                // Only state 0 leads to the registration id being read and dispatched, and every
                // other state is only logged.
                if (state == 0) {
                    PushDispatcher.INSTANCE.dispatch("VIVO", PushClient.getInstance(context).getRegId());
                }
            }
        });
    }
}
