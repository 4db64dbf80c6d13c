package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.commons.Logger2
import com.ixravel.logic.model.oralcalculation.WrongQuestion
import java.util.concurrent.CopyOnWriteArrayList
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.MistakesErrorItem
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.MistakesFooterItem
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.MistakesImageItem
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.MistakesTitleItem

class MistakesAdapter(dataList: CopyOnWriteArrayList<Any>) : BaseQuickAdapter<Any, BaseViewHolder>(dataList) {
    private val items = dataList

    private var onTitleClick: ((MistakesTitle, Int) -> Unit)? = null
    private var onImageClick: ((MistakesImage, Int) -> Unit)? = null


    companion object {
        private const val MISTAKES_TITLE = 3000
        private const val MISTAKES_IMG = 3001
        private const val MISTAKES_FOOTER = 3002
        private const val MISTAKES_EMPTY = 3003
    }

    class MistakesTitle {
        var timestamp: Long = 0
        var count: Int = 0
        var collapsed = false
        var checked = false
    }


    class MistakesImage {
        var question: WrongQuestion? = null
        var selected: Boolean = false
        var expanded: Boolean = false
        var marked: Boolean = false
        var hidden: Boolean = false
    }

    class MistakesFooter

    fun setOnTitleClick(listener: ((MistakesTitle, Int) -> Unit)?) {
        onTitleClick = listener
    }

    fun setOnImageClick(listener: ((MistakesImage, Int) -> Unit)?) {
        onImageClick = listener
    }


    // creates the holder for each view type
    override fun a(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return when (viewType) {
            MISTAKES_TITLE -> MistakesTitleItem(
                    LayoutInflater.from(parent?.context).inflate(R.layout.item_mistakes_title, parent, false))
            MISTAKES_IMG -> MistakesImageItem(
                    LayoutInflater.from(parent?.context).inflate(R.layout.item_mistakes_img, parent, false))
            MISTAKES_FOOTER -> MistakesFooterItem(
                    LayoutInflater.from(parent?.context).inflate(R.layout.item_mistakes_footer_view, parent, false))
            else -> MistakesErrorItem(
                    LayoutInflater.from(parent?.context).inflate(R.layout.item_mistakes_error, parent, false))
        }
    }

    override fun convert(holder: BaseViewHolder?, item: Any?) {
        if (item is MistakesTitle) {
            (holder as MistakesTitleItem).bind(item, onTitleClick)
        } else if (item is MistakesImage) {
            (holder as MistakesImageItem).bind(item, onImageClick)
        } else if (item is MistakesFooter) {
            (holder as MistakesFooterItem).bind();
        } else {
            (holder as MistakesErrorItem).bind()
        }

    }
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is MistakesTitle -> MISTAKES_TITLE
            is MistakesImage -> MISTAKES_IMG
            is MistakesFooter -> MISTAKES_FOOTER
            else -> MISTAKES_EMPTY
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        Logger2.logInfo("alex--onCreateViewHolder")
        return super.onCreateViewHolder(parent, viewType)
    }



}
