/*
 * Shows a teacher's oral-calculation messages in a paged list that loads from the homepage facade,
 * using lastTimestamp as the paging cursor. refresh() either replaces the list when the cursor is
 * 0 or appends the next page, then moves the cursor to the response's timestamp. observeEvents()
 * sets up two subscriptions that keep the list and the dialog current: one copies updated submit
 * counts into matching entries, and the other closes the send-type dialog after a period message
 * is sent. onReceiptNeedsUpdate() re-reads cached messages and re-parses their receipts into the
 * entries already in the adapter.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.model.IndexedMessage
import com.common.module.rx.RxBusUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.cache.DbCacheManager
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.packet.parser.MessageReceiptParser
import com.ixravel.logic.http.response.OralHomepageResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.present.MessageFilter
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralHomepageActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralQuestionBankActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralWeeklyTemplateListActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.SendOralCalculateActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.OralHomepageAdapter
import org.ixnozo.blackboard.android.features.message.oralcalculate.widget.SelectSendOralTypeDialog
import org.ixnozo.blackboard.android.utils.MainThreadRunner

class TeacherGiveProblemFragment : BaseFragment() {
    /**
     * Public so the host activity can inspect it; refresh() passes it to
     * OralHomepageActivity.onAdapterDataChanged after every load.
     */
    val adapter = OralHomepageAdapter()
    /**
     * Paging cursor: 0 means the next load replaces the list, and any other value is the
     * lastTimestamp from the previous page, used to fetch the page after it.
     */
    private var lastTimestamp: Long = 0
    /**
     * Set each time showDialog() runs, replacing any earlier instance; it stays null until the
     * first dialog is shown.
     */
    private var selectDialog: SelectSendOralTypeDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Runs on the main thread because it changes adapter data. For each cached message whose id is
     * already in the adapter and that has a receipt, it parses the receipt into that existing
     * instance. Ids that are not in the adapter, and a null cache result, change nothing.
     */
    fun onReceiptNeedsUpdate(filter: MessageFilter) {
        MainThreadRunner.runOnMainThread {
            val messages =
                DbCacheManager.get().getMessagesByIds(filter.ids)
            if (messages != null) {
                for (i in messages.indices) {
                    val old: Message? = adapter.findMessageById(messages[i].id)
                    if (old != null && messages[i].receipt != null) {
                        // A receipt string that is not valid JSON makes JSONObject throw, which
                        // ends the loop early.
                        old.receipt = MessageReceiptParser.parse(
                            org.json.JSONObject(messages[i].receipt)
                        )
                        adapter.replaceMessage(messages[i].id, old)
                    }
                }
                // Called once after the loop, even when no entry was updated.
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.tercher_give_problem_fragment_layout, container,
            false
        )
        val rvContent = rootView.findViewById<RecyclerView>(R.id.rv_content)
        rvContent.layoutManager = LinearLayoutManager(getContext())
        rvContent.adapter = adapter
        // Load-more calls refresh() with no layout, so the cursor is kept and the next page is
        // appended.
        adapter.setOnLoadMoreListener({ refresh() }, rvContent)
        adapter.setListener(object : OralHomepageAdapter.OnSendOralListener {
            override fun onSendOral() {
                showDialog()
            }
        })
        observeEvents()
        // On first creation lastTimestamp is 0, so this load replaces the list.
        refresh()
        return rootView
    }

    private fun observeEvents() {
        addDisposable(
            RxBusUtils.getOrCreateSubject(
                this,
                "SEND_MESSAGE_SUCCESS",
                IndexedMessage::class.java
            ).subscribe { event: IndexedMessage ->
                val msg = event.message
                // Only period messages close the dialog. It is dismissed only if it is attached to
                // this fragment and its inner dialog is currently showing.
                if (msg?.category == Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE) {
                    if (selectDialog != null && selectDialog!!.isAdded) {
                        if (selectDialog != null) {
                            if (selectDialog!!.dialog != null) {
                                if (selectDialog!!.dialog!!.isShowing) {
                                    selectDialog!!.dismissDialog()
                                }
                            }
                        }
                    }
                }
            }
        )
        // Finds the first adapter entry whose id equals the emitted message's id, copies its
        // submit count, refreshes the list and stops. Messages that are not in the list are
        // ignored.
        addDisposable(
            OralCalculationFacade.get().observeMessage()
                .subscribe(object : ValueListener.Base<Message>() {
                    override fun onValue(msg: Message?) {
                        if (msg != null) {
                            for (i in adapter.data.indices) {
                                if (adapter.data[i]?.id.equals(msg.id)) {
                                    adapter.data[i]?.oralCalculation?.submitCount =
                                        msg.oralCalculation!!.submitCount
                                    adapter.notifyDataSetChanged()
                                    break
                                }
                            }
                        }
                    }
                })
        )
    }

    /**
     * Passing a layout marks a pull-to-refresh, which resets the cursor so the first page is
     * reloaded. For example, after a page returns lastTimestamp 500, load-more requests page 500
     * and appends it, while pull-to-refresh requests page 0 and replaces the list.
     */
    fun refresh(smartRefreshLayout: SmartRefreshLayout? = null) {
        if (smartRefreshLayout != null) lastTimestamp = 0
        addDisposable(
            OralCalculationFacade.get().loadHomepage(lastTimestamp)
                .subscribe(object : ValueListener.Base<OralHomepageResponse>() {
                    override fun onValue(response: OralHomepageResponse?) {
                        // The refresh spinner is stopped even when the response is null.
                        smartRefreshLayout?.finishRefresh()
                        if (response != null) {
                            if (lastTimestamp == 0L) {
                                adapter.setNewDataWithLoadMore(response.list, response.isHasMore)
                                // When the first page is empty, the host activity is asked to
                                // switch tabs, but only if the host is OralHomepageActivity.
                                if (response.list == null || response.list.size == 0) {
                                    if (activity is OralHomepageActivity) {
                                        (activity as OralHomepageActivity).autoSwitchTab()
                                    }
                                }
                            } else {
                                adapter.addDataWithLoadMore(response.list, response.isHasMore)
                            }
                            // The cursor only moves on a non-null response, so after a null
                            // response the next load asks for the same page again.
                            lastTimestamp = response.lastTimestamp
                        }
                        // The host is notified even when the response was null.
                        if (activity is OralHomepageActivity) {
                            (activity as OralHomepageActivity).onAdapterDataChanged(adapter)
                        }
                    }
                })
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Builds a new dialog on every call. Each of its three choices starts a different activity
     * from this fragment's host.
     */
    private fun showDialog() {
        selectDialog = SelectSendOralTypeDialog.newInstance(object :
            SelectSendOralTypeDialog.OnOralTypeSelectedListener {
            override fun onWeekExerciseSelected() {
                OralQuestionBankActivity.start(requireActivity())
            }

            override fun onPaperExerciseSelected() {
                OralWeeklyTemplateListActivity.launch(requireActivity())
            }

            override fun onQuestionExerciseSelected() {
                SendOralCalculateActivity.startRelease(requireContext())
            }
        })
        // Shown through childFragmentManager, which is what the isAdded check in observeEvents
        // tests against.
        selectDialog?.showDialog(childFragmentManager)
    }

    companion object {
        /**
         * Returns a new instance of TeacherGiveProblemFragment.
         *
         * @return the instance of TeacherGiveProblemFragment.
         */
        fun create(): TeacherGiveProblemFragment {
            return TeacherGiveProblemFragment()
        }
    }
}
