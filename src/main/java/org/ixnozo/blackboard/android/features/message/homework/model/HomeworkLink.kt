/*
 * Immutable link entry holding a title, URL, display text, an image given by URL or resource id,
 * and its homework result.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.model.HomeworkResult

data class HomeworkLink(
        val title: String,
        val linkUrl: String,
        val displayContent: String,
        val imageUrl: String,
        val imageRes: Int,
        val homeworkResult: HomeworkResult
)
