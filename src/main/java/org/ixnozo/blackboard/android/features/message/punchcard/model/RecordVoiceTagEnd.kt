/*
 * Holds one mutable, nullable message that defaults to null.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

import com.ixravel.logic.model.Message

data class RecordVoiceTagEnd(var message: Message? = null)
