/*
 * Lists a homework's comment and reply notices. The unread page loads on create and replaces the
 * list. The footer's show-more link appends pages of read notices. A pull refresh resets the
 * footer and loads the unread page again. Both fetches share lastTimestamp as a paging cursor, and
 * each response overwrites it. messageList is the adapter's backing list, so every change to it is
 * followed by notifyDataSetChanged. Tapping a row opens the matching homework result. The title
 * bar's clear button asks for confirmation before clearing the notices on the server.
 */
package org.ixnozo.blackboard.android.features.message.homework.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.punch.CommentMsgListResponse
import com.ixravel.logic.model.punch.CommentReplyMessage
import kotlinx.android.synthetic.main.activity_growth_reply.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.ReplyMessageAdapter

/**
 * 作业的评论与回复消息：先列未读，点“查看更多”翻看已读；点一条打开该作业结果
 */
class HomeworkNoticeMsgActivity : PagerActivity<CommentMsgListResponse>() {

    /**
     * Backing list handed to the adapter. It is changed in place and never reassigned, so the
     * adapter keeps seeing the current rows.
     */
    private val messageList = ArrayList<CommentReplyMessage>()
    private var adapter: ReplyMessageAdapter? = null
    private var showMoreView: TextView? = null

    /**
     * Falls back to an empty value when the intent has no id. Every request and row click uses
     * this value.
     */
    private var homeworkId: String = ""
    private var isTeacher: Boolean = false
    /**
     * Paging cursor taken from each response and passed to fetchReadCommentMessages. It stays 0
     * until the first response arrives, so a show-more tap before then sends 0.
     */
    private var lastTimestamp: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_growth_reply)
        // The extras are read before setup because the row click handler and every fetch rely on
        // homeworkId and isTeacher.
        homeworkId = intent.getStringExtra(HOMEWORK_ID) ?: ""
        isTeacher = intent.getBooleanExtra(IS_TEACHER, false)
        setupTitleBar()
        // The list and its adapter exist before the first fetch, so its callback has an adapter to
        // notify.
        setupList()
        fetchComments()
    }

    @SuppressLint("InflateParams")
    private fun setupList() {
        blank_fill_view.setContentText(getString(R.string.empty_comment_and_reply)).setImageResource(R.drawable.ic_blank_message)
        lv_growth_reply.setOnItemClickListener { _, _, position, _ ->
            if (position < messageList.size) {
                val message = messageList[position]
                // 老师看的是成员提交的结果（评论者），成员看的是自己的结果
                val ownerId = if (isTeacher) message.senderId else Myself.get().userId
                // A missing sender id gives a null ownerId, which is passed on as an empty string.
                HomeworkResultDetailActivity.start(this, homeworkId, ownerId ?: "")
            }
        }
        // Inflated without a parent, which is why the lint warning is suppressed. The footer's
        // text and click handler change once paging reaches the end.
        val footerView = LayoutInflater.from(this).inflate(R.layout.new_reply_footer_view, null) as ViewGroup
        showMoreView = footerView.findViewById(R.id.tv_more)
        showMoreView?.setText(R.string.click_to_show_more)
        showMoreView?.setOnClickListener { fetchMoreComments() }
        // The footer is added before the adapter is set, which ListView required on older Android
        // versions.
        lv_growth_reply.addFooterView(footerView)
        adapter = ReplyMessageAdapter(this, messageList)
        lv_growth_reply.adapter = adapter
    }

    private fun setupTitleBar() {
        titleView.setTitleText(R.string.homework_notice)
        titleView.setRightTextBtn(R.string.clear, object : Consumer<View> {
            override fun accept(v: View?) {
                // Cancel only closes the dialog. Confirm closes it and then asks the server to
                // clear the notices.
                CommonDialogService.peekInstance().createDialog(this@HomeworkNoticeMsgActivity)
                    .setTitle(R.string.confirm_clear).setMessage(R.string.clear_reply_tips)
                    .addButton(R.string.dialog_cancel, object : DialogClickListener {
                        override fun onClick(dialog: CommonDialog) {
                            dialog.dismiss()
                        }
                    })
                    .addButton(R.string.dialog_confirm, object : DialogClickListener {
                        override fun onClick(dialog: CommonDialog) {
                            dialog.dismiss()
                            clearReplies()
                        }
                    })
                    .show(supportFragmentManager, "delete_msg_dialog")
            }
        })
    }

    private fun fetchComments() {
        // Loads the unread page with showEmpty2 attached to the request. A non-null response
        // replaces the whole list and resets the cursor.
        addDisposable(HomeworkRepository.getInstance().fetchUnreadCommentMessages(homeworkId)
            .addObserver(showEmpty2())
            .subscribe(object : ValueListenerBase<CommentMsgListResponse>() {
                override fun onValue(value: CommentMsgListResponse?) {
                    if (value != null) {
                        lastTimestamp = value.lastTimestamp
                        messageList.clear()
                        messageList.addAll(value.list)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }))
    }

    private fun fetchMoreComments() {
        // Loads the next read page from the current cursor and appends it below the rows already
        // shown. It does not replace them.
        addDisposable(HomeworkRepository.getInstance().fetchReadCommentMessages(homeworkId, lastTimestamp)
            .addObserver(showEmpty2())
            .subscribe(object : ValueListenerBase<CommentMsgListResponse>() {
                override fun onValue(value: CommentMsgListResponse?) {
                    if (value != null) {
                        lastTimestamp = value.lastTimestamp
                        // The flag is compared with false, so a null flag keeps the link active.
                        // Only an explicit false turns the footer into a no-more-data label and
                        // removes its click handler.
                        if (value.isHasMore == false) {
                            showMoreView?.setText(R.string.growth_no_data)
                            showMoreView?.setOnClickListener(null)
                        }
                        // A null list appends nothing, but the cursor is still updated and the
                        // adapter still refreshed.
                        value.list?.let { messageList.addAll(it) }
                        adapter?.notifyDataSetChanged()
                    }
                }
            }))
    }

    private fun clearReplies() {
        // On success the list and the clear button are hidden and the blank view is shown.
        // messageList itself is left untouched. A failed response changes nothing on screen.
        addDisposable(HomeworkRepository.getInstance().clearMessages(homeworkId)
            .subscribe(object : ValueListenerBase<BooleanResponse>() {
                override fun onValue(value: BooleanResponse) {
                    if (value.isSuccessful) {
                        lv_growth_reply.visibility = View.GONE
                        blank_fill_view.visibility = View.VISIBLE
                        titleView.getRightTextBtn().visibility = View.GONE
                    }
                }
            }))
    }

    /**
     * Restores the show-more link that fetchMoreComments may have disabled, then reloads the
     * unread page, which replaces the list.
     */
    override fun finishRefresh() {
        super.finishRefresh()
        showMoreView?.setText(R.string.click_to_show_more)
        showMoreView?.setOnClickListener { fetchMoreComments() }
        fetchComments()
    }

    companion object Launcher {
        private const val HOMEWORK_ID = "HOMEWORK_ID"
        private const val IS_TEACHER = "IS_CLASSROOM_TEACHER"

        /**
         * classroomId is accepted but never put in the intent. A null activity is ignored, so
         * callers need not check it.
         */
        fun start(activity: Activity?, homeworkId: String, isTeacher: Boolean, classroomId: String?) {
            if (activity == null) {
                return
            }
            val intent = Intent(activity, HomeworkNoticeMsgActivity::class.java)
            intent.putExtra(HOMEWORK_ID, homeworkId)
            intent.putExtra(IS_TEACHER, isTeacher)
            activity.startActivity(intent)
        }
    }
}
