/*
 * Shows a punch card's tasks as a four-column calendar grid and opens a result screen when a day
 * is tapped. The Message comes in through the arguments bundle built by create, and onCreate
 * unpacks it along with its punch card. onViewCreated first sets isSelf, then subscribes to data,
 * then starts the task load. When the load finishes, the observer maps the tasks, fills the shared
 * tasks list and unreadCount, tells calendarView, and redraws the grid. An end-flag event bus and
 * the message-change stream keep the punch card and message current for later redraws and clicks.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.punch.PunchTask
import com.ixravel.logic.present.MessageFilter
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.frag_punch_card_calendar.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.callback.Transformer
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardResultActivity
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchCalendarAdapter
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchStatusHelper
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchCardViewModel
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchItemGroupListener
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchCalendarData
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils

class PunchCardCalendarFragment : BaseFragment() {
    companion object Factory {
        /**
         * The message may be null; it is stored under "MESSAGE", which onCreate reads back.
         */
        fun create(message: Message?): PunchCardCalendarFragment {
            val bundle = Bundle()
            bundle.putSerializable("MESSAGE", message)
            val fragment = PunchCardCalendarFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    private var message: Message? = null
    private var punchCard: PunchCard? = null
    /**
     * Set in setupRecyclerView. It decides which task fields are mapped and which result-screen
     * variant a click opens.
     */
    private var isSelf: Boolean = false
    private var calendarView: PunchItemGroupListener? = null
    private var unreadCount = 0
    private val adapter = PunchCalendarAdapter()
    private val viewModel = PunchCardViewModel()
    /**
     * Cleared and refilled on each result, so the adapter and calendarView always receive this
     * same list instance.
     */
    private val tasks: ArrayList<PunchCalendarData> = arrayListOf()

    fun getCalendarView(): PunchItemGroupListener? {
        return calendarView
    }

    fun setCalendarView(calendarView: PunchItemGroupListener?) {
        this.calendarView = calendarView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        message = arguments?.getSerializable("MESSAGE") as Message
        punchCard = message?.punchcard
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_punch_card_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupRecyclerView must run first because it sets isSelf, which loadTask and the task
        // mapping both read.
        setupRecyclerView()
        setupItemClick()
        observeData()

        if (NetworkUtils.isNetworkAvailable(hostActivity)) {
            // Without a punch card the load is requested with an empty id.
            viewModel.loadTask(isSelf, punchCard?.id ?: "")
        } else {
            // When offline, no load is started and only the no-network empty state is shown.
            emptyRl.visibility = View.VISIBLE
            emptyContentTv.setCompoundDrawablesWithIntrinsicBounds(null, SkinResources.getInstance().getDrawable2(R.drawable.img_120px_no_network), null, null)
            emptyContentTv.text = resources.getString(R.string.network_error_content)
        }

    }

    private fun observeData() {
        viewModel.taskResult.observe(viewLifecycleOwner, Observer {
            // A null or empty task list leaves the previous tasks, unread count and grid
            // unchanged.
            if (it != null && !it.punchTasks.isNullOrEmpty()) {
                val taskModels: List<PunchCalendarData>? = ContentUtils.mapList(it.punchTasks, object : Transformer<PunchTask, PunchCalendarData> {
                    override fun transform(value: PunchTask): PunchCalendarData {
                        // The owner or observer view keeps the completed and receiving families.
                        // Other viewers keep the punch and replenish flags.
                        return if (isSelf) {
                            PunchCalendarData(value.taskId, value.date, completedFamilies = value.completedFamilies, receiveFamilies = value.receiveFamilies, isPunch = value.punch)
                        } else {
                            PunchCalendarData(value.taskId, value.date, value.punch, value.isReplenish)
                        }
                    }
                })
                if (taskModels != null) {
                    tasks.clear()
                    tasks.addAll(taskModels)
                }

                unreadCount = it.unreadCount
                // The listener receives the refreshed tasks and unread count before the grid
                // itself is redrawn.
                calendarView?.onGroupClick(tasks, unreadCount)
                adapter.setDays(tasks, isSelf, punchCard?.isForwardEnd ?: false)
            }
        })

        // A "PUNCH_SET_END" event updates the local end flag and redraws the grid from the current
        // tasks without reloading them.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUNCH_SET_END", Boolean::class.java)
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(isForwardEnd: Boolean?) {
                        punchCard?.isForwardEnd = isForwardEnd!!
                        adapter.setDays(tasks, isSelf, punchCard?.isForwardEnd ?: false)
                    }
                }))

        addDisposable(MessageFacade.getInstance().observeMessageChanges()
            .subscribe(object: ValueListener.Base<MessageFilter>() {
                override fun onValue(e: MessageFilter) {
                    // Replaces the stored message only when the changed set contains one with the
                    // same id, so later clicks pass the latest copy.
                    val message1 = MessageListLoader.findMessageById(e, message?.id ?: "")
                    if (message1 != null) {
                        message = message1
                    }
                }
            }))
    }

    private fun setupItemClick() {
        adapter.setDayClickCallback(object : ItemClickListener<PunchCalendarData> {
            override fun onItemClick(itemView: View, pos: Int, bean: PunchCalendarData) {
                val activity = hostActivity
                val message: Message? = message
                // True only for the last cell; with 8 days, only pos 7 counts as last.
                val isLastItem = pos == adapter.itemCount - 1
                if (activity != null && message != null) {
                    if (isSelf) {
                        PunchCardResultActivity.start(activity, message, unreadCount, bean.taskId, bean.date, isLastItem)
                    } else {
                        // Example: if the card has not ended and the tapped date is today,
                        // isReplenish is true. Once the card has ended, it is false whatever the
                        // date.
                        val isReplenish = !message.punchcard.isForwardEnd && (DateUtils.isToday(bean.date) || PunchStatusHelper.isReplenishable(message))
                        PunchCardResultActivity.start(activity, message, unreadCount, bean.taskId, bean.date, isLastItem, isReplenish, false)
                    }
                }
            }
        })
    }

    private fun setupRecyclerView() {
        // isMineOrObserver decides isSelf; with no message, isSelf stays false.
        message?.let { isSelf = MessagePermissions.isMineOrObserver(it) }
        val layoutManager = GridLayoutManager(hostActivity, 4)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    override fun onDestroyView() {
        // Releases the view model before the view is torn down.
        viewModel.release()
        super.onDestroyView()
    }

}
