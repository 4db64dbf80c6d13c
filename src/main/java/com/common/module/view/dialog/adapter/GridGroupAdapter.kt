/*
 * Shows groups of ItemBean choices, each as a title above a three-column grid built inside its
 * row. Both levels use BaseQuickAdapter. The outer adapter hands its click listener and the
 * group's title down to each child grid it creates. A tap in a grid calls onConfirm with the
 * tapped item and that group title, and getCheckedPosition later scans all groups for the first
 * checked item.
 */
package com.common.module.view.dialog.adapter

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnofen.common_module.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.view.dialog.module.GridItemBean
import com.common.module.view.dialog.module.ItemBean
import com.common.module.view.dialog.OnConfirmListener
import com.ixravel.hunter.library.event.EventDispatcher

class GridGroupAdapter(dataList: List<GridItemBean>) :
    BaseQuickAdapter<GridItemBean, BaseViewHolder>(R.layout.item_grid, dataList) {

    /**
     * This listener is kept only to pass down to child adapters. Changing it affects only grids
     * built by later converts, not those already bound.
     */
    private var itemClickListener: OnConfirmListener? = null

    fun setItemClickListener(listener: OnConfirmListener?) {
        this.itemClickListener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: GridItemBean?) {
        helper?.run {
            val tvGroupTitle = getView<TextView>(R.id.tv_grade_state)
            val recyclerView = getView<RecyclerView>(R.id.item_recycler_view)
            // A new GridLayoutManager and a new GridChildAdapter are created on every convert, so
            // a recycled row never keeps the previous group's grid.
            val layoutManager = GridLayoutManager(itemView.context, 3)
            recyclerView.layoutManager = layoutManager

            item?.run {
                tvGroupTitle.text = groupTitle
                GridChildAdapter(itemChildList).let {
                    recyclerView.adapter = it
                    it.setGroupTitle(groupTitle)
                    it.setItemClickListener(itemClickListener)
                }
            }
        }
    }

    /**
     * 获取已经选择的分组下标(即gradeState)
     */
    fun getCheckedPosition(): Int {
        // Returns the first group index holding any checked child. For example, groups [[a, b], [c
        // checked]] give 1, and with nothing checked the result is 0, the same as for the first
        // group.
        for (i in data.indices) {
            val itemChildList = data[i].itemChildList
            for (j in itemChildList.indices) {
                if (data[i].itemChildList[j].isChecked) {
                    return i
                }
            }
        }
        return 0
    }

    class GridChildAdapter(dataList: List<ItemBean>) : BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.item_grid_child, dataList) {

        private var itemClickListener: OnConfirmListener? = null
        private var groupTitle: String? = null

        fun setItemClickListener(listener: OnConfirmListener?) {
            this.itemClickListener = listener
        }

        fun getItemClickListener(): OnConfirmListener? {
            return this.itemClickListener
        }

        fun setGroupTitle(title: String?) {
            this.groupTitle = title
        }

        fun getGroupTitle(): String? {
            return this.groupTitle
        }

        override fun convert(helper: BaseViewHolder?, item: ItemBean?) {
            val tvGrade = helper?.getView<TextView>(R.id.tv_grade)
            tvGrade?.run {
                // A null item shows empty text and an unselected state.
                text = item?.name ?: ""
                isSelected = item?.isChecked ?: false
            }

            helper?.itemView?.run {
                setOnClickListener {
                    EventDispatcher.onViewClick(it)
                    // The item and title passed here are the ones captured when this row was last
                    // converted.
                    itemClickListener?.onConfirm(item, groupTitle)
                }
            }
        }
    }
}
