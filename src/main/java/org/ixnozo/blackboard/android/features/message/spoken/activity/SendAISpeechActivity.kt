/*
 * Opens a screen for releasing an oral homework message. launch adds the textbook and section
 * parameters as string extras to the base release intent. onPrepareData hides the title's right
 * button, then finishRefresh reads those extras back into a ReleaseAISpeechFragment placed in the
 * fragment container. The activity keeps that fragment in a field so that submit and activity
 * results can be forwarded to it, and both forwards do nothing until onPrepareData has run.
 */
package org.ixnozo.blackboard.android.features.message.spoken.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bralanor.tracker.provider.TemplateProvider
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.activity.BaseReleaseMsgActivity
import org.ixnozo.blackboard.android.features.message.spoken.fragment.ReleaseAISpeechFragment
import org.ixnozo.blackboard.android.ui.widget.TitleView

class SendAISpeechActivity : BaseReleaseMsgActivity() {

    companion object Launcher {

        /**
         * Each value is written as a string extra under a fixed key that finishRefresh reads back.
         * classroomId goes only to buildIntent and is not added here as an extra.
         */
        fun launch(
            context: Context,
            hanlinId: String,
            subject: String,
            bookVersion: String,
            grade: String,
            readType: String,
            sectionListJson: String,
            xpId: String,
            classroomId: String?
        ){
            context.startActivity(
                BaseReleaseMsgActivity.buildIntent(5, 1, classroomId, null, "")
                    .apply {
                        // The explicit component makes the intent start this activity, whatever
                        // buildIntent put in it.
                        component = ComponentName(context, SendAISpeechActivity::class.java)
                        putExtra("hanlinContextId", hanlinId)
                        putExtra("subject", subject)
                        putExtra("bookVersion", bookVersion)
                        putExtra("grade", grade)
                        putExtra("readType", readType)
                        putExtra("xpId", xpId)
                        putExtra("sectionListJson", sectionListJson)
                    }
            )
        }
    }

    private var fragment: ReleaseAISpeechFragment? = null

    override fun onPrepareData(arguments: Bundle?) {
        super.onPrepareData(arguments)
        findViewById<TitleView>(R.id.title_view).run {
            getRightBtn().visibility = View.GONE
        }
        finishRefresh()
    }

    private fun finishRefresh() {
        // A missing extra becomes an empty string, so the fragment never gets null text. The
        // classroom id is the only value left nullable, and it is read from the "classroom_id" key
        // rather than one set in launch.
        val hanlinId = intent.getStringExtra("hanlinContextId") ?: ""
        val subject = intent.getStringExtra("subject") ?: ""
        val grade = intent.getStringExtra("grade") ?: ""
        val bookVersion = intent.getStringExtra("bookVersion") ?: ""
        val readType = intent.getStringExtra("readType") ?: ""
        val sectionListJson = intent.getStringExtra("sectionListJson") ?: ""
        val xpId = intent.getStringExtra("xpId") ?: ""
        val classroomId = intent.getStringExtra("classroom_id")
        fragment = ReleaseAISpeechFragment.newInstance(hanlinId, subject, grade, bookVersion, readType, sectionListJson, xpId, classroomId).apply {
            // The fragment is tagged with its class name. commitAllowingStateLoss lets the replace
            // go through after state has been saved instead of throwing.
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, this, ReleaseAISpeechFragment::class.java.name).commitAllowingStateLoss()
        }
    }

    override fun onForeground(): String {
        return getString(R.string.release_oral_homework)
    }

    override fun onBackground(): Boolean {
        return false
    }

    override fun finishLoadMore(): TemplateProvider? {
        return null
    }

    override fun onSubmit() {
        // Before finishRefresh has created the fragment, the submit is silently dropped.
        fragment?.submitMessage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The base handler runs first, then the result goes to the fragment, so it sees results
        // that arrive through this activity.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }
}
