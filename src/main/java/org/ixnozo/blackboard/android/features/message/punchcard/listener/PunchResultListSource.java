/*
 * Supplies the current list of punch results on request.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import com.ixravel.logic.model.punch.PunchResult;

import java.util.List;

public interface PunchResultListSource {
    List<PunchResult> getPunchResultList();
}
