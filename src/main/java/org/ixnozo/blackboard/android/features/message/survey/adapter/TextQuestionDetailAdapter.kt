/*
 * Binds fill-in-the-blank survey answers: sender info plus text that collapses to three lines
 * behind an arrow toggle when it is longer. The line count is only known after layout, so
 * setupToggle defers the decision to a one-shot pre-draw listener. That listener measures the text
 * with unlimited lines and then applies expand or collapse. The expanded flag lives on each
 * BlankDetailItem, so a row's state survives view recycling and rebinding.
 */
package org.ixnozo.blackboard.android.features.message.survey.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.User
import com.ixravel.logic.model.survey.BlankDetail
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class TextQuestionDetailAdapter(layoutResId: Int, data: List<TextQuestionDetailAdapter.Companion.BlankDetailItem>, private val anonymous: Boolean)
    : BaseQuickAdapter<TextQuestionDetailAdapter.Companion.BlankDetailItem, BaseViewHolder>(layoutResId, data) {
    companion object {
        /**
         * user is lateinit and must be assigned before convert runs in non-anonymous mode. Reading
         * it earlier throws UninitializedPropertyAccessException. lineCount is overwritten on
         * every measurement.
         */
        class BlankDetailItem(val detail: BlankDetail){
            lateinit var user: User
            var expanded: Boolean = false
            var lineCount: Int = 1
        }
    }

    override fun convert(helper: BaseViewHolder, item: BlankDetailItem) {
        val senderAvatarView = helper.getView(R.id.avatar) as AvatarImageView
        if (anonymous) {
            senderAvatarView.setImageResource(R.drawable.system_default_round)
            helper.setText(R.id.sender_name, mContext.getString(R.string.anonymous))
        }
        else {
            ImageLoaderUtils.loadAvatar(mContext, item.user.avatar, senderAvatarView)
            helper.setText(R.id.sender_name, item.user.displayName)
        }

        val toggleView = helper.getView(R.id.toggle) as ImageView
        val contentView = helper.getView(R.id.content) as TextView
        contentView.text = item.detail.content
        setupToggle(contentView, toggleView, item)
    }

    private fun setupToggle(textView: TextView, arrow: ImageView, item: BlankDetailItem) {
        // Resets any limit left by a recycled, collapsed row, so the pre-draw measurement counts
        // the full text rather than three lines.
        textView.maxLines = Int.MAX_VALUE
        textView.viewTreeObserver.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removing itself first makes the measurement run once per bind instead of on
                // every frame.
                textView.viewTreeObserver.removeOnPreDrawListener(this)
                item.lineCount = textView.lineCount

                // Example: 3 lines hides the arrow and shows everything; 5 lines shows the arrow
                // and collapses unless the item was previously expanded.
                if (item.lineCount <= 3) {
                    //隐藏展开/收起按钮
                    arrow.visibility = View.GONE
                    expand(textView, arrow)
                }
                else {
                    arrow.visibility = View.VISIBLE
                    if (item.expanded) expand(textView, arrow)
                    else collapse(textView, arrow)

                    // Each click flips the item's flag and reapplies the matching state, so the
                    // choice persists when the row is rebound.
                    arrow.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(view: View) {
                            EventDispatcher.onViewClick(view)
                            if (item.expanded) {
                                item.expanded = false
                                collapse(textView, arrow)
                            }
                            else {
                                item.expanded = true
                                expand(textView, arrow)
                            }
                        }
                    })
                }

                // Returning false cancels this draw pass, so the frame is redrawn with the new
                // maxLines and the full-length text is never drawn first.
                return false
            }
        })
    }

    private fun expand(view: TextView, arrow: ImageView) {
        view.maxLines = Int.MAX_VALUE
        arrow.setImageResource(R.drawable.ic_app_open)
    }

    private fun collapse(view: TextView, arrow: ImageView) {
        view.maxLines = 3
        // Ellipsis is set only here; expand leaves it in place, but with unlimited lines nothing
        // is truncated.
        view.ellipsize = TextUtils.TruncateAt.END
        arrow.setImageResource(R.drawable.ic_app_close)
    }

}
