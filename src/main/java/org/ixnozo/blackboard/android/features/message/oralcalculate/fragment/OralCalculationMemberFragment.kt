/*
 * Shows a class member's own oral-calculation submissions: the layout is inflated, the presenter
 * is asked for this user's result, and that result fills a two-column grid of submitted items, a
 * statistics line, a praise panel and the submit button. Two sources write the same state: the
 * onUserResultDetailLoaded callback and a facade subscription started in loadDetail. Both refill
 * joinItemList, hand it to joinItemAdapter and recompute the button text. The adapter is attached
 * to the RecyclerView only in onDataChanged. Every view lookup goes through requireView, so these
 * methods must run while the fragment's view exists.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.response.ResultInfoResponse
import com.ixravel.logic.http.response.UserResultDetailResponse
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.oralcalculation.ResultJoinItem
import com.ixravel.logic.model.oralcalculation.ResultView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralHomepageActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.TakePhotoActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.UserOralCalculateDetailActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.JoinItemAdapter
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.ui.widget.recyclerview.GridSpacingDecoration

class OralCalculationMemberFragment : BaseOralCalculationFragment() {

    /**
     * Latest user result; item taps need its id, and the facade subscription overwrites only that
     * id, never the whole object.
     */
    private var resultView: ResultView? = null

    /**
     * Backing list shared with joinItemAdapter; it is cleared and refilled on every result, so
     * click positions from the adapter index into it.
     */
    private val joinItemList = ArrayList<ResultJoinItem>()

    private val joinItemAdapter = JoinItemAdapter()

    /**
     * Passed to the adapter together with the list; it opens photo capture for the current
     * message, the same target as the submit button.
     */
    private var blankFillClickListener = object : BlankFillView.BlankFillClickListener {
        override fun onClick(view: View?) {
            TakePhotoActivity.start(context, message.id)
        }

    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_mental_arithmetic_member, container, false)
    }

    /**
     * Summary info is not used; this screen is built from the user result detail instead.
     */
    override fun onResultInfoLoaded(resultInfoResponse: ResultInfoResponse) {
        // Do nothing.
    }

    /**
     * A non-empty item list selects the grid layout and the "continue" button text, while an empty
     * one selects a linear layout and a deadline-dependent text. For example, 3 items, 10
     * questions and 0 wrong use the all-right string with (3, 10), and 2 wrong use the other
     * string with (3, 10, 2).
     */
    override fun onUserResultDetailLoaded(userResultDetailResponse: UserResultDetailResponse) {
        resultView = userResultDetailResponse.resultView
        val joinItems = resultView?.joinItems
        joinItemList.clear()
        if (!joinItems.isNullOrEmpty()) {
            joinItemList.addAll(joinItems)
            resultView?.let {
                requireView().findViewById<TextView>(R.id.totalCountTv).text =
                        if (it.wrongQuestionNum == 0)
                            getString(R.string.oral_calculation_member_statistics_all_right, joinItems.size, it.questionNum)
                        else
                            getString(R.string.oral_calculation_member_statistics, joinItems.size, it.questionNum, it.wrongQuestionNum)
            }
            val spaceItemDecoration = GridSpacingDecoration(0, DensityUtils.dpToPx(context, 8f))
            requireView().findViewById<RecyclerView>(R.id.exerciseRv).layoutManager =
                    GridLayoutManager(activity, 2)
            requireView().findViewById<RecyclerView>(R.id.exerciseRv).addItemDecoration(spaceItemDecoration)

            requireView().findViewById<TextView>(R.id.submitBtn).text =
                    getString(R.string.oral_calculate_continue_submit)
        } else {
            requireView().findViewById<RecyclerView>(R.id.exerciseRv).layoutManager =
                    LinearLayoutManager(activity)
            // Compares the device's current wall-clock time in milliseconds with the end time;
            // after the deadline the button offers retroactive submission.
            if (System.currentTimeMillis() > message.oralCalculation.endTime) {
                requireView().findViewById<TextView>(R.id.submitBtn).text = getString(R.string.oral_calculate_continue_retroactively_submit)
            } else {
                requireView().findViewById<TextView>(R.id.submitBtn).text = getString(R.string.oral_material_submit)
            }
        }
        // Runs on both branches, so an empty result also clears any items shown before.
        joinItemAdapter.setData(joinItemList, blankFillClickListener)


        // No further submissions once 50 items have been handed in
        if (joinItemList.size >= 50) {
            // Overrides the button text set in either branch above.
            disableSubmitButton()
        }

        // The praise panel is updated only when a result object exists.
        resultView?.let { showPraise(it) }
    }

    /**
     * Order matters: the base load runs first, then the user result request, then the click wiring
     * and the live subscription.
     */
    override fun loadDetail() {
        super.loadDetail()
        requireView().findViewById<TitleView>(R.id.titleView).setBackBtnPadding(R.string.back_20115_1)
        oralCalculationDetailPresenter.loadUserResult(message.id)
        setupListeners()
        observeResults()
    }

    override fun initListeners() {
        super.initListeners()
        // Back always opens the oral homepage and finishes the host activity instead of popping
        // this fragment.
        getTitleView().getBackBtn().setOnClickListener {
            hostActivity?.let {
                OralHomepageActivity.start(it)
                it.finish()
            }
        }
    }

    /**
     * Live updates from the facade. A null value leaves the list untouched, but the button state
     * below is still recomputed from the current list.
     */
    private fun observeResults() {
        addDisposable(OralCalculationFacade.get()
                .observeResult()
                .subscribe(object : ValueListener.ValueListenerBase<ResultView?>() {

                    override fun onValue(result: ResultView?) {
                        if (result != null) {
                            // If no detail has loaded yet, resultView is null, nothing is stored
                            // and item taps stay inert.
                            resultView?.id = result.id
                            val newJoinItems = result.joinItems
                            joinItemList.clear()
                            joinItemList.addAll(newJoinItems)

                            val spaceItemDecoration = GridSpacingDecoration(0, DensityUtils.dpToPx(context, 8f))
                            requireView().findViewById<RecyclerView>(R.id.exerciseRv).layoutManager =
                                    GridLayoutManager(activity, 2)
                            // Drop the decorations added earlier before adding a fresh one
                            if (requireView().findViewById<RecyclerView>(R.id.exerciseRv).itemDecorationCount > 0) {
                                val count =
                                        requireView().findViewById<RecyclerView>(R.id.exerciseRv).itemDecorationCount
                                // Walks from the highest index down, so removing a decoration
                                // doesn't shift the indexes still to be visited.
                                for (index in count - 1 downTo 0) {
                                    val decoration =
                                            requireView().findViewById<RecyclerView>(R.id.exerciseRv)
                                                    .getItemDecorationAt(index)
                                    requireView().findViewById<RecyclerView>(R.id.exerciseRv)
                                            .removeItemDecoration(decoration)
                                }

                            }
                            requireView().findViewById<RecyclerView>(R.id.exerciseRv)
                                    .addItemDecoration(spaceItemDecoration)

                            joinItemAdapter.setData(joinItemList, blankFillClickListener)

                            requireView().findViewById<TextView>(R.id.totalCountTv).text =
                                    if (result.wrongQuestionNum == 0)
                                        getString(R.string.oral_calculation_member_statistics_all_right, result.joinItems.size, result.questionNum)
                                    else
                                        getString(R.string.oral_calculation_member_statistics, result.joinItems.size, result.questionNum, result.wrongQuestionNum)
                            showPraise(result)
                        }
                        // At 50 or more items the button is disabled. With 0 items it shows the
                        // first-submit text, and with 1 to 49 it shows the "continue" text.
                        if (joinItemList.size >= 50) {
                            disableSubmitButton()
                        } else if (joinItemList.isEmpty()) {
                            requireView().findViewById<TextView>(R.id.submitBtn).text = getString(R.string.oral_material_submit)
                        } else {
                            requireView().findViewById<TextView>(R.id.submitBtn).text =
                                    getString(R.string.oral_calculate_continue_submit)
                        }
                    }
                }))
    }

    /**
     * Greys out the submit button and changes its text, background and text colour; nothing in
     * this fragment sets isEnabled back to true.
     */
    private fun disableSubmitButton() {
        requireView().findViewById<TextView>(R.id.submitBtn).isEnabled = false
        requireView().findViewById<TextView>(R.id.submitBtn).text =
                requireContext().resources.getString(R.string.oral_calculate_continue_no_submit)
        requireView().findViewById<TextView>(R.id.submitBtn)
                .setBackgroundResource(R.drawable.bg_oral_button_nocommit_share)
        requireView().findViewById<TextView>(R.id.submitBtn).setTextColor(SkinResources.provider()
                .getColor2(R.color.com_button_disable_text_color))

    }

    private fun showPraise(result: ResultView) {
        // Visibility follows only isPraise; the names text is written separately below.
        requireView().findViewById<LinearLayout>(R.id.layout_praise).visibility = if (result.isPraise) View.VISIBLE else View.GONE
        // With a null praiseUsers list the names view keeps whatever text it had. Otherwise the
        // names are joined with ", ", the joinToString default.
        result.praiseUsers?.let { nameList ->
            requireView().findViewById<TextView>(R.id.tv_names).let {
                it.text = getString(R.string.oral_calculate_praise_tips, nameList.joinToString())
            }
        }
    }

    private fun setupListeners() {
        // A tap opens the detail screen with the COMMON role, the result id and the tapped item's
        // image id; it does nothing until resultView is set.
        joinItemAdapter.setOnItemClickListener(object : JoinItemAdapter.JoinItemClickListener {
            override fun onItemClick(position: Int) {
                resultView?.let {
                    UserOralCalculateDetailActivity.start(
                            hostActivity,
                            it.id,
                            Classroom.Role.COMMON,
                            joinItemList[position].talImageId)
                }
            }
        })

        // Submitting always goes to photo capture for this message, whatever text the button
        // currently shows.
        requireView().findViewById<TextView>(R.id.submitBtn).let {
            it.setOnClickListener {
                TakePhotoActivity.start(context, message.id)
            }
        }
    }

    override fun onLoadingFinished() {
        // Do nothing.
    }

    override fun onLoadingFailed() {
        // Do nothing.
    }

    override fun onDataChanged() {
        super.onDataChanged()
        // The adapter is attached here rather than at view creation, so items only appear once
        // this callback has run.
        requireView().findViewById<RecyclerView>(R.id.exerciseRv).adapter = joinItemAdapter

    }

    override fun getTitleView(): TitleView {
        return requireView().findViewById(R.id.titleView)
    }

    override fun getRefreshList(): AppBarLayout {
        return requireView().findViewById(R.id.appBarLayout)

    }

    override fun getRefreshLayout(): SmartRefreshLayout {
        return requireView().findViewById(R.id.smartRefreshLayout)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        /**
         * Stores the message as a Serializable under the key "message" in the fragment arguments,
         * which are kept when the system recreates the fragment.
         */
        fun create(message: Message): OralCalculationMemberFragment {
            val b = Bundle()
            b.putSerializable("message", message)
            return OralCalculationMemberFragment().apply {
                arguments = b
            }
        }

    }

}
