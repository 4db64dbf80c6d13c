/*
 * Maps push-message type strings to enum constants, each carrying the wire string it is matched
 * by. from strips an optional prefix up to the first dot, then compares the rest
 * case-insensitively against each constant's type string. It returns UNKNOWN for empty or
 * unmatched input.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;

public enum PushMessageType implements Serializable {

    UNKNOWN("unknown"),
    CATEGORY_TOPIC_MESSAGE("TOPIC_MESSAGE"),
    CATEGORY_SCHOOL_MESSAGE("school_message"),//学校
    CATEGORY_SURVEY_MESSAGE("SURVEY"),//表单
    CATEGORY_NOTICE_MESSAGE("NOTICE_MESSAGE"),//通知
    CATEGORY_SCORE_NOTICE("SCORE_NOTICE"),//成绩
    CATEGORY_ACTIVITY_MESSAGE("ACTIVITY"),
    CATEGORY_PUNCHCARD_MESSAGE("PUNCHCARD"),//打卡
    CATEGORY_BLANK_PUNCHCARD("BLANK_PUNCHCARD"),
    CATEGORY_SELECT_PUNCHCARD("SELECT_PUNCHCARD"),//选择打卡

    CATEGORY_QUESTIONNAIRE_MESSAGE("QUESTIONNAIRE"),
    CATEGORY_BROADCAST("BROADCAST"),//广播
    CATEGORY_WELCOME("WELCOME"),
    CATEGORY_APPLETS_MESSAGE("APPLETS_MESSAGE"),
    CATEGORY_HOMEWORK("HOMEWORK_MESSAGE"),//作业
    CATEGORY_ORAL_CALCULATION_MESSAGE("ORAL_CALCULATION_MESSAGE"),
    CATEGORY_ORAL_CALCULATION_PERIOD_MESSAGE("ORAL_CALCULATION_PERIOD_MESSAGE"),
    PAYLOAD_TYPE_ORAL_EXERCISE_PRAISE("ORAL_EXERCISE_PRAISE"),


    PAYLOAD_TYPE_APPLY_JOIN_CLASSROOM("apply-join"),
    PAYLOAD_TYPE_CANCEL_APPLY_JOIN_CLASSROOM("cancel-apply"),
    PAYLOAD_TYPE_AUDI_JOIN_CLASSROOM("audit-join"),
    PAYLOAD_TYPE_REJECT_JOIN_CLASSROOM("reject-join"),
    PAYLOAD_TYPE_REMOVE_MEMBER_FROM_CLASSROOM("remove-member"),
    PAYLOAD_TYPE_CLASSROOM_REMOVED("classroom-removed"),
    PAYLOAD_TYPE_PAPERSLIPT("paperslip"),

    //打卡
    PAYLOAD_TYPE_PUNCHCARD("remind"),

    PAYLOAD_TYPE_ACTIVITY_COMMENT("ACTIVITY_COMMENT"),
    PAYLOAD_TYPE_TOPIC_SENDMESSAGE("sendMessage"),

    XP_MESSAGE("xp_message"),
    UPLOAD_CLASS_TABLE("upload-class-table"),
    PAYLOAD_TYPE_CLASS_REMIND_JOIN("remind-join"),

    PAYLOAD_HOMEWORK_AISPEECH_MESSAGE("HOMEWORK_AISPEECH_MESSAGE"),
    PAYLOAD_HOMEWORK_AISPEECH_PRAISE("HOMEWORK_AISPEECH_PRAISE"),

    ;


    /**
     * The wire string matched by from; it often differs from the constant name, for example
     * PAYLOAD_TYPE_PUNCHCARD is matched by "remind".
     */
    private final String type;

    private PushMessageType(String type) {
        this.type = type;
    }

    public static PushMessageType from(String type) {
        if (StringUtils.isEmpty(type)) {
            return UNKNOWN;
        }

        // Only the text after the first dot is kept: "cmd.remind" becomes "remind" and maps to
        // PAYLOAD_TYPE_PUNCHCARD, but "a.b.remind" becomes "b.remind" and maps to UNKNOWN.
        if (type.contains(".")) {
            type = type.substring(type.indexOf(".") + 1);
        }

        // The first match in declaration order wins; the comparison ignores case, so "survey"
        // yields CATEGORY_SURVEY_MESSAGE.
        for (PushMessageType elem : values()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(elem.type, type)) {
                return elem;
            }
        }

        return UNKNOWN;
    }

    public String getType() {
        return type;
    }
}
