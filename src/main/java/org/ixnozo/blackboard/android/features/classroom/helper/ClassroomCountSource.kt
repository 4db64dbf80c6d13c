/*
 * Emits, once per subscription, the total of pending join and leave requests across the cached
 * visible classrooms, then completes.
 */
package org.ixnozo.blackboard.android.features.classroom.helper

import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object ClassroomCountSource : ObservableOnSubscribe<Int> {

    /**
     * Runs on whichever thread subscribes, because no subscription scheduler is set.
     */
    override fun subscribe(subscriber: ObservableEmitter<Int>) {
        // 读取缓存的班级
        val classrooms: List<Classroom> = ClassroomFacade.get().getVisibleClassrooms(true)
        // 离线求和
        val pendingCount = PendingMemberCounter.countPendingMembers(classrooms)
        // 离线数据进入观察者
        subscriber.onNext(pendingCount)
        subscriber.onComplete()
    }
}
