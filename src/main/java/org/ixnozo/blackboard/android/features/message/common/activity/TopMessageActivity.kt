/*
 * Hosts a single TopMessageFragment in the plain container layout, reusing a fragment restored by
 * the fragment manager instead of adding a new one.
 */
package org.ixnozo.blackboard.android.features.message.common.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.common.module.facade.base.ui.BaseActivity
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.fragment.TopMessageFragment

class TopMessageActivity : BaseActivity() {

    /**
     * Holds the restored or newly created fragment. It is only null until onCreate runs.
     */
    private var fragment: TopMessageFragment? = null

    companion object Launcher {
        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, TopMessageActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.container)
        // The lookup tag must match the tag used in add below. Otherwise every recreation would
        // add another fragment on top of the restored one.
        fragment = supportFragmentManager.findFragmentByTag("TopMessageFragment") as? TopMessageFragment
        if (fragment == null) {
            fragment = TopMessageFragment.newInstance()
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment!!, "TopMessageFragment")
                .commit()
        }
    }

}
