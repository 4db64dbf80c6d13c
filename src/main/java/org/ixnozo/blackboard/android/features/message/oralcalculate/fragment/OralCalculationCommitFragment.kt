/*
 * Shows the submitted oral-calculation results for one exercise as a list, lets the user reorder
 * them and send praise. A host builds it with create, then calls setJoinList; the results are
 * copied into joinList, which every sort, praise action and bus update changes before handing it
 * to the adapter again. Tapping an item opens the detail screen with the whole list and the tapped
 * position, and a long tap toggles praise for that one sender. setJoinList sets view visibility,
 * so it needs the view to exist.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.ixravel.commons.ListSorter
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.oralcalculation.ResultView
import io.reactivex.functions.Consumer
import java.util.Comparator
import kotlinx.android.synthetic.main.fragment_oral_calculation_commit.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.UserOralCalculateDetailActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.ResultViewAdapter
import org.ixnozo.blackboard.android.ui.widget.SortPopupWindow
import org.ixnozo.blackboard.android.view.ViewClickHelper

/**
 * Description 口算练习
 */

class OralCalculationCommitFragment : BaseFragment() {

    // Read from the arguments, which the system keeps when it builds the fragment anew.
    private val exerciseId: String
        get() = arguments?.getString("exercise_id") ?: ""

    /**
     * Created in onViewCreated; until then every adapter?.setData call does nothing.
     */
    private var adapter: ResultViewAdapter? = null
    /**
     * Kept in the displayed order, so a position from the adapter's click callbacks indexes
     * straight into it.
     */
    val joinList = ArrayList<ResultView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_oral_calculation_commit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter gets the same exercise id that the praise requests use.
        adapter = ResultViewAdapter(exerciseId)
        recyclerview.layoutManager = LinearLayoutManager(context)
        recyclerview.adapter = adapter
        SortPopupWindow.prepare()
        initListeners()
    }

    var sortPopup: SortPopupWindow? = null
    // 设置监听
    private fun initListeners() {
        adapter?.setOnItemClickListener(object : ResultViewAdapter.ResultItemClickListener{
            override fun onItemClick(position: Int) {
                // The detail screen gets the full list plus the start position, always with the
                // ADMIN role.
                UserOralCalculateDetailActivity.startWithResults(requireContext(), joinList, Classroom.Role.ADMIN, position)
            }

            override fun onItemLongClick(position: Int) {
                togglePraise(position)
            }

        })

        // Sorts newest first: for createTime 200 vs 100 the difference is positive, so compare
        // returns -1 and 200 comes first; equal times return 0.
        val sortByTime = View.OnClickListener { v ->
            EventDispatcher.onViewClick(v)
            ListSorter.sort(joinList,object : Comparator<ResultView>{
                override fun compare(o1: ResultView, o2: ResultView): Int {
                    return if(o1.createTime == o2.createTime)
                        0
                    else {
                        if (o1.createTime - o2.createTime < 0) 1 else -1
                    }
                }
            })
            // The list is sorted in place, so it is handed to the adapter again to show the new
            // order.
            adapter?.setData(joinList)
            sortPopup?.dismiss()
            sortConditionTv.text = resources.getString(R.string.commit_time)
        }

        // Sorts by most wrong answers first: 5 vs 2 gives a positive difference, so -1 puts 5
        // ahead.
        val sortByCount = View.OnClickListener { v ->
            EventDispatcher.onViewClick(v)
            ListSorter.sort(joinList,object : Comparator<ResultView>{
                override fun compare(o1: ResultView, o2: ResultView): Int {
                    return if(o1.wrongQuestionNum == o2.wrongQuestionNum)
                        0
                    else {
                        if (o1.wrongQuestionNum - o2.wrongQuestionNum < 0) 1 else -1
                    }
                }
            })
            adapter?.setData(joinList)
            sortPopup?.dismiss()
            sortConditionTv.text = resources.getString(R.string.wrong_count)
        }

        sortConditionTv.setOnClickListener {v ->
            EventDispatcher.onViewClick(v)
            // A new popup is built on each tap and kept in sortPopup so either sort listener can
            // dismiss it after sorting.
            sortPopup = SortPopupWindow(getContext(),sortByTime,sortByCount)
            sortPopup?.showAsDropDown(sortConditionTv)
        }

        ViewClickHelper.setClickListener(tv_praise_all){
            praiseAll()
        }

        // Replaces an item when a praise update arrives on the bus; indexOf relies on ResultView
        // equality, and -1 (not present) leaves the list unchanged.
        addDisposable(RxBusUtils.getOrCreateSubject(this@OralCalculationCommitFragment,"UPDATE_ORAL_CALCULATE_PRAISE",ResultView::class.java)
            .subscribe(object : Consumer<ResultView>{
                override fun accept(result: ResultView) {
                    val index = joinList.indexOf(result)
                    if(index >= 0 && index < joinList.size){
                        joinList[index] = result
                        adapter?.setData(joinList)
                    }
                }
            }))
    }

    companion object Factory{
        /**
         * The id goes into the arguments bundle, where exerciseId reads it back even after the
         * fragment is rebuilt.
         */
        fun create(exerciseId: String):OralCalculationCommitFragment {
            val fragment = OralCalculationCommitFragment()
            fragment.arguments = Bundle().apply { putString("exercise_id", exerciseId) }
            return fragment
        }
    }

    /**
     * 刷新数据
     * @param joinList
     */
    fun setJoinList(joinList: ArrayList<ResultView>) {
        // Old results are dropped first, so repeated calls replace the list instead of appending.
        this.joinList.clear()
        // With no results, the sort control and praise-all button are hidden, since there is
        // nothing to act on.
        if (joinList.size > 0) {
            sortConditionTv.visibility = View.VISIBLE
            tv_praise_all.visibility = View.VISIBLE
        } else {
            sortConditionTv.visibility = View.GONE
            tv_praise_all.visibility = View.GONE
        }
        //按提交时间排序
        ListSorter.sort(
            joinList,
            object : Comparator<ResultView> {
                // Same newest-first rule as sortByTime, so a new list starts in commit-time order.
                override fun compare(o1: ResultView, o2: ResultView): Int {
                    return if (o1.createTime == o2.createTime) 0 else if (o1.createTime - o2.createTime < 0) 1 else -1
                }
            })
        this.joinList.addAll(joinList)
        adapter?.setData(joinList)
    }

    // 批量点赞
    private fun praiseAll() {
        addDisposable(OralCalculationFacade.getInstance().praiseBatch(exerciseId).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>(){
            override fun onValue(booleanResponse: BooleanResponse?) {
                // A null or unsuccessful response leaves every local praise flag as it was.
                if(booleanResponse == null || !booleanResponse.isSuccessful)
                    return
                // Only after the server confirms the batch is every item marked praised, then
                // redrawn and a success toast shown.
                for (item in joinList){
                    item.isPraise = true
                }
                adapter?.setData(joinList)
                ToastHelper.ToastUtils.show(R.string.common_success)
            }
        }))
    }

    // 单个点赞
    private fun togglePraise(position: Int) {
        // Ignores positions outside joinList, so a stale callback cannot throw.
        if(position < 0 || position >= joinList.size)
            return
        val item = joinList[position]
        // The flag flips and redraws before the request is sent, and the empty onValue never
        // reverts it, so the shown state doesn't depend on the response.
        item.isPraise = !item.isPraise
        joinList[position] = item
        adapter?.setData(joinList)

        // The request names the item's sender, not the list position.
        addDisposable(OralCalculationFacade.getInstance().praiseSingle(exerciseId,item.sender.id).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>(){
            override fun onValue(value: BooleanResponse?) {
            }
        }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
