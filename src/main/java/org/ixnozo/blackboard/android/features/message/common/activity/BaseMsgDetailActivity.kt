/*
 * Opens the detail page of one message, either plainly or for a result to a fragment. Both paths
 * put the message in the intent under "MESSAGE", and onCreate hands it to a BaseMsgDetailFragment.
 */
package org.ixnozo.blackboard.android.features.message.common.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseMsgDetailFragment

/**
 * Detail page of one message: hosts BaseMsgDetailFragment for the message passed in the intent.
 */
class BaseMsgDetailActivity : BaseActivity() {

    private var fragment: BaseMsgDetailFragment? = null

    companion object Launcher {
        @JvmStatic
        fun launch(activity: Activity, message: Message) {
            activity.startActivity(createIntent(activity, message))
        }

        @JvmStatic
        fun launchFromFragment(fragment: Fragment, message: Message, requestCode: Int) {
            // The result returns to this fragment's onActivityResult with requestCode.
            fragment.startActivityForResult(createIntent(fragment.requireContext(), message), requestCode)
        }

        private fun createIntent(context: android.content.Context, message: Message): Intent =
            Intent(context, BaseMsgDetailActivity::class.java).putExtra("MESSAGE", message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.container)
        // After the activity is recreated, the fragment manager brings the fragment back under its
        // tag; adding a new one would stack a second copy.
        fragment = supportFragmentManager.findFragmentByTag("BaseMsgDetailFragment") as? BaseMsgDetailFragment
        if (fragment == null) {
            // The intent must carry the message; without it the cast throws.
            fragment = BaseMsgDetailFragment.newInstance(intent.getSerializableExtra("MESSAGE") as Message)
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment!!, "BaseMsgDetailFragment")
                .commit()
        }
    }
}
