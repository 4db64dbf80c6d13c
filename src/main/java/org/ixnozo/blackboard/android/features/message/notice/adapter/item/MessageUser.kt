/*
 * Every field has a default, so MessageUser() yields empty strings, zero sendTime and false; only
 * onlyReadable is var.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

data class MessageUser(
    val extraId: String = "",
    val sendId: String = "",
    val sendAvatar: String = "",
    val sendName: String = "",
    val sendTime: Long = 0,
    var onlyReadable: Boolean = false
)
