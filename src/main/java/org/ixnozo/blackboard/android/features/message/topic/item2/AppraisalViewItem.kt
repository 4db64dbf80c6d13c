/*
 * Row item wrapping one AppraisalView, a single entry within its group.
 */
package org.ixnozo.blackboard.android.features.message.topic.item2

import com.ixravel.logic.model.AppraisalView

class AppraisalViewItem @JvmOverloads constructor(
    val appraisalView: AppraisalView
)
