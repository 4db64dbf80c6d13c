/*
 * Opens the spoken-detail screen through ContentUtils for clicked search results in one category,
 * telling it whether the viewer manages the message's classroom. The classroom comes from a
 * per-handler cache or from ClassroomFacade. When no classroom is found, isObserverOrMine from the
 * base class decides instead.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.content.Context
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter
import org.ixnozo.blackboard.android.utils.ContentUtils

class ManagerMessageClickHandler(private var context: Context) : SearchMessageFilter() {

    /**
     * Keyed by classroomId and lives as long as this handler.
     */
    private val classroomCache = mutableMapOf<String, Classroom?>()

    override fun getCategories(): List<Message.Category> {
        return listOf(Message.Category.HOMEWORK_AISPEECH_MESSAGE)
    }

    override fun handleMessage(message: Message) {

        ContentUtils.openSpokenDetail(context as BaseActivity, hasManagerRole(message), message.id, message.id, message.homeworkView?.statusForWeex())
    }

    private fun hasManagerRole(message: Message): Boolean {

        // A stored null counts as a miss, so the facade is asked again.
        return classroomCache[message.classroomId].let {
            it ?: ClassroomFacade.getInstance().getClassroom(message.classroomId, true).also {
                classroomCache[message.classroomId] = it
            }
        }?.let {
            val role = it.role
            role == Classroom.Role.MANAGER || role == Classroom.Role.ADMIN
        } ?:
        isObserverOrMine(message)
    }
}
