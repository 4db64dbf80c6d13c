/*
 * Receives Xiaomi push callbacks, logs them through PushDispatcher, and caches the latest
 * registration id, alias, topic, account and accept-time window in instance fields. A clicked
 * notification is dispatched as content and an arrived notification as a message, both under
 * "XIAO". Pass-through messages are only logged and cached. Command results update the matching
 * field on success and log a localized text built from it, but only a successful "register"
 * command result is dispatched onward.
 */
package com.quadanix.xmpushlib;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.quadanix.basepushlib.R;
import com.quadanix.basepushlib.PushDispatcher;

import java.util.List;

public class XMMessageReceiver extends PushMessageReceiver {

    /**
     * These cached values live on this receiver instance and are only read for the log texts
     * below.
     */
    private String mRegId;
    private String mAlias;
    private String mTopic;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    private final String logTag =XMMessageReceiver.class.getSimpleName();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PushDispatcher.INSTANCE.logInfo(logTag,"onReceivePassThroughMessage is called. " + message.toString());
        // A non-empty topic takes precedence, so the alias is cached only when the topic is empty.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        PushDispatcher.INSTANCE.logInfo(logTag,"onNotificationMessageClicked is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        // Clicks use dispatchContent, while arrivals further down use dispatchMessage, so
        // listeners can tell the two apart.
        PushDispatcher.INSTANCE.dispatchContent("XIAO",message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        PushDispatcher.INSTANCE.logInfo(logTag,"onNotificationMessageArrived is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        PushDispatcher.INSTANCE.dispatchMessage("XIAO",message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A missing or short argument list gives null rather than throwing, so the format strings
        // may receive null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        if ("register".equals(command)) {
            // A result code of 0 is treated as success, and any other code selects the failure
            // text.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = context.getString(R.string.xm_register_success);
                // The registration id reaches PushDispatcher only from this path, and
                // onReceiveRegisterResult merely caches and logs it.
                PushDispatcher.INSTANCE.dispatch("XIAO",mRegId);
            } else {
                log = context.getString(R.string.xm_register_fail);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = context.getString(R.string.xm_set_alias_success, mAlias);
            } else {
                log = context.getString(R.string.xm_set_alias_fail, message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // The unset result also stores its argument, so the field keeps the alias that was
                // just removed.
                mAlias = cmdArg1;
                log = context.getString(R.string.xm_unset_alias_success, mAlias);
            } else {
                log = context.getString(R.string.xm_unset_alias_fail, message.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = context.getString(R.string.xm_set_account_success, mAccount);
            } else {
                log = context.getString(R.string.xm_set_account_fail, message.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = context.getString(R.string.xm_unset_account_success, mAccount);
            } else {
                log = context.getString(R.string.xm_unset_account_fail, message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = context.getString(R.string.xm_subscribe_topic_success, mTopic);
            } else {
                log = context.getString(R.string.xm_subscribe_topic_fail, message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = context.getString(R.string.xm_unsubscribe_topic_success, mTopic);
            } else {
                log = context.getString(R.string.xm_unsubscribe_topic_fail, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            // Accept-time carries two arguments, the start and end of the window, and both are
            // cached.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = context.getString(R.string.xm_set_accept_time_success, mStartTime, mEndTime);
            } else {
                log = context.getString(R.string.xm_set_accept_time_fail, message.getReason());
            }
        } else {
            // Commands not matched above are logged with the SDK's reason text alone.
            log = message.getReason();
        }
        PushDispatcher.INSTANCE.logInfo(logTag,"onCommandResult is called. " + message.toString()
                + "\nlog:"+log);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        // This callback caches and logs the id, but it does not dispatch it.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = context.getString(R.string.xm_register_success);
            } else {
                log = context.getString(R.string.xm_register_fail);
            }
        } else {
            log = message.getReason();
        }
        PushDispatcher.INSTANCE.logInfo(logTag,"onReceiveRegisterResult is called. " + log);
    }


}
