/*
 * Builds a fresh Notice from the given title and link extras, then hands it with the receivers to
 * NoticePublisher, which does the publishing. Nothing is kept between calls.
 */
package org.ixnozo.blackboard.android.support.share

import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.notice.Notice
import org.ixnozo.blackboard.android.features.message.common.helper.NoticePublisher
import org.ixnozo.blackboard.android.features.message.common.model.ClassroomMembers2

/**
 * 消息发布
 */
object NoticeSender {

    @JvmStatic
    fun sendNotice(
        receiverList: List<ClassroomMembers2>,
        title: String,
        links: List<Extras.ExtrasLink>
    ) {
        val notice = Notice()
        notice.title = title
        notice.extras = Extras()
        notice.extras.links = links
        NoticePublisher.publish(receiverList, notice)
    }
}
