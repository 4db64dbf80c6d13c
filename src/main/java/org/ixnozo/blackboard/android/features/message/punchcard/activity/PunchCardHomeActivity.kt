/*
 * Opens the punch-card home screen and picks its fragment by the viewer's relation to the message.
 * The sender or an observer gets PunchCardHomeFragment, which also receives an initial type
 * string; everyone else gets PunchCardHomeMemberFragment. start writes the Message and the init
 * type into the intent, and onPrepareData reads them on first creation. The chosen fragment is
 * remembered so onActivityResult can forward results to it.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.model.Message

import java.io.Serializable

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.PunchCardHomeFragment
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.PunchCardHomeMemberFragment

class PunchCardHomeActivity : BaseActivity() {

    /**
     * Set only when the fragment is added on first creation; read by onActivityResult.
     */
    private var currentFragment: Fragment? = null

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.container)

        // fragment
        if (savedInstanceState == null) {
            val message = intent.getSerializableExtra(EXTRA_MESSAGE) as Message
            // Only the owner fragment uses this value; the two-argument start sends INIT_DEFAULT.
            val initType = intent.getStringExtra(EXTRA_INIT_TYPE)
            val isMine = message.isFromMine || message.isObserver
            val fragment = if (isMine) {
                PunchCardHomeFragment.newInstance(message, initType)
            } else {
                PunchCardHomeMemberFragment.newInstance(message)
            }
            currentFragment = fragment
            // The tag is the simple name of whichever fragment class was chosen, so a lookup by
            // that class name finds it.
            val tag = if (isMine) {
                PunchCardHomeFragment::class.java.simpleName
            } else {
                PunchCardHomeMemberFragment::class.java.simpleName
            }
            supportFragmentManager.beginTransaction()
                    .add(skin.support.design.R.id.container, fragment, tag)
                    .commit()
        }
    }

    /**
     * Results reach the fragment only when it is the member fragment; when the owner fragment is
     * shown, nothing is forwarded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forward to fragment
        (currentFragment as? PunchCardHomeMemberFragment)
                ?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Serializable, so a value can be put into an Intent extra or a Bundle.
     */
    enum class State : Serializable {
        /** 正常 */
        NORMAL,
        /** * 半程 */
        HALFWAY,
        /** 最后一天 */
        LAST_DAY,
        /** 机会到头 */
        CHANCE_OVER,
        /** 结束 */
        END
    }

    companion object Launcher {
        const val INIT_DEFAULT = "INIT_DEFAULT"
        private const val EXTRA_MESSAGE: String = "MESSAGE"
        private const val EXTRA_INIT_TYPE: String = "INIT_TYPE"

        fun start(activity: Activity, message: Message) {
            start(activity, message, INIT_DEFAULT)
        }

        fun start(activity: Activity, message: Message, initType: String) {
            val intent = Intent(activity, PunchCardHomeActivity::class.java)
            intent.putExtra(EXTRA_MESSAGE, message)
            intent.putExtra(EXTRA_INIT_TYPE, initType)
            activity.startActivity(intent)
        }
    }
}
