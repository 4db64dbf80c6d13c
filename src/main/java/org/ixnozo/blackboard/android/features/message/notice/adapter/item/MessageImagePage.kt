/*
 * Holds images grouped as a list of lists, with an optional nullable message.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message

data class MessageImagePage(val imageList: List<List<Image>>, val message: Message?)
