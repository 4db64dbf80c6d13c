/*
 * Pairs one audio item with the extra message that carries it.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.homework.ExtraMessage

data class MessageExtraAudio(val audio: Audio, val message: ExtraMessage)
