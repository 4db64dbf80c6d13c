/*
 * Hosts the form for releasing a notice inside a ReleaseNoticeFragment and forwards screen events
 * to it. Both start() overloads build the intent through BaseReleaseMsgActivity.buildIntent and
 * point it at this activity. initFragment reads the extras back, reuses or adds the fragment, and
 * keeps it in releaseFragment. The title, back, submit, template and activity-result hooks all go
 * through that field.
 */
package org.ixnozo.blackboard.android.features.message.notice.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.app.Activity
import androidx.fragment.app.Fragment
import com.bralanor.tracker.provider.TemplateProvider
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.activity.BaseReleaseMsgActivity
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.notice.fragment.ReleaseNoticeFragment

/**
 * 发送通知
 */
class SendNoticeActivity : BaseReleaseMsgActivity() {

    /**
     * Null until initFragment runs; until then each hook below does nothing or returns false or
     * null.
     */
    private var releaseFragment: BaseReleaseMsgFragment? = null

    companion object {
        fun start(fragment: Fragment, action: Int, classId: String?, message: Message?, templateId: String?, requestCode: Int) {
            val intent = BaseReleaseMsgActivity.buildIntent(
                1, action, classId, message, templateId
            )
            // Setting the component makes the built intent open this activity.
            intent.component = ComponentName(fragment.requireContext(), SendNoticeActivity::class.java)
            // A requestCode above zero asks for a result; zero or below starts the activity
            // without one.
            if (requestCode > 0) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                fragment.startActivity(intent)
            }
        }

        fun start(context: Context, action: Int, classId: String?, message: Message?, templateId: String?, requestCode: Int) {
            val intent = BaseReleaseMsgActivity.buildIntent(
                1, action, classId, message, templateId
            )
            intent.component = ComponentName(context, SendNoticeActivity::class.java)
            // When a result is requested, the context must be an Activity or the cast fails.
            if (requestCode > 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        initFragment()
    }

    private fun initFragment() {

        // Missing extras fall back to 1 for type and action and to an empty string for the class
        // and template ids. The forwarded message is null when it is absent or not a Message.
        val msgType = intent.getIntExtra("msg_type", 1)
        val action = intent.getIntExtra("action", 1)
        val forwardMessage = intent.getSerializableExtra("forward_message") as? Message

        val classId = intent.getStringExtra("classroom_id") ?: ""
        val templateId = intent.getStringExtra("template_id") ?: ""

        // A fragment restored under the tag is kept; a new one is added only when there is none.
        val restored = supportFragmentManager.findFragmentByTag(BaseReleaseMsgFragment::class.java.name) as? ReleaseNoticeFragment
        val fragment = restored ?: ReleaseNoticeFragment.newInstance(msgType, action, forwardMessage, classId, templateId)
        // Set for both restored and new fragments, so the hooks reach whichever instance is on
        // screen after recreation.
        releaseFragment = fragment
        if (restored == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, fragment, BaseReleaseMsgFragment::class.java.name)
                .commit()
        }
    }

    override fun onForeground(): String {
        return getString(R.string.content_notice_title)
    }

    override fun onBackground(): Boolean {
        // Without a fragment, the back press is reported as not handled.
        return releaseFragment?.handleBackPress() ?: false
    }

    override fun onSubmit() {
        releaseFragment?.analyzeLinkAction()
    }

    override fun finishLoadMore(): TemplateProvider? {
        return releaseFragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to both handlers: the general one first, then the contact one.
        releaseFragment?.handleActivityResult(requestCode, resultCode, data)
        releaseFragment?.handleContactResult(requestCode, resultCode, data)
    }
}
