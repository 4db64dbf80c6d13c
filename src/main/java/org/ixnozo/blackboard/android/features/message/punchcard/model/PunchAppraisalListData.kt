/*
 * Pairs a punch result with a list of appraisal views; as a plain class, equality is by identity.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

import com.ixravel.logic.model.AppraisalViews
import com.ixravel.logic.model.punch.PunchResult

class PunchAppraisalListData(val punchResult: PunchResult,val appraisalViews: AppraisalViews)
