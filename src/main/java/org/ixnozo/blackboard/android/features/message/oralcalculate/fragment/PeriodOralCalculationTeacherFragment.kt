/*
 * Shows a teacher's view of one oral-calculation period message, with a title bar, a list for the
 * period and a four-column calendar of its exercises. onViewCreated reads the message argument,
 * wires the title bar and refresh layout, asks the presenter for the period detail, and subscribes
 * to message changes and app bar offsets. The presenter answers in onPeriodDetailLoaded, which
 * stores the period on the message and fills both adapters. Tapping a calendar day either loads
 * the exercise detail, which opens the detail screen, or opens the not-started screen.
 * periodPresenter is assigned only in createPresenter, so that must run before setupTitleBar uses
 * it, or the lateinit access throws.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.response.ExerciseDetailResponse
import com.ixravel.logic.http.response.OralCalculationPeriodDetailResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.oralcalculation.OralCalculationCalendar
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate
import com.ixravel.logic.present.MessageFilter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.util.Calendar
import java.util.Date
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.helper.MessageActionHelper
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.notice.fragment.ListBottomSheetDialogFragment
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralCalculationDetailActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralCalculationNotStartActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralHomepageActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.OralCalculateMessageAdapter
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.OralCalculationCalendarAdapter
import org.ixnozo.blackboard.android.features.message.oralcalculate.callback.ExerciseDetailView
import org.ixnozo.blackboard.android.features.message.oralcalculate.presenter.OralCalculationPeriodPresenter
import org.ixnozo.blackboard.android.mvp.MvpFragment
import org.ixnozo.blackboard.android.support.helper.AppBarStateHelper
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.DateUtils

/**
 * 口算期数消息Fragment（教师版）
 */
class PeriodOralCalculationTeacherFragment : MvpFragment(),
    ExerciseDetailView {

    companion object Factory {
        /**
         * Stores the message under the key "message", which onViewCreated reads back, so both
         * places must use the same key.
         */
        fun newInstance(message: Message): PeriodOralCalculationTeacherFragment {
            val bundle = Bundle()
            bundle.putSerializable("message", message)

            val fragment = PeriodOralCalculationTeacherFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set once in onViewCreated; its oralCalculation is replaced when the period detail arrives
     * and is then read by isSendTimePassed.
     */
    private lateinit var message: Message
    private lateinit var periodPresenter: OralCalculationPeriodPresenter
    /**
     * Filled from the message category in setupTitleBar and put back as the centred title when the
     * app bar returns to IDLE.
     */
    private var categoryTitle = ""
    private val periodAdapter = OralCalculateMessageAdapter()
    private val actionHelper = MessageActionHelper()

    /**
     * Holds the app bar state from the previous offset callback, so the title is changed and
     * animated only when the state actually changes, not on every scroll step.
     */
    private var appBarState = "IDLE"

    private val calendarAdapter = OralCalculationCalendarAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_weekly_oral_calculation_teacher, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment must be built through newInstance, because a missing message argument makes
        // this non-null cast throw.
        message = arguments?.getSerializable("message") as Message
        // setupTitleBar runs first because it sets categoryTitle, which the app bar listener in
        // setupObservers later shows again.
        setupTitleBar()
        setupObservers()
    }

    private fun setupTitleBar() {
        categoryTitle = message.category.getName()
        requireView().findViewById<TitleView>(R.id.titleView).setTitleText(categoryTitle)
        requireView().findViewById<TitleView>(R.id.titleView).showBackBtn()
            .setBackBtnOnClick(object :
                Consumer<View> {
                override fun accept(o: View?) {
                    val activity = hostActivity
                    if (activity != null) {
                        // Back does not just pop this screen: it starts the oral homepage and then
                        // finishes the host activity.
                        OralHomepageActivity.Launcher.start(activity)
                        activity.finish()
                    }
                }
            })
        requireView().findViewById<TitleView>(R.id.titleView)
            .setRightIconBtn(R.drawable.icon_20px_more, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    refreshList()
                }

            })

        // Load-more is off, so the only gesture is pull-to-refresh, which goes to
        // reloadDataInternal.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    reloadDataInternal()
                }
            })

        // Starts the period request; the result comes back through onPeriodDetailLoaded.
        periodPresenter.loadPeriodDetail(message.id)
    }

    private fun setupObservers() {
        addDisposable(MessageFacade.getInstance().observeMessageChanges()
            .subscribe(object : ValueListener.ValueListenerBase<MessageFilter>() {
                override fun onValue(value: MessageFilter?) {
                    // The host activity closes when a message change removes this message. The
                    // isFinishing check keeps it from calling finish again while it is already
                    // finishing.
                    if (activity?.isFinishing == false
                        && MessageListLoader.containsId(value, message.id)) {
                        activity?.finish()
                    }
                }
            }))

        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
            .addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                    // The offset is turned into a state string; only COLLAPSED and IDLE change the
                    // title, and any other state is only recorded.
                    val newState = AppBarStateHelper.resolveState(appBarLayout, i)

                    when (newState) {
                        "COLLAPSED" -> {
                            if (newState != appBarState) {
                                requireView().findViewById<TitleView>(R.id.titleView)
                                    .setLeftTitleText(getMessageDisplayTitle(message))
                                requireView().findViewById<TitleView>(R.id.titleView)
                                    .setLeftTitleTextAnimate()
                            }
                        }
                        "IDLE" -> {
                            // IDLE reached from EXPANDED leaves the title alone; only IDLE reached
                            // from another state, such as COLLAPSED, restores the category title.
                            // For example, COLLAPSED then IDLE restores it, while EXPANDED then
                            // IDLE does not.
                            if (newState != appBarState
                                && appBarState != "EXPANDED") {
                                requireView().findViewById<TitleView>(R.id.titleView)
                                    .setTitleText(categoryTitle)
                                requireView().findViewById<TitleView>(R.id.titleView)
                                    .setTitleTextAnimate()
                            }
                        }
                    }
                    // Saved after the when block, so the checks above compare against the previous
                    // state.
                    appBarState = newState
                }
            })
    }

    override fun createPresenter(): OralCalculationPeriodPresenter {
        periodPresenter = OralCalculationPeriodPresenter(this)
        return periodPresenter
    }

    /**
     * 弹出消息的更多操作菜单
     */
    private fun refreshList() {
        val actions = actionHelper.getMenuActions(message)
        val dialog: ListBottomSheetDialogFragment =
            ListBottomSheetDialogFragment.newInstance(ArrayList(actions), message)
        dialog.setItemClickListener(object :
            ItemClickListener<String> {
            override fun onItemClick(itemView: View, position: Int, bean: String) {
                // The chosen action string is handed to the helper for this message, and the sheet
                // closes after the action runs.
                actionHelper.performMenuAction(hostActivity, message, bean)
                dialog.dismiss()
            }
        })
        dialog.show(childFragmentManager, "ListBottomSheetDialogFragment")
    }

    private fun getMessageDisplayTitle(message: Message): String {
        val messageTitle = message.messageTitle
        // A null or blank title falls back to the oral_calculation_title string, filled with the
        // message's creation time formatted as month and day.
        return if (messageTitle.isNullOrBlank()) getString(
            R.string.oral_calculation_title, DateUtils.formatDate(
                Date(
                    message.createTime
                ), DateUtils.monthDayFormat))
        else messageTitle
    }

    private fun reloadDataInternal() {
    }

    override fun onPeriodDetailLoaded(response: OralCalculationPeriodDetailResponse) {
        // The response can arrive after the view is gone, and the setup calls below use
        // requireView, which would then throw.
        if (isViewDestroyed) return
        // The period is stored on the message before the adapters are filled, so the adapter and
        // isSendTimePassed see the loaded period.
        message.oralCalculation = response.period
        setupPeriodAdapter(message, response.template)
        setupCalendar(response.calendarDetails)
    }

    private fun setupPeriodAdapter(message: Message, template: OralCalculationTemplate) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = periodAdapter
        periodAdapter.setFragmentManager(childFragmentManager)
        periodAdapter.setMessageWithTemplate(message, template)
    }

    private fun setupCalendar(calendars: List<OralCalculationCalendar>) {
        // Four columns per row; the layout manager, adapter and click listener are set again on
        // every period load.
        val gridLayoutManager = GridLayoutManager(hostActivity, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_calendar).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_calendar).adapter = calendarAdapter
        calendarAdapter.setListener(object : ItemClickListener<OralCalculationCalendar> {
            override fun onItemClick(
                itemView: View,
                position: Int,
                bean: OralCalculationCalendar
            ) {
                // A day delivered today opens the exercise only if today's send time has passed; a
                // day older than one day always loads the exercise; any other day, for example a
                // future one, opens the not-started screen. Example: send time 08:00 and now 07:45
                // today gives the not-started screen.
                val isToday = DateUtils.isToday(bean.deliverTime)
                val isOlderThanOneDay = DateUtils.isOlderThanOneDay(bean.deliverTime)
                if (isToday) {
                    if (isSendTimePassed()) {
                        // The exercise detail comes back through onExerciseDetailLoaded, which
                        // opens the detail screen.
                        periodPresenter.loadExerciseDetail(bean.exerciseId)
                    } else {
                        OralCalculationNotStartActivity.Launcher.start(requireContext(), bean.exerciseId)
                    }
                } else if (isOlderThanOneDay) {
                    periodPresenter.loadExerciseDetail(bean.exerciseId)
                } else {
                    OralCalculationNotStartActivity.Launcher.start(requireContext(), bean.exerciseId)
                }
            }
        })
        calendarAdapter.setCalendars(calendars)
    }

    override fun onExerciseDetailLoaded(exerciseDetailResponse: ExerciseDetailResponse) {
        if (isViewDestroyed) return
        val exerciseDetail = exerciseDetailResponse.exerciseDetailView
        // If the response holds no exercise detail, nothing opens.
        exerciseDetail?.let {
            // Builds a Message from the exercise detail in place of a stored message: it is marked
            // as an observer message, and both createTime and timestamp take the exercise's
            // delivery time.
            val msg = Message()
            msg.id = it.id
            msg.category = Message.Category.ORAL_CALCULATION_MESSAGE
            msg.isObserver = true
            msg.createTime = it.deliveryTime
            msg.timestamp = it.deliveryTime
            msg.classroomId = it.classroomId
            msg.senderId = it.senderId
            msg.oralCalculation = it
            // The true flag is passed through to the detail activity.
            OralCalculationDetailActivity.start(requireContext(), msg, true)
        }
    }

    /**
     * 判断当前时间是否已超过今日的口算推送时间
     */
    private fun isSendTimePassed(): Boolean {
        // Compares now with today's date at the clock time of the period's delivery time. This
        // only works after onPeriodDetailLoaded has set message.oralCalculation.
        val currentTime = Calendar.getInstance()
        currentTime.timeInMillis = System.currentTimeMillis()
        val todaySendTime = Calendar.getInstance()
        todaySendTime.timeInMillis = message.oralCalculation.deliveryTime
        // This set call replaces only the date, hour and minute, so the seconds and milliseconds
        // of deliveryTime stay. With a delivery time of 07:30:00, it returns false at 07:29 and
        // true at 07:31.
        todaySendTime.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH), todaySendTime.get(Calendar.HOUR_OF_DAY), todaySendTime.get(Calendar.MINUTE))
        // The comparison is strict, so a current time exactly equal to the send time counts as not
        // yet passed.
        return currentTime.timeInMillis > todaySendTime.timeInMillis
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
