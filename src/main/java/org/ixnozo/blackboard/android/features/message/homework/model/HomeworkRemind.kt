/*
 * Serializable state for one homework: the result list type, the homework id, whether reminding is
 * allowed, a count, and whether a reminder is needed.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.http.request.message.HomeworkResultListRequest

import java.io.Serializable

/**
 * 催交作业model
 */
class HomeworkRemind : Serializable {
    var homeworkResultType: HomeworkResultListRequest.Type
    var homeworkId: String
    var canRemind: Boolean = false
    var remindCount: Int = 0
    var isNeedRemind: Boolean = false

    /**
     * Only the type and id are required; the rest default to false or zero. The parameter
     * needRemind is stored in the property isNeedRemind.
     */
    constructor(
        homeworkResultType: HomeworkResultListRequest.Type,
        homeworkId: String,
        canRemind: Boolean = false,
        remindCount: Int = 0,
        needRemind: Boolean = false
    ) {
        this.homeworkResultType = homeworkResultType
        this.homeworkId = homeworkId
        this.canRemind = canRemind
        this.remindCount = remindCount
        this.isNeedRemind = needRemind
    }
}
