/*
 * Binds one mistake-image row: a selection checkbox, a sized question thumbnail and an optional
 * top line. A click handler reports the item and its current position. The checkbox shows only
 * when the item is expanded, and a null item sets the checked, checkbox-visible and line states to
 * false. Clicks go through QuestionClickListener, which notifies EventDispatcher first and then
 * the caller's listener.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.MistakesAdapter.MistakesImageItem
import org.ixnozo.blackboard.android.utils.ContentUtils

class WrongQuestionHolder(itemView : View) : BaseViewHolder(itemView) {

    fun bind(item: MistakesImageItem?, listener : ((MistakesImageItem, Int) -> Unit)?) {

        itemView.findViewById<CheckBox>(R.id.check_box).isChecked = item?.isSelected ?: false

        val isOpen = item?.isExpanded ?: false

        itemView.findViewById<CheckBox>(R.id.check_box).visibility = if (isOpen) View.VISIBLE else View.GONE

        val question = item?.getQuestion()
        if (question != null) {

            // 自适应宽度,高度
            val size = ContentUtils.computeThumbnailSize(itemView.context, question.questionWidth, question.questionHeight)
            itemView.findViewById<ImageView>(R.id.image).layoutParams.width = size[0]
            itemView.findViewById<ImageView>(R.id.image).layoutParams.height = size[1]

            // 绑定Oss Url
            val questionImgUrl = question.cropOssImgUrl
            ImageLoader.getInstance().load(itemView.context, questionImgUrl, itemView.findViewById<ImageView>(R.id.image))
        }

        // 顶部显示横线
        val isTopLine = item?.isHidden ?: false
        itemView.findViewById<TextView>(R.id.tv_line).visibility = if (isTopLine) View.VISIBLE else View.GONE

        if (item != null) {

            // Each bind replaces the previous click listener, so a click reports the item bound
            // last.
            itemView.setOnClickListener(QuestionClickListener(item, this, listener))
        }
    }

    class QuestionClickListener(
            private val question: MistakesImageItem,
            private val holder : WrongQuestionHolder,
            private val listener: ((MistakesImageItem, Int) -> Unit)?) : View.OnClickListener {

        override fun onClick(v: View?) {

            EventDispatcher.onViewClick(v)

            // layoutPosition is read at click time, so the index is the row's current place in the
            // layout, not where it was when bound.
            listener?.invoke(question, holder.layoutPosition)
        }
    }
}
