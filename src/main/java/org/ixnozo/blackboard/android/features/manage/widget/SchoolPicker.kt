/*
 * Shows a list of schools in a drop-down popup with a check mark on the current one. Picking a row
 * moves the mark, reports the school to the listener and closes the popup. Every close, by a pick
 * or by a touch outside, also calls onDismiss, so onSchoolSelected always comes first when a
 * school is picked. Call setListener before show to receive these callbacks.
 */
package org.ixnozo.blackboard.android.features.manage.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.response.AllAppsResp
import org.ixnozo.blackboard.android.R

class SchoolPicker(
    private val context: Context,
    private val schoolList: List<AllAppsResp.School>,
    private val selectedIndex: Int
) {
    private var recyclerView: RecyclerView
    private var popupWindow:PopupWindow
    private var listener: OnSchoolSelectedListener? = null
    private var selectedSchool: AllAppsResp.School? = null

    init {
        recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = SchoolAdapter(schoolList)
        }
        popupWindow = PopupWindow(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(
            SkinResources.getInstance().getDrawable(
                R.drawable.img_detailpage_smallframe
            )
        )
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.setOnDismissListener {
            listener?.onDismiss()
        }

        // selectedIndex must be a valid position in schoolList, or this lookup throws.
        selectedSchool = schoolList[selectedIndex]
    }

    fun setListener(listener: OnSchoolSelectedListener) {
        this.listener = listener
    }

    fun show(anchor: View) {
        // Opens below the anchor, 10 pixels down, at the popup's wrap-content size.
        popupWindow.showAsDropDown(anchor, 0, 10)
    }

    /**
     * Declared after init, but it is read only when rows are bound after show, by which point it
     * is set.
     */
    private val itemClickListener = View.OnClickListener {
        EventDispatcher.onViewClick(it)
        val school = it?.tag as? AllAppsResp.School
        if (school != null) {
            selectedSchool = school
            recyclerView.adapter?.notifyDataSetChanged()
            listener?.onSchoolSelected(selectedSchool!!)
            popupWindow.dismiss()
        }
    }

    inner class SchoolAdapter(list: List<AllAppsResp.School>) :
        BaseQuickAdapter<AllAppsResp.School, BaseViewHolder>(
            R.layout.item_app_manage_select_school,
            list
        ) {

        override fun convert(holder: BaseViewHolder?, item: AllAppsResp.School?) {
            holder?.setText(
                R.id.tv_title,
                item?.name ?: ""
            )
            // The mark is set by equality with selectedSchool, so notifyDataSetChanged after a
            // pick moves it to the new row.
            holder?.setVisible(R.id.iv_hook, item == selectedSchool)
            holder?.itemView?.tag = item
            holder?.itemView?.setOnClickListener(itemClickListener)
        }
    }

    interface OnSchoolSelectedListener {
        fun onSchoolSelected(school: AllAppsResp.School)
        fun onDismiss()
    }
}
