/*
 * Shows a flat mixed list of day titles, mistake pictures, a footer and other rows from one
 * CopyOnWriteArrayList. getItemViewType maps each item's class to a type code,
 * onCreateDefViewHolder inflates the matching layout and holder, and convert casts the holder and
 * binds the item. Title and image holders receive the click listener stored at the moment of
 * binding, so a listener set later reaches only rows bound after it. Any item that is not a title,
 * image or footer is typed MISTAKES_EMPTY and drawn by the error holder.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.commons.Logger2
import com.ixravel.logic.model.oralcalculation.WrongQuestion
import java.util.concurrent.CopyOnWriteArrayList
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.MistakesErrorItem as MistakesErrorHolder
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.MistakesFooterItem as MistakesFooterHolder
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.MistakesImageItem as MistakesImageHolder
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.MistakesTitleItem as MistakesTitleHolder

class MistakesAdapter(dataList: CopyOnWriteArrayList<Any>) : BaseQuickAdapter<Any, BaseViewHolder>(dataList) {
    /**
     * Same list instance handed to the base adapter; getItemViewType reads positions from it
     * directly.
     */
    private val items = dataList

    /**
     * Both listeners start null and are passed as they stand into each bind call.
     */
    private var onTitleClick: ((MistakesTitleItem, Int) -> Unit)? = null
    private var onImageClick: ((MistakesImageItem, Int) -> Unit)? = null


    companion object {
        /**
         * Type codes chosen in getItemViewType; MISTAKES_EMPTY has no branch of its own in
         * onCreateDefViewHolder and falls to the error holder.
         */
        private const val MISTAKES_TITLE = 3000
        private const val MISTAKES_IMG = 3001
        private const val MISTAKES_FOOTER = 3002
        private const val MISTAKES_EMPTY = 3003
    }

    /** A day's title: the day, its count of mistakes; checked shows the box, collapsed ticks it. */
    class MistakesTitleItem {
        private var timestamp: Long = 0
        private var count: Int = 0
        private var collapsed = false
        private var checked = false

        /**
         * State is read through these properties and changed only through the set functions below.
         */
        val isCollapsed: Boolean get() = collapsed
        val isChecked: Boolean get() = checked
        fun getTimestamp() = timestamp
        fun getCount() = count
        fun setTimestamp(timestamp: Long) { this.timestamp = timestamp }
        fun setCount(count: Int) { this.count = count }
        fun setCollapsed(collapsed: Boolean) { this.collapsed = collapsed }
        fun setChecked(checked: Boolean) { this.checked = checked }
    }

    /** A mistake's picture: expanded shows the box, selected ticks it, hidden ends its day. */
    class MistakesImageItem {
        private var question: WrongQuestion? = null
        private var selected: Boolean = false
        private var expanded: Boolean = false
        /**
         * Marked is tracked separately from selected and is only read or written through isMarked
         * and setMarked here.
         */
        private var marked: Boolean = false
        private var hidden: Boolean = false

        val isSelected: Boolean get() = selected
        val isExpanded: Boolean get() = expanded
        val isHidden: Boolean get() = hidden
        fun getQuestion() = question
        fun isMarked() = marked
        fun setQuestion(question: WrongQuestion?) { this.question = question }
        fun setSelected(selected: Boolean) { this.selected = selected }
        fun setExpanded(expanded: Boolean) { this.expanded = expanded }
        fun setMarked(marked: Boolean) { this.marked = marked }
        fun setHidden(hidden: Boolean) { this.hidden = hidden }
    }

    /**
     * Stateless marker; placing an instance in the list produces a footer row.
     */
    class MistakesFooterItem

    fun setOnTitleClick(listener: ((MistakesTitleItem, Int) -> Unit)?) {
        onTitleClick = listener
    }

    fun setOnImageClick(listener: ((MistakesImageItem, Int) -> Unit)?) {
        onImageClick = listener
    }


    // creates the holder for each view type
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        // Every code without a branch, MISTAKES_EMPTY included, gets the error layout and holder.
        return when (viewType) {
            MISTAKES_TITLE -> MistakesTitleHolder(
                    LayoutInflater.from(parent?.context).inflate(R.layout.item_mistakes_title, parent, false))
            MISTAKES_IMG -> MistakesImageHolder(
                    LayoutInflater.from(parent?.context).inflate(R.layout.item_mistakes_img, parent, false))
            MISTAKES_FOOTER -> MistakesFooterHolder(
                    LayoutInflater.from(parent?.context).inflate(R.layout.item_mistakes_footer_view, parent, false))
            else -> MistakesErrorHolder(
                    LayoutInflater.from(parent?.context).inflate(R.layout.item_mistakes_error, parent, false))
        }
    }

    override fun convert(holder: BaseViewHolder?, item: Any?) {
        // Branches test the same classes as getItemViewType, so each cast matches the holder
        // created for that position's type.
        if (item is MistakesTitleItem) {
            (holder as MistakesTitleHolder).bind(item, onTitleClick)
        } else if (item is MistakesImageItem) {
            (holder as MistakesImageHolder).bind(item, onImageClick)
        } else if (item is MistakesFooterItem) {
            (holder as MistakesFooterHolder).bind();
        } else {
            (holder as MistakesErrorHolder).bind()
        }

    }
    override fun getItemViewType(position: Int): Int {
        // Example: a list of title, image, image, footer yields 3000, 3001, 3001, 3002.
        val item = items[position]
        return when (item) {
            is MistakesTitleItem -> MISTAKES_TITLE
            is MistakesImageItem -> MISTAKES_IMG
            is MistakesFooterItem -> MISTAKES_FOOTER
            else -> MISTAKES_EMPTY
        }
    }
    /**
     * Logs each holder creation, then leaves creation to the base adapter unchanged.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        Logger2.logInfo("alex--onCreateViewHolder")
        return super.onCreateViewHolder(parent, viewType)
    }



}
