/*
 * Hosts a personal punch-detail fragment in the shared container layout for one user id and punch
 * card id. Launcher.start puts both ids in the intent. onCreate reads them and creates and adds
 * the fragment only on first creation, so after recreation the restored fragment is used.
 * onActivityResult passes results on to that fragment by its tag.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.common.module.facade.base.ui.BaseActivity

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.PunchPersonalDetailFragment

/**
 * 打卡详情
 */
class PunchPersonalDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.container)
        // getStringExtra yields null for a missing extra, and that null is passed to newInstance
        // unchanged.
        val uid = intent.getStringExtra(UID)
        val punchCardId = intent.getStringExtra(PUNCH_CARD_ID)

        if (savedInstanceState == null) {
            val fragment = PunchPersonalDetailFragment.newInstance(uid, punchCardId)

            // This tag must match the one onActivityResult looks up, or results will not reach the
            // fragment.
            supportFragmentManager.beginTransaction().add(R.id.container, fragment, "PunchPersonalDetailFragment").commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentByTag("PunchPersonalDetailFragment")?.onActivityResult(requestCode, resultCode, data)
    }

    companion object Launcher {

        private const val UID = "UID"
        private const val PUNCH_CARD_ID = "PUNCH_CARD_ID"

        fun start(activity: Activity, uid: String, punchCardId: String) {
            val it = Intent(activity, PunchPersonalDetailActivity::class.java)
            it.putExtra(UID, uid)
            it.putExtra(PUNCH_CARD_ID, punchCardId)
            activity.startActivity(it)
        }
    }
}
