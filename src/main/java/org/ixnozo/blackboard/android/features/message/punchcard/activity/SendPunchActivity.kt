/*
 * Hosts the punch card release screen, which shows one release fragment in
 * R.id.fragment_container. It picks a common or a selection fragment from the current
 * PunchCard.PunchMode. The mode comes from the "punch_mode" intent extra, survives recreation in
 * the saved state bundle, and changes through onPunchModeChanged, which swaps the fragment and
 * retitles the screen. Back press, submit, template lookup and activity results are passed from
 * the base activity callbacks to whichever fragment is current, so the fragment field must stay in
 * step with the fragment manager.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bralanor.tracker.provider.TemplateProvider
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchCard
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.activity.BaseReleaseMsgActivity
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.ReleaseCommonPunchFragment
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.ReleaseSelectionPunchFragment
import org.ixnozo.blackboard.android.ui.widget.TitleView

class SendPunchActivity : BaseReleaseMsgActivity(), ReleaseCommonPunchFragment.OnChangePunchModeListener {

    /**
     * Decides which fragment class is built and which title onForeground returns; starts as
     * COMMON.
     */
    private var punchMode = PunchCard.PunchMode.COMMON
    /**
     * Points at the fragment last added or replaced. Every delegating method goes through it and
     * does nothing, or returns a default, while it is null.
     */
    private var fragment: BaseReleaseMsgFragment? = null

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        // Fragments are always added or replaced under the BaseReleaseMsgFragment class name tag,
        // so this lookup finds whichever variant was showing before recreation.
        val restored = supportFragmentManager
            .findFragmentByTag(BaseReleaseMsgFragment::class.java.name) as? BaseReleaseMsgFragment
        // Reusing the restored fragment, instead of calling finishRefresh, avoids adding a second
        // fragment on top of the one the system restored. The mode falls back from saved state to
        // the intent extra and then to COMMON.
        if (savedInstanceState != null && restored != null) {
            fragment = restored
            punchMode = savedInstanceState.getSerializable("punch_mode") as? PunchCard.PunchMode
                ?: intent.getSerializableExtra("punch_mode") as? PunchCard.PunchMode
                ?: PunchCard.PunchMode.COMMON
            finishRefresh2()
        } else {
            finishRefresh()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("punch_mode", punchMode)
    }

    /**
     * First-launch path. It reads every extra, using 1 for missing ints and an empty string for
     * missing ids, then adds the fragment that matches the mode.
     */
    private fun finishRefresh() {
        punchMode = intent.getSerializableExtra("punch_mode") as? PunchCard.PunchMode
            ?: PunchCard.PunchMode.COMMON
        val msgType = intent.getIntExtra("msg_type", 1)
        val action = intent.getIntExtra("action", 1)
        val forwardMsg = intent.getSerializableExtra("forward_message") as? Message
        val classroomId = intent.getStringExtra("classroom_id")
            ?: ""
        val templateId = intent.getStringExtra("template_id")
            ?: ""


        // Any mode other than COMMON, including BLANK, gets the selection fragment, which receives
        // the mode itself.
        fragment = if (punchMode === PunchCard.PunchMode.COMMON)
            ReleaseCommonPunchFragment.create(msgType, action, forwardMsg, classroomId, templateId) as BaseReleaseMsgFragment
        else
            ReleaseSelectionPunchFragment.create(msgType, action, forwardMsg, classroomId, templateId, punchMode) as BaseReleaseMsgFragment


        supportFragmentManager.beginTransaction().add(
            R.id.fragment_container,
            fragment!!,
            BaseReleaseMsgFragment::class.java.name
        ).commit()
    }

    /**
     * Calls with the current mode are ignored. Switching from COMMON to BLANK, for example,
     * replaces the common fragment with a selection fragment built for BLANK and retitles the
     * screen to blank_punch_mode. Only the classroom id is carried over, so the forward message
     * and the template id are dropped.
     */
    override fun onPunchModeChanged(mode: PunchCard.PunchMode) {
        if (this.punchMode !== mode) {

            this.punchMode = mode
            // Read before the fragment field is overwritten, since afterwards it would point at
            // the new fragment.
            val classroomId = fragment?.currentPresenter?.classroomId ?: ""

            fragment = if (this.punchMode === PunchCard.PunchMode.COMMON)
                ReleaseCommonPunchFragment.create(
                    3,
                    1,
                    null,
                    classroomId
                ) as BaseReleaseMsgFragment
            else
                ReleaseSelectionPunchFragment.create(
                    3,
                    1,
                    null,
                    classroomId,
                    "",
                    this.punchMode
                ) as BaseReleaseMsgFragment


            // replace removes the old fragment, so what the user entered there is not carried into
            // the new one.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    fragment!!,
                    BaseReleaseMsgFragment::class.java.name
                )
                .commit()

            finishRefresh2()
        }
    }

    /**
     * Sets the title bar text to the string onForeground picks for the current mode.
     */
    private fun finishRefresh2() {

        findViewById<TitleView>(R.id.title_view)
            .setTitleText(onForeground())
    }

    /**
     * COMMON maps to send_punch_task, BLANK to blank_punch_mode, and every other mode, such as
     * SELECT, to selection_punch_mode.
     */
    override fun onForeground(): String {
        return when (punchMode) {
            PunchCard.PunchMode.COMMON -> getString(R.string.send_punch_task)
            PunchCard.PunchMode.BLANK -> getString(R.string.blank_punch_mode)
            else -> getString(R.string.selection_punch_mode)
        }
    }

    override fun onBackground(): Boolean {
        // Returns false when there is no fragment.
        return fragment?.handleBackPress() ?: false
    }

    override fun onSubmit() {
        fragment?.analyzeLinkAction()
    }

    override fun finishLoadMore(): TemplateProvider? {
        return fragment as TemplateProvider?
    }


    /**
     * Both handlers receive every result. Only the selection fragment also gets the chance to
     * treat it as a picked question.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragment?.handleActivityResult(requestCode, resultCode, data)
        fragment?.handleContactResult(requestCode, resultCode, data)
        if (fragment is ReleaseSelectionPunchFragment) {
            (fragment as ReleaseSelectionPunchFragment).onQuestionPicked(requestCode, resultCode, data)
        }
    }

    companion object {

        /**
         * Builds the intent through BaseReleaseMsgActivity.buildIntent, aims it at this activity
         * and adds the mode. A positive requestCode starts it for a result through the fragment;
         * zero or a negative value does a plain start.
         */
        fun launch(fragment: Fragment, action: Int, classroomId: String?, forwardMsg: Message?, templateId: String?, mode: PunchCard.PunchMode?, requestCode: Int) {
            val intent = BaseReleaseMsgActivity.buildIntent(3, action, classroomId, forwardMsg, templateId)
            intent.component = ComponentName(fragment.requireContext(), SendPunchActivity::class.java)
            intent.putExtra("punch_mode", mode)

            if (requestCode > 0) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                fragment.startActivity(intent)
            }
        }

        /**
         * Works like the fragment variant, but a positive requestCode casts context to Activity,
         * so callers that want a result must pass an Activity.
         */
        fun launch(context: Context, action: Int, classroomId: String?, forwardMsg: Message?, templateId: String?, mode: PunchCard.PunchMode?, requestCode: Int) {
            val intent = BaseReleaseMsgActivity.buildIntent(3, action, classroomId, forwardMsg, templateId)
            intent.component = ComponentName(context, SendPunchActivity::class.java)
            intent.putExtra("punch_mode", mode)

            if (requestCode > 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }
    }
}
