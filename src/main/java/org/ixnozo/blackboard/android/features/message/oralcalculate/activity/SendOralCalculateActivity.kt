/*
 * Hosts the screen for releasing an oral calculation exercise. It picks one of three
 * ReleaseOralCalculateFragment setups from the launch intent: a question bank with a start index,
 * a weekly template, or a plain release built from action, forwarded message and oral type. The
 * Launcher helpers write the extras that initFragment and onNewIntent read back, so the key names
 * must stay in step on both sides. The bank and template launchers add CLEAR_TOP and SINGLE_TOP,
 * so an instance already in the task gets onNewIntent and passes the new data to its existing
 * fragment. Title, result handling and submit are all handed to that fragment once it exists.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bralanor.tracker.provider.TemplateProvider
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.QuestionBank
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.activity.BaseReleaseMsgActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.fragment.ReleaseOralCalculateFragment

class SendOralCalculateActivity : BaseReleaseMsgActivity() {
    /**
     * Created in initFragment and null until onPrepareData has run, so every use goes through a
     * safe call.
     */
    private var fragment : ReleaseOralCalculateFragment? = null
    override fun finishLoadMore(): TemplateProvider? {
        return null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // Kept as the activity's intent, so a rebuilt activity starts from the new extras.
            setIntent(intent)
            val qb = intent.getSerializableExtra(Launcher.KEY_BANK)
            val bank = if (qb is QuestionBank) qb else null
            val index = intent.getIntExtra(Launcher.KEY_QUESTION_INDEX, 0)
            val te = intent.getSerializableExtra(Launcher.KEY_TEMPLATE)
            val template = if (te is OralCalculationTemplate) te else null

            fragment?.apply {
                // Nothing is forwarded unless the fragment is attached to the activity. With
                // neither a bank nor a template in the new intent, the fragment is left as it was.
                if (isAdded) {
                    // The bank wins over the template: when both extras are present only
                    // attachQuestionBank is called, the same order initFragment uses.
                    if (bank != null) {
                        attachQuestionBank(bank, index)
                    } else {
                        if (template != null) {
                            attachWeeklyTemplate(template)
                        }
                    }
                }
            }
        }
    }
    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        initFragment()
    }

    private fun initFragment() {
        // Missing extras fall back to action 1, oral type 1, question index 0 and an empty
        // classroom id.
        val action = intent.getIntExtra(Launcher.KEY_ACTION, 1)
        val message = intent.getSerializableExtra(Launcher.KEY_FORWARD_MESSAGE) as? Message
        val classroomId = intent.getStringExtra(Launcher.KEY_CLASSROOM_ID)?:""
        val qb = intent.getSerializableExtra(Launcher.KEY_BANK)
        val bank = if (qb is QuestionBank) qb else null
        val index = intent.getIntExtra(Launcher.KEY_QUESTION_INDEX, 0)
        val oralType = intent.getIntExtra(Launcher.KEY_ORAL_TYPE, 1)
        // 添加周口算相关
        val weeklyTemplate = intent.getSerializableExtra(Launcher.KEY_TEMPLATE) as? OralCalculationTemplate
        // The order is bank, then weekly template, then the plain release. For example,
        // startWithTemplate sets no bank, so the second branch builds the template fragment.
        fragment = if (bank != null) {
            ReleaseOralCalculateFragment.newInstanceForQuestionBank(bank, index, classroomId)
        } else if (weeklyTemplate != null) {
            ReleaseOralCalculateFragment.newInstanceForTemplate(weeklyTemplate, classroomId)
        }  else{
            ReleaseOralCalculateFragment.newInstance(action, message, classroomId, oralType)
        }
        // Uses replace rather than add, tagged with the fragment class name, so the container
        // holds a single release fragment.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment!!, ReleaseOralCalculateFragment::class.java.name)
            .commit()
    }

    override fun onForeground(): String {
        val oralType = intent.getIntExtra(Launcher.KEY_ORAL_TYPE, 1)
        // Only oral type 2, which startWithTemplate sets, gives the weekly title; 1 and any other
        // or missing value give the regular release title.
        return when(oralType) {
            2->getString(R.string.release_weekly_oral_calculate)
            else->getString(R.string.release_oral_calculate)
        }
    }

    override fun onBackground(): Boolean {
        // Reports false until the fragment exists.
        return fragment?.isSelectorEnabled()?: false
    }

    override fun onSubmit() {
        fragment?.releasePresenter()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded unfiltered; the fragment decides which request codes it
        // handles.
        fragment?.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * These keys are shared between the start helpers and the readers above. If one side is
     * renamed alone, the reader gets null or its default instead of the extra.
     */
    companion object Launcher {
        private const val KEY_ACTION = "action"
        private const val KEY_FORWARD_MESSAGE = "forward_message"
        private const val KEY_CLASSROOM_ID = "classroom_id"
        private const val KEY_BANK = "question_bank"
        private const val KEY_TEMPLATE = "weekly_template"
        private const val KEY_XPID = "xp_id"
        private const val KEY_QUESTION_INDEX = "question_index"
        private const val KEY_ORAL_TYPE = "oral_type"

        /**
         * 启动一个activity用来 发送每日口算
         */
        fun startRelease(
            context: Context, oralType:Int = 1,
            action: Int = 1,
            classroomId: String? = null,
            message: Message? = null,
            xpId: String? = "",
            requestCode: Int = -1
        ) {
            val intent = BaseReleaseMsgActivity.buildIntent(
                8, action, classroomId, message, ""
            )
            intent.component = ComponentName(context, SendOralCalculateActivity::class.java)
            intent.putExtra(KEY_XPID, xpId)
            intent.putExtra(KEY_ORAL_TYPE, oralType)
            // Only a positive request code starts the screen for a result, and then context must
            // be an Activity; the default -1 uses a plain startActivity.
            if (requestCode > 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }

        /**
         * 启动拍照口算发布界面
         */
        fun startWithQuestionBank(
            context: Context,
            bank: QuestionBank?,
            index: Int =0,
            xpId: String? = "",
            classroomId: String? ="",
            requestCode: Int = -1
        ) {
            val intent = BaseReleaseMsgActivity.buildIntent(
                8, 1, classroomId,null, ""
            )
            intent.component = ComponentName(context, SendOralCalculateActivity::class.java)
            // With CLEAR_TOP plus SINGLE_TOP, if this activity is already in the task, the screens
            // above it are closed. The existing instance then receives the intent in onNewIntent
            // instead of a second copy being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(KEY_XPID, xpId)
            intent.putExtra(KEY_BANK, bank)
            intent.putExtra(KEY_QUESTION_INDEX, index)
            // Fixed at 1, so onForeground shows the regular title for question-bank releases.
            intent.putExtra(KEY_ORAL_TYPE, 1)
            if (requestCode > 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }

        /**
         * 启动周口算发布界面
         */
        fun startWithTemplate(
            context: Context,
            oralTemplate: OralCalculationTemplate,
            classroomId: String? = "",
            requestCode: Int = -1
        ) {
            val intent = BaseReleaseMsgActivity.buildIntent(
                8, 1, classroomId,null, ""
            )
            intent.component = ComponentName(context, SendOralCalculateActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Type 2 selects the weekly title in onForeground; the template extra is what
            // initFragment and onNewIntent check.
            intent.putExtra(KEY_ORAL_TYPE, 2)
            intent.putExtra(KEY_TEMPLATE, oralTemplate)
            if (requestCode > 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }
    }
}
