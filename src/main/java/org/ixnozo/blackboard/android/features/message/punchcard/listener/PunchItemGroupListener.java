/*
 * Receives a tap inside a group of calendar entries, with the whole group and tapped position.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchCalendarData;

import java.util.List;

/**
 * 打卡组监听
 */

public interface PunchItemGroupListener {
    void onGroupClick(List<PunchCalendarData> group, int clickItemPosition);
}
