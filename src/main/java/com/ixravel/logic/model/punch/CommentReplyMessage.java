/*
 * Models one entry of a reply list parsed from JSON, with parse for a single object and parseList
 * for an array. parse turns the "type" string into the Type enum and copies the ids, texts and
 * timestamp, giving "" or 0 when keys are missing. The sender and receiver User objects are not
 * read from JSON: they stay null until setSender and setReceiver run, so code reading getSender or
 * getReceiver must come after that step or handle null.
 */
package com.ixravel.logic.model.punch;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.SenderAware;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * An entry of the "replies to me" list of a homework, punch card or topic: who did what (comment,
 * like, review, ...) on which result or message, with the comment text and the text it answers.
 * Sender and receiver come as ids; the facades fill in the users.
 */
public class CommentReplyMessage implements Serializable, SenderAware {

    /** What happened. */
    public enum Type {
        COMMENT, PRAISE, DELETED_COMMENT, HIGH_QUALITY, HOMEWORK_REVIEW, HOMEWORK_PASS_VIEW,
        HOMEWORK_RE_VISION, REVISION_NOTIFY, HOMEWORK_RESULT_MARK, HOMEWORK_DELETE_RESULT_MARK, UNKNOWN;

        /** Case-insensitive; anything else gives UNKNOWN. */
        public static Type from(String value) {
            // Matches constant names while ignoring case, so "praise" gives PRAISE; the loop
            // returns at the first match.
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            // Any value no constant matches, null included, lands here, so an unexpected or
            // missing type never throws.
            return UNKNOWN;
        }
    }

    private Type type;
    private String senderId;
    private String receiverId;
    private String classroomId;
    private String messageId;
    private String resultId;
    private String content;
    private String commentContent;
    private long timestamp;
    private User sender;
    private User receiver;

    public static CommentReplyMessage parse(JSONObject json) {
        CommentReplyMessage message = new CommentReplyMessage();
        // Type.from never returns null, so getType on a parsed entry always gives a constant, with
        // unknown strings showing up as UNKNOWN.
        message.type = Type.from(SafeJson.optStringOrEmpty(json, "type"));
        message.senderId = SafeJson.optStringOrEmpty(json, "senderId");
        message.receiverId = SafeJson.optStringOrEmpty(json, "receiverId");
        message.classroomId = SafeJson.optStringOrEmpty(json, "classroomId");
        message.messageId = SafeJson.optStringOrEmpty(json, "messageId");
        message.resultId = SafeJson.optStringOrEmpty(json, "resultId");
        message.content = SafeJson.optStringOrEmpty(json, "content");
        message.commentContent = SafeJson.optStringOrEmpty(json, "commentContent");
        // A missing timestamp is read as 0L, which sorts before any real time.
        message.timestamp = SafeJson.optLong2(json, "timestamp", 0L);
        return message;
    }

    public static List<CommentReplyMessage> parseList(JSONArray array) {
        // Leaves the walk over the array to ListParser, with parse as the mapper for each element.
        return ListParser.parseList(array, CommentReplyMessage::parse);
    }

    public Type getType() {
        return type;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getResultId() {
        return resultId;
    }

    public String getContent() {
        return content;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public User getSender() {
        return sender;
    }

    /**
     * Nothing here checks that the given user's id equals senderId; keeping the two consistent is
     * up to the caller.
     */
    public void setSender(User sender) {
        this.sender = sender;
    }

    public User getReceiver() {
        return receiver;
    }

    public void setReceiver(User receiver) {
        this.receiver = receiver;
    }
}
