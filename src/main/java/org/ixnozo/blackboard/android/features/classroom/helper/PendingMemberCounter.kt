/*
 * Sums pending join and leave requests across classrooms. start wires ClassroomCountSource through
 * a debounce into PendingCountConsumer, which publishes the total as a tab badge.
 */
package org.ixnozo.blackboard.android.features.classroom.helper

import com.ixravel.logic.model.Classroom
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

object PendingMemberCounter {

    fun start() {
        // Each call builds a new one-shot pipeline, and the count is computed at subscribe time on
        // the caller's thread.
        Observable.create(ClassroomCountSource)
            // 在主线程上防抖
            .debounce(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            //进入观察者
            .subscribe(PendingCountConsumer)
    }

    //收集群组中未通过人数之和
    internal fun countPendingMembers(classrooms: List<Classroom>?): Int {
        // Null or empty input gives 0. Otherwise each non-null list adds its size: classrooms with
        // 2 join and 3 leave requests, plus one with 1 join request, give 6.
        var acc = 0
        classrooms?.takeIf { it.isNotEmpty() }?.let {
            for (classroom in it) {
                if (classroom.wantJoinMembers != null) {
                    acc += classroom.wantJoinMembers.size
                }
                if (classroom.applyLeaveMembers != null) {
                    acc += classroom.applyLeaveMembers.size
                }
            }
        }
        return acc
    }

}
