/*
 * Builds the rows of a message's settings list for punch cards, activities, topics, surveys and
 * homework. Each row is a MessageSettingContent with a title, a value string, the message and a
 * row type string. Every builder reads its payload from the Message, returns an empty list when
 * that payload is null, and looks up text through the application's resources. The row types
 * "TYPE_TEXT", "TYPE_TEXT_ACTION" and "TYPE_SWITCH_ACTION" are chosen by the viewer's role and
 * decide which rows can be tapped or toggled. Switch rows carry a SelectOption holding the current
 * state, and the builders share no state.
 */
package org.ixnozo.blackboard.android.features.message.notice.builder

import com.ixravel.commons.StringUtils
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.SelectOption
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchWeekFormatter
import org.ixnozo.blackboard.android.utils.DateUtils

object NoticeItemBuilder {

    /**
     * Punch card rows come in three role branches. The sender gets a visibility switch, a tappable
     * remind row and an end-now row. An observer gets read-only result and replenish rows plus a
     * tappable remind row. Anyone else gets only read-only rows, and non-senders see the end-now
     * row only after an early end.
     */
    @JvmStatic
    fun buildPunchCardItems(message: Message): List<MessageSettingContent> {
        val items = mutableListOf<MessageSettingContent>()
        
        // Returns the still-empty list, so a message without a punch card renders no rows.
        val punchcard = message.getPunchcard() ?: return items
        
        val application = MainApplication.getAppInstance()
        val resources = application.getResources()
        
        val isFromMine = message.isFromMine()
        val isObserver = message.isObserver()
        
        // The start time shown is the message's creation time, not a punch card field.
        val startTime = DateUtils.formatRelativeMonthDay(message.createTime)
        items.add(MessageSettingContent(resources.getString(R.string.start_time), startTime, message, "TYPE_TEXT"))
        
        val punchDaysDesc = PunchWeekFormatter.formatPunchWeeks(punchcard.getPunchcardWeek())
        items.add(MessageSettingContent(resources.getString(R.string.frequency), punchDaysDesc, message, "TYPE_TEXT"))
        
        val endTimeStr = DateUtils.formatRelativeMonthDay(punchcard.getEndTime())
        items.add(MessageSettingContent(resources.getString(R.string.task_stop_time), endTimeStr, message, "TYPE_TEXT"))
        
        val isOpen = punchcard.isOpen()
        // Overdue needs an end time of at least 1 that lies before now, so an end time of 0 or
        // less is never overdue. For example, with now at 1000, an end time of 0 gives false and
        // an end time of 500 gives true.
        val isOverdue = punchcard.getEndTime() in 1 until System.currentTimeMillis()
        val isForwardEnd = punchcard.isForwardEnd()
        
        // A replenish count above zero is formatted into the days string; zero or a negative count
        // shows the "not allowed" text.
        val replenishDesc = if (punchcard.getReplenishDays() > 0) {
            resources.getString(R.string.punch_replenish_day, punchcard.getReplenishDays())
        } else {
            resources.getString(R.string.not_allow)
        }

        if (isFromMine) {
            // The sender's switch starts from the card's current isOpen state and has an empty
            // value text, since the switch itself shows the state.
            items.add(MessageSettingContent(resources.getString(R.string.punch_result_visibility), "", message, "TYPE_SWITCH_ACTION", SelectOption(isOpen)))
            items.add(MessageSettingContent(resources.getString(R.string.allow_replenish_punch_card), replenishDesc, message, "TYPE_TEXT"))
            
            // A null or blank remind time falls back to the "no reminder" text.
            val remindDesc = punchcard.getRemindTime()?.takeIf { it.isNotBlank() } ?: resources.getString(R.string.common_remind_not)
            items.add(MessageSettingContent(resources.getString(R.string.message_detail_punch_card_remind_member), remindDesc, message, "TYPE_TEXT_ACTION"))
            
            // An early end takes precedence over overdue, so a card that is both shows the "over"
            // text; a card that is still running shows an empty value.
            val endStatus = when {
                isForwardEnd -> resources.getString(R.string.over)
                isOverdue -> resources.getString(R.string.punch_overdue)
                else -> ""
            }
            // Ending early is only actionable while the punch card is still running
            val endType = if (isForwardEnd || isOverdue) "TYPE_TEXT" else "TYPE_TEXT_ACTION"
            items.add(MessageSettingContent(resources.getString(R.string.punch_end_right_now), endStatus, message, endType, contentDescriptionResId = R.string.end_punch_now_20098_1))
            
        } else if (isObserver) {
            val punchResult = if (isOpen) resources.getString(R.string.content_result_view) else resources.getString(R.string.content_result_view_no)
            items.add(MessageSettingContent(resources.getString(R.string.punch_result), punchResult, message, "TYPE_TEXT"))
            items.add(MessageSettingContent(resources.getString(R.string.allow_replenish_punch_card), replenishDesc, message, "TYPE_TEXT"))
            
            val remindDesc = punchcard.getRemindTime()?.takeIf { it.isNotBlank() } ?: resources.getString(R.string.common_remind_not)
            items.add(MessageSettingContent(resources.getString(R.string.message_detail_punch_card_remind_member), remindDesc, message, "TYPE_TEXT_ACTION"))
            
            // Observers see the end-now row only after an early end, and then only as read-only
            // text.
            if (isForwardEnd) {
                items.add(MessageSettingContent(resources.getString(R.string.punch_end_right_now), resources.getString(R.string.over), message, "TYPE_TEXT", contentDescriptionResId = R.string.end_punch_now_20098_1))
            }
        } else {
            val punchResult = if (isOpen) resources.getString(R.string.content_result_view) else resources.getString(R.string.content_result_view_no)
            items.add(MessageSettingContent(resources.getString(R.string.punch_result), punchResult, message, "TYPE_TEXT"))
            items.add(MessageSettingContent(resources.getString(R.string.allow_replenish_punch_card), replenishDesc, message, "TYPE_TEXT"))
            
            if (isForwardEnd) {
                items.add(MessageSettingContent(resources.getString(R.string.punch_end_right_now), resources.getString(R.string.over), message, "TYPE_TEXT", contentDescriptionResId = R.string.end_punch_now_20098_1))
            }
        }
        
        return items
    }

    /**
     * Activity rows are start time, end time and result visibility. Only the sender can tap the
     * end time or toggle visibility; everyone else sees read-only text.
     */
    @JvmStatic
    fun buildActivityItems(message: Message): List<MessageSettingContent> {
        val items = mutableListOf<MessageSettingContent>()
        
        val activity = message.getActivity() ?: return items
        val isFromMine = message.isFromMine()
        
        val application = MainApplication.getAppInstance()
        val resources = application.getResources()
        
        val startTime = DateUtils.formatRelativeMonthDay(message.createTime)
        // Only an expire time of exactly 0 shows the no-limit text; any other value is passed to
        // the date formatter.
        val endTime = if (activity.getExpireTime() == 0L) resources.getString(R.string.no_limit_time) else DateUtils.formatRelativeMonthDay(activity.getExpireTime())
        
        // For the sender the value text stays empty because that row is a switch showing the state
        // itself.
        val openState = if (!isFromMine) {
            if (activity.isOpen()) resources.getString(R.string.msg_open_state_open) else resources.getString(R.string.msg_open_state_close)
        } else {
            ""
        }
        val isOpen = activity.isOpen()
        
        items.add(MessageSettingContent(resources.getString(R.string.start_time), startTime, message, "TYPE_TEXT"))
        items.add(MessageSettingContent(resources.getString(R.string.task_stop_time), endTime, message, if(isFromMine) "TYPE_TEXT_ACTION" else "TYPE_TEXT"))
        // SelectOption is passed for every viewer, but for non-senders the row type is plain text.
        items.add(MessageSettingContent(resources.getString(R.string.activity_results_so), openState, message, if(isFromMine) "TYPE_SWITCH_ACTION" else "TYPE_TEXT", SelectOption(isOpen)))
        
        return items
    }

    /**
     * Topic rows are start and end time, a public or result row, a do-not-disturb switch for every
     * viewer, and for managers a stop row.
     */
    @JvmStatic
    fun buildTopicItems(message: Message): List<MessageSettingContent> {
        val items = mutableListOf<MessageSettingContent>()
        
        val topic = message.getTopic() ?: return items
        // The current user manages the topic when it is the topic's manager
        val isManager = topic.getManager() != null && Myself.get().getUserId() == topic.getManager().getId()
        
        val application = MainApplication.getAppInstance()
        val resources = application.getResources()
        
        val startTime = DateUtils.formatRelativeMonthDay(message.createTime)
        // An expire time of 0 or below shows the no-limit text.
        val endTime = if (topic.getExpireTime() <= 0L) resources.getString(R.string.no_limit_time) else DateUtils.formatRelativeMonthDay(topic.getExpireTime())
        
        items.add(MessageSettingContent(resources.getString(R.string.start_time), startTime, message, "TYPE_TEXT"))
        items.add(MessageSettingContent(resources.getString(R.string.task_stop_time), endTime, message, if(isManager) "TYPE_TEXT_ACTION" else "TYPE_TEXT"))
        
        if (isManager) {
            items.add(MessageSettingContent(resources.getString(R.string.chat_is_public), "", message, "TYPE_SWITCH_ACTION", SelectOption(topic.isOpen())))
        } else {
            val topicChat = if (topic.isOpen()) resources.getString(R.string.content_result_view) else resources.getString(R.string.content_result_view_no)
            items.add(MessageSettingContent(resources.getString(R.string.topic_chat), topicChat, message, "TYPE_TEXT"))
        }
        
        // Unlike the other switch rows, this SelectOption gets a second argument of true.
        items.add(MessageSettingContent(resources.getString(R.string.dont_disturb), resources.getString(R.string.topic_message_remind_me), message, "TYPE_SWITCH_ACTION", SelectOption(topic.isDoNotDisturb(), true)))
        
        if (isManager) {
            // The stop switch stays live while the topic has no deadline (0 or less) or the deadline is
            // still ahead; once expired, the row turns into a plain "expired" label that can no
            // longer be toggled.
            if (topic.getExpireTime() <= 0L || topic.getExpireTime() > System.currentTimeMillis()) {
                // The switch shows on when the topic is not available, the inverse of isAvailable.
                items.add(MessageSettingContent(resources.getString(R.string.topic_message_stop), "", message, "TYPE_SWITCH_ACTION", SelectOption(!topic.isAvailable)))
            } else {
                items.add(MessageSettingContent(resources.getString(R.string.topic_message_stop), resources.getString(R.string.topic_expire), message, "TYPE_TEXT"))
            }
        }
        
        return items
    }

    /**
     * Survey rows are all plain text except the end time, which the sender can tap unless the
     * survey is daily.
     */
    @JvmStatic
    fun buildSurveyItems(message: Message): List<MessageSettingContent> {
        val items = mutableListOf<MessageSettingContent>()
        
        val survey = message.getSurveyV2() ?: return items
        val application = MainApplication.getAppInstance()
        val resources = application.getResources()
        
        val startTime = DateUtils.formatRelativeMonthDay(message.createTime)
        // An expired time of 0 or below shows the no-limit text.
        val endTime = if (survey.getExpiredTime() <= 0) resources.getString(R.string.no_limit_time) else DateUtils.formatRelativeMonthDay(survey.getExpiredTime())
        
        items.add(MessageSettingContent(resources.getString(R.string.start_time), startTime, message, "TYPE_TEXT"))
        items.add(MessageSettingContent(resources.getString(R.string.task_stop_time), endTime, message, if (message.isFromMine() && !survey.isDaily()) "TYPE_TEXT_ACTION" else "TYPE_TEXT"))
        // The signature and result-permission values each pick one of two string resources by a
        // boolean flag.
        items.add(MessageSettingContent(resources.getString(R.string.survey_signature), resources.getString(if (survey.isAnonymous()) R.string.anonymous else R.string.not_anonymous), message, "TYPE_TEXT"))
        items.add(MessageSettingContent(resources.getString(R.string.survey_result_permission_desc), resources.getString(if (survey.isOpen()) R.string.can else R.string.cannot), message, "TYPE_TEXT"))
        
        return items
    }

    /**
     * Builds homework rows for the detail view, where start time, end time and suggested duration
     * are each added only when they are set.
     */
    @JvmStatic
    fun buildHomeworkItems(message: Message): List<MessageSettingContent> {
        val items = mutableListOf<MessageSettingContent>()
        
        val isFromMine = message.isFromMine()
        val homework = message.getHomeworkView() ?: return items
        
        val application = MainApplication.getAppInstance()
        val resources = application.getResources()
        
        // A creation time of 0 or below yields an empty start string, and the emptiness check
        // further down then drops the start row.
        val startTime = if (homework.createTime <= 0L) "" else DateUtils.formatRelativeMonthDay(homework.createTime)
        // An unset end time falls back to the no-limit text instead of an empty string.
        val endTime = if (homework.endTime <= 0L) resources.getString(R.string.no_limit_time) else DateUtils.formatRelativeMonthDay(homework.endTime)
        // Formatted unconditionally, but only used when suggestDuration is above 0.
        val suggestedTime = DateUtils.formatCountdownChinese(homework.suggestDuration)
        
        // Test papers always show the closed text, whoever views them. Other homework shows open
        // or closed text to non-senders and an empty value to the sender, whose row is a switch.
        val openState = when {
            homework.homeworkType == Homework.Type.TESTPAPER -> resources.getString(R.string.msg_open_state_close)
            !isFromMine -> if (homework.isOpen) resources.getString(R.string.msg_open_state_open) else resources.getString(R.string.msg_open_state_close)
            else -> ""
        }
        
        if (StringUtils.isNotEmpty(startTime)) {
            items.add(MessageSettingContent(resources.getString(R.string.start_time), startTime, message, "TYPE_TEXT"))
        }
        if (StringUtils.isNotEmpty(endTime)) {
            items.add(MessageSettingContent(resources.getString(R.string.task_stop_time), endTime, message, if (isFromMine) "TYPE_TEXT_ACTION" else "TYPE_TEXT"))
        }
        if (homework.suggestDuration > 0) {
            items.add(MessageSettingContent(resources.getString(R.string.homework_suggested_completion_time), suggestedTime, message, "TYPE_TEXT"))
        }
        
        // Test papers stay plain text even for the sender, so their visibility cannot be toggled
        // from this row.
        items.add(MessageSettingContent(resources.getString(R.string.homework_results_so), openState, message, if(isFromMine && homework.homeworkType != Homework.Type.TESTPAPER) "TYPE_SWITCH_ACTION" else "TYPE_TEXT", SelectOption(homework.isOpen)))
        
        if (isFromMine && homework.homeworkType != Homework.Type.TESTPAPER) {
            // Here openState is always empty, because this branch runs only for the sender with a
            // homework that is not a test paper.
            items.add(MessageSettingContent(resources.getString(R.string.homework_need_join), openState, message, "TYPE_SWITCH_ACTION", SelectOption(homework.isNeedJoin)))
        }
        
        return items
    }

    /**
     * In the summary variant the end time row is always tappable, and no sender check is made.
     */
    @JvmStatic
    fun buildHomeworkSummaryItems(message: Message): List<MessageSettingContent> {
        val items = mutableListOf<MessageSettingContent>()
        
        val homework = message.getHomeworkView() ?: return items
        
        val application = MainApplication.getAppInstance()
        val resources = application.getResources()
        
        // An end time of 0 or below uses the unlimited_time text, which is a different resource
        // from the one the detail builder uses.
        val endTime = if (homework.endTime <= 0L) resources.getString(R.string.unlimited_time) else DateUtils.formatRelativeMonthDay(homework.endTime)
        
        items.add(MessageSettingContent(resources.getString(R.string.task_stop_time), endTime, message, "TYPE_TEXT_ACTION"))
        
        if (homework.homeworkType != Homework.Type.TESTPAPER) {
            items.add(MessageSettingContent(resources.getString(R.string.homework_need_join), "", message, "TYPE_SWITCH_ACTION", SelectOption(homework.isNeedJoin)))
            // This row passes an extra true as the last MessageSettingContent argument, which the
            // other rows leave at its default.
            items.add(MessageSettingContent(resources.getString(R.string.homework_results_so), "", message, "TYPE_SWITCH_ACTION", SelectOption(homework.isOpen), true))
        }
        
        return items
    }
}
