/*
 * Fills the header row of an oral-calculation message: the title, the classroom and sender names,
 * and the time labels. bind stores the message and its oral calculation in lateinit fields that
 * every bind helper reads, so those helpers must run only after bind. Period messages and other
 * categories differ in their title text and in which time views show. Views are set visible or
 * gone on both paths because the holder is reused across rows. A message counts as due only when
 * it has a positive expiry time that is already in the past.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.oralcalculation.OralCalculation
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.data.MessageTitle
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.SpanUtils
import org.ixnozo.blackboard.android.utils.StringHelper
import java.util.Date

class OralCalcViewHolder(itemView : View): RecyclerView.ViewHolder(itemView) {

    private lateinit var message: Message
    private lateinit var oralCalculation: OralCalculation

    fun bind(bean: MessageTitle) {

        message        = bean.message
        oralCalculation = bean.message.oralCalculation

        // 绑定标题
        bindTitle()
        // 绑定班级和发布老师
        bindSender()
        // 发布时间
        bindTime()
    }

    private fun bindTitle() {

        // An expiry of 0 or less never counts as due, whatever the current time.
        val isDue = message.messageExpireTime > 0
                && message.messageExpireTime < System.currentTimeMillis()

        // Only a due period message gets the finish icon and a space before its title; every other
        // case gets the plain title string.
        itemView.findViewById<TextView>(R.id.titleTv).text = if (message.category == Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE
            && isDue) {
            SpanUtils()
                    .appendImage(SkinResources.getProvider().getDrawable2(R.drawable.icon_details_finish), 2)
                    .appendText(" ")
                    .appendText(buildTitle(oralCalculation))
                    .build()
        } else {
            buildTitle(oralCalculation)
        }
    }

    private fun buildTitle(oralCalculation: OralCalculation) : String {

        return when (message.category) {

            // Period messages are titled by their practice date range, not by a stored title.
            Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE -> DateUtils.formatPracticeRange(oralCalculation.deliveryTime, oralCalculation.endTime)

            else -> {

                // A null or blank title falls back to a template string filled with the message's
                // creation month and day.
                if (oralCalculation.title.isNullOrBlank()) {

                    itemView.context.getString(R.string.oral_calculation_title, DateUtils.formatDate(Date(message.createTime), DateUtils.monthDayFormat))
                } else {

                    oralCalculation.title
                }
            }
        }
    }

    private fun buildClassroomName(oralCalculation: OralCalculation) : String {

        // The classroom name wins; only when the classroom or its name is missing does the label
        // fall back to the sender label, with a space before it.
        val clsr = ClassroomFacade.getInstance().getClassroom(oralCalculation.classroomId, false)
        if (clsr != null && clsr.name != null) {
            return clsr.name
        }
        var label = ""
        label += " " + StringHelper.getSenderLabel(message)
        return label
    }

    private fun bindSender() {

        // The sender is looked up by both the sender id and the classroom id.
        val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(oralCalculation.senderId, oralCalculation.classroomId)

        itemView.findViewById<TextView>(R.id.classroomNameTv).text = buildClassroomName(oralCalculation)
        // If the sender can't be found for this classroom, the sender name is left empty.
        itemView.findViewById<TextView>(R.id.senderNameTv).text = ""
        user?.let {

            // When the sender is the signed-in user, the localized "me" string replaces the
            // display name.
            itemView.findViewById<TextView>(R.id.senderNameTv).text = if (it.id == Myself.get().userId) {
                itemView.findViewById<TextView>(R.id.senderNameTv).context.resources.getString(R.string.me)

            } else {

                it.displayName
            }
        }
    }

    private fun bindTime() {

        when (message.category) {

            Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE -> {
                // Period messages never show the sender time.
                itemView.findViewById<TextView>(R.id.senderTimeTv)!!.visibility = View.GONE

                val isDue = message.messageExpireTime > 0
                        && message.messageExpireTime < System.currentTimeMillis()

                if (isDue) {

                    // A due period message shows no end-time line at all.
                    itemView.findViewById<TextView>(R.id.endTimeTV)!!.visibility = View.GONE

                } else  {

                    itemView.findViewById<TextView>(R.id.endTimeTV)!!.visibility = View.VISIBLE

                    // 天数
                    var days = 0

                    // 计数
                    message.receipt?.oralPeriodItem?.run {

                        // Remaining days are the total count minus the published count, so 7 and 3
                        // give 4; with no receipt or period item the count stays 0.
                        days = totalCnt - publishedCnt
                    }

                    itemView.findViewById<TextView>(R.id.endTimeTV)!!.text = DateUtils.formatRemainingDays(days, oralCalculation.deliveryTime)
                }
            }

            else -> {

                val endTime = oralCalculation.endTime

                // Both time views are made visible again because a reused holder may have hidden
                // them while it showed a period message.
                itemView.findViewById<TextView>(R.id.senderTimeTv)!!.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.senderTimeTv).text = DateUtils.formatRelativeDayTime(message.createTime)
                itemView.findViewById<TextView>(R.id.endTimeTV)!!.visibility = View.VISIBLE
                // The text is replaced here before any suffix is appended, so binding again never
                // stacks suffixes.
                itemView.findViewById<TextView>(R.id.endTimeTV)!!.text = itemView.context.getString(R.string.oral_calculate_deadline_time, DateUtils.formatRelativeMonthDayTime(endTime))

                // Once the end time has passed, a suffix string is appended to the deadline text.
                if (System.currentTimeMillis() > endTime) {

                    itemView.findViewById<TextView>(R.id.endTimeTV)!!.append(itemView.context.getString(R.string.oral_homepage_asof_haveas_title))
                }
            }
        }
    }
}
