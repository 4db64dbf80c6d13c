/*
 * Holds one process-wide classroom choice, made of a chosen classroom and a visible-to-all flag,
 * which is shared through getInstance and cleared by reset.
 */
package org.ixnozo.blackboard.android.features.growth.support

import com.ixravel.logic.model.Classroom

class ClassroomSelection {

    var selectedClassroom: Classroom? = null

    /**
     * 是否是全员可见
     */
    var selectedAll: Boolean = false

    fun reset() {
        selectedClassroom = null
        selectedAll = false
    }

    companion object {
        private val INSTANCE = ClassroomSelection()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
