/*
 * Mutable message and spoken content string, both nullable and null by default.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

import com.ixravel.logic.model.Message

data class RecordVoiceSpokenContent(var message: Message? = null,var content : String? = null)
