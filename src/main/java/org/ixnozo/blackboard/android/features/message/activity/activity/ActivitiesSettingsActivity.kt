/*
 * Lists the setting rows that NoticeItemBuilder builds from the message passed in the intent.
 * Every row's text tap or checkbox change goes, together with that message, to a single
 * NoticeDelegate that lives as long as the screen.
 */
package org.ixnozo.blackboard.android.features.message.activity.activity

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

/**
 * 活动设置: the setting rows of an activity message (NoticeItemBuilder.buildActivityItems), acted
 * on through NoticeDelegate.
 */
class ActivitiesSettingsActivity : BaseActivity() {

    private lateinit var message: Message

    private val adapter = MessageSettingAdapter()

    private val actionDelegate = NoticeDelegate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_setting)
        // The message must arrive through start(); without the extra the cast throws.
        message = intent.getSerializableExtra(KEY_MESSAGE) as Message

        findViewById<TitleView>(R.id.titleView).apply {
            setTitleText(R.string.activity_setting)
            showBackBtn().setBackBtnOnClick {
                finish()
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Both callbacks pass the row's own view and content item, so the delegate works on the
        // row that reported.
        adapter.setListener(object : ItemViewBinder<MessageSettingContent> {
            override fun bindTextView(itemView: TextView, position: Int, bean: MessageSettingContent) {
                actionDelegate.onTopicMessageClick(this@ActivitiesSettingsActivity, message, itemView, bean)
            }

            override fun bindCheckBox(itemView: CheckBox, position: Int, bean: MessageSettingContent) {
                actionDelegate.onCheckBoxChanged(this@ActivitiesSettingsActivity, message, itemView, bean)
            }
        })
        // The rows reflect the message as it was at launch; nothing here rebuilds them.
        adapter.setItems(NoticeItemBuilder.buildActivityItems(message))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees what the delegate holds once the screen is gone.
        actionDelegate.release()
    }

    companion object {
        private const val KEY_MESSAGE = "message"

        @JvmStatic
        fun start(activity: Activity?, message: Message) {
            // A null activity starts nothing.
            activity ?: return
            activity.startActivity(Intent(activity, ActivitiesSettingsActivity::class.java).putExtra(KEY_MESSAGE, message))
        }
    }
}
