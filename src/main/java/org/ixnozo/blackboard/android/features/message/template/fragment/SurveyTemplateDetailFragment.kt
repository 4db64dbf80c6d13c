/*
 * Shows one survey template's title, subtitle and questions and lets the user apply it. onCreate
 * reads the template id. onViewCreated adds a SurveySubjectFragment child that is handed the
 * questions list, registers the observers and asks the view model to load the template. The
 * observer stores the template, fills the header, refills questions and then asks the child to
 * refresh. The use button turns the stored template into a survey Message and, depending on the
 * host's TemplateProvider action, either opens the send dialog or returns the message as the
 * activity result.
 */
package org.ixnozo.blackboard.android.features.message.template.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bralanor.tracker.provider.TemplateProvider
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.survey.Question
import com.ixravel.logic.model.survey.SurveyV2
import com.ixravel.logic.model.template.SurveyTemplate
import java.io.Serializable
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.fragment.PageFragment
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveySubjectFragment
import org.ixnozo.blackboard.android.features.message.template.viewmodel.SurveyTemplateViewModel
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog

/**
 * 调查模板详情Fragment
 * 展示调查模板详情
 */
class SurveyTemplateDetailFragment : PageFragment<SurveyTemplate>() {
    
    companion object {
        /**
         * 创建实例
         * @param templateId 模板ID
         */
        fun newInstance(
            templateId: String
        ): SurveyTemplateDetailFragment {
            return SurveyTemplateDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("template_id", templateId)
                }
            }
        }
    }
    
    /**
     * Read from the arguments in onCreate; it is also sent with the result or to the send dialog.
     */
    private var templateId = ""
    private var title = ""

    private var originFrom = 0

    private var subjectFragment: SurveySubjectFragment? = null

    private val viewModel: SurveyTemplateViewModel = SurveyTemplateViewModel()
    /**
     * Null until the view model delivers a template; the use button does nothing before then.
     */
    private var template: SurveyTemplate? = null
    
    /**
     * The same list object handed to the child in onViewCreated; it is cleared and refilled, not
     * reassigned, when data arrives.
     */
    private var questions = ArrayList<Question>()

    private var parentCallback: TemplateProvider? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing template_id falls back to an empty string.
        templateId = arguments?.getString("template_id", "") ?: ""
        originFrom = arguments?.getInt("ORIGIN_FROM_CLASS") ?: 0
    }
    
    override fun createContentView(inflater: LayoutInflater): View {

        // Inflated with a null root and attachToRoot false, so the returned view is left for the
        // caller to place.
        return inflater.inflate(
            R.layout.frag_survey_template_detail, 
            null,
            false
        )
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The child is added only when there is no saved state.
        if (savedInstanceState == null) {
            subjectFragment = SurveySubjectFragment.newInstance(
                4, questions, false
            )

            childFragmentManager.beginTransaction().add(
                R.id.containerSurvey, subjectFragment!!, "SurveyFragment_TemplateDetail"
            ).commit()
        }

        // The click handler and the observers are set up before the load request goes out.
        setupUseButton()
        observeViewModel()
        viewModel.loadSurveyTemplate(templateId)
    }
    
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        (context as? TemplateProvider)?.let {
            parentCallback = it
        }
    }
    
    /**
     * 设置使用按钮点击事件
     */
    private fun setupUseButton() {
        requireView().findViewById<TextView>(R.id.tv_use).setOnClickListener { view ->
            EventDispatcher.onViewClick(view)

            template?.let { safeTemplate ->
                val survey = SurveyV2().apply {
                    setTitle(safeTemplate.title)
                    setSubTitle(safeTemplate.subTitle)

                    // A template without questions gets an empty reply list instead of null.
                    setReplyList(safeTemplate.surveyQuestions ?: ArrayList())
                }

                val message = Message().apply {
                    setCategory(Message.Category.SURVEY)

                    setSurveyV2(survey)
                    setDaily(safeTemplate.deliveryStatus)
                }

                parentCallback?.let {
                    // Action 2 opens the send dialog with the host's classroom id and the template
                    // id, then closes the activity; it needs a non-null context to do so.
                    if (it.getAction() == 2) {
                        context?.let { ctx ->
                            ReleaseMessageDialog
                                .launchSend(
                                    ctx,
                                    4,
                                    2,
                                    it.getClassroomId(),
                                    message,
                                    templateId
                                )
                            activity?.finish()
                        }
                    } else if(it.getAction() == 1) {
                        val intent = Intent();
                        // The message goes into the intent as a Serializable extra under
                        // template_message.
                        intent.putExtra("template_message", message as Serializable);
                        intent.putExtra("template_id", templateId);

                        activity?.setResult(Activity.RESULT_OK, intent)
                        activity?.finish()
                    }
                }
            }
        }
    }
    
    /**
     * 观察ViewModel数据
     */
    private fun observeViewModel() {
        // Null loading values are ignored.
        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            isLoading?.let { setLoading(it) }
        }
        
        viewModel.surveyTemplate.observe(viewLifecycleOwner) { template ->
            template?.let {
                this.template = it
                // A null title is shown as empty text.
                title = it.title ?: ""

                requireView().findViewById<TextView>(R.id.tv_title).text = title

                // The subtitle view is hidden when the subtitle is empty.
                requireView().findViewById<TextView>(R.id.tv_sub_title).visibility = if(StringUtils.isEmpty(it.subTitle)) View.GONE else View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_sub_title).text = it.subTitle ?: ""

                // The view model converts the replies to Question objects before they refill the
                // list handed to the child.
                val surveyQuestions = viewModel.convertRepliesToQuestions(it.surveyQuestions)
                questions.clear()
                questions.addAll(surveyQuestions)

                // The child is told to refresh only after the list is refilled; if subjectFragment
                // is null, nothing is refreshed.
                subjectFragment?.refreshAdapter()
            }
        }
    }

}
