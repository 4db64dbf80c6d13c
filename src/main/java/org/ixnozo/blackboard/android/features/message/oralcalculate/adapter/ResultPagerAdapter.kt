/*
 * Pages through a fixed list of ResultJoinItem. Each page is inflated on demand, has its
 * CorrectionResultView question clicks forwarded to the adapter's listener, is bound by a
 * ResultViewHolder and is added to the pager. The page view itself is the key object that
 * isViewFromObject checks and destroyItem removes.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.ixravel.logic.model.oralcalculation.OralCalculationQuestion
import com.ixravel.logic.model.oralcalculation.ResultJoinItem
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.ResultViewHolder
import org.ixnozo.blackboard.android.features.message.oralcalculate.widget.CorrectionResultView

class ResultPagerAdapter(data: List<ResultJoinItem>) : PagerAdapter() {
    interface QuestionClickListener {
        fun onQuestionClick(questions: List<OralCalculationQuestion>, position: Int)
    }

    /**
     * Set at construction and never replaced, so getCount is always its size.
     */
    private var results: List<ResultJoinItem> = data
    private var questionClickListener: QuestionClickListener? = null

    fun setQuestionClickListener(listener: QuestionClickListener) {
        questionClickListener = listener
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_oral_calculate_result, container, false)
        val resultView = view.findViewById<CorrectionResultView>(R.id.result_view)
        resultView.setOnQuestionClickListener(object : CorrectionResultView.QuestionClickListener {
            override fun onQuestionClick(questions: List<OralCalculationQuestion>, position: Int) {
                // The field is read at click time, so a listener set after pages exist still
                // receives clicks; until one is set, clicks are dropped.
                questionClickListener?.onQuestionClick(questions, position)
            }
        })
        val item = results[position]
        ResultViewHolder(view).bind(item)
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The returned view is the page key matched in isViewFromObject and removed in
        // destroyItem.
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun getCount(): Int {
        return results.size
    }
}
