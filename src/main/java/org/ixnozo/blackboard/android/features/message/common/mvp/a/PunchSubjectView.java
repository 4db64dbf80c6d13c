/*
 * Repeats PunchCardView's callbacks and adds showPunchSubject for a punch subject. It extends
 * MessageView directly rather than PunchCardView, so an implementation of one interface is not an
 * instance of the other.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.a;

import com.ixravel.logic.model.PunchCard;
import com.ixravel.logic.model.WorkTime;
import com.ixravel.logic.model.punch.OngoingPunchInfo;
import com.ixravel.logic.model.punch.PunchSubject;

import java.util.List;

public interface PunchSubjectView extends MessageView {
    void showPunchCard(long started, PunchCard timer, List<OngoingPunchInfo> seq);

    void showWorkTime(WorkTime card);

    void showPunchSubject(PunchSubject m);

    void showPunchRecords(List<String> records);

    void showPunchStatus(List<String> records, int visibility);

    void setPunchStep(int step);
}
