/*
 * Edits one multiple-choice punch question and returns it to the caller. Stem and options from an
 * optional PunchSubject in the intent are used to prefill the screen. Editing of the option list
 * is delegated to a PunchOptionsEditor bound to the window's content root. On confirm, the stem is
 * trimmed, the option texts are collected from the editor, and a SELECT-mode PunchSubject is
 * returned as the result. optionManager is a property initialised at construction, so it exists
 * before onPrepareData calls bindSubject, even though it is declared below that method.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.punch.PunchSubject
import com.ixravel.logic.model.survey.SurveyOptionsV2
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemCallback
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchOptionsEditor
import org.ixnozo.blackboard.android.features.message.survey.widget.OptionManagerView
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils

class PunchQuestionSelectionActivity : BaseActivity() {

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_punch_selection_question)
        val subject = intent.getSerializableExtra(EXTRA_PUNCH_QUESTION) as? PunchSubject
        bindSubject(subject)
        initTitleView()
    }

    private fun initTitleView() {
        findViewById<TitleView>(R.id.title_view).setTitleText(R.string.add_selection_question)
        findViewById<TitleView>(R.id.title_view).setRightTextBtn(R.string.ok, object : Consumer<View> {
            override fun accept(t: View?) {
                val text = findViewById<EditText>(R.id.et_content)
                val content = text.text.toString()
                // An empty or whitespace-only stem shows a toast and leaves the screen open.
                if (StringUtils.isEmpty(content.trim())) {
                    ToastHelper.show(R.string.please_input_option_name)
                    return
                } else if (!optionManager.isFull()) {
                    return
                }
                val bodyData = Intent()
                val subject = buildSubject()
                bodyData.putExtra(EXTRA_PUNCH_QUESTION, subject)
                setResult(android.app.Activity.RESULT_OK, bodyData)
                finish()
            }
        })
        findViewById<TitleView>(R.id.title_view).showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(t: View?) {
                finish()
            }
        })
    }

    private fun bindSubject(subject: PunchSubject?) {
        if (StringUtils.isNotEmpty(subject?.stem)) {
            findViewById<EditText>(R.id.et_content).setText(subject?.stem)
            findViewById<EditText>(R.id.et_content).setSelection(subject?.stem?.length ?: 0)
        }
        // Each stored option string becomes a SurveyOptionsV2 via OptionMapper. A null subject, or
        // a null result from mapList, falls back to an empty list.
        val options = ContentUtils.mapList(subject?.options, OptionMapper) ?: ArrayList<SurveyOptionsV2>()
        val rootView = findViewById<View>(android.R.id.content)
        // The editor receives the activity and the content root together with the starting
        // options.
        optionManager.bind(this@PunchQuestionSelectionActivity, rootView, options)
    }

    /**
     * Holds the option editing state for the screen's whole lifetime. buildSubject reads the final
     * options from it.
     */
    private val optionManager = PunchOptionsEditor()

    private fun buildSubject(): PunchSubject {
        val subject = PunchSubject()
        val text = findViewById<EditText>(R.id.et_content)
        val content = text.text.toString()
        subject.stem = content.trim()
        val options = ArrayList<String>()
        // Option texts are collected in the editor's order. t!! throws if the list contains a null
        // entry.
        ContentUtils.forEachItem<OptionManagerView.OptionBean>(optionManager.getOptions(), object : ItemCallback<OptionManagerView.OptionBean> {
            override fun accept(t: OptionManagerView.OptionBean?) {
                options.add(t!!.text)
            }
        })
        // SELECT mode is set with no blank type, unlike the blank-question screen.
        subject.setSubjectType(PunchCard.PunchMode.SELECT.value)
        subject.options = options
        return subject
    }

    companion object Launcher {
        private val EXTRA_PUNCH_QUESTION = "question"

        fun start(context: Context, subject: PunchSubject?, requestId: Int) {
            val intent = Intent(context, PunchQuestionSelectionActivity::class.java)
            intent.putExtra(EXTRA_PUNCH_QUESTION, subject)
            // A result is requested only from an Activity with a positive requestId; otherwise the
            // screen is started with no result.
            if (context is Activity && requestId > 0) {
                context.startActivityForResult(intent, requestId)
            } else {
                context.startActivity(intent)
            }
        }

        fun startFromFragment(fragment: Fragment, subject: PunchSubject?, requestId: Int) {
            val intent = Intent(fragment.context, PunchQuestionSelectionActivity::class.java)
            intent.putExtra(EXTRA_PUNCH_QUESTION, subject)
            fragment.startActivityForResult(intent, requestId)
        }
    }
}
