/*
 * Value pairing a homework result with a type tag and a title that defaults to empty.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.model.HomeworkResult

data class HomeworkSubTitle (
    val homeworkResult: HomeworkResult,
    val type: String,
    val title: String = ""
){
    companion object{

    }
}
