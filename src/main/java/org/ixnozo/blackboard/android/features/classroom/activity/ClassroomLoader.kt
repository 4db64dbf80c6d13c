/*
 * Reloads a classroom by id as an RxJava map step; !! throws if getClassroom(id, false) returns
 * null.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import io.reactivex.functions.Function

object ClassroomLoader : Function<String, Classroom> {

    override fun apply(id: String): Classroom {
        return ClassroomFacade.getInstance().getClassroom(id, false)!!
    }
}
