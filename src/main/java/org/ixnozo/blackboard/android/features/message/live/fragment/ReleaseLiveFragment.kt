/*
 * Extends the shared release page with a live-class schedule block. Once the base view is built,
 * it inflates the schedule layout into the text content area, wires the subject and time rows to
 * the base class's dialog helper, and starts the send presenter. The presenter it creates, a
 * LivePublishPresenter, sends the chosen schedule back through showScheduleItem, which fills both
 * rows. The companion builds the fragment with the same arguments as the other release pages.
 */
package org.ixnozo.blackboard.android.features.message.live.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.common.mvp.a.ScheduleView
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.live.publish.LivePublishPresenter
import org.ixnozo.blackboard.android.utils.DateUtils

/**
 * 直播课发布页：消息内容之外，选择直播科目与起止时间
 */
class ReleaseLiveFragment : BaseReleaseMsgFragment(), ScheduleView {

    private var subjectView: TextView? = null
    private var timeView: TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With attachToRoot true, inflate returns parent_text_content itself, so both rows are
        // looked up inside that parent.
        val schedule = LayoutInflater.from(view.context)
            .inflate(R.layout.layout_release_live_schedule, view.findViewById<LinearLayout>(R.id.parent_text_content), true)
        subjectView = schedule.findViewById(R.id.tv_live_subject)
        timeView = schedule.findViewById(R.id.tv_live_time)
        subjectView?.setOnClickListener { dialogHelper?.showLiveSubjectDialog() }
        timeView?.setOnClickListener { dialogHelper?.showStartTimePicker() }
        // Started only after both rows exist, so any schedule the presenter reports on start finds
        // views to fill.
        sendPresenter?.start()
    }

    override fun showScheduleItem(title: String?, content: String?, startedAt: Long, endedAt: Long) {
        subjectView?.text = getString(R.string.live_release_subject, title ?: "", content ?: "")
        // A range shows only when both times are positive, e.g. "03-05 09:00 - 03-05 10:00". A
        // zero or negative start or end shows the hint instead.
        timeView?.text = if (startedAt > 0 && endedAt > 0) {
            DateUtils.formatDate(startedAt, "MM-dd HH:mm") + " - " + DateUtils.formatDate(endedAt, "MM-dd HH:mm")
        } else {
            getString(R.string.live_release_time_hint)
        }
    }

    override fun createPresenter(
        type: Int, action: Int, forwardMessage: Message?, classroomId: String?, templateId: String?
    ): SendMessagePresenter {
        // LivePublishPresenter takes the forwarded message before the action, the reverse of this
        // method's parameter order, and it gets this fragment as its schedule view.
        return LivePublishPresenter(type, forwardMessage, action, classroomId, this, templateId)
    }

    companion object {
        /** 直播课发布页，参数与其他发布页相同 */
        fun createPresenter(
            msgType: Int, action: Int, forward: Message?, classroomId: String, templateId: String
        ): ReleaseLiveFragment {
            val fragment = ReleaseLiveFragment()
            fragment.arguments = BaseReleaseMsgFragment.createArguments(msgType, action, forward, classroomId, templateId)
            return fragment
        }
    }
}
