/*
 * Maps the type strings carried by socket messages to enum constants, and each constant stores its
 * wire string in type. Lookup goes through from, which walks values() in declaration order and
 * compares strings case-insensitively, so the first constant whose string matches wins and UNKNOWN
 * is the fallback. The wire string often differs from the constant name, so code that parses
 * incoming types must use from rather than valueOf.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;

/**
 * Socket消息类型分类
 */
public enum SocketMessageType implements Serializable {
    UNKNOWN("unknown"),
    APPLY_JOIN_CLASSROOM("apply-join"),
    AUDI_JOIN_CLASSROOM("audit-join"),
    REMOVE_MEMBER_FROM_CLASSROOM("remove-member"),
    CLASSROOM_REMOVED("classroom-removed"),
    CLASS_ADD_TEACHER("admin-teacher"),
    CLASS_ROLE_CHANGE("ChangeClassroomRole"),
    MESSAGE("message"),
    SCHOOL_MESSAGE("school_message"),
    TOPIC_MESSAGE("opinion"),
    /**
     * The wire string here equals the name of TOPIC_MESSAGE, but from compares stored strings, not
     * names, so from("TOPIC_MESSAGE") yields PUBLISH_TOPIC, while TOPIC_MESSAGE itself is matched
     * by "opinion".
     */
    PUBLISH_TOPIC("TOPIC_MESSAGE"),
    PUBLISH_ACTIVITY("ACTIVITY"),
    PRIVATE_MESSAGE("paperslip"),
    RECEIPT("message-receipt"),
    GROWTH_PRAISE("PRAISE"),
    GROWTH_COMMENT("COMMENT"),
    GROWTH_CONTENT("GROWTH_CONTENT"),
    ACTIVITY_PRAISE("ACTIVITY_PRAISE"),
    ACTIVITY_UNPRAISE("ACTIVITY_UNPRAISE"),
    ACTIVITY_COMMENT("ACTIVITY_COMMENT"),
    NEW_GROWTH_MESSAGE("NEW_GROWTH_MESSAGE"),
    PUSH_NOTICE("push_notice"),
    ONLY_PUSH("ONLY_PUSH"),
    TOPIC_LIKE("LIKE"),
    TOPIC_UNLIKE("UNLIKE"),
    TOPIC_COMMENT("TOPIC_COMMENT"),
    TOPIC_MESSAGE_DELETE("TOPIC_MESSAGE_DELETE"),
    PRIVATE_READ_CURSOR("ReadCursor"),
    REFRESH_CONTACT("refresh-contact"),
    UPLOAD_CLASS_TABLE("upload-class-table"),
    PRIVATE_REVOKE_MESSAGE("paperSlip-message-revoke"),
    CANCEL_APPLY_JOIN_CLASSROOM("cancel-apply"),

    // 打卡点赞推送
    PUNCH_PRAISE("PUNCHCARD_PRAISE"),
    // 打卡取消点赞推送
    PUNCH_CANCEL_PRAISE("PUNCHCARD_UNPRAISE"),
    // 打卡评论推送
    PUNCH_COMMENT("PUNCHCARD_COMMENT"),
    // 打卡圈点赞推送
    PUNCHCIRCLE_PRAISE("PUNCHCIRCLE_PRAISE"),
    // 打卡圈取消点赞推送
    PUNCHCIRCLE_UNPRAISE("PUNCHCIRCLE_UNPRAISE"),

    // 打卡圈打卡完成
    PUNCHCIRCLE_READEVENT("PUNCHCIRCLE_READEVENT"),

    //请假
    APPLY_LEAVE("APPLY_LEAVE"),//提交假条
    REVOKE_LEAVE("REVOKE_LEAVE"),//撤回假条
    LEAVE_TEACHER_MARK("LEAVE_TEACHER_MARK"), //请假打标通知
    PUNCHCARD_FORWARDEND("PUNCHCARD_FORWARDEND"),//打卡转发
    AI("AI"),//ai接管
    HUMAN("HUMAN"),//人接管
    CHANGE_ROLE("change-role"),//改变角色
    LIVE_WORDS_STATE("LIVE_WORDS_STATE"),//话题开关改变
    LIVE_CLOSE("LIVE_CLOSE"),//话题关闭
    HOMEWORK_HIGHQUALITY("HOMEWORK_HIGHQUALITY"),//作业设置优秀作业,
    HOMEWORK_UNHIGHQUALITY("HOMEWORK_UNHIGHQUALITY"),//作业取消优秀作业,
    HOMEWORK_PRAISE("HOMEWORK_PRAISE"),//作业点赞,
    HOMEWORK_UNPRAISE("HOMEWORK_UNPRAISE"),//作业取消点赞,
    HOMEWORK_COMMENT("HOMEWORK_COMMENT"),//评论,
    HOMEWORK_REVIEW("HOMEWORK_REVIEW"),//点评
    HOMEWORK_PASSVIEW("HOMEWORK_PASSVIEW"),//通过点评
    HOMEWORK_REVISION("HOMEWORK_REVISION"),//打回修订
    HOMEWORK_EXTRA("HOMEWORK_EXTRA"),//追加作业
    HOMEWORK_RESULT_MARK("HOMEWORK_RESULT_MARK"),//批改
    HOMEWORK_DELETE_RESULT_MARK("HOMEWORK_DELETE_RESULT_MARK"),//删除批改
    NEW_AUDIENCE_JOIN("NEW_AUDIENCE_JOIN"),//新观众加入直播
    CLASS_REMIND_JOIN("remind-join");//班级提醒加入

    /**
     * The exact string seen on the wire; it is matched ignoring case, so it need not follow the
     * constant's naming.
     */
    private final String type;

    SocketMessageType(String type) {
        this.type = type;
    }

    /**
     * Linear scan over all constants. Case is ignored, so from("Opinion") and from("OPINION") both
     * return TOPIC_MESSAGE, and from("paperslip") returns PRIVATE_MESSAGE. A string matching no
     * constant returns UNKNOWN instead of throwing.
     */
    public static SocketMessageType from(String type) {
        for (SocketMessageType socketMessageType : SocketMessageType.values()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(socketMessageType.type, type)) {
                return socketMessageType;
            }
        }
        return UNKNOWN;
    }

    public String getType() {
        return type;
    }

}
