/*
 * Holds a list of label strings together with their message.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageLabelArea(val labelList: List<String>, val message: Message)
