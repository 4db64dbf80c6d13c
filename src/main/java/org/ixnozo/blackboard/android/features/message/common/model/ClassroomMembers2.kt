package org.ixnozo.blackboard.android.features.message.common.model

import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.User

class ClassroomMembers2(
    val classroom: Classroom,
    val members: List<User> = ArrayList(),
    val teachers: List<User> = ArrayList()
) {

    /**
     * Only the list sizes are compared, not which users appear in them.
     */
    fun isAllMembersSpeakableExceptSelf(): Boolean {
        // Uses the property that excludes the current user, so it is true when the speakable count
        // equals members's size.
        val speakableUsers = classroom.speakableAndCommonUsersExpectMySelf
        return speakableUsers.size == members.size
    }

    val isAllMembersSpeakable: Boolean
        get() {
            val speakableUsers = classroom.speakableAndCommonUsers
            return speakableUsers.size == members.size
        }
}
