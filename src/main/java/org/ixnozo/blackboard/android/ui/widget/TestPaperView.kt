/*
 * Displays one TestPaper as a card: an empty placeholder when none is bound, otherwise subject,
 * title, a coloured question total and one row per catalog entry, plus an end-time line outside
 * release mode. setupTestPaper stores the paper and end time and rebuilds everything through
 * updateViews. setReleaseMode only stores its flag, so it must be called before setupTestPaper to
 * show. Button clicks go first to EventDispatcher.onViewClick and then to the
 * TestPaperActionListener, if one is set.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.TPCatalog
import com.ixravel.logic.model.TestPaper
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.SpanUtils

/**
 * 测验卷详情信息
 */
class TestPaperView : LinearLayout {

    /**
     * Only onAddQuestion carries no paper; the other three receive the paper bound at the moment
     * the button is clicked.
     */
    interface TestPaperActionListener {
        fun onAddQuestion()
        fun onEditQuestions(testPaper: TestPaper)
        fun onRemovePaper(testPaper: TestPaper)
        fun onPreviewPaper(testPaper: TestPaper)
    }

    private var testPaper: TestPaper? = null

    private var releaseMode = false

    /**
     * Any value of zero or below, including this -1, means no end time is shown.
     */
    private var endTime: Long = -1

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    init {
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_test_paper, this, true)

        // The lambda reads actionListener on each click, so a listener set after construction
        // still receives the call.
        findViewById<TextView>(R.id.btn_add_question).setOnClickListener { view: View? -> EventDispatcher.onViewClick(view) ; actionListener?.onAddQuestion() }

        // testPaper is still null here, so the first render is the empty placeholder.
        updateViews()
        endTime = -1
    }

    fun setupTestPaper(testPaper: TestPaper?, endTime: Long = -1) {
        this.testPaper = testPaper
        this.endTime = endTime
        updateViews()
    }

    private var actionListener: TestPaperActionListener? = null

    fun setTestPaterActionListener(listener: TestPaperActionListener?) {
        actionListener = listener
    }

    private fun updateViews() {
        if (testPaper == null) {
            findViewById<LinearLayout>(R.id.view_empty).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.view_content).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.view_empty).visibility = View.GONE
            findViewById<FrameLayout>(R.id.view_content).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_subject).text = testPaper?.subject
            findViewById<TextView>(R.id.tv_title).text = testPaper?.title

            val builder = SpanUtils()
            // A null total shows as 0. For a total of 12, the text is 12 in the title colour
            // followed by the question_num string.
            val spannableStringBuilder = builder.append((testPaper?.totalQuestionCount ?: 0).toString())
                    .setForegroundColor(SkinResources.getInstance().getColor2(R.color.com_title_color)).append(resources.getString(R.string.question_num)).create()
            findViewById<TextView>(R.id.tv_total_num).text = spannableStringBuilder;

            // Button listeners are set again on each refresh, replacing the earlier ones.
            bindActionButtons()
            updateCatalogs()

            findViewById<ImageView>(R.id.iv_triangle).visibility = if (releaseMode) View.GONE else View.VISIBLE

            setBackground(if (releaseMode) SkinResources.getInstance().getDrawable2(R.drawable.bg_test_paper_release) else SkinResources.getInstance().getDrawable2(R.drawable.bg_test_paper_detail))

            // setupTestPaper(paper) without an end time passes -1, so this row stays hidden. It
            // also stays hidden in release mode, whatever the time.
            val canShowEndTime = !releaseMode && endTime > 0
            findViewById<RelativeLayout>(R.id.parent_end_time).visibility = if (canShowEndTime) View.VISIBLE else View.GONE
            if (canShowEndTime) {
                val endTimeStr = resources.getString(R.string.punch_card_remind_end_time, DateUtils.formatRelativeMonthDay(endTime))
                findViewById<TextView>(R.id.tv_end_time).text = endTimeStr
            }
        }
    }

    private fun updateCatalogs() {
        // Rows are cleared first so that repeated refreshes do not append duplicates; a null
        // catalogInfo leaves the list empty.
        findViewById<LinearLayout>(R.id.parent_question).removeAllViews()
        testPaper?.catalogInfo?.forEach {
            findViewById<LinearLayout>(R.id.parent_question).addView(createCatalogView(it))
        }

        findViewById<RelativeLayout>(R.id.parent_action_btn).visibility = if (releaseMode) View.VISIBLE else View.GONE
    }

    private fun createCatalogView(catalog: TPCatalog): View {
        // Inflated without a parent, so its width and height are set explicitly before it is
        // returned.
        val view = LayoutInflater.from(context).inflate(R.layout.item_tp_question, null)
        view.findViewById<TextView>(R.id.tv_question).text = catalog.catalogName
        view.findViewById<TextView>(R.id.tv_number).text = resources.getString(R.string.test_paper_question_num, Integer.valueOf(catalog.questionCount))
        view.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    private fun bindActionButtons() {
        // Each lambda reads testPaper when clicked rather than capturing it, so it passes the
        // paper bound at that moment.
        findViewById<TextView>(R.id.btn_edit).setOnClickListener { view: View? -> EventDispatcher.onViewClick(view); actionListener?.onEditQuestions(testPaper!!) }
        findViewById<TextView>(R.id.btn_preview).setOnClickListener { view: View? -> EventDispatcher.onViewClick(view); actionListener?.onPreviewPaper(testPaper!!) }
        findViewById<TextView>(R.id.btn_remove).setOnClickListener { view: View? ->  EventDispatcher.onViewClick(view); actionListener?.onRemovePaper(testPaper!!) }
    }

    /**
     * Does not refresh the views; the flag applies on the next updateViews, which setupTestPaper
     * runs.
     */
    fun setReleaseMode(isEnabled: Boolean) {
        this.releaseMode = isEnabled
    }
}
