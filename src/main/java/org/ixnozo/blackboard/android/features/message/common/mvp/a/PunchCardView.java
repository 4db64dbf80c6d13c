/*
 * MessageView extended for punch-card tasks. It shows the current card with ongoing punch info,
 * the work time, punch records, a status list with a visibility value, and the current step.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.a;

import com.ixravel.logic.model.PunchCard;
import com.ixravel.logic.model.WorkTime;
import com.ixravel.logic.model.punch.OngoingPunchInfo;

import java.util.List;

public interface PunchCardView extends MessageView {
    void showPunchCard(long started, PunchCard timer, List<OngoingPunchInfo> seq);

    void showWorkTime(WorkTime card);

    void showPunchRecords(List<String> records);

    void showPunchStatus(List<String> records, int visibility);

    void setPunchStep(int step);
}
