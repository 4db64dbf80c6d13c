/*
 * Hosts a punch-card detail fragment for one Message. start packs the Message into the intent, and
 * on first creation onPrepareData unpacks it and adds the fragment into a plain container layout;
 * this activity sets no title of its own.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.model.Message

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.PunchCardDetailFragment

class PunchCardDetailActivity : BaseActivity() {

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.container)

        // fragment
        if (savedInstanceState == null) {
            val message = intent.getSerializableExtra(EXTRA_MESSAGE) as Message
            val fragment = PunchCardDetailFragment.newInstance(message)
            supportFragmentManager.beginTransaction()
                    .add(skin.support.design.R.id.container, fragment, PunchCardDetailFragment::class.java.simpleName)
                    .commit()
        }
    }

    companion object Launcher {
        /**
         * start writes the Message and onPrepareData reads it under this same key.
         */
        private const val EXTRA_MESSAGE: String = "MESSAGE"

        fun start(activity: Activity, message: Message) {
            val intent = Intent(activity, PunchCardDetailActivity::class.java)
            intent.putExtra(EXTRA_MESSAGE, message)
            activity.startActivity(intent)
        }
    }
}
