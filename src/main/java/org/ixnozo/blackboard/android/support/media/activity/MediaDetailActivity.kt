/*
 * Hosts a single MediaDetailFragment in a plain container layout. launch opens it with the up
 * slide pair, and finish closes it with the down pair.
 */
package org.ixnozo.blackboard.android.support.media.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.common.module.facade.base.ui.BaseActivity
import com.ding.statusbarlib.e

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.media.fragment.MediaDetailFragment

class MediaDetailActivity : BaseActivity() {

    override fun applyStatusBar() {
        e.a(this, false, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.container)
        if (savedInstanceState == null) {
            val container = MediaDetailFragment.newInstance()
            // The fragment is added only on first create; after recreation the restored one is kept.
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, container, "MediaDetailFragment")
                    .commit()
        }
    }

    override fun finish() {
        super.finish()
        // This runs on every close, including the system back action, so exits always use the down
        // pair and mirror the up pair used by launch.
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_down_out)
    }

    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, MediaDetailActivity::class.java))
            // Applied to the calling activity right after startActivity so it affects this opening
            // transition.
            activity.overridePendingTransition(R.anim.activity_up_in, R.anim.activity_up_out)
        }
    }
}
