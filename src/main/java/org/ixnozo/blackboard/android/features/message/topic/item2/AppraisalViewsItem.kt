/*
 * Row item wrapping an AppraisalViews group; it follows the group's top shell.
 */
package org.ixnozo.blackboard.android.features.message.topic.item2

import com.ixravel.logic.model.AppraisalViews

class AppraisalViewsItem @JvmOverloads constructor(
    val appraisalViews: AppraisalViews
)
