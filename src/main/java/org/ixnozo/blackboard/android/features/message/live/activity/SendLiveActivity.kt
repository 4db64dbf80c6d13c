/*
 * Hosts the screen for releasing a live-category message: the activity reads its options from the
 * intent, creates or reuses a ReleaseLiveFragment, and forwards the base activity's callbacks to
 * it. releaseFragment is the shared state, and back handling, submit, template access and activity
 * results all go through it. The companion builds the launch intent through the base class, points
 * it at this activity, and starts it for a result when a positive request code is given.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bralanor.tracker.provider.TemplateProvider
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.activity.BaseReleaseMsgActivity
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.live.fragment.ReleaseLiveFragment

class SendLiveActivity : BaseReleaseMsgActivity() {

    /**
     * Set in finishRefresh, which onPrepareData calls after the base setup; the forwarding methods
     * use safe calls where it may still be null.
     */
    private var releaseFragment: BaseReleaseMsgFragment? = null

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        finishRefresh()
    }

    private fun finishRefresh() {
        // Missing extras fall back to 1 for msg_type and action and to an empty string for the
        // classroom and template ids; forward is null when it is absent or not a Message.
        val msgType = intent.getIntExtra("msg_type", 1)

        val action = intent.getIntExtra("action", 1)
        val forward = intent.getSerializableExtra("forward_message") as? Message
        val classroomId = intent.getStringExtra("classroom_id") ?: ""

        val templateId = intent.getStringExtra("template_id") ?: ""
        // The fragment is registered under the base fragment class name as its tag. It is created
        // only when no fragment is already registered under that tag.
        releaseFragment = supportFragmentManager.findFragmentByTag(BaseReleaseMsgFragment::class.java.name) as? BaseReleaseMsgFragment
        if (releaseFragment == null) {
            releaseFragment = ReleaseLiveFragment.createPresenter(msgType, action, forward, classroomId, templateId) as BaseReleaseMsgFragment?
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, releaseFragment!!, BaseReleaseMsgFragment::class.java.name)
                .commitAllowingStateLoss()
        }
    }

    override fun onForeground(): String {
        return getString(R.string.msg_category_live)
    }

    override fun onBackground(): Boolean {
        // Returns false when no fragment exists.
        return releaseFragment?.handleBackPress() ?: false
    }

    override fun onSubmit() {
        releaseFragment?.analyzeLinkAction()
    }

    override fun finishLoadMore(): TemplateProvider {
        // The cast needs releaseFragment to be set and to implement TemplateProvider, otherwise it
        // throws.
        return releaseFragment as TemplateProvider
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to the fragment after the base handling, so requests the fragment started
        // through this activity reach it.
        releaseFragment?.handleActivityResult(requestCode, resultCode, data)
    }

    companion object Starter2 {
        fun startFromFragment(fragment: Fragment, msgType: Int, classroomId: String?, forward: Message?, templateId: String?, requestCode: Int) {
            // Both starters build the intent the same way; they differ only in the component
            // context and in how the activity is started.
            val intent = BaseReleaseMsgActivity.buildIntent(7, msgType, classroomId, forward, templateId)
            intent.component = ComponentName(fragment.requireContext(), SendLiveActivity::class.java)
            if (requestCode > 0) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                fragment.startActivity(intent)
            }
        }

        fun startFromContext(context: Context, msgType: Int, classroomId: String?, forward: Message?, templateId: String?, requestCode: Int) {
            val intent = BaseReleaseMsgActivity.buildIntent(7, msgType, classroomId, forward, templateId)
            intent.component = ComponentName(context, SendLiveActivity::class.java)
            // A positive request code needs the context to be an Activity for the cast below,
            // while zero or a negative code starts it without a result.
            if (requestCode > 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }
    }
}
