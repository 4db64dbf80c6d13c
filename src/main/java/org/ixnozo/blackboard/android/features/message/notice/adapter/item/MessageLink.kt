/*
 * Holds a link's title, URL, display text, image URL and int image resource, plus an optional
 * message.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message

data class MessageLink(val title: String, val linkUrl: String, val displayContent: String, val imageUrl: String, val imageRes: Int, val message: Message?)
