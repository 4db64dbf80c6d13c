/*
 * Hosts a release-message fragment for sending an activity, launched through two companion helpers
 * that build the intent with BaseReleaseMsgActivity.buildIntent and point it at this class. On
 * preparation it either reuses a fragment restored under its class-name tag or creates a
 * ReleaseActivityFragment from the intent extras and adds it. The back-press, submit,
 * template-provider and activity-result hooks each delegate to that fragment, and do nothing or
 * return false or null while it is unset.
 */
package org.ixnozo.blackboard.android.features.message.activity.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bralanor.tracker.provider.TemplateProvider
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.activity.fragment.ReleaseActivityFragment
import org.ixnozo.blackboard.android.features.message.common.activity.BaseReleaseMsgActivity
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment

class SendActivityActivity : BaseReleaseMsgActivity() {

    companion object {
        /**
         * A positive requestCode starts the activity for a result delivered to the fragment; zero
         * or a negative code, e.g. 0, starts it with no result expected.
         */
        fun startFromFragment(fragment: Fragment, type: Int, classroom_id: String?,
                              message: Message?, template_id: String?,
                              requestCode: Int) {
            val starter = BaseReleaseMsgActivity.buildIntent(5, type, classroom_id, message, template_id)
            // Setting the component after buildIntent makes the intent explicit for this activity
            // class.
            starter.component = ComponentName(fragment.requireContext(), SendActivityActivity::class.java)
            if (requestCode > 0) {
                fragment.startActivityForResult(starter, requestCode)
            } else {
                fragment.startActivity(starter)
            }
        }

        fun startFromContext(context: Context, type: Int, classroom_id: String?,
                             message: Message?, template_id: String?,
                             requestCode: Int) {
            val starter = BaseReleaseMsgActivity.buildIntent(5, type, classroom_id, message, template_id)
            starter.component = ComponentName(context, SendActivityActivity::class.java)
            if (requestCode > 0) {
                // a result can only be requested from an Activity context
                (context as Activity).startActivityForResult(starter, requestCode)
            } else {
                context.startActivity(starter)
            }
        }
    }

    private var releaseFragment: BaseReleaseMsgFragment? = null

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        finishRefresh()
    }

    /**
     * Reuses a fragment the fragment manager restored under the class-name tag, so a second add
     * does not stack a duplicate. Otherwise it builds one from the extras, where a missing
     * msg_type or action falls back to 1 and a missing classroom_id or template_id falls back to
     * an empty string.
     */
    private fun finishRefresh() {
        val restored = supportFragmentManager.findFragmentByTag(BaseReleaseMsgFragment::class.java.name) as? BaseReleaseMsgFragment
        if (restored != null) {
            releaseFragment = restored
            return
        }

        val type = intent.getIntExtra("msg_type", 1)
        val action = intent.getIntExtra("action", 1)
        val forwardMessage = intent.getSerializableExtra("forward_message") as? Message
        val classroom_id = intent.getStringExtra("classroom_id") ?: ""
        val template_id = intent.getStringExtra("template_id") ?: ""
        releaseFragment = ReleaseActivityFragment.newInstance(type, action, forwardMessage, classroom_id, template_id) as BaseReleaseMsgFragment

        // The fragment is added only when no restored one is present.
        supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, releaseFragment!!, BaseReleaseMsgFragment::class.java.name)
                .commit()
    }

    override fun onForeground(): String = getString(R.string.send_msg_activity_success)

    override fun onBackground(): Boolean {
        // Without a fragment, the back press is reported as not handled.
        return releaseFragment?.handleBackPress() ?: false
    }

    override fun onSubmit() {
        releaseFragment?.analyzeLinkAction()
    }

    /**
     * Casts the fragment to TemplateProvider; null stays null when no fragment is set.
     */
    override fun finishLoadMore(): TemplateProvider? =
            releaseFragment as TemplateProvider?

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both fragment handlers receive every result, with contact handling first.
        releaseFragment?.handleContactResult(requestCode, resultCode, data)
        releaseFragment?.handleActivityResult(requestCode, resultCode, data)
    }
}
