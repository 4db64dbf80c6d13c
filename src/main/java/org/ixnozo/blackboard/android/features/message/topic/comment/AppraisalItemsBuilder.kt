/*
 * Builds the flat list of row items for a topic's appraisal section. Items are produced only when
 * the topic is an appraisal and the current user is its author or a classroom admin, or the
 * message is a family one. Otherwise the list is empty.
 */
package org.ixnozo.blackboard.android.features.message.topic.comment

import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.topic.TopicMessage
import org.ixnozo.blackboard.android.features.message.topic.item2.AppraisalSettingDownShell
import org.ixnozo.blackboard.android.features.message.topic.item2.AppraisalSettingTopShell
import org.ixnozo.blackboard.android.features.message.topic.item2.AppraisalViewItem
import org.ixnozo.blackboard.android.features.message.topic.item2.AppraisalViewsItem
import org.ixnozo.blackboard.android.features.message.topic.item2.DividerItem
import org.ixnozo.blackboard.android.utils.StringHelper

object AppraisalItemsBuilder {
    @JvmStatic
    fun buildItems(topicMessage: TopicMessage): List<Any> {
        val items = ArrayList<Any>()
        // Compares the creator id with the logged-in user's id through
        // StringHelper.equalsNullSafe.
        val loginUserIsAuthor = StringHelper.equalsNullSafe(topicMessage.messageCreatorId, Myself.get().userId)
        val loginUserIsClassroomAdmin = MessagePermissions.isAdminOfClassroom(topicMessage.classroomId)
        if (loginUserIsAuthor || loginUserIsClassroomAdmin || topicMessage.isFamily) {
            if (topicMessage.isAppraisal) {
                for (appraisalViews in topicMessage.appraisalViews) {
                    items.add(AppraisalSettingTopShell())
                    items.add(AppraisalViewsItem(appraisalViews))
                    for (appraisalView in appraisalViews.appraisals) {
                        items.add(AppraisalViewItem(appraisalView))
                    }
                    items.add(AppraisalSettingDownShell())
                    items.add(DividerItem())
                }
            }
        }
        return items
    }
}
