/*
 * Opens the topic publish screen and hosts one ReleaseTopicFragment in fragment_container. The
 * start overloads build the intent and launch it from an activity or a fragment. onPrepareData
 * reads the extras into a new fragment, or reuses one that was restored. Back, submit, template
 * lookup and activity results are all passed on to that fragment.
 */
package org.ixnozo.blackboard.android.features.message.topic.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.activity.BaseReleaseMsgActivity
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import com.bralanor.tracker.provider.TemplateProvider
import org.ixnozo.blackboard.android.features.message.topic.fragment.ReleaseTopicFragment

/**
 * Publish screen of a discussion topic (message kind 2): hosts ReleaseTopicFragment.
 */
class SendDiscussActivity : BaseReleaseMsgActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, msgType: Int, classroomId: String?, message: Message?, templateId: String?, requestCode: Int) {
            // buildIntent fills the extras; only the component is set here, so the intent targets
            // this activity.
            val intent = buildIntent(2, msgType, classroomId, message, templateId)
            intent.component = ComponentName(context, SendDiscussActivity::class.java)
            // A positive requestCode launches for a result, which needs the context to be an
            // Activity; any other context fails the cast. A requestCode of 0 or below starts
            // without a result.
            if (requestCode > 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }

        @JvmStatic
        fun start(fragment: Fragment, msgType: Int, classroomId: String?, message: Message?, templateId: String?, requestCode: Int) {
            val intent = buildIntent(2, msgType, classroomId, message, templateId)
            intent.component = ComponentName(fragment.requireContext(), SendDiscussActivity::class.java)
            // Launched through the fragment, so the result comes back to that fragment.
            if (requestCode > 0) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                fragment.startActivity(intent)
            }
        }
    }

    private var topicFragment: ReleaseTopicFragment? = null

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        // A fragment restored under the tag is kept; a new one is added only when there is none.
        (supportFragmentManager.findFragmentByTag(BaseReleaseMsgFragment::class.java.name) as? ReleaseTopicFragment)?.let {
            topicFragment = it
            return
        }
        // Missing extras fall back to 1 for msg_type and action and to empty strings for the ids;
        // the forward message stays null.
        val fragment = ReleaseTopicFragment.newInstance(
            intent.getIntExtra("msg_type", 1),
            intent.getIntExtra("action", 1),
            intent.getSerializableExtra("forward_message") as? Message,
            intent.getStringExtra("classroom_id") ?: "",
            intent.getStringExtra("template_id") ?: "")
        topicFragment = fragment
        // The tag is the base fragment's class name, the same one the lookup above uses after
        // recreation.
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, fragment, BaseReleaseMsgFragment::class.java.name)
            .commit()
    }

    override fun onForeground(): String = getString(R.string.release_topic)

    /**
     * With no fragment, back is not consumed here.
     */
    override fun onBackground(): Boolean = topicFragment?.handleBackPress() ?: false

    override fun onSubmit() {
        topicFragment?.analyzeLinkAction()
    }

    /**
     * Hands out the fragment as the template provider; this is null before onPrepareData runs.
     */
    override fun finishLoadMore(): TemplateProvider? = topicFragment

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to both handlers in turn.
        topicFragment?.handleActivityResult(requestCode, resultCode, data)
        topicFragment?.handleContactResult(requestCode, resultCode, data)
    }
}
