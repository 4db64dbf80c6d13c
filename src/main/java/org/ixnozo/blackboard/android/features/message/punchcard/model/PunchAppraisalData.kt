/*
 * Pairs a punch result with one appraisal view; as a plain class, equality is by identity.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

import com.ixravel.logic.model.AppraisalView
import com.ixravel.logic.model.punch.PunchResult

class PunchAppraisalData(val punchResult: PunchResult, val appraisalView: AppraisalView)
