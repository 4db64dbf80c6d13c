/*
 * Pairs one audio item with the message it belongs to.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Message

data class MessageAudio(val audio: Audio, val message: Message)
