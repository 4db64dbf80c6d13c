/*
 * Mutable message, title and content, all nullable and null by default.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

import com.ixravel.logic.model.Message

data class RecordVoiceTextContent(var message: Message? = null ,var title: String? = null, var content: String? = null)
