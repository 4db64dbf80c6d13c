/*
 * Turns a socket JSON payload into a homework event and derives a count change from its message
 * type. parse fills every field through SafeJson and the parsers, then sets delta from the type.
 */
package com.ixravel.logic.present;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.HomeworkCommentParser;
import com.ixravel.logic.http.response.HomeworkComment;
import com.ixravel.logic.model.SocketMessageType;

import org.json.JSONObject;

public class HomeworkSocketEvent {

    private String classroomId;
    private String id;
    private String resultId;
    private String senderId;
    private HomeworkComment comment;
    private SocketMessageType type;
    /**
     * Net change implied by the event: 1, -1 or 0, set only in parse.
     */
    private int delta = 0;

    public static HomeworkSocketEvent parse(JSONObject o) {
        HomeworkSocketEvent event = new HomeworkSocketEvent();
        event.setClassroomId(SafeJson.optStringOrEmpty(o, "classroomId"));
        event.setId(SafeJson.optStringOrEmpty(o, "id"));
        event.setResultId(SafeJson.optStringOrEmpty(o, "resultId"));
        event.setSenderId(SafeJson.optStringOrEmpty(o, "senderId"));
        // The nested "comment" object is handed to HomeworkCommentParser whatever the message
        // type.
        event.setComment(HomeworkCommentParser.parseHomeworkComment(SafeJson.optJsonObject(o, "comment")));
        SocketMessageType type = SocketMessageType.from(SafeJson.optStringOrEmpty(o, "type"));
        event.setType(type);
        // Because delta starts at 0, each case leaves exactly +1 or -1. For example
        // HOMEWORK_PRAISE gives 1 and HOMEWORK_UNPRAISE gives -1. Any type not listed keeps delta
        // at 0.
        switch (type) {
            case HOMEWORK_COMMENT:
            case HOMEWORK_PRAISE:
            case HOMEWORK_HIGHQUALITY:
            case HOMEWORK_REVIEW:
            case HOMEWORK_PASSVIEW:
            case HOMEWORK_REVISION:
            case HOMEWORK_EXTRA:
            case HOMEWORK_RESULT_MARK:
            case HOMEWORK_DELETE_RESULT_MARK:
                event.setDelta(event.getDelta() + 1);
                break;
            case HOMEWORK_UNPRAISE:
            case HOMEWORK_UNHIGHQUALITY:
                event.setDelta(event.getDelta() - 1);
                break;
        }
        return event;
    }


    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setComment(HomeworkComment comment) {
        this.comment = comment;
    }

    public SocketMessageType getType() {
        return type;
    }

    public void setType(SocketMessageType type) {
        this.type = type;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }
}
