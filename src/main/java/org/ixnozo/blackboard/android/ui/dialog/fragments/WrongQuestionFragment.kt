/*
 * Shows one wrongly answered oral-calculation question: a cropped thumbnail of the source image,
 * the question text, the correct answer and, once an asynchronous analysis returns, a description
 * of the mistake. The companion factory packs the question and image URL into the arguments
 * bundle, and onCreate reads them back. onViewCreated binds the fields that are already known
 * first, then starts the analysis request, whose result later fills the analysis panel. Each view
 * lookup goes through requireView, so these binding steps run only while the view exists.
 */
package org.ixnozo.blackboard.android.ui.dialog.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.common.module.facade.base.ui.BaseFragment
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.StringUtils
import com.ixravel.commons.UrlAdapter
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.model.oralcalculation.AnalyzeResult
import com.ixravel.logic.model.oralcalculation.OralCalculationQuestion
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

class WrongQuestionFragment : BaseFragment() {

    private var question: OralCalculationQuestion? = null
    private var imageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast yields null when the argument is missing or of another type; every later
        // use is null-safe, so the layout then stays mostly empty.
        question = (arguments?.getSerializable(DATA_DETAIL) as? OralCalculationQuestion)
        imageUrl = arguments?.getString(DATA_IMG_URL)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_incorrect_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindQuestion()
        loadAnalysis()
    }

    private fun bindQuestion() {
        // Without a question the size is computed from 0 by 0; index 0 is used as the width and
        // index 1 as the height.
        val sizes = ContentUtils.computeThumbnailSize(
            context,
            question?.questionWidth ?: 0, question?.questionHeight ?: 0
        )
        requireView().findViewById<ImageView>(R.id.iv_image).layoutParams.width = sizes[0]
        requireView().findViewById<ImageView>(R.id.iv_image).layoutParams.height = sizes[1]

        // Inside run, bare names such as leftX resolve against the question, so the qualified this
        // picks the fragment's own imageUrl field.
        question?.run {
            val url = UrlAdapter.cropImage(
                this@WrongQuestionFragment.imageUrl, leftX, topY,
                questionWidth, questionHeight
            )
            ImageLoader.getInstance().loadInFragment(
                this@WrongQuestionFragment,
                url, requireView().findViewById(R.id.iv_image)
            )
        }

        requireView().findViewById<TextView>(R.id.tv_analyze_result).text =
            question?.questionContext
        requireView().findViewById<TextView>(R.id.tv_correct_result).text = question?.rightAnswer

        // The "right" tag is hidden when the answer is null or empty, so no label appears next to
        // a blank answer.
        if (TextUtils.isEmpty(question?.rightAnswer)) {
            requireView().findViewById<TextView>(R.id.tv_right_tag).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_right_tag).visibility = View.VISIBLE
        }
    }

    private fun loadAnalysis() {
        question?.let {
            // With no question text there is nothing to analyze, so no request is made and the
            // analysis panel keeps its layout state.
            if (null == it.questionContext) return
            val disposable = OralCalculationFacade.getInstance().analyzeQuestion(it.questionContext)
                .subscribe(object : ValueListener.ValueListenerBase<AnalyzeResult>() {
                    override fun onValue(value: AnalyzeResult?) {
                        showWrongDetail(value as AnalyzeResult?)
                    }
                })
            // The subscription is handed to BaseFragment's addDisposable.
            addDisposable(disposable)
        }
    }

    private fun showWrongDetail(result: AnalyzeResult?) {
        // Only the first wrongDetail entry is shown; an empty list or a blank wrongDesc leaves the
        // panel untouched.
        result?.wrongDetail?.let {
            if (it.isEmpty()) return
            val detail = it.firstOrNull()
            if (detail != null) {
                if (StringUtils.isNotEmpty(detail.wrongDesc)) {
                    requireView().findViewById<LinearLayout>(R.id.parent_analysis).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_problem_analysis).text =
                        detail.wrongDesc
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        private const val DATA_DETAIL = "question_detail"
        private const val DATA_IMG_URL = "image_url"

        /**
         * Use this instead of the constructor so the question and URL travel in the arguments
         * bundle that onCreate reads.
         */
        fun newInstance(questionDetail: OralCalculationQuestion, imageUrl: String): WrongQuestionFragment {
            val fragment = WrongQuestionFragment()
            val data = Bundle()
            data.putSerializable(DATA_DETAIL, questionDetail)
            data.putString(DATA_IMG_URL, imageUrl)
            fragment.arguments = data
            return fragment
        }
    }
}
