/*
 * Hosts the personal punch-result fragment in the shared container layout, built from seven intent
 * extras. Launcher.start writes them and onCreate reads them back under the same private keys. The
 * fragment is built on every creation but added only when there is no saved state.
 * onActivityResult forwards results to the fragment found by its tag.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.common.module.facade.base.ui.BaseActivity

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.PunchPersonalResultFragment

/**
 * 打卡记录的结果界面
 */
class PunchPersonalResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.container)
        val uid = intent.getStringExtra(UID)
        val punchCardId = intent.getStringExtra(PUNCH_CARD_ID)
        val taskId = intent.getStringExtra(TASK_ID)
        val punchTitle = intent.getStringExtra(PUNCH_TITLE)
        // The isRequired value is stored under the key IS_CREATOR and read back into isRequired
        // here; both boolean flags default to false when absent.
        val isRequired = intent.getBooleanExtra(IS_CREATOR, false)
        val isTeacher = intent.getBooleanExtra(IS_TEACHER, false)
        val classroomId = intent.getStringExtra(CLASS_ID)

        // The argument order here follows start's parameters. Swapping the two booleans or any of
        // the string ids would still compile but would pass the wrong values.
        val fragment = PunchPersonalResultFragment.Factory
            .newInstance(uid, punchCardId, taskId, punchTitle, isRequired, isTeacher, classroomId)

        if (savedInstanceState == null) {
            // On recreation, the fragment built above goes unused; the restored fragment keeps
            // this tag, so onActivityResult still finds it.
            supportFragmentManager.beginTransaction().add(R.id.container, fragment, "PunchPersonalResultFragment").commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Nothing is forwarded when no fragment is attached under this tag.
        supportFragmentManager.findFragmentByTag("PunchPersonalResultFragment")
            ?.onActivityResult(requestCode, resultCode, data)
    }

    companion object Launcher {

        private const val UID = "UID"
        private const val PUNCH_CARD_ID = "PUNCH_CARD_ID"
        private const val TASK_ID = "TASK_ID"
        private const val PUNCH_TITLE = "PUNCH_TITLE"
        private const val IS_CREATOR = "IS_CREATOR"
        private const val IS_TEACHER = "IS_TEACHER"
        private const val CLASS_ID = "CLASS_ID"

        /**
         * Each parameter becomes one extra under its matching key, and onCreate reads them back
         * with the same defaults.
         */
        fun start(
            activity: Activity,
            uid: String,
            punchCardId: String,
            taskId: String,
            punchTitle: String,
            isRequired: Boolean,
            isTeacher: Boolean,
            classroomId: String
        ) {
            val it = Intent(activity, PunchPersonalResultActivity::class.java)
            it.putExtra(UID, uid)
            it.putExtra(PUNCH_CARD_ID, punchCardId)
            it.putExtra(TASK_ID, taskId)
            it.putExtra(PUNCH_TITLE, punchTitle)
            it.putExtra(IS_CREATOR, isRequired)
            it.putExtra(IS_TEACHER, isTeacher)
            it.putExtra(CLASS_ID, classroomId)
            activity.startActivity(it)
        }
    }
}
