/*
 * Shows one member's result for a homework by chaining two requests. The homework message is
 * fetched first, and only its callback starts the result fetch, so message is set before
 * loadResult's callback reads it. Once both have arrived, and the screen is not finishing,
 * HomeworkResultDetailFragment goes into fl_container with the message, the result, the end time
 * and the viewer's roles. If either request fails, a network-error toast is shown and the
 * container stays empty.
 */
package org.ixnozo.blackboard.android.features.message.homework.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastHelper
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.fragment.HomeworkResultDetailFragment

/**
 * 某个成员的作业完成详情：先取作业消息与该成员的提交，再显示详情
 */
class HomeworkResultDetailActivity : BaseActivity() {

    private lateinit var homeworkId: String
    private var message: Message? = null

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_homework_list)
        // homeworkId is read before the saved-state return, so this lateinit field is set even
        // after recreation.
        homeworkId = intent.getStringExtra(KEY_HOMEWORK_ID) ?: ""
        val userId = intent.getStringExtra(KEY_USER_ID) ?: ""
        // After recreation nothing is fetched again, and the restored fragment stays in the
        // container.
        if (savedInstanceState != null) {
            return
        }
        addDisposable(MessageFacade.getInstance().fetchMessageDetail(homeworkId)
            .subscribe(object : ValueListener.ValueListenerBase<Message>() {
                override fun onValue(value: Message?) {
                    // A null message is stored too. loadResult still runs, but its callback then
                    // skips showing the result.
                    message = value
                    loadResult(userId)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    ToastHelper.show(R.string.network_error_content)
                }
            }))
    }

    private fun loadResult(userId: String) {
        addDisposable(HomeworkRepository.getInstance().fetchUserHomeworkResultDefault(homeworkId, userId)
            .subscribe(object : ValueListener.ValueListenerBase<HomeworkResult>() {
                override fun onValue(value: HomeworkResult?) {
                    val msg = message
                    // All three checks must pass. A missing result, a missing message, or a screen
                    // already closing leaves the container empty.
                    if (value != null && msg != null && !isFinishing) {
                        showResult(msg, value)
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    ToastHelper.show(R.string.network_error_content)
                }
            }))
    }

    private fun showResult(message: Message, result: HomeworkResult) {
        // -1 is passed when the message has no homeworkView or no end time.
        val endTime = message.homeworkView?.endTime ?: -1
        loadRootFragment(R.id.fl_container, HomeworkResultDetailFragment.newInstance(message, result, homeworkId,
            message.isFromMine, MessagePermissions.isClassroomAdmin(message), endTime))
    }

    companion object {
        private const val KEY_HOMEWORK_ID = "homework_id"
        private const val KEY_USER_ID = "user_id"

        @JvmStatic
        fun start(activity: Activity, homeworkId: String, userId: String) {
            activity.startActivity(Intent(activity, HomeworkResultDetailActivity::class.java)
                .putExtra(KEY_HOMEWORK_ID, homeworkId)
                .putExtra(KEY_USER_ID, userId))
        }
    }
}
