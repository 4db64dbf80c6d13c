/*
 * Shows the homework settings screen for one message. The Message passed in the launch intent
 * becomes a list of setting rows. Taps on a row's text and changes to its checkbox are handed,
 * with that message, to a NoticeDelegate that acts on them. Launcher.start opens the screen and
 * stores the message under the key that onCreate reads back. The delegate is released in
 * onDestroy.
 */
package org.ixnozo.blackboard.android.features.message.homework.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.MessageSettingAdapter
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent
import org.ixnozo.blackboard.android.features.message.notice.builder.NoticeItemBuilder
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemViewBinder
import org.ixnozo.blackboard.android.ui.widget.TitleView

class HomeworkSettingActivity : BaseActivity() {

    /**
     * Read from the launch intent in onCreate. While it is null, the row callbacks do nothing.
     */
    private var message: Message? = null

    private val adapter = MessageSettingAdapter()

    private val actionDelegate = NoticeDelegate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_setting)

        // The cast is nullable, so a missing extra leaves the field null here.
        message = intent.getSerializableExtra(KEY_MESSAGE) as Message?

        initTitleView()
        initRecyclerView()
    }

    private fun initTitleView() {
        findViewById<TitleView>(R.id.titleView).apply {
            setTitleText(R.string.homework_setting)
            showBackBtn().setBackBtnOnClick {
                finish()
            }
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Each row's text and checkbox go to the delegate along with this activity and the
        // launched message, so the delegate decides what a tap or a toggle does.
        adapter.setListener(object : ItemViewBinder<MessageSettingContent> {
            override fun bindTextView(itemView: TextView, position: Int, bean: MessageSettingContent) {
                message?.let {
                    actionDelegate.onTopicMessageClick(this@HomeworkSettingActivity, it, itemView, bean)
                }
            }

            override fun bindCheckBox(itemView: CheckBox, position: Int, bean: MessageSettingContent) {
                message?.let {
                    actionDelegate.onCheckBoxChanged(this@HomeworkSettingActivity, it, itemView, bean)
                }
            }
        })
        val message = intent.getSerializableExtra(HomeworkSettingActivity.KEY_MESSAGE) as Message
        // The rows come from NoticeItemBuilder's homework summary for the launched message.
        adapter.setItems(NoticeItemBuilder.buildHomeworkSummaryItems(message))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The delegate is created with the activity and released here, once the screen is torn
        // down.
        actionDelegate.release()
    }
    
    companion object Launcher {
        private const val KEY_MESSAGE = "message"

        /**
         * Stores the message under KEY_MESSAGE, which is where onCreate and initRecyclerView read
         * it back from.
         */
        fun start(activity: Activity, message: Message) {
            val intent = Intent(activity, HomeworkSettingActivity::class.java)
            intent.putExtra(KEY_MESSAGE, message)
            activity.startActivity(intent)
        }
    }
}
