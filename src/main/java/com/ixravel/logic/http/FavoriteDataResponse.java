/*
 * Holds a favorites list response: it extends the history-message model with a list of weekly
 * items and a type enum for favorite entries. The weekly list starts empty and is reordered newest
 * first each time the setter is called.
 */
package com.ixravel.logic.http;

import com.ixravel.commons.ListSorter;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.HistoryMessage;
import com.ixravel.logic.model.WeeklyMsg;

import java.util.Collections;
import java.util.List;

/**
 * 收藏列表
 */
public class FavoriteDataResponse extends HistoryMessage {

    public enum CollectionType {

        MESSAGE(""),
        WEEKLY("weekly"),
        XP("XP");

        private String value;

        public String getValue() {
            return value;
        }

        CollectionType(String t) {
            this.value = t;
        }

        /**
         * Matching ignores case, so "XP", "xp" and "Xp" all map to XP. Null, empty or any unknown
         * value falls back to MESSAGE.
         */
        public static CollectionType getTypeByValue(String value) {
            if (StringUtils.isEmpty(value)) {
                return CollectionType.MESSAGE;
            }
            switch (value.toLowerCase()) {
                case "weekly":
                    return CollectionType.WEEKLY;
                case "xp":
                    return CollectionType.XP;
                default:
                    return CollectionType.MESSAGE;
            }
        }
    }

    /**
     * Starts as an empty list, so callers reading it before the setter runs get no items rather
     * than null.
     */
    private List<WeeklyMsg> weeklyMsgList = Collections.emptyList();

    public List<WeeklyMsg> getWeeklyMsgList() {
        return weeklyMsgList;
    }

    public void setWeeklyMsgList(List<WeeklyMsg> weeklyMsgList) {
        this.weeklyMsgList = weeklyMsgList;
        // Sorts newest first: for timestamps 5 (m1) and 9 (m2), compare(9, 5) is positive, so the
        // item at 9 comes before the one at 5.
        ListSorter.sort(this.weeklyMsgList, (m1, m2) ->
            Long.compare(m2.getTimestamp(), m1.getTimestamp())
        );
    }
}
