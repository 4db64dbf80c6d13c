package org.ixnozo.blackboard.android.features.message.common.mvp.a;

/**
 * Schedule item spans from startedAt to endedAt.
 */
public interface ScheduleView extends MessageView {
    void showScheduleItem(String title, String content, long startedAt, long endedAt);
}
