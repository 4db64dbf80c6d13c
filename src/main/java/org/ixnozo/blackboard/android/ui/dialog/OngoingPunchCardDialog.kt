/*
 * Shows a centered confirmation dialog before a punch card is sent. It summarizes the card's
 * repeat days, how many punch days fall in its run and its end date, and lists ongoing punch tasks
 * per classroom. newInstance packs the send time, the card and a copy of the ongoing list into the
 * arguments, onCreate reads them back into fields, and onViewCreated builds the view from those
 * fields. The listener is held only in a field set through setListener. The confirm button
 * notifies it before dismissing, the other button only dismisses, and onStart sizes the window.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.region.DensityUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.punch.OngoingPunchInfo
import com.ixravel.teacherhelp.WeekdayCounter
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

class OngoingPunchCardDialog : BaseDialogFragment() {
    companion object {
        fun newInstance(sendTime: Long, punchCard: PunchCard?, ongoingList: List<OngoingPunchInfo>?, listener: OngoingPunchCardListener?): OngoingPunchCardDialog {
            val fragment = OngoingPunchCardDialog()
            val list = mutableListOf<OngoingPunchInfo>()
            // A null list becomes an empty one, and copying into a new list keeps later changes to
            // the caller's list out of the arguments.
            list.addAll(ongoingList ?: ArrayList())
            val bundle = Bundle()
            // The cast holds because mutableListOf builds an ArrayList on the JVM, which is
            // Serializable as putSerializable requires.
            bundle.putSerializable("ongoing_list", list as ArrayList)
            bundle.putLong("send_time", sendTime)
            bundle.putSerializable("punch_card", punchCard)
            fragment.setListener(listener)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var listener: OngoingPunchCardListener? = null
    private val ongoingList: MutableList<OngoingPunchInfo> = mutableListOf()
    private var punchCard: PunchCard? = null
    private var sendTime: Long = System.currentTimeMillis()
    interface OngoingPunchCardListener {
        fun onConfirm()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_punch_send_hint, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ongoingList = arguments?.getSerializable("ongoing_list") as? ArrayList<OngoingPunchInfo>
        this.punchCard = arguments?.getSerializable("punch_card") as? PunchCard
        // Both a missing bundle and a missing key fall back to the current time.
        sendTime = this.arguments?.getLong("send_time", System.currentTimeMillis()) ?: System.currentTimeMillis()
        // Appends to the field list, which starts empty, so a missing argument list simply adds
        // nothing.
        this.ongoingList += ongoingList.orEmpty()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        punchCard?.let {
            view.findViewById<TextView>(R.id.tv_frequency).text = ContentUtils.formatRepeatDays(it.punchcardWeek ?: ArrayList())
            // A card with no lastDays is counted over 7 days, and a missing weekday list is passed
            // as an empty list.
            val punchDays = WeekdayCounter.countDayKeywords(sendTime, it.punchcardWeek ?: ArrayList(), it.lastDays ?: 7)
            view.findViewById<TextView>(R.id.tv_punch_days_num).text = getString(R.string.days_num, punchDays)
            // A send time of 0 is replaced with the current time for the end date only; the day
            // count above still receives the raw value.
            view.findViewById<TextView>(R.id.tv_end_time).text = ContentUtils.getContinueDaysText(if (sendTime == 0L) System.currentTimeMillis() else sendTime, it.lastDays ?: 7)
        }
        // The history section shows only when there is at least one ongoing task, with one row per
        // entry added to parent_tasks in list order.
        if (ongoingList.size > 0) {
            view.findViewById<LinearLayout>(R.id.parent_punch_history).visibility = View.VISIBLE
            for (i in ongoingList) {
                view.findViewById<LinearLayout>(R.id.parent_tasks).addView(createPunchInfoView(i))
            }
        } else {
            view.findViewById<LinearLayout>(R.id.parent_punch_history).visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.action1).setOnClickListener {
            EventDispatcher.onViewClick(it)
            dismiss()
        }
        view.findViewById<TextView>(R.id.action2).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Confirm notifies the listener first and then dismisses; with no listener set it only
            // dismisses.
            listener?.onConfirm()
            dismiss()
        }
    }

    private fun createPunchInfoView(info: OngoingPunchInfo): View {
        // Inflating without a parent drops the root's XML layout params, so they are set below as
        // full width and 35 dp high.
        val view = layoutInflater.inflate(R.layout.item_punch_ongoing, null)
        val tv1 = view.findViewById<TextView>(R.id.tv_value_1)
        val tv2 = view.findViewById<TextView>(R.id.tv_value_2)
        tv1.text = info.classroomName
        tv2.text = getString(R.string.ongoing_punch_task_num, info.total)
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 35f))
        return view
    }

    fun setListener(listener: OngoingPunchCardListener?) {
        this.listener = listener
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            val attributes = it.attributes
            // Width divides before multiplying, so a 1080 px screen gives 1080 / 5 * 4 = 864, and
            // 1084 px also gives 864.
            attributes?.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            // four fifths of the screen width
            attributes?.width = DensityUtils.getScreenWidth() / 5 * 4
            attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = attributes
            // Replaces the window's default background with a transparent one behind the inflated
            // layout.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
