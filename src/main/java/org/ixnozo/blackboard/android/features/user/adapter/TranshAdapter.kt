/*
 * Shows recycle-bin files and folders with one row layout, and can switch rows into a selection
 * mode that reveals a checkbox per row. Every item maps to view type 100, which the single
 * TrashItemProvider claims through its tag, so that provider fills all rows. A row gets its name
 * and checkbox from SelectionBinder, then a thumbnail or type icon. Taps and long presses go to
 * the adapter's listeners.
 */
package org.ixnozo.blackboard.android.features.user.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.common.module.skin.SkinResources
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.UrlAdapter
import com.ixravel.logic.http.response.TrashResponse
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

class TranshAdapter(data: MutableList<TrashResponse.TrashFile>) : MultipleItemRvAdapter<TrashResponse.TrashFile, BaseViewHolder>(data) {

    init {
        // Sets up the library's provider delegate, which runs registerItemProvider, so it has to
        // run before any row is bound.
        finishInitialize()
    }

    // 注册回收站条目的提供者
    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(TrashItemProvider())
    }

    override fun getViewType(fileDescriber: TrashResponse.TrashFile): Int {
        // Must equal the viewType in TrashItemProvider's tag, or no provider matches the rows.
        return 100
    }

    companion object

    var selectMode = false
        set(value) {
            // Rows are refreshed only when the mode actually changes.
            if (value != field) {
                field = value
                notifyDataSetChanged()
            }
        }

    inner class SelectionBinder {
        fun bindSelection(holder: BaseViewHolder, item: TrashResponse.TrashFile) {
            val cbSelect = holder.getView<CheckBox>(R.id.cb_select)
            val view = holder.getView<View>(R.id.item_layout)
            view.background = SkinResources.getInstance().getDrawable(R.drawable.bg_list_selector)

            holder.setText(R.id.tv_name, ContentUtils.toHalfWidth(item.name))
            cbSelect.isChecked = item.isSelected
            if (selectMode) {
                cbSelect.visibility = View.VISIBLE
                // Not clickable, so a tap falls through to the row instead of toggling it; the
                // checked state comes only from item.isSelected.
                cbSelect.isClickable = false
            } else {
                cbSelect.visibility = View.GONE
            }
        }
    }

    @com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 100, layout = R.layout.item_transh_list)
    inner class TrashItemProvider : com.chad.library.adapter.base.provider.BaseItemProvider<TrashResponse.TrashFile, BaseViewHolder>() {
        private val selectionBinder = SelectionBinder()

        override fun convert(
            holder: BaseViewHolder,
            item: TrashResponse.TrashFile,
            position: Int
        ) {
            selectionBinder.bindSelection(holder, item)
            // Hidden first because holders are reused; only a video with a cover turns the overlay
            // back on.
            holder.setVisible(R.id.img_video, false)
            holder.setText(R.id.tv_source, "来源 : ${item.source}")
            holder.setText(R.id.tv_del_name, "删除人 : ${item.deleter}")
            val imgv = holder.getView<ImageView>(R.id.imgv_pic)

            // -1 表示已通过图片加载器显示，无需再设置图标
            var iconResId = when (item.fileType) {
                TrashResponse.TrashFile.MediaType.IMAGE -> {
                    // Loads the small thumbnail of item.url with corner radius 2 and the
                    // loading-picture drawable as placeholder.
                    val url = UrlAdapter.thumbnailBySize(item.url, UrlAdapter.Size.SMALL)
                    ImageLoader.getInstance().loadWithCornerRadius(mContext, url, R.drawable.img_48px_loading_picture, imgv, 2)
                    -1
                }
                TrashResponse.TrashFile.MediaType.VIDEO -> {
                    if (item.coverUrl == null) {
                        R.drawable.img_48px_loading_video
                    } else {
                        ImageLoader.getInstance().loadWithCornerRadius(mContext, item.coverUrl, R.drawable.img_48px_loading_video, imgv, 2)
                        holder.setVisible(R.id.img_video, true)
                        -1
                    }
                }
                TrashResponse.TrashFile.MediaType.AUDIO -> R.drawable.icon_48px_music
                TrashResponse.TrashFile.MediaType.WORD -> R.drawable.icon_48px_word
                TrashResponse.TrashFile.MediaType.PDF -> R.drawable.icon_48px_pdf
                TrashResponse.TrashFile.MediaType.EXCEL -> R.drawable.icon_48px_excel
                TrashResponse.TrashFile.MediaType.PPT -> R.drawable.icon_48px_ppt
                else -> R.drawable.icon_48px_query
            }
            // Folders take the folder icon whatever their fileType, so even an IMAGE entry that is
            // a folder ends with setImageResource being called.
            if (item.isFolder) {
                iconResId = R.drawable.icon_48px_file_folder
            }

            if (iconResId != -1) {
                imgv.setImageResource(iconResId)
            }
        }
        override fun onClick(
            helper: BaseViewHolder,
            data: TrashResponse.TrashFile,
            position: Int
        ) {
            s()?.onItemClick(this@TranshAdapter, helper.itemView, position)
        }

        override fun onLongClick(
            helper: BaseViewHolder,
            data: TrashResponse.TrashFile,
            position: Int
        ): Boolean {
            getOnItemLongClickListener()?.onItemLongClick(this@TranshAdapter, helper.itemView, position)
            // Returning true consumes the long press, so no ordinary click follows it.
            return true
        }
    }
}
