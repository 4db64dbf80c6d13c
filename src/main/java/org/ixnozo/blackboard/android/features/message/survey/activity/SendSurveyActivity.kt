/*
 * Hosts the survey-composing fragment inside the shared release-message screen and hands the
 * screen's hooks to it. The Launcher overloads build the intent with buildIntent and start this
 * activity, expecting a result only when requestCode is positive. onPrepareData reads the extras
 * and attaches a ReleaseSurveyFragment, or reuses one already under the tag. The back press,
 * submit, template provider and activity results are then all answered by that fragment.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bralanor.tracker.provider.TemplateProvider
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.activity.BaseReleaseMsgActivity
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.survey.fragment.ReleaseSurveyFragment

class SendSurveyActivity : BaseReleaseMsgActivity() {

    companion object Launcher {

        /**
         * A requestCode of zero or less starts the activity without expecting a result.
         */
        fun start(fragment: Fragment, msgType: Int, classroomId: String?, message: Message?, templateId: String?, requestCode: Int) {
            val intent = buildIntent(4, msgType, classroomId, message, templateId)
            intent.component = ComponentName(fragment.requireContext(), SendSurveyActivity::class.java)

            if (requestCode > 0) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                fragment.startActivity(intent)
            }
        }

        /**
         * With a positive requestCode the context is cast to Activity, so it must be one; any
         * Context works otherwise.
         */
        fun start(context: Context, msgType: Int, classroomId: String?, message: Message?, templateId: String?, requestCode: Int) {
            val intent = buildIntent(4, msgType, classroomId, message, templateId)
            intent.component = ComponentName(context, SendSurveyActivity::class.java)

            if (requestCode > 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }
    }

    private var surveyFragment: ReleaseSurveyFragment? = null

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)

        setupFragment()
    }

    /**
     * Defaults apply when an extra is absent: 1 for msg_type and action, empty strings for the
     * classroom and template ids, and null for a forward message that is missing or not a Message.
     */
    private fun setupFragment() {
        val msgType = intent.getIntExtra("msg_type", 1)
        val action = intent.getIntExtra("action", 1)
        val forwardMsg = intent.getSerializableExtra("forward_message") as? Message
        val classroomId = intent.getStringExtra("classroom_id")?:""
        val templateId = intent.getStringExtra("template_id")?:""

        // A fragment restored under the tag is kept; a new one is added only when there is none.
        surveyFragment = supportFragmentManager.findFragmentByTag(BaseReleaseMsgFragment::class.java.name) as? ReleaseSurveyFragment
        // A fragment under the tag that is not a ReleaseSurveyFragment also yields null here, so a
        // second fragment gets added under the same tag.
        if (surveyFragment == null) {
            surveyFragment = ReleaseSurveyFragment.newInstance(msgType, action, forwardMsg, classroomId, templateId)
            val t = supportFragmentManager.beginTransaction()
            t.add(R.id.fragment_container, surveyFragment!!, BaseReleaseMsgFragment::class.java.name)
                    .commit()
        }
    }

    override fun onForeground(): String {
        return getString(R.string.add_survey)
    }

    override fun onBackground(): Boolean {
        return surveyFragment?.handleBackPress() ?: false
    }

    override fun onSubmit() {
        surveyFragment?.analyzeLinkAction()
    }

    /**
     * The fragment is cast to TemplateProvider, so ReleaseSurveyFragment must implement it; null
     * is returned when there is no fragment.
     */
    override fun finishLoadMore(): TemplateProvider? {
        return surveyFragment as TemplateProvider?
    }

    /**
     * Every result goes to all three fragment handlers in this order, whatever its requestCode,
     * and each handler picks out its own results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        surveyFragment?.handleContactResult(requestCode, resultCode, data)
        surveyFragment?.handleActivityResult(requestCode, resultCode, data)
        surveyFragment?.processActivityResult(requestCode, resultCode, data)
    }


}
