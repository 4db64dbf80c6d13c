/*
 * Shows the punch-card result for one task day of a message. start packs the Message, unread
 * count, task id, task date and display flags into the intent. onPrepareData copies them into
 * fields, builds the title from them, and adds a result fragment chosen by whether the viewer owns
 * or observes the message. The fragment is kept in resultFragment, and is found again by tag after
 * recreation, so onActivityResult can forward results to it.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.model.Message

import kotlinx.android.synthetic.main.activity_punch_result2.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchResultShareHelper
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.PunchCardResultFragment
import org.ixnozo.blackboard.android.features.xp.helper.XpHookObserver
import org.ixnozo.blackboard.android.utils.DateUtils

class PunchCardResultActivity : BaseActivity() {

    /**
     * Filled in onPrepareData before initTitle runs; while it is null, initTitle stops after the
     * title text and the back button.
     */
    private var message: Message? = null
    /**
     * The task day as a long instant, 0 when the extra is missing. It is formatted into the title
     * and compared with the punch card's end time.
     */
    private var taskDate: Long = 0L
    /**
     * Stays false unless the eight-argument start set it; it can give non-owners a share button.
     */
    private var needShowShare: Boolean = false
    private var isLastDayFromCalendar: Boolean = false
    private var resultFragment: PunchCardResultFragment? = null
    private var taskId: String = ""
    private val _lifecycleObserver = XpHookObserver(this, this)
    private val shareHelper = PunchResultShareHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        // xp watcher
        lifeCycle.addObserver(_lifecycleObserver)
        // The observer is added before super.onCreate, so it is already registered while the base
        // class's onCreate runs.
        super.onCreate(savedInstanceState)
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_punch_result2)

        // extra
        val message = intent.getSerializableExtra(EXTRA_MESSAGE_KEY) as Message
        this.message = message
        val unreadNum = intent.getIntExtra(EXTRA_UNREAD_NUM, 0)
        this.taskId = intent.getStringExtra(PUNCH_CARD_TASK_ID)
        this.taskDate = intent.getLongExtra(PUNCH_CARD_TASK_DATE, 0L)
        this.needShowShare = intent.getBooleanExtra(EXTRA_NEED_SHOW_SHARE, false)
        this.isLastDayFromCalendar = intent.getBooleanExtra(PUNCH_CARD_IS_LAST_DAY_FROM_CALENDAR, false)

        // init
        initTitle()

        // fragment
        if (savedInstanceState == null) {
            // Owners and observers get the plain fragment. Others also get needShowShare and
            // fromParticipate, and fromParticipate is read only in this branch.
            val fragment: PunchCardResultFragment = if (MessagePermissions.isMineOrObserver(message)) {
                PunchCardResultFragment.create(message, unreadNum, taskId, taskDate)
            } else {
                val fromParticipate = intent.getBooleanExtra(EXTRA_FROM_PARTICIPATE, false)
                PunchCardResultFragment.createWithOptions(message, unreadNum, taskId, taskDate, needShowShare, fromParticipate)
            }
            // After recreation the restored fragment is looked up by its tag, so results are still
            // forwarded.
            this.resultFragment = fragment
            supportFragmentManager.beginTransaction()
                    .add(skin.support.design.R.id.container, fragment, PunchCardResultFragment::class.java.simpleName)
                    .commit()
        } else {
            // On recreation the fragment manager has already restored the fragment. Looking it up
            // by the tag used in add reconnects the field; it stays null if nothing of that type
            // is found.
            this.resultFragment = supportFragmentManager.findFragmentByTag(PunchCardResultFragment::class.java.simpleName) as? PunchCardResultFragment
        }
    }

    /**
     * Sets the title to the task date in the month_day pattern, then picks one of three share
     * setups. Owners and observers get a padded icon that opens the share window for this task.
     * Others get an icon only if needShowShare is set, the task date falls on the punch card's end
     * day, or the calendar marked it as the last day. For example, a taskDate on the end day with
     * both flags false shows the icon and shares directly. In every other case there is no right
     * button.
     */
    private fun initTitle() {
        val taskDateStr = DateUtils.longToString(this.taskDate,
                resources.getString(R.string.month_day))
        titleView.setTitleText(taskDateStr)
        titleView.showBackBtn().setBackBtnOnClick { finish() }

        val message = this.message?: return
        if (MessagePermissions.isMineOrObserver(message)) {
            titleView.setRightIconBtnPadding(R.string.share_20097_5)
                    .setRightIconBtn(
                            SkinResources.getInstance().getDrawable2(R.drawable.icon_20px_share),
                            View.OnClickListener { v ->
                                EventDispatcher.onViewClick(v)
                                PunchResultShareHelper.showShareResultWindow(this, message, taskId)
                            })
        } else if (this.needShowShare || DateUtils.isSameDayByInstants(this.taskDate, message.punchcard.endTime) || isLastDayFromCalendar) {
            titleView.setRightIconBtn(
                    SkinResources.getInstance().getDrawable2(R.drawable.icon_20px_share),
                    View.OnClickListener { v ->
                        EventDispatcher.onViewClick(v)
                        // The calendar's last-day flag takes precedence: it chooses a classroom
                        // share even when the end-day match alone would have led to a direct
                        // share.
                        if (isLastDayFromCalendar) {
                            shareHelper.requestClassroomShare(this@PunchCardResultActivity, message)
                        } else {
                            shareHelper.requestDirectShare(this@PunchCardResultActivity, message)
                        }
                    })
        }
    }

    /**
     * Goes to whichever fragment resultFragment holds, including a restored one; nothing happens
     * when it is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // forward to fragment
        resultFragment?.onActivityResult(requestCode, resultCode, data)
    }

    companion object Launcher {
        private const val EXTRA_MESSAGE_KEY: String = "KEY_MSG"
        /** 判断不符合分享截图规则的不显示 分享按钮 */
        private const val EXTRA_NEED_SHOW_SHARE: String = "KEY_NEED_SHOW_SHARE"
        private const val EXTRA_FROM_PARTICIPATE: String = "KEY_FROM_PARTICIPATE"
        private const val EXTRA_UNREAD_NUM: String = "KEY_UNREAD_NUM"
        private const val PUNCH_CARD_TASK_ID: String = "PUNCH_CARD_TASK_ID"
        private const val PUNCH_CARD_TASK_DATE: String = "PUNCH_CARD_TASK_DATE"
        private const val PUNCH_CARD_IS_LAST_DAY_FROM_CALENDAR: String = "PUNCH_CARD_IS_LAST_DAY_FROM_CALENDAR"

        /**
         * Short form: the Message may be null, and needShowShare and fromParticipate are not
         * written, so the activity reads both as false.
         */
        fun start(context: Context, message: Message?, unreadNum: Int, taskId: String, taskDate: Long, isLastDayFromCalendar: Boolean) {
            val intent = Intent(context, PunchCardResultActivity::class.java)
            intent.putExtra(EXTRA_MESSAGE_KEY, message)
            intent.putExtra(EXTRA_UNREAD_NUM, unreadNum)
            intent.putExtra(PUNCH_CARD_TASK_ID, taskId)
            intent.putExtra(PUNCH_CARD_TASK_DATE, taskDate)
            intent.putExtra(PUNCH_CARD_IS_LAST_DAY_FROM_CALENDAR, isLastDayFromCalendar)
            context.startActivity(intent)
        }

        fun start(context: Context, message: Message, unreadNum: Int, taskId: String,
                  taskDate: Long, isLastDayFromCalendar: Boolean, needShowShare: Boolean,
                  fromParticipate: Boolean) {

            val intent = Intent(context, PunchCardResultActivity::class.java)
            intent.putExtra(EXTRA_MESSAGE_KEY, message)
            intent.putExtra(EXTRA_NEED_SHOW_SHARE, needShowShare)
            intent.putExtra(EXTRA_FROM_PARTICIPATE, fromParticipate)
            intent.putExtra(EXTRA_UNREAD_NUM, unreadNum)
            intent.putExtra(PUNCH_CARD_TASK_ID, taskId)
            intent.putExtra(PUNCH_CARD_TASK_DATE, taskDate)
            intent.putExtra(PUNCH_CARD_IS_LAST_DAY_FROM_CALENDAR, isLastDayFromCalendar)
            context.startActivity(intent)
        }
    }

}
