/*
 * Edits one fill-in-the-blank punch question and hands it back to the caller. The launch intent
 * may carry a PunchSubject, which prefills the stem text and selects either the counter or the
 * timer mode. When the user confirms, a new PunchSubject is built from the current views and
 * returned as the activity result under the same extra key. The chosen mode exists only as the
 * checked state of two radio buttons, so buildSubject reads them back to get the blank type.
 * Launcher starts the screen from an Activity or a Fragment, for a result where possible.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.punch.PunchSubject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.TitleView
import skin.support.widget.SkinCompatRadioButton

class PunchQuestionBlankActivity : BaseActivity() {

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_punch_blank_question)
        val subject = intent.getSerializableExtra(EXTRA_PUNCH_QUESTION) as? PunchSubject
        val countButton = findViewById<SkinCompatRadioButton>(R.id.radio_count)
        // The radio buttons themselves cannot be clicked, so taps land on the surrounding frames.
        // Each frame listener sets both buttons explicitly, which keeps exactly one of them
        // checked.
        countButton.isClickable = false
        val timerButton = findViewById<SkinCompatRadioButton>(R.id.radio_timer)
        timerButton.isClickable = false
        findViewById<FrameLayout>(R.id.btn_count_mode).setOnClickListener {
            // The click is reported to EventDispatcher before the checked states change.
            EventDispatcher.onViewClicked(it)
            val countButton = findViewById<SkinCompatRadioButton>(R.id.radio_count)
            countButton.isChecked = true
            val timerButton = findViewById<SkinCompatRadioButton>(R.id.radio_timer)
            timerButton.isChecked = false
        }
        findViewById<FrameLayout>(R.id.btn_timer_mode).setOnClickListener {
            EventDispatcher.onViewClicked(it)
            val countButton = findViewById<SkinCompatRadioButton>(R.id.radio_count)
            countButton.isChecked = false
            val timerButton = findViewById<SkinCompatRadioButton>(R.id.radio_timer)
            timerButton.isChecked = true
        }
        bindSubject(subject)
        initTitleView()
    }

    private fun initTitleView() {
        findViewById<TitleView>(R.id.title_view).setTitleText(R.string.survey_add_fill_up)
        findViewById<TitleView>(R.id.title_view).setRightTextBtn(R.string.ok, object : Consumer<View> {
            override fun accept(t: View?) {
                val text = findViewById<EditText>(R.id.et_content)
                val content = text.text.toString()
                // Trimming before the check rejects whitespace-only input: "   " becomes "", a
                // toast is shown and the screen stays open with no result set.
                if (StringUtils.isEmpty(content.trim())) {
                    ToastHelper.show(R.string.please_input_option_name)
                } else {
                    val bodyData = Intent()
                    // buildSubject reads the views again rather than reusing content, so the
                    // stored stem is the trimmed text.
                    bodyData.putExtra(EXTRA_PUNCH_QUESTION, buildSubject())
                    setResult(android.app.Activity.RESULT_OK, bodyData)
                    finish()
                }
            }
        })
        findViewById<TitleView>(R.id.title_view).showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(t: View?) {
                finish()
            }
        })
    }

    private fun bindSubject(subject: PunchSubject?) {
        // The stem is prefilled only when it is non-empty. setSelection moves the cursor to the
        // end, so a stem "Run" puts it at index 3.
        if (StringUtils.isNotEmpty(subject?.stem)) {
            findViewById<EditText>(R.id.et_content).setText(subject?.stem)
            findViewById<EditText>(R.id.et_content).setSelection(subject?.stem?.length ?: 0)
        }
        // A null subject, or any blankType other than TIMER, checks the counter button. One mode
        // is therefore selected from the start.
        when (subject?.blankType) {
            PunchCard.BlankPunchType.COUNTER -> {
                val countButton = findViewById<SkinCompatRadioButton>(R.id.radio_count)
                countButton.isChecked = true
            }
            PunchCard.BlankPunchType.TIMER -> {
                val timerButton = findViewById<SkinCompatRadioButton>(R.id.radio_timer)
                timerButton.isChecked = true
            }
            else -> {
                val countButton = findViewById<SkinCompatRadioButton>(R.id.radio_count)
                countButton.isChecked = true
            }
        }
    }

    private fun buildSubject(): PunchSubject {
        val subject = PunchSubject()
        val text = findViewById<EditText>(R.id.et_content)
        val content = text.text.toString()
        subject.stem = content.trim()
        val countButton = findViewById<SkinCompatRadioButton>(R.id.radio_count)
        // COUNTER is the fallback if neither button is checked, so the result always carries a
        // valid type.
        var blankTypeEnum: PunchCard.BlankPunchType = PunchCard.BlankPunchType.COUNTER
        if (countButton.isChecked) {
            blankTypeEnum = PunchCard.BlankPunchType.COUNTER
        } else {
            val timerButton = findViewById<SkinCompatRadioButton>(R.id.radio_timer)
            if (timerButton.isChecked) {
                blankTypeEnum = PunchCard.BlankPunchType.TIMER
            }
        }
        // The enum's value is stored, not the enum itself.
        subject.setBlankType(blankTypeEnum.value)
        // BLANK mode marks the subject as a fill-in question for whoever receives the result.
        subject.setSubjectType(PunchCard.PunchMode.BLANK.value)
        return subject
    }

    companion object Launcher {
        /**
         * One key serves both as the input extra and as the result extra.
         */
        private val EXTRA_PUNCH_QUESTION = "question"

        fun start(context: Context, subject: PunchSubject?, requestId: Int) {
            val intent = Intent(context, PunchQuestionBlankActivity::class.java)
            intent.putExtra(EXTRA_PUNCH_QUESTION, subject)
            // A result is requested only from an Activity with a positive requestId. For example,
            // requestId 0 from an Activity falls back to startActivity, and no result comes back.
            if (context is Activity && requestId > 0) {
                context.startActivityForResult(intent, requestId)
            } else {
                context.startActivity(intent)
            }
        }

        /**
         * The Fragment variant always asks for a result, which is then delivered to that
         * fragment's onActivityResult.
         */
        fun startFromFragment(fragment: Fragment, subject: PunchSubject?, requestId: Int) {
            val intent = Intent(fragment.context, PunchQuestionBlankActivity::class.java)
            intent.putExtra(EXTRA_PUNCH_QUESTION, subject)
            fragment.startActivityForResult(intent, requestId)
        }
    }
}
