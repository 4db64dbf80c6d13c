/*
 * Holds a typed subtitle and an optional Message; its empty companion lets other code declare
 * companion extensions.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageSubTitle(
    val type: String,
    val title: String,
    val message: Message? = null
){
    companion object
}
