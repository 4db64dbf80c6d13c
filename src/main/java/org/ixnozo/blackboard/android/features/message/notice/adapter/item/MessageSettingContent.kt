/*
 * Carries a setting's title, content, type and Message; content and type are var, so mutating them
 * changes equals and hashCode.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageSettingContent(
    val title: String,
    var content: String,
    val message: Message,
    var type: String,
    val selectOption: SelectOption = SelectOption(false, false),
    val isShowHint: Boolean = false,
    val contentDescriptionResId: Int? = null
){
    companion object
}
