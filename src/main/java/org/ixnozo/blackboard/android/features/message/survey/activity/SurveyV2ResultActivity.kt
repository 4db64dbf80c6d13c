/*
 * Shows the answers to a version-2 survey. It reads the message from the intent and finishes at
 * once if there is none. Otherwise it fetches the survey by its surveyV2 id through MessageFacade.
 * When a survey comes back, it places a SurveySubjectFragment built from the survey's reply list
 * and flags into the fragment container.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.survey.SurveyV2
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.LoadStateObserver
import org.ixnozo.blackboard.android.ui.widget.TitleView

class SurveyV2ResultActivity : BaseActivity() {

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.activity_survey_result)
        findViewById<TitleView>(R.id.titleView).showBackBtn()
        findViewById<TitleView>(R.id.titleView).setBackBtnOnClick(Consumer<View> { this@SurveyV2ResultActivity.finish() })
        findViewById<TitleView>(R.id.titleView).setTitleText(R.string.survey_result)
        // The nullable cast means a missing extra closes the screen instead of throwing.
        val message = intent.getSerializableExtra("message") as Message?
        if (message == null) {
            finish()
            return
        }
        loadResult(message)
    }

    private fun loadResult(message: Message) {
        addDisposable(MessageFacade.getInstance().fetchSurveyV2(message.surveyV2?.id ?: "").addObserver(LoadStateObserver()).subscribe(object : ValueListenerBase<SurveyV2>() {
            public override fun onValue(surveyV2Details: SurveyV2?) {
                handleSurvey(surveyV2Details as SurveyV2?, message)
            }
        }))
    }

    private fun handleSurvey(value: SurveyV2?, message: Message) {
        // A null survey leaves the container empty, so the screen shows only its title bar.
        value?.let {
            val createResultsFragment = SurveySubjectFragment.newInstance(
                3, value.replyList, value.isAnonymous, value.isAvailable, false, message.classroomId)
            // replace is used rather than add, so a second delivery of the value swaps the
            // fragment instead of stacking another one.
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, createResultsFragment).commit()
        }
    }

    companion object Launcher {
        fun start(context: Context, message: Message) {
            // Unlike the other launchers, this one needs only a Context, and no result is
            // returned.
            val intent = Intent(context, SurveyV2ResultActivity::class.java)
            intent.putExtra("message", message)
            context.startActivity(intent)
        }
    }
}
