/*
 * Pairs an optional title with an optional Message; either field may be null.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageSettingTitle(
    val title: String?,
    val message: Message?
)
