/*
 * Describes a spacer by a color resource id and a left margin, defaulting to the separator color
 * and 16.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import org.ixnozo.blackboard.android.R

data class MessageSmallSpace(
    val color: Int = R.color.com_separator_color,
    val leftMargin: Int = 16
)
