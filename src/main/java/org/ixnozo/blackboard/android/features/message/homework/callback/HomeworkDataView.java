/*
 * View side of a homework detail screen. It receives a result count, the homework, extra messages
 * with an overflow flag, and the start, success or failure of a refresh.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import com.ixravel.logic.http.response.HomeworkResultCountResponse;
import com.ixravel.logic.model.Homework;
import com.ixravel.logic.model.homework.ExtraMessage;

import java.util.List;

public interface HomeworkDataView {

    public void showResultCount(HomeworkResultCountResponse c);

    public void showHomework(final Homework homework);

    public void showExtraMessages(final List<? extends ExtraMessage> extraList, final boolean overflow);

    public void onRefreshStart();

    public void onRefreshSuccess();

    public void onRefreshFailure();

}
