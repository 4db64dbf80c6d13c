/*
 * Pairs a homework result with one comment in a Serializable data class whose equality compares
 * both fields.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.http.response.HomeworkComment
import com.ixravel.logic.model.HomeworkResult

import java.io.Serializable

data class HomeworkCommentDataWrapper(

    var homeworkResult: HomeworkResult,
    var commentData: HomeworkComment
) : Serializable
