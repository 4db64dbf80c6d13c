/*
 * Wraps an RtmManager for one live class channel: creating the object logs in, creates and joins
 * the channel, and installs a handler for acknowledged sends. Each send method builds an
 * RtmMessage with a sender, a timestamp and an action or text body, turns it into JSON with Gson
 * and sends it on the channel. An optional result callback is parked in pendingCallbacks under the
 * action type and fires once when the manager reports that a matching message was sent. Each
 * listener method registers a message filter that tests the raw text for keywords, then parses it
 * and drops messages whose action type or text is empty. release tears down the channel, the
 * session and every listener registered through the manager.
 */
package org.ixnozo.blackboard.android.features.message.live

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.ixravel.commons.Logger2
import com.ixravel.logic.http.packet.parser.RtmMessageParser
import com.ixravel.logic.model.liveclass.LiveUser
import com.ixravel.logic.model.liveclass.RtmAction
import com.ixravel.logic.model.liveclass.RtmAudioAction
import com.ixravel.logic.model.liveclass.RtmCloseLiveAction
import com.ixravel.logic.model.liveclass.RtmHandupAction
import com.ixravel.logic.model.liveclass.RtmMessage
import com.ixravel.logic.model.liveclass.RtmMessageContent
import com.ixravel.logic.model.liveclass.RtmMessageReceiver
import com.ixravel.logic.model.liveclass.RtmMessageSender
import com.ixravel.logic.model.liveclass.RtmNetworkAction
import com.ixravel.logic.model.liveclass.RtmTextContent
import com.ixravel.logic.model.liveclass.RtmTopicAction
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class RtmLiveMessenger(
        private val context: Context,
        rtmParams: LiveChannelInfo
) {

    /**
     * Maps an action type, or the fixed key "send_message_value_type" for text, to one waiting
     * callback. A second send with the same type before its ack replaces the earlier callback, so
     * only the latest one fires. ConcurrentHashMap's iterator allows the remove call made inside
     * the ack loop.
     */
    private var pendingCallbacks = ConcurrentHashMap<String, (String, Boolean) -> Unit>()
    private val rtmClient: RtmManager

    init {
        // The manager is created from the channel parameters and owns login, channel membership
        // and all listener lists that the methods below use.
        rtmClient = RtmManager(context, rtmParams)
        rtmClient.onStatusChanged = { status, enable ->
            Logger2.logDebug(" == RTM Utils ==  " + status.name + " " + enable)
        }

        // for listen ack messages
        rtmClient.onChannelMessageSent = { content, enable ->
            val iterator = pendingCallbacks.entries.iterator()
            while (iterator.hasNext()) {
                // Every pending entry is checked against the same sent content, and the content is
                // parsed again for each entry. A content that is not valid JSON makes the
                // JSONObject constructor throw inside this handler.
                val entry = iterator.next()
                // A pending callback is keyed by its action type, so it fires when a sent
                // channel message whose parsed action type equals that key is acknowledged.
                val containsKey = RtmMessageParser.parseAudioMessage(JSONObject(content)).action?.type == entry.key
                // a pending text message is matched by the parsed message body
                val isTextAck = entry.key == "send_message_value_type" &&
                        RtmMessageParser.parseTopicMessage(JSONObject(content)).message.text != null
                // Example: sendHandupAction(true, ...) stores its callback under "handup". When a
                // sent message whose parsed action type is "handup" is reported, containsKey is
                // true, so the callback gets the content and enable flag and is then removed. That
                // makes each callback fire at most once.
                if (containsKey || isTextAck) {
                    entry.value.invoke(content, enable)
                    iterator.remove()
                }
            }
        }
        // Login, channel creation and join are started here in this order, so the messenger begins
        // connecting as soon as it is constructed.
        rtmClient.login2()
        rtmClient.createChannelOnLogin()
        rtmClient.joinOrWaitForLogin()
    }

    /**
     * Calls once when start live, to update peer status
     */
    fun updatePeers(peerIds: List<String>) {

        // If no status listener has been added yet, the member query is skipped entirely, so
        // addStatusListener must be called before updatePeers for the peers to be queried.
        if (rtmClient.memberListeners.size == 0) {
            return
        }

        rtmClient.queryMembersOrWait(peerIds.toMutableList())
    }

    /**
     * Subscribe user status
     */
    fun addStatusListener(listener: (peers: Map<String, Boolean>) -> Unit) {
        // The listener receives a map from peer id to a boolean status for each peer.
        rtmClient.memberListeners.add(listener)
    }

    fun addHandupListener(listener: (RtmMessage<RtmHandupAction, RtmTextContent>) -> Unit) {
        // The substring test on the raw text is only a cheap pre-filter. Any text that contains
        // "handup" or "handoff", even inside a chat body, is still parsed, and only an empty
        // parsed action type stops it.
        rtmClient.addMessageListener { message, _ ->
            if (!message.text.contains("handoff") && !message.text.contains("handup")) {
                return@addMessageListener
            }
            val rtmMessage = RtmMessageParser.parseHandupMessage(JSONObject(message.text))
            if (TextUtils.isEmpty(rtmMessage.action.type)) {
                return@addMessageListener
            }
            listener(rtmMessage)
        }
    }

    /**
     * Send butTonState change message
     *
     * @param target may be uid, may be null
     */
    fun sendHandupAction(toUp: Boolean,
                         sender: LiveUser,
                         target: Int?,
                         resultCallback: ((content: String, enable: Boolean) -> Unit)?) {
        val message = RtmMessage<RtmAudioAction, RtmMessageContent>()
        val messageSender = RtmMessageSender()
        messageSender.id = sender.uid.toString()
        messageSender.avatar = sender.avatar
        messageSender.name = sender.name
        message.sender = messageSender
        // With a null target no receiver is set, and Gson's default serialization leaves null
        // fields out of the JSON.
        if (target != null) {
            val receiver = RtmMessageReceiver()
            receiver.id = target.toString()
            message.receiver = receiver
        }
        // The timestamp is epoch milliseconds written as a string.
        message.timestamp = System.currentTimeMillis().toString()
        val audioAction = RtmAudioAction()
        // The same string becomes the pendingCallbacks key below, so the ack for a "handup"
        // message fires only the callback stored under "handup".
        audioAction.type = if (toUp) "handup" else "handoff"
        message.action = audioAction

        val jsonMessage = Gson().toJson(message)

        rtmClient.sendChannelMessage(jsonMessage)
        if (resultCallback != null) {
            // Because the key is only the action type, an ack for any sent message with that type
            // fires this callback, whoever the receiver was.
            pendingCallbacks[message.action.type] = resultCallback
        }
    }

    /**
     * Send butTonState change message
     *
     * @param target may be uid, may be null
     */
    fun sendAudioAction(type: String,
                        sender: LiveUser,
                        target: String?,
                        resultCallback: ((content: String, enable: Boolean) -> Unit)?) {
        val message = RtmMessage<RtmAudioAction, RtmMessageContent>()
        val messageSender = RtmMessageSender()
        messageSender.id = sender.uid.toString()
        messageSender.avatar = sender.avatar
        messageSender.name = sender.name
        message.sender = messageSender
        if (target != null) {
            val receiver = RtmMessageReceiver()
            receiver.id = target
            message.receiver = receiver
        }
        message.timestamp = System.currentTimeMillis().toString()
        val audioAction = RtmAudioAction()
        // The type is used unchanged. addMuteListener only passes texts that contain "mute" or
        // "cancelMute", so other types are not seen by that listener.
        audioAction.type = type
        message.action = audioAction

        val jsonMessage = Gson().toJson(message)

        rtmClient.sendChannelMessage(jsonMessage)
        if (resultCallback != null) {
            pendingCallbacks[message.action.type] = resultCallback
        }
    }

    /**
     * Subscribe the message that may come from self or broadcaster
     */
    fun addMuteListener(listener: (RtmMessage<RtmAudioAction, RtmTextContent>) -> Unit) {
        // Both keywords are tested because the match is case-sensitive and "cancelMute" does not
        // contain the lowercase "mute". A parsed message with an empty action type is dropped.
        rtmClient.addMessageListener { message, _ ->

            if (!message.text.contains("cancelMute") && !message.text.contains("mute")) {
                return@addMessageListener
            }

            val rtmMessage = RtmMessageParser.parseAudioMessage(JSONObject(message.text))
            if (TextUtils.isEmpty(rtmMessage.action.type)) {
                return@addMessageListener
            }
            listener(rtmMessage)
        }
    }

    /**
     * Send butTonState change message
     */
    fun sendTopicAction(open: Boolean,
                        sender: LiveUser,
                        resultCallback: ((content: String, enable: Boolean) -> Unit)?) {
        val message = RtmMessage<RtmTopicAction, RtmMessageContent>()
        val messageSender = RtmMessageSender()
        messageSender.id = sender.uid.toString()
        messageSender.avatar = sender.avatar
        messageSender.name = sender.name
        message.sender = messageSender
        message.timestamp = System.currentTimeMillis().toString()
        val topicAction = RtmTopicAction()
        // open gives "openTopic" and false gives "closeTopic". These are the two keywords that
        // addPeerStatusListener filters on.
        topicAction.type = if (open) "openTopic" else "closeTopic"
        message.action = topicAction

        val jsonMessage = Gson().toJson(message)

        rtmClient.sendChannelMessage(jsonMessage)
        if (resultCallback != null) {
            pendingCallbacks[message.action.type] = resultCallback
        }
    }

    /**
     * Subscribe topic open and close messages in channel
     */
    fun addPeerStatusListener(listener: ((openTopic: Boolean, sender: RtmMessageSender) -> Unit)) {
        // The listener gets true for "openTopic" and false for any other non-empty type that
        // passed the filter, together with the parsed sender. The sendUserId argument is not used.
        rtmClient.addMessageListener { message, sendUserId ->

            if (!message.text.contains("openTopic") && !message.text.contains("closeTopic")) {
                return@addMessageListener
            }

            val rtmMessage = RtmMessageParser.parseTopicMessage(JSONObject(message.text))
            if (TextUtils.isEmpty(rtmMessage.action.type)) {
                return@addMessageListener
            }
            listener(rtmMessage.action.type == "openTopic", rtmMessage.sender)
        }
    }

    /**
     * Subscribe the text message that may come from self or broadcaster
     */
    fun addTopicListener(listener: (RtmMessage<RtmTopicAction, RtmTextContent>) -> Unit) {
        // Every message built by sendTextMessage passes the "text" test, because its content type
        // is "text". A parsed message with an empty or null body text is dropped.
        rtmClient.addMessageListener { message, _ ->
            if (message.text.contains("text")) {
                val rtmMessage = RtmMessageParser.parseTopicMessage(JSONObject(message.text))
                if (TextUtils.isEmpty(rtmMessage.message.text)) {
                    return@addMessageListener
                }
                listener(rtmMessage)
            }
        }
    }

    /**
     * Send text message
     */
    fun sendTextMessage(sender: LiveUser,
                        value: String,
                        resultCallback: ((content: String, enable: Boolean) -> Unit)?) {
        val message = RtmMessage<RtmAction, RtmMessageContent>()
        val messageSender = RtmMessageSender()
        messageSender.id = sender.uid.toString()
        messageSender.avatar = sender.avatar
        messageSender.name = sender.name
        message.sender = messageSender
        val textContent = RtmTextContent()
        // Setting the type to "text" puts that word in the JSON, which is what addTopicListener
        // filters on.
        textContent.type = "text"
        textContent.text = value
        message.message = textContent
        message.timestamp = System.currentTimeMillis().toString()

        val jsonMessage = Gson().toJson(message)

        rtmClient.sendChannelMessage(jsonMessage)
        if (resultCallback != null) {
            // A text message has no action to key on, so all text sends share one fixed key. Only
            // one pending text callback exists at a time, and a newer send replaces the older
            // callback.
            pendingCallbacks["send_message_value_type"] = resultCallback
        }
    }

    /**
     * Send close live message
     */
    fun sendCloseLive(currentUserId: String?,
                      resultCallback: ((content: String, enable: Boolean) -> Unit)?) {
        // The stack trace is logged on every call, including calls where currentUserId is null.
        Logger2.logStackTrace(Exception("send close live message"))
        // With a null user id nothing is sent, and the callback is neither stored nor invoked.
        if (currentUserId != null) {
            val message = RtmMessage<RtmCloseLiveAction, RtmMessageContent>()
            val sender = RtmMessageSender()
            sender.id = currentUserId
            message.sender = sender
            val closeRoomAction = RtmCloseLiveAction()
            closeRoomAction.type = "closeRoom"
            message.action = closeRoomAction
            message.timestamp = System.currentTimeMillis().toString()

            val jsonMessage = Gson().toJson(message)

            rtmClient.sendChannelMessage(jsonMessage)
            if (resultCallback != null) {
                pendingCallbacks[message.action.type] = resultCallback
            }
        }
    }

    /**
     * Subscribe the close message that may come from self or broadcaster
     */
    fun addCloseRoomListener(listener: () -> Unit) {
        rtmClient.addMessageListener { message, _ ->

            if (message.text.contains("closeRoom")) {
                // The "closeRoom" substring check only pre-filters, and the parsed action type
                // must also be non-empty before the listener runs. The listener gets no message
                // data.
                val rtmMessage = RtmMessageParser.parseCloseLiveMessage(JSONObject(message.text))
                if (TextUtils.isEmpty(rtmMessage.action.type)) {
                    return@addMessageListener
                }
                listener()
            }
        }
    }

    fun addMemberCountListener(listener: (Int, Int) -> Unit) {
        // Member count listeners are held by the manager itself, and release clears them.
        rtmClient.addMemberCountListener(listener)
    }

    /**
     * Removes the target user in peer status change in channel
     */
    fun removePeers(ids: List<String>) {
        // The ids are handed to the manager's member list query as a mutable copy.
        rtmClient.queryMemberList(ids.toMutableList())
    }

    /**
     * Call when the current activity is destroyed
     */
    fun release() {
        // The channel is left before logout, and only after that are the message, member count and
        // status listeners cleared. The pendingCallbacks map is left as it is.
        rtmClient.leaveChannel()
        rtmClient.logout2()
        rtmClient.clearMessageListeners()
        rtmClient.clearMemberCountListeners()
        rtmClient.memberListeners.clear()
    }

    fun addNetworkListener(listener: (RtmMessage<RtmNetworkAction, RtmTextContent>) -> Unit) {
        rtmClient.addMessageListener { networkMessage, _ ->
            if (networkMessage.text.contains("network")) {
                // Messages whose raw text contains "network" are parsed as network messages, and
                // an empty action type stops delivery to the listener.
                val rtmMessage = RtmMessageParser.parseNetworkMessage(JSONObject(networkMessage.text))
                if (TextUtils.isEmpty(rtmMessage.action.type)) {
                    return@addMessageListener
                }
                listener(rtmMessage)
            }
        }
    }

    companion object
}
