/*
 * Adapter that shows two lists as one sequence: data holds ordinary images plus an optional
 * "select" placeholder that acts as the add button, and oralImages holds oral images. Because
 * extraFirst is never changed here, oral images always come first in positions. setEditable and
 * setImages manage the placeholder under the autoFill and maxCount rules. setOralTemplate turns
 * autoFill off and removes any placeholder. bindImage stores each item in the view tags, and the
 * click listeners created once per holder read those tags and forward the event to
 * OnImageActionListener.
 */
package org.ixnozo.blackboard.android.features.message.common.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.model.OralImage

/**
 * Class: 图片适配器
 */
open class SelectImageAdapter : BaseQuickAdapter<Image, BaseViewHolder>(R.layout.item_release_select_image) {

    interface OnImageActionListener {
        fun onAddClick()
        fun onDeleteClick(image: Image)
        fun onImageClick(image: Image, position: Int)
    }

    /**
     * Oral images are not counted against maxCount and never get a placeholder.
     */
    private val oralImages = mutableListOf<Image>() //口算图片

    private var extraFirst = true               //口算图片是否排在普通图片之前
    private var listener: OnImageActionListener? = null
    private var editable: Boolean = false       //是否可编辑，可编辑时即使没有图片也显示添加占位
    private var maxCount: Int = Integer.MAX_VALUE  //最多添加的图片数量
    private var autoFill: Boolean = true            //自动填充图片序列中最后一张显示占位

    private var deleteVisible = true            //控制删除按钮是否显示

    private var oralTemplate = false                        //是否是口算模板


    protected fun isEditable(): Boolean {
        return editable
    }

    /**
     * Nothing shown here sets autoFill back to true, so after this call setEditable and setImages
     * never add a placeholder.
     */
    fun setOralTemplate(isTemplate: Boolean) {
        oralTemplate = isTemplate
        autoFill = false

        data.iterator().run {
            while (hasNext()) {
                val image = next()
                if (image.original == "select") {
                    remove()
                    // The loop stops after the first placeholder it removes, so only one is
                    // removed per call.
                    notifyDataSetChanged()
                    break
                }
            }
        }
    }

    fun setDeleteVisible(visible: Boolean) {
        deleteVisible = visible
        notifyDataSetChanged()
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        // A placeholder is added when there is room for more (1 to maxCount-1 images), or when the
        // list is empty but editable. Nothing is added when autoFill is off or a placeholder is
        // already there, and the adapter is notified after adding.
        if (autoFill && data.none { it.original == "select" } &&
                ((data.size in 1..maxCount - 1) || (this.editable && data.size == 0))) {
            addSelectPlaceholder()
            notifyDataSetChanged()
        }
    }

    /**
     * A negative value is clamped to 0; existing items are not trimmed until the next setImages
     * call.
     */
    fun setMaxCount(maxCount: Int) {
        if (maxCount < 0) {
            this.maxCount = 0
        } else {
            this.maxCount = maxCount
        }
    }

    fun setListener(listener: OnImageActionListener) {
        this.listener = listener
    }

    fun getListener(): OnImageActionListener? {
        return listener
    }

    protected open fun addSelectPlaceholder() {
        data.add(Image("select", ""))
    }

    /**
     * Example with maxCount 3, data [a, select] and images [b, c, d]: the placeholder is dropped,
     * leaving [a]; adding gives [a, b, c, d], which is trimmed to [a, b, c]; a size of 3 is not in
     * 1..2, so no placeholder is added.
     */
    fun setImages(images: List<Image>, replace: Boolean) {
        if (replace)
            data.clear()

        // Only a trailing placeholder is removed, so it never counts toward maxCount.
        if (data.size > 0) {
            val last = data.last()
            if (last.original == "select")
                data.removeAt(data.size - 1)
        }

        // When data is already full, the method returns before notifyDataSetChanged.
        if (data.size >= maxCount)
            return

        data.addAll(images)

        while (data.size > maxCount) {
            data.removeAt(data.size - 1)
        }

        // This is the same placeholder rule as in setEditable; when not editable and there are no
        // images, the list stays empty.
        if ((data.size in 1..maxCount - 1) || (this.editable && data.size == 0)) {
            if (autoFill)
                addSelectPlaceholder()
        }

        notifyDataSetChanged()
    }

    /**
     * A placeholder in data makes this return false.
     */
    fun isEmpty2(): Boolean {
        return data.isEmpty() && oralImages.isEmpty()
    }

    fun setOralImages(images: List<Image>, replace: Boolean) {
        if (replace)
            oralImages.clear()
        oralImages.addAll(images)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Image {
        return getImage(position)
    }

    /**
     * getItem is overridden so that convert receives items from the combined sequence rather than
     * from data alone.
     */
    override fun getItemCount() = data.size + oralImages.size

    override fun getItemViewType(position: Int) = 0

    /**
     * Example with 2 oral images and 3 data images: position 1 gives oralImages[1], and position 3
     * gives data[1].
     */
    open fun getImage(position: Int): Image {
        val oralSize = oralImages.size
        val imageSize = data.size

        return if (extraFirst) {
            if (position < oralSize)
                oralImages[position]
            else
                data[position - oralSize]
        } else {
            if (position < imageSize)
                data[position]
            else
                oralImages[position - imageSize]
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)

        // The listeners read the image from the view tag set in bindImage, so a recycled holder
        // always reports its currently bound item.
        holder.getView<View>(R.id.btn_del).setOnClickListener({
            EventDispatcher.trackClick(it)
            listener?.onDeleteClick(it.tag as Image)
        })

        holder.itemView.setOnClickListener({
            EventDispatcher.trackClick(it)
            val image = it.tag as Image
            when {
                // The position passed on is adapterPosition, which counts across both lists.
                image.original == "select" -> listener?.onAddClick()
                else -> listener?.onImageClick(image, holder.adapterPosition)
            }
        })

        return holder
    }

    override fun convert(helper: BaseViewHolder?, item: Image?) {
        bindImage(helper, item)
    }

    protected open fun bindImage(viewHolder: BaseViewHolder?, image: Image?) {
        // The placeholder shows the add icon and never a delete button.
        if (image?.original == "select") {
            viewHolder?.getView<View>(R.id.btn_del)?.visibility = View.GONE
            viewHolder?.getView<ImageView>(R.id.iv_picture)?.setImageDrawable(SkinResources.getProvider().getDrawable2(R.drawable.icon_80px_add))
        } else {
            val btnDel = viewHolder?.getView<View>(R.id.btn_del)
            if (deleteVisible)
                btnDel?.visibility = View.VISIBLE
            else
                btnDel?.visibility = View.GONE
            ImageLoader.getInstance().loadWithPlaceholder(viewHolder?.itemView?.context, getImageUrl(image), R.drawable.img_party_logo, viewHolder?.getView<ImageView>(R.id.iv_picture))
        }

        viewHolder?.getView<View>(R.id.btn_del)?.tag = image
        viewHolder?.itemView?.tag = image

        val isOral = image is OralImage
        // The oral question tag is visible only for OralImage items.
        viewHolder?.setGone(R.id.tv_oral_question_tag, isOral)

        //添加当天的编号
        viewHolder?.setGone(R.id.tv_oral_template_tag, oralTemplate)
        // The day number is adapterPosition + 1, so the first item shows 1.
        viewHolder?.setText(R.id.tv_oral_template_tag, viewHolder?.itemView!!.context
                .getString(R.string.weekly_oral_day_num, viewHolder.adapterPosition + 1))
    }

    private fun getImageUrl(image: Image?): String {
        if (image != null) {
            val wanted = if (!StringUtils.isEmpty(image.thumbnail)) image.thumbnail else if (!StringUtils.isEmpty(image.preview)) image.preview else image.original
            return if (wanted.startsWith("http", true)) wanted else "file://" + wanted
        }
        return ""
    }
}
