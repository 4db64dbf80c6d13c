/*
 * Publishes a notice to the classroom recipients chosen on the blackboard side. publish marks the
 * notice as coming from BLACKBOARD and turns each ClassroomMembers2 into a MessageReceiver through
 * buildReceivers. It then wraps the notice in a PublishNoticeMessageRequest and subscribes to
 * MessageFacade.publishNotice. When a value arrives with non-null data, it posts
 * SEND_MESSAGE_SUCCESS on the Rx bus and shows a success toast; an error shows a failure toast.
 */
package org.ixnozo.blackboard.android.features.message.common.helper

import com.common.module.rx.RxBusUtils
import com.common.module.model.IndexedMessage
import com.common.module.view.ToastHelper
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.message.PublishNoticeMessageRequest
import com.ixravel.logic.http.response.PublishMessageResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageReceiver
import com.ixravel.logic.model.User
import com.ixravel.logic.model.notice.Notice
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.model.ClassroomMembers2
import org.ixnozo.blackboard.android.utils.ContentUtils

object NoticePublisher {

    @JvmStatic
    fun publish(receiverList: List<ClassroomMembers2>, notice: Notice) {
        notice.from = Message.FromType.BLACKBOARD.value
        notice.messageReceiver = buildReceivers(receiverList)

        val request = PublishNoticeMessageRequest()
        request.deliveryTime = 0L
        request.notice = notice

        MessageFacade.getInstance().publishNotice(request).subscribe(object : ValueListener.Base<WithProgress<PublishMessageResponse>>() {

            override fun onValue(value: WithProgress<PublishMessageResponse>) {
                val publishResp = value.data
                if (publishResp != null) {
                    // A null or empty messageViews list gives a null message, but the success
                    // event and toast still go out.
                    val size = publishResp.messageViews?.size ?: 0
                    val message = if (size > 0) publishResp.messageViews!![0] else null
                    RxBusUtils.postEvent("SEND_MESSAGE_SUCCESS", IndexedMessage(1, message))
                    ToastHelper.showToast(R.string.share_success)
                }
            }

            override fun onError(e: Throwable) {
                ToastHelper.showToast(R.string.share_failed)
            }
        })
    }

    private fun buildReceivers(list: List<ClassroomMembers2>): List<MessageReceiver> {
        val receivers = ArrayList<MessageReceiver>()
        // Builds one receiver per entry, in input order, so an empty list yields no receivers.
        for (members in list) {
            val receiver = MessageReceiver()
            receiver.classroomId = members.classroom.id
            // CLASSROOM is chosen when all members are speakable and every teacher is selected.
            // For example, 2 of 2 teachers qualifies, but 1 of 2 falls through to the later
            // checks.
            if (members.isAllMembersSpeakable
                    && (members.classroom.teachersIncludeManager.size == members.teachers.size)) {
                receiver.type = MessageReceiver.Type.CLASSROOM
            } else if (members.members.size == members.classroom.speakableAndCommonUsers.size) {
                receiver.type = MessageReceiver.Type.NORMAL

                // NORMAL sends the selected teacher ids as additions; a null mapping becomes an
                // empty list.
                receiver.additions = ContentUtils.mapList(members.teachers, User::getId) ?: ArrayList()
            } else {
                // OPTIONAL lists each id explicitly, teachers first and then members, in a freshly
                // assigned list.
                receiver.type = MessageReceiver.Type.OPTIONAL
                receiver.receiverIds = ArrayList()
                receiver.receiverIds.addAll(ContentUtils.mapList(members.teachers, User::getId) ?: ArrayList())
                receiver.receiverIds.addAll(ContentUtils.mapList(members.members, User::getId) ?: ArrayList())
            }
            receivers.add(receiver)
        }
        return receivers
    }

}
