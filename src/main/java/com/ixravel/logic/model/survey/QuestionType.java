/*
 * Names the kinds of survey question and maps a type string onto one of them.
 */
package com.ixravel.logic.model.survey;

import com.ixravel.commons.StringUtils;

public enum  QuestionType {
    SINGLE, // 单选
    MULTIPLE, // 多选
    BLANK, // 填空
    IMAGE, // 图片
    UNKNOWN;

    /**
     * Compares the input case-insensitively with each constant name, so "single" gives SINGLE, and
     * anything unmatched gives UNKNOWN.
     */
    public static QuestionType from(String type) {
        for (QuestionType tmpType : QuestionType.values()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(tmpType.name(), type)) {
                return tmpType;
            }
        }
        return UNKNOWN;
    }
}
