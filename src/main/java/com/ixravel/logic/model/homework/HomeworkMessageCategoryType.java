/*
 * Lists the homework list categories, each paired with the string code used to look it up.
 */
package com.ixravel.logic.model.homework;

import com.ixravel.commons.StringUtils;

/**
 * 作业列表分类
 */
public enum HomeworkMessageCategoryType {
    THREE_DAY_IN("3day_in"),        // 3天内
    THREE_DAY_BEFORE("3day_before"),    // 3天前
    PROCESSING("processing"),       // 正在处理
    FINISH("finish"),               // 完成
    UNKNOWN("unknown");

    private String name;
    HomeworkMessageCategoryType(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    /**
     * Returns the first constant whose code equals the given string by null-safe comparison; any
     * unmatched string, such as "later", yields UNKNOWN.
     */
    public static HomeworkMessageCategoryType from(String name) {
        for (HomeworkMessageCategoryType type : HomeworkMessageCategoryType.values()) {
            if (StringUtils.equalsNullSafe(name, type.name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
