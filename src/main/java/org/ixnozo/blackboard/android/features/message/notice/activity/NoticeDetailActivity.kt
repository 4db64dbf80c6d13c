/*
 * Shows one Message in a detail fragment. start() puts the Message in the intent under "MESSAGE".
 * onPrepareData reads it back, finishes the screen when it is missing, and adds
 * NoticeDetailFragment to the container only if none is there yet.
 */
package org.ixnozo.blackboard.android.features.message.notice.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.fragment.NoticeDetailFragment

class NoticeDetailActivity : BaseActivity() {

    /**
     * Unconditionally reports the required permissions as held.
     */
    override fun hasRequiredPermissions(): Boolean {
        return true
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.container)

        // Without the extra, the activity finishes and the return stops any fragment work.
        val message = intent.getSerializableExtra("MESSAGE")
            ?: finish().let { return }
        // After recreation the fragment manager restores the tagged fragment itself.
        if (supportFragmentManager.findFragmentByTag("NoticeDetailFragment") != null) return

        // The extra must be a Message, as start() supplies it.
        val fragment = NoticeDetailFragment.newInstance(message as Message)
        supportFragmentManager.beginTransaction()
            .add(R.id.container, fragment, "NoticeDetailFragment")
            .commit()
    }

    companion object {

        fun start(activity: Activity, message: Message) {
            val intent = Intent(activity, NoticeDetailActivity::class.java)
            intent.putExtra("MESSAGE", message)
            activity.startActivity(intent)
        }
    }
}
