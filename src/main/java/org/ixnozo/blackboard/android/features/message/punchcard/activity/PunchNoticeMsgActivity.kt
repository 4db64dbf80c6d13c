/*
 * Shows a paged list of comment and reply messages for one punch card, with a footer that loads
 * further entries and a title button that clears them all. onCreate reads the intent extras in
 * setupList before fetchComments runs. fetchComments replaces the list with unread messages, and
 * fetchMoreComments appends read messages fetched from the stored timestamp. Both update
 * lastTimestamp, which the footer click and finishRefresh reuse as the paging cursor. Tapping a
 * row loads that message's punch result and opens the detail screen. Every request's subscription
 * is registered through addDisposable.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.skin.SkinResources
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.punch.CommentMsgListResponse
import com.ixravel.logic.model.punch.CommentReplyMessage
import com.ixravel.logic.model.punch.PunchResult

import kotlinx.android.synthetic.main.activity_growth_reply.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.ReplyMessageAdapter

/**
 * 打卡的评论与回复消息
 */
class PunchNoticeMsgActivity : PagerActivity<CommentMsgListResponse>() {

    /**
     * The adapter is built over this list, and the fetch callbacks change it in place and then
     * call notifyDataSetChanged rather than swapping in a new list.
     */
    private val messageList = ArrayList<CommentReplyMessage>()
    private var adapter: ReplyMessageAdapter? = null

    private var showMoreView: TextView? = null

    private var punchId: String? = null
    /**
     * Paging cursor that is set from each response's lastTimestamp and passed to loadReadMessages;
     * it stays 0 until the first response arrives.
     */
    private var lastTimestamp: Long = 0
    private var isTeacher: Boolean = false
    private var classId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_growth_reply)
        setupTitleBar()
        setupList()
        // This call must follow setupList, because setupList is what reads punchId from the
        // intent; called earlier, it would pass null.
        fetchComments(punchId)
    }

    @SuppressLint("InflateParams")
    private fun setupList() {
        this.punchId = intent.getStringExtra(PUNCH_CARD_ID)
        this.isTeacher = intent.getBooleanExtra(IS_TEACHER, false)
        // A missing CLASS_ID falls back to an empty string, so classId is never null when it is
        // passed to loadResult and startFull.
        this.classId = intent.getStringExtra(CLASS_ID) ?: ""

        val blankFillView = blank_fill_view
        blankFillView.setContentText(getString(R.string.empty_comment_and_reply)).setImageResource(R.drawable.ic_blank_message)

        val listView = lv_growth_reply
        listView.setOnItemClickListener { parent, view, position, id ->
            if (position < messageList.size) {
                val message = messageList[position]

                val resultId = message.resultId
                fetchPunchResult(resultId)
            }
        }

        val context = this
        // Inflated with a null root, which is the lint warning that the @SuppressLint on this
        // method silences.
        val footerView = LayoutInflater.from(context).inflate(R.layout.new_reply_footer_view, null) as ViewGroup

        showMoreView = footerView.findViewById(R.id.tv_more)
        if (showMoreView != null) {
            showMoreView!!.setText(R.string.click_to_show_more)
            // The lambda reads punchId and lastTimestamp when it is clicked, so each click uses
            // the cursor from the latest response.
            showMoreView!!.setOnClickListener { fetchMoreComments(punchId, lastTimestamp) }
        }
        listView.addFooterView(footerView)

        adapter = ReplyMessageAdapter(context, messageList)
        listView.adapter = adapter
    }

    private fun setupTitleBar() {
        titleView.setTitleText(R.string.punch_notice)
        titleView.setRightTextBtn(R.string.clear, object : Consumer<View> {
            override fun accept(v: View?) {
                CommonDialogService.peekInstance().createDialog(this@PunchNoticeMsgActivity)
                    .setTitle(R.string.confirm_clear).setMessage(R.string.clear_reply_tips)
                    .addButton(R.string.dialog_cancel, object : DialogClickListener {
                        override fun onClick(dialog: CommonDialog) {
                            dialog.dismiss()
                        }
                    })
                    .addButton(R.string.dialog_confirm, object : DialogClickListener {
                        override fun onClick(dialog: CommonDialog) {
                            dialog.dismiss()
                            // Deletion runs only from the confirm button; cancel just dismisses
                            // the dialog.
                            deleteReplies(punchId)
                        }
                    })
                    .show(supportFragmentManager, "delete_msg_dialog")
            }
        })
    }

    private fun fetchComments(punchCardId: String?) {
        addDisposable(PunchCardFacade.getInstance().loadUnreadMessages(punchCardId)
            .addObserver(showEmpty2())
            .subscribe(object : ValueListenerBase<CommentMsgListResponse>() {
                override fun onValue(value: CommentMsgListResponse?) {
                    if (value != null) {
                        // Only a non-null response replaces the list; a null value leaves the
                        // current rows and cursor as they were.
                        lastTimestamp = value.lastTimestamp
                        messageList.clear()
                        messageList.addAll(value.list)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }))
    }

    private fun fetchMoreComments(punchCardId: String?, timestamp: Long) {
        addDisposable(PunchCardFacade.getInstance().loadReadMessages(punchCardId, timestamp)
            .addObserver(showEmpty2())
            .subscribe(object : ValueListenerBase<CommentMsgListResponse>() {
                override fun onValue(value: CommentMsgListResponse?) {
                    if (value != null) {
                        // The cursor moves forward even when the page's list is null, so the next
                        // click asks from the new timestamp.
                        lastTimestamp = value.lastTimestamp
                        if (value.list != null) {
                            // 没有更多数据时，底部改为提示文字且不再响应点击
                            if (value.isHasMore == false) {
                                showMoreView?.setText(R.string.growth_no_data)
                                // Font size and colour change only here, so a later refresh does
                                // not restore the original look.
                                showMoreView?.textSize=14f
                                showMoreView?.setTextColor(SkinResources.peekInstance().getColor(R.color.bottom_all_text_color))
                                showMoreView?.setOnClickListener(null)

                            }
                            // The rows are appended after the footer changes, so the final page's
                            // entries still appear above the no-data text.
                            messageList.addAll(value.list)
                        }
                        if (adapter != null) {
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                }
            }))
    }

    private fun fetchPunchResult(resultId: String) {
        addDisposable(PunchCardFacade.getInstance().loadResult(resultId, punchId, classId)
            .subscribe(object : ValueListenerBase<PunchResult>() {
                override fun onValue(value: PunchResult?) {
                    if (value != null) {
                        // A null punchId is passed on as an empty string; the detail screen opens
                        // only when loadResult yields a non-null result.
                        PunchResultDetailActivity
                            .startFull(this@PunchNoticeMsgActivity, value, punchId ?: "", false, isTeacher, classId)
                    }
                }
            }))
    }

    private fun deleteReplies(punchCardId: String?) {
        addDisposable(PunchCardFacade.getInstance().clearMessages(punchCardId)
            .subscribe(object : ValueListenerBase<BooleanResponse>() {
                override fun onValue(value: BooleanResponse) {
                    // On success, the screen switches to the blank view and hides the clear
                    // button, but messageList keeps its entries until fetchComments refills it.
                    if (value.isSuccessful) {
                        val listView = lv_growth_reply
                        listView.visibility = View.GONE
                        val blankFillView = blank_fill_view
                        blankFillView.visibility = View.VISIBLE
                        titleView.getRightTextBtn().visibility = View.GONE
                    }
                }
            }))
    }

    override fun finishRefresh() {
        // This puts back the footer text and click handler that fetchMoreComments may have removed
        // after the last page, then reloads the first page of unread messages.
        super.finishRefresh()
        showMoreView?.setText(R.string.click_to_show_more)
        showMoreView?.setOnClickListener { fetchMoreComments(punchId, lastTimestamp) }
        fetchComments(punchId)
    }

    companion object Launcher {

        private const val PUNCH_CARD_ID = "PUNCH_ID"
        private const val IS_TEACHER = "IS_CLASSROOM_TEACHER"
        private const val CLASS_ID = "CLASS_ID"

        /**
         * Writes the three extras that setupList reads back under the same keys.
         */
        fun start(activity: Activity, punchCardId: String, isTeacher: Boolean, classroomId: String) {
            val intent = Intent(activity, PunchNoticeMsgActivity::class.java)
            intent.putExtra(PUNCH_CARD_ID, punchCardId)
            intent.putExtra(IS_TEACHER, isTeacher)
            intent.putExtra(CLASS_ID, classroomId)
            activity.startActivity(intent)
        }
    }

}
