/*
 * Renders a choice question as one view per option, rebuilding the LinearLayout from scratch on
 * every bind. Modes 0, 1 and 4 use choosable OptionChooseView rows, and modes 2 and 3 use
 * OptionResultSurvey2View result rows. In mode 1 with highlightSelected set, each option row gets
 * a toggle listener that writes isVote directly on the option model and updates the matching child
 * views. That listener enforces maxOptionalNum for MULTIPLE questions and allows at most one vote
 * otherwise. In mode 2, result rows open CheckVotersActivity with the option's voters when voters
 * may be shown. Each option is labelled with CommonUtils.toColumnLabel of its index.
 */
package org.ixnozo.blackboard.android.features.message.survey.adapter.holder

import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.ixravel.CommonUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.survey.QuestionType
import com.ixravel.logic.model.survey.SurveyOptionsV2
import com.ixravel.logic.model.survey.SurveySubject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.activity.CheckVotersActivity
import org.ixnozo.blackboard.android.features.message.survey.widget.OptionChooseView
import org.ixnozo.blackboard.android.features.message.survey.widget.OptionResultSurvey2View

/**
 * Row delegate for view type 0 using the item_option_selection layout; the title is passed to the
 * voters screen.
 */
@ItemProviderTag(layout = R.layout.item_option_selection, viewType = 0)
class SelectionOptionHolder(
        private var mode: Int,
        private val hideVoters: Boolean,
        private val highlightSelected: Boolean,
        private val title: String?,
        private var editable: Boolean
): SurveySubjectDelegate() {

    override fun convert(helper: BaseViewHolder, item: Any, position: Int) {
        bindSubject(helper, item as SurveySubject, position)
    }

    /**
     * Item clicks are routed to onSubjectBound, whose body is empty here, so a row click itself
     * changes nothing.
     */
    override fun onClick(helper: BaseViewHolder, item: Any?, position: Int) {
        onSubjectBound(helper, item as SurveySubject, position)
    }

    /**
     * Returns false, so long clicks are never consumed by this row.
     */
    override fun onLongClick(helper: BaseViewHolder, item: Any?, position: Int): Boolean {
        return onSubjectLongClick(helper, item as SurveySubject, position)
    }

    fun getTitle(): String? {
        return title
    }

    override fun getMode(): Int {
        return mode
    }

    override fun isCompact(): Boolean {
        return editable
    }

    /**
     * A null subject gets only the base binding and no option views.
     */
    override fun bindSubject(helper: BaseViewHolder, subject: SurveySubject?, i: Int) {
        super.bindSubject(helper, subject, i)
        if (subject == null) {
            return
        }
        val optionLayout = helper.getView<LinearLayout>(R.id.ll_survey_option)
        bindOptions(optionLayout, subject)
    }

    override fun onSubjectBound(helper: BaseViewHolder?, subject: SurveySubject?, i: Int) {
    }

    override fun onSubjectLongClick(helper: BaseViewHolder?, subject: SurveySubject?, i: Int): Boolean {
        return false
    }

    private fun bindOptions(layout: LinearLayout, subject: SurveySubject) {
        // Clearing first keeps recycled rows from piling up views; modes outside 0 to 4 leave the
        // layout empty.
        layout.removeAllViews()
        // modes 0, 1 and 4 show choosable options, 2 and 3 show results
        when(mode) {
            1, 0, 4 -> bindChooseOptions(layout, subject)
            2, 3 -> bindResultOptions(layout, subject)
        }
    }

    private fun bindResultOptions(layout: LinearLayout, subject: SurveySubject) {
        val options = subject.options
        if (options.isEmpty()) {
            return
        }
        for (i in options.indices) {
            // Voters are shown only in mode 2, when hideVoters is false and the option has at
            // least one voter.
            val canShowVoters = mode == 2 && canShowVoters(options[i])
            val resultView = OptionResultSurvey2View(mContext, CommonUtils.toColumnLabel(i),
                    options[i], canShowVoters)
            // Every click is reported to EventDispatcher, but the voters screen opens only when
            // canShowVoters is true.
            resultView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                if (canShowVoters) {
                    CheckVotersActivity.start(mContext, getTitle(),
                            mContext.resources.getString(R.string.option_member_desc, CommonUtils.toColumnLabel(i)),
                            options[i].voters)
                }
            }
            // The first row keeps its own layout params; every later row gets a 10dp top margin to
            // separate it from the row above.
            if (layout.childCount > 0) {
                val param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                param.topMargin = DensityUtils.dpToPx(layout.context, 10f)
                resultView.layoutParams = param
            }
            layout.addView(resultView)
        }
    }

    private fun bindChooseOptions(layout: LinearLayout, subject: SurveySubject) {
        val options = subject.options
        if (options.isEmpty()) {
            return
        }
        for (i in options.indices) {
            val optionView = OptionChooseView(mContext, CommonUtils.toColumnLabel(i),
                    options[i].value, options[i].image, getMode())
            // The initial visual state mirrors the option's isVote flag, which the toggle listener
            // later reads and writes.
            if (options[i].isVote) {
                optionView.setSelectState()
            } else {
                optionView.setUnselectState()
            }
            // Stores the option model on the view under the R.layout.activity_main key, and the
            // click handler reads it back with the same key.
            optionView.setTag(R.layout.activity_main, options[i])
            // Reuses existing LinearLayout params when the view has them, otherwise creates
            // MATCH_PARENT by WRAP_CONTENT params.
            val param = optionView.layoutParams
                    as? LinearLayout.LayoutParams ?: LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            // Background, margins and the toggle listener are applied only in mode 1 with
            // highlightSelected, so options in other modes get no click handling from this holder.
            if (mode == 1) {
                if (highlightSelected) {
                    optionView.background = SkinResources.getInstance().getDrawable2(R.drawable.bg_survey_option_nor)
                    // The first option gets no top margin and later ones get 10dp, matching the
                    // spacing used for result rows.
                    param.topMargin = if (layout.childCount > 0) {
                        DensityUtils.dpToPx(layout.context, 10f)
                    } else {
                        0
                    }
                    param.leftMargin = DensityUtils.dpToPx(layout.context, 16f)
                    param.rightMargin = DensityUtils.dpToPx(layout.context, 16f)
                    optionView.layoutParams = param
                    bindToggleListener(layout, optionView, subject)
                }
            }
            layout.addView(optionView)
        }
    }

    private fun bindToggleListener(layout: LinearLayout, chooseView: OptionChooseView, subject: SurveySubject) {
        // Changes the option models in place, so votes persist in the subject across rebinds.
        chooseView.setOnClickListener {
            EventDispatcher.onViewClick(it)
            selected.clear()
            val option = it.getTag(R.layout.activity_main) as SurveyOptionsV2
            if (subject.type == QuestionType.MULTIPLE) {
                val maxOptionalNum = subject.maxOptionalNum
                // Counts votes before this click: with a maximum of 2 and two options voted,
                // tapping a third shows the toast and changes nothing, while tapping a voted
                // option always clears it.
                val chosencount = subject.options.count { it.isVote }
                // Whether this tap deselects is read from the view's leftTextStatus, which relies
                // on the view state matching isVote.
                if (chooseView.leftTextStatus) {
                    option.isVote = false
                    chooseView.setUnselectState()
                } else {
                    // maxOptionalNum must be non-null for MULTIPLE questions or this throws
                    // NullPointerException.
                    if (chosencount >= maxOptionalNum!!) {
                        val text = mContext.getString(R.string.survey_option_max_tips2, maxOptionalNum)
                        ToastHelper.show(text)
                        return@setOnClickListener
                    }
                    option.isVote = true
                    chooseView.setSelectState()
                }
            } else {
                // single choice: toggle the clicked option and clear all others
                for ((idx, opt) in subject.options.withIndex()) {
                    // Child idx matches option idx because bindChooseOptions adds exactly one view
                    // per option, in order, after clearing the layout.
                    if (opt == option) {
                        // Tapping the voted option clears it, so a single-choice question can end
                        // up with no vote.
                        if (opt.isVote) {
                            opt.isVote = false
                            (layout.getChildAt(idx) as OptionChooseView).setUnselectState()
                        } else {
                            opt.isVote = true
                            (layout.getChildAt(idx) as OptionChooseView).setSelectState()
                        }
                    } else {
                        opt.isVote = false
                        (layout.getChildAt(idx) as OptionChooseView).setUnselectState()
                    }
                }
            }
        }
    }

    /**
     * True only when voters are not hidden and the option has at least one voter.
     */
    private fun canShowVoters(v: SurveyOptionsV2): Boolean {
        return !hideVoters && v.voters.size > 0
    }

    private val selected = ArrayList<Int>()
}
