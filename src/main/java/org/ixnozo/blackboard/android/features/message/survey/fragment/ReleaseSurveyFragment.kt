/*
 * Builds the screen for composing and releasing a survey message on top of the shared
 * release-message fragment, with a SurveyPresenter supplied through the createPresenter hook. On
 * view creation it swaps the plain text body for a question area and registers bottom-bar
 * functions: a template picker for teachers only and a settings panel for everyone. It then starts
 * the presenter and opens either the template panel or the keyboard. Adding a question opens a
 * type dialog whose listener launches a question editor with request code 2. processActivityResult
 * hands the returned question to the presenter, and the presenter calls back through the
 * SurveyView methods to show questions and drive the settings panel.
 */
package org.ixnozo.blackboard.android.features.message.survey.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.survey.Question
import com.ixravel.logic.model.survey.QuestionType
import com.ixravel.logic.model.template.Templet
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.common.mvp.a.SurveyView
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.ReleaseBottomSelectView
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.SettingFunction as HomeworkSettingFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.TemplateFunction
import org.ixnozo.blackboard.android.features.message.live.publish.LivePublishPresenter
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyQuestionBlankActivity
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyQuestionImageActivity
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyQuestionSelectionActivity
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveySubjectFragment
import org.ixnozo.blackboard.android.features.message.survey.presenter.SurveyPresenter
import org.ixnozo.blackboard.android.ui.dialog.ItemTypeDialog
import org.ixnozo.blackboard.android.ui.dialog.OnQuestionTypeSelectedListener
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * Survey variant of the release fragment; it also serves as the SurveyView the presenter reports
 * to.
 */
class ReleaseSurveyFragment : BaseReleaseMsgFragment(), SurveyView {

    companion object {
        /**
         * Packs all five values with the shared createArguments helper; classroomId and templateId
         * are non-null here even though createPresenter accepts null for both.
         */
        fun newInstance(
            fromType: Int,
            maxImages: Int,
            message: Message?,
            classroomId: String,
            templateId: String
        ): ReleaseSurveyFragment {
            val fragment = ReleaseSurveyFragment()
            fragment.arguments = BaseReleaseMsgFragment.createArguments(
                fromType,
                maxImages,
                message,
                classroomId,
                templateId
            )
            return fragment
        }
    }

    override fun createPresenter(
        fromType: Int,
        maxImages: Int,
        message: Message?,
        classroomId: String?,
        templateId: String?
    ): SendMessagePresenter {
        // SurveyPresenter takes message before maxImages, unlike the order of this method's own
        // parameters, so keep the order when editing this call.
        return SurveyPresenter(fromType, message, maxImages, classroomId, this, templateId)
    }

    /**
     * Order matters: the bottom functions must be added in setupReleaseFunctions before
     * setupBottomSelect triggers the template function, and the presenter starts only after both
     * functions and their listeners exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initQuestionViews()
        setupReleaseFunctions()
        setContentHint(R.string.survey_optimal_scheme)
        presenter?.start()
        setupBottomSelect()
    }

    private fun initQuestionViews() {
        // Shows the survey hint, hides the free-text body and reveals the question container.
        requireView().findViewById<TextView>(R.id.tv_survey_hint).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.parent_text_content).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.parent_question).visibility = View.VISIBLE
        // Each tap is reported to EventDispatcher before the question-type dialog opens.
        requireView().findViewById<TextView>(R.id.btn_add_option).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventDispatcher.onViewClick(v)
                showItemTypeDialog()
            }
        })
    }

    private fun setupBottomSelect() {
        val me = Myself.get()
        // Only teachers trigger templateFunction, matching setupReleaseFunctions, which adds it to
        // the bottom view only for teachers; everyone else gets the keyboard after a 300 ms delay.
        if (me.isTeacher) {
            requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).triggerFunction(templateFunction)
        } else {
            requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).postDelayed(object : Runnable {
                override fun run() {
                    // Uses the nullable view because the fragment's view may be gone when the
                    // delayed runnable fires, whereas requireView would throw.
                    view?.findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)?.showKeyboard()
                }
            }, 300)
        }
    }

    private fun setupReleaseFunctions() {
        templateFunction.templateType = 4
        templateFunction.setListener(object : TemplateFunction.TemplateSelectListener {
            override fun onTemplateSelected(template: Templet, selectedIndex: Int) {
                openTemplate(template, selectedIndex)
                // Refreshes the bottom view after a template is applied to the form.
                requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).refresh()
            }
        })
        homeworkSettingFunction.updatePunchType(4, false)
        homeworkSettingFunction.setMaxContentLength(0)
        // Overrides only four callbacks of the empty listener; each forwards one setting to the
        // presenter, and the open and anonymous flags are dropped when the presenter is not a
        // SurveyPresenter.
        homeworkSettingFunction.setListener(object : HomeworkSettingFunction.EmptySettingListener() {
            override fun onSyncFileChanged(isSet: Boolean) {
                presenter?.setInited(isSet)
            }

            override fun onResultOpenChanged(isOpen: Boolean) {
                (presenter as? SurveyPresenter)?.setOpen(isOpen)
            }

            override fun onAnonymousChanged(isAnonymous: Boolean) {
                (presenter as? SurveyPresenter)?.setAnonymous(isAnonymous)
            }

            override fun onSendTimeChanged(sendTime: String, isFullTime: Boolean) {
                // The send-time text is parsed into a date before it is passed on; the setting
                // function's current selectedIndex is then copied so the presenter holds the same
                // choice.
                presenter?.setOffsetAndReady(
                    StringHelper.parseDateText(sendTime),
                    isFullTime
                )
                presenter?.setSelectedIndex(
                    homeworkSettingFunction.selectedIndex
                )
            }
        })
        if (Myself.get().isTeacher) {
            requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).addFunction(templateFunction)
        }
        // The settings function is added for every user, after the template function when that one
        // exists.
        requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).addFunction(homeworkSettingFunction)
        // Registers the title field with the bottom view alongside its functions.
        requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).addEditTexts(requireView().findViewById<EditText>(R.id.et_msg_title))
    }

    private fun showItemTypeDialog() {
        // A new dialog is made on each tap, and its listener keeps that dialog so it can reach the
        // hosting activity.
        val dialog = ItemTypeDialog()
        dialog.listener = QuestionTypeListener(dialog)
        dialog.show(childFragmentManager, "dialog_item_type")
    }

    fun processActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 2 delivers a question edited in one of the question activities
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // The safe cast yields null for a missing or non-Question extra, so nothing is saved,
            // but the scroll below still runs.
            val question = data.getSerializableExtra("question") as? Question
            if (question != null) {
                (presenter as SurveyPresenter).saveQuestion(question)
            }
            // Posted so the scroll runs after the layout has taken the new question; scrolling to
            // scroll_root's full height lands at the bottom, after focus is cleared from both text
            // fields.
            requireView().findViewById<NestedScrollView>(R.id.parent_scroll).post(object : Runnable {
                override fun run() {
                    requireView().findViewById<EditText>(R.id.et_msg_title).clearFocus()
                    requireView().findViewById<EditText>(R.id.et_msg_sub_title).clearFocus()
                    requireView().findViewById<NestedScrollView>(R.id.parent_scroll).smoothScrollTo(
                        0,
                        requireView().findViewById<LinearLayout>(R.id.scroll_root).height
                    )
                }
            })
        } else if (requestCode == 3000) {
            val key = data?.getStringExtra("result_key")
            // A result without a key string is ignored.
            if (key != null) {
                (presenter as? LivePublishPresenter)?.md5OfUrl(key)
            }
        }
    }

    override fun showSurveyQuestions(questions: MutableList<Question>, editable: Boolean) {
        // Only editable question lists are shown, by replacing fragment_content with a
        // SurveySubjectFragment at index 0; a non-editable list leaves the view unchanged.
        if (editable) {
            val fragment = SurveySubjectFragment.newInstance(0, questions, true)
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_content, fragment)
                .commit()
        }
    }

    override fun setSurveyEnabled(enabled: Boolean) {
        // Opens the settings panel and passes the enabled flag on to updateSendRepeated.
        requireView().findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).showPanel(homeworkSettingFunction)
        homeworkSettingFunction.updateSendRepeated(enabled)
    }

    override fun isSurveyAnswerable(): Boolean {
        return homeworkSettingFunction.getResultOpen()
    }

    override fun isSurveySubmitted(): Boolean {
        return homeworkSettingFunction.getAnonymous()
    }

    /**
     * Maps the chosen type to an editor: SINGLE and MULTIPLE share the selection activity, IMAGE
     * gets the image activity, and any other type falls through to the blank activity. Every
     * launch passes null as the question and uses request code 2, the code processActivityResult
     * checks. The non-null assertion on dialog.activity throws if the dialog is detached.
     */
    class QuestionTypeListener(private val dialog: ItemTypeDialog) : OnQuestionTypeSelectedListener {
        override fun onQuestionTypeSelected(questionType: QuestionType) {
            when (questionType) {
                QuestionType.SINGLE -> SurveyQuestionSelectionActivity.launch(dialog.activity!!, QuestionType.SINGLE, null, 2)
                QuestionType.MULTIPLE -> SurveyQuestionSelectionActivity.launch(dialog.activity!!, QuestionType.MULTIPLE, null, 2)
                QuestionType.IMAGE -> SurveyQuestionImageActivity.launch(dialog.activity!!, null, 2)
                else -> SurveyQuestionBlankActivity.launch(dialog.activity!!, null, 2)
            }
        }
    }
}
