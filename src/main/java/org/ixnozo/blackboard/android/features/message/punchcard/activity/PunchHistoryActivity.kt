/*
 * Hosts a punch-history fragment in the shared container layout, passing it a message id and a
 * header count taken from the launching intent. Launcher.start writes those two extras and
 * onCreate reads them back under the same keys. onActivityResult hands results on to the fragment
 * it finds by tag.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.common.module.facade.base.ui.BaseActivity

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.PunchHistoryFragment

/**
 * 以前的打卡
 */
class PunchHistoryActivity : BaseActivity() {
    /**
     * The fragment is added on first creation only, so it is looked up later by the tag
     * "PunchHistoryFragment"; keep both strings equal.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.container)
        val messageId = intent.getStringExtra(MESSAGE_ID)
        // A missing HEADER_COUNT extra gives 0, and a missing MESSAGE_ID gives null; both go to
        // newInstance unchanged.
        val headerCount = intent.getIntExtra(HEADER_COUNT, 0)
        val fragment = PunchHistoryFragment.newInstance(messageId, headerCount)

        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.container, fragment, "PunchHistoryFragment").commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // If no fragment is attached under that tag, findFragmentByTag returns null and the result
        // goes nowhere.
        supportFragmentManager.findFragmentByTag("PunchHistoryFragment")?.onActivityResult(requestCode, resultCode, data)
    }

    companion object Launcher {

        /**
         * These keys are private, so callers should go through start to get extras that match what
         * onCreate reads.
         */
        private const val MESSAGE_ID = "MESSAGE"
        private const val HEADER_COUNT = "PUNCHED_DAYS"

        fun start(activity: Activity, messageId: String, headerCount: Int) {
            val intent = Intent(activity, PunchHistoryActivity::class.java)
            intent.putExtra(MESSAGE_ID, messageId)
            intent.putExtra(HEADER_COUNT, headerCount)
            activity.startActivity(intent)
        }
    }
}
