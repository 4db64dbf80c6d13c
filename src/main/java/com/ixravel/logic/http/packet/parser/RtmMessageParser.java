/*
 * Parses live-class real-time messages into typed RtmMessage objects. Each public parse...Message
 * method starts from fresh action and RtmTextContent objects, replaces them with parsed ones when
 * the action or message key exists, and hands both to buildMessage, which adds sender, receiver
 * and timestamp from the same top-level object. The action parsers differ only in the class they
 * create and share fillActionType for the type string. Nothing here inspects the JSON to choose
 * the message kind; the caller picks which method to call.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.liveclass.RtmAction;
import com.ixravel.logic.model.liveclass.RtmAudioAction;
import com.ixravel.logic.model.liveclass.RtmBaseAction;
import com.ixravel.logic.model.liveclass.RtmCloseLiveAction;
import com.ixravel.logic.model.liveclass.RtmHandupAction;
import com.ixravel.logic.model.liveclass.RtmMessage;
import com.ixravel.logic.model.liveclass.RtmMessageContent;
import com.ixravel.logic.model.liveclass.RtmMessageReceiver;
import com.ixravel.logic.model.liveclass.RtmMessageSender;
import com.ixravel.logic.model.liveclass.RtmNetworkAction;
import com.ixravel.logic.model.liveclass.RtmTextContent;
import com.ixravel.logic.model.liveclass.RtmTopicAction;

import org.json.JSONObject;

public class RtmMessageParser {

    //解析 语音
    public static RtmMessage<RtmAudioAction, RtmTextContent> parseAudioMessage(JSONObject obj) {

        // These defaults mean the returned message carries an action and a content object even
        // when the JSON lacks those keys.
        RtmAudioAction action = new RtmAudioAction();
        RtmTextContent messageContent = new RtmTextContent();

        if (obj.has("action")) {
            JSONObject jAction = SafeJson.optJsonObject(obj, "action");
            action = parseAudioAction(jAction);
        }

        if (obj.has("message")) {
            JSONObject jMessage = SafeJson.optJsonObject(obj, "message");
            messageContent = parseTextContent(jMessage);
        }

        return buildMessage(action, messageContent, obj);
    }

    //解析 举手
    public static RtmMessage<RtmHandupAction, RtmTextContent> parseHandupMessage(JSONObject obj) {

        // Same flow as the audio case, but with an RtmHandupAction; the action JSON contributes
        // only its type.
        RtmHandupAction action = new RtmHandupAction();
        RtmTextContent messageContent = new RtmTextContent();

        if (obj.has("action")) {
            JSONObject jAction = SafeJson.optJsonObject(obj, "action");
            action = parseHandupAction(jAction);
        }

        if (obj.has("message")) {
            JSONObject jMessage = SafeJson.optJsonObject(obj, "message");
            messageContent = parseTextContent(jMessage);
        }

        return buildMessage(action, messageContent, obj);
    }

    /**
     * Parses a topic message; the only difference from the other message methods is the action
     * class.
     */
    public static RtmMessage<RtmTopicAction, RtmTextContent> parseTopicMessage(JSONObject obj) {

        RtmTopicAction action = new RtmTopicAction();
        RtmTextContent messageContent = new RtmTextContent();

        if (obj.has("action")) {
            JSONObject jAction = SafeJson.optJsonObject(obj, "action");
            action = parseTopicAction(jAction);
        }

        if (obj.has("message")) {
            JSONObject jMessage = SafeJson.optJsonObject(obj, "message");
            messageContent = parseTextContent(jMessage);
        }

        return buildMessage(action, messageContent, obj);
    }

    //课堂ended
    public static RtmMessage<RtmCloseLiveAction, RtmTextContent> parseCloseLiveMessage(JSONObject obj) {

        // The class-ended event reads nothing from its action JSON beyond the type string.
        RtmCloseLiveAction action = new RtmCloseLiveAction();
        RtmTextContent messageContent = new RtmTextContent();

        if (obj.has("action")) {
            JSONObject jAction = SafeJson.optJsonObject(obj, "action");
            action = parseCloseLiveAction(jAction);
        }

        if (obj.has("message")) {
            JSONObject jMessage = SafeJson.optJsonObject(obj, "message");
            messageContent = parseTextContent(jMessage);
        }

        return buildMessage(action, messageContent, obj);
    }

    //网络改变
    public static RtmMessage<RtmNetworkAction, RtmTextContent> parseNetworkMessage(JSONObject obj) {

        RtmNetworkAction action = new RtmNetworkAction();
        RtmTextContent messageContent = new RtmTextContent();

        if (obj.has("action")) {
            JSONObject jAction = SafeJson.optJsonObject(obj, "action");
            action = parseNetworkAction(jAction);
        }

        if (obj.has("message")) {
            JSONObject jMessage = SafeJson.optJsonObject(obj, "message");
            messageContent = parseTextContent(jMessage);
        }

        return buildMessage(action, messageContent, obj);
    }

    //封装消息
    private static <A extends RtmAction, M extends RtmMessageContent> RtmMessage<A, M> buildMessage(A action, M content, JSONObject obj) {
        // Being generic over action and content lets all five public methods share this builder
        // while keeping their specific return types. Sender and receiver are attached only when
        // their keys exist, so either may stay unset.
        RtmMessage<A, M> message = new RtmMessage<>();

        if (obj.has("sender")) {
            JSONObject jSender = SafeJson.optJsonObject(obj, "sender");
            RtmMessageSender sender = parseMessageSender(jSender);
            message.setSender(sender);
        }

        if (obj.has("receiver")) {
            JSONObject jReceiver = SafeJson.optJsonObject(obj, "receiver");
            RtmMessageReceiver receiver = parseMessageReceiver(jReceiver);
            message.setReceiver(receiver);
        }

        if (obj.has("timestamp")) {
            // timestamp is stored as a string, with "0" as the fallback passed to optString2; the
            // setter is skipped when the key is absent.
            message.setTimestamp(SafeJson.optString2(obj, "timestamp", "0"));
        }

        // Action and content are set last from the arguments, whatever the top-level JSON
        // contains.
        message.setAction(action);
        message.setMessage(content);

        return message;
    }

    /**
     * Used by all five action parsers; type is written only when the key exists, read with
     * JSONObject.optString directly rather than through SafeJson.
     */
    private static void fillActionType(RtmBaseAction action, JSONObject obj) {
        if (obj.has("type")) {
            action.setType(obj.optString("type", ""));
        }
    }

    /**
     * Builds an audio action carrying only the type; the action parsers below repeat these two
     * steps with their own class.
     */
    public static RtmAudioAction parseAudioAction(JSONObject obj) {
        RtmAudioAction action = new RtmAudioAction();
        fillActionType(action, obj);
        return action;
    }

    public static RtmHandupAction parseHandupAction(JSONObject obj) {
        RtmHandupAction action = new RtmHandupAction();
        fillActionType(action, obj);
        return action;
    }

    public static RtmTopicAction parseTopicAction(JSONObject obj) {
        RtmTopicAction action = new RtmTopicAction();
        fillActionType(action, obj);
        return action;
    }

    public static RtmCloseLiveAction parseCloseLiveAction(JSONObject obj) {
        RtmCloseLiveAction action = new RtmCloseLiveAction();
        fillActionType(action, obj);
        return action;
    }

    public static RtmNetworkAction parseNetworkAction(JSONObject obj) {
        RtmNetworkAction action = new RtmNetworkAction();
        fillActionType(action, obj);
        return action;
    }

    /**
     * Reads text and type from the message object; a missing key leaves that field unset rather
     * than filled with the fallback.
     */
    public static RtmTextContent parseTextContent(JSONObject obj) {

        RtmTextContent content = new RtmTextContent();

        if (obj.has("text")) {
            content.setText(obj.optString("text", ""));
        }

        if (obj.has("type")) {
            content.setType(obj.optString("type", ""));
        }

        return content;
    }

    /**
     * id, avatar and name are each copied only if present, so a partial sender object still yields
     * a sender.
     */
    public static RtmMessageSender parseMessageSender(JSONObject obj) {

        RtmMessageSender sender = new RtmMessageSender();

        if (obj.has("id")) {
            sender.setId(obj.optString("id", ""));
        }
        if (obj.has("avatar")) {
            sender.setAvatar(obj.optString("avatar", ""));
        }
        if (obj.has("name")) {
            sender.setName(obj.optString("name", ""));
        }
        return sender;
    }

    /**
     * A receiver carries only an id; any other keys in the receiver object are ignored.
     */
    public static RtmMessageReceiver parseMessageReceiver(JSONObject obj) {
        RtmMessageReceiver receiver = new RtmMessageReceiver();
        if (obj.has("id")) {
            receiver.setId(obj.optString("id", ""));
        }
        return receiver;
    }

}
