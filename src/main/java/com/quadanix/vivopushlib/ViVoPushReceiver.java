/*
 * Forwards vivo push events to PushDispatcher under the "VIVO" tag. A clicked notification is
 * logged and then dispatched as content. A new registration id is dispatched as it arrives.
 */
package com.quadanix.vivopushlib;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.quadanix.basepushlib.PushDispatcher;

public class ViVoPushReceiver extends OpenClientPushMessageReceiver {
    private static final String TAG = ViVoPushReceiver.class.getSimpleName();


    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        PushDispatcher.INSTANCE.logInfo(TAG,msg.toString());
        PushDispatcher.INSTANCE.dispatchContent("VIVO",msg);
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        PushDispatcher.INSTANCE.dispatch("VIVO",s);
    }
}
