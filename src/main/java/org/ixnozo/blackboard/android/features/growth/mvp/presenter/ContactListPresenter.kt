/*
 * Builds classroom contact lists from ClassroomFacade and publishes them through contacts as a map
 * keyed by two fixed strings. loadContacts splits the visible classrooms into managed ones and the
 * rest, sorts both by touch time, and then either keeps the single classroom whose id matches or
 * keeps every joined classroom from each list. canSpeakData and joinData read back the last
 * published map. They are null until loadContacts has run, or when the chosen mode left their key
 * out.
 */
package org.ixnozo.blackboard.android.features.growth.mvp.presenter

import androidx.lifecycle.MutableLiveData
import com.google.common.collect.Lists
import com.ixravel.commons.ListSorter
import com.ixravel.commons.StringUtils
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import org.ixnozo.blackboard.android.model.ContactItem
import java.util.ArrayList
import java.util.Comparator
import java.util.HashMap

class ContactListPresenter {
    companion object {
        /**
         * Map keys: managed classrooms go under KEY_CAN_SPEAK and the remaining visible ones under
         * KEY_JOIN.
         */
        private const val KEY_CAN_SPEAK = "CanSpeakData"
        private const val KEY_JOIN = "JoinData"
    }

    val contacts = MutableLiveData<Map<String, ArrayList<ContactItem>>>()

    val canSpeakData: ArrayList<ContactItem>?
        get() = contacts.getValue()?.get(KEY_CAN_SPEAK)

    val joinData: ArrayList<ContactItem>?
        get() = contacts.getValue()?.get(KEY_JOIN)

    fun loadContacts() {
        loadContacts("")
    }

    fun loadContacts(classroomId: String?) {
        val ownedList = ClassroomFacade.getInstance().getVisibleClassrooms(true)
        val createList = ClassroomFacade.getInstance().getManagedClassrooms()
        // Drops managed classrooms from the visible list, so the two lists do not share those
        // entries.
        ownedList.removeAll(createList)
        // Both lists are sorted before the id search and the building loops, which walk them in
        // the order ListSorter leaves them.
        sortByTouchTime(createList)
        sortByTouchTime(ownedList)
        var targetClassroom: Classroom?
        var isCreator = false
        // A null or empty id means there is no target, so the no-argument overload always falls
        // through to the full lists.
        if (StringUtils.isNotEmpty(classroomId)) {
            targetClassroom = null
            // The null check keeps the first match and ignores later ones. The visible list is
            // searched first, so a managed classroom is only taken when no visible one matched.
            for (c in ownedList) {
                if (targetClassroom == null && c.id == classroomId) {
                    targetClassroom = c
                    isCreator = false
                }
            }
            for (c in createList) {
                if (targetClassroom == null && c.id == classroomId) {
                    targetClassroom = c
                    isCreator = true
                }
            }
        } else {
            targetClassroom = null
        }
        val results = HashMap<String, ArrayList<ContactItem>>()
        // With a target, the map holds a single key, so the other getter returns null. For
        // example, a managed match yields only KEY_CAN_SPEAK with one item of type 2.
        if (targetClassroom != null) {
            if (isCreator) {
                results[KEY_CAN_SPEAK] = Lists.newArrayList(ContactItem(2, targetClassroom))
            } else {
                results[KEY_JOIN] = Lists.newArrayList(ContactItem(3, targetClassroom))
            }
        } else {
            // Without a target, both keys are always set, possibly to empty lists, and only
            // classrooms for which isJoined is true are kept.
            val canSpeak = ArrayList<ContactItem>()
            val join = ArrayList<ContactItem>()
            for (c in createList) {
                if (ClassroomFacade.getInstance().isJoined(c)) {
                    canSpeak.add(ContactItem(2, c))
                }
            }
            for (c in ownedList) {
                if (ClassroomFacade.getInstance().isJoined(c)) {
                    join.add(ContactItem(3, c))
                }
            }
            results[KEY_CAN_SPEAK] = canSpeak
            results[KEY_JOIN] = join
        }
        contacts.setValue(results)
    }

    private fun sortByTouchTime(classrooms: List<Classroom>?) {
        // Null or empty lists skip ListSorter entirely.
        if (classrooms != null && classrooms.isNotEmpty()) {
            ListSorter.sort(classrooms, TouchTimeComparator.comparator)
        }
    }

    // Latest touch time first; classrooms without a touch time go last.
    private class TouchTimeComparator : Comparator<Classroom> {

        override fun compare(o1: Classroom, o2: Classroom): Int {
            return compareTouchTime(o1, o2)
        }

        fun compareTouchTime(item: Classroom, o: Classroom): Int {
            val touchTime1 = item.touchTime
            val touchTime2 = o.touchTime
            return if (touchTime1 != null && touchTime2 == null) {
                -1
            } else if (touchTime1 == null && touchTime2 != null) {
                1
            } else if (touchTime1 == null) {
                0
            } else {
                // Both are set here, and the arguments are swapped to give descending order. For
                // example, times 5 and 9 give 9.compareTo(5) = 1, so the classroom touched at 9
                // sorts first.
                touchTime2!!.compareTo(touchTime1)
            }
        }
        companion object {
            /**
             * One shared instance serves every sort; it holds no state.
             */
            val comparator = TouchTimeComparator()
        }
    }

}
