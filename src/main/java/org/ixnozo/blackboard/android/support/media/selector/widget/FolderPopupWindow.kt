/*
 * setFolders fills the list behind a FolderAdapter. A tap on a row marks that folder alone as
 * checked, redraws the rows so it shows in blue, and passes its name and media to the listener
 * from setListener. attachTo makes the anchor's click open or close the popup.
 */
package org.ixnozo.blackboard.android.support.media.selector.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.support.media.selector.adapter.MediaSelectionEvents
import org.ixnozo.blackboard.android.support.media.selector.entity.LocalMediaFolder

/**
 * The picker's folder list, dropped down under the title it is attached to; a tap on the title
 * opens or closes it. Picking a folder checks it and reports its name and media.
 */
class FolderPopupWindow(private val context: Context, mediaType: Int) : PopupWindow(context) {

    private val folders = ArrayList<LocalMediaFolder>()
    private var listener: MediaSelectionEvents.MediaSelectListener? = null
    private val list = RecyclerView(context)

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable and outside-touchable, so a touch outside the popup dismisses it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = FolderAdapter()
        contentView = list
    }

    fun attachTo(anchor: View) {
        anchor.setOnClickListener {
            if (isShowing) dismiss() else showAsDropDown(anchor)
        }
    }

    fun setListener(listener: MediaSelectionEvents.MediaSelectListener) {
        this.listener = listener
    }

    fun setFolders(folders: List<LocalMediaFolder?>) {
        this.folders.clear()
        // Null entries are dropped, but the folder objects themselves are kept, so the checked
        // flags set on taps land on the caller's folders.
        folders.filterNotNullTo(this.folders)
        list.adapter?.notifyDataSetChanged()
    }

    private inner class FolderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = TextView(context)
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            row.gravity = Gravity.CENTER_VERTICAL
            // Padding in pixels, not scaled by screen density.
            row.setPadding(40, 30, 40, 30)
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val folder = folders[position]
            val row = holder.itemView as TextView
            // Shows e.g. "Camera (12)"; a folder whose images are null counts as 0.
            row.text = "${folder.name} (${folder.images?.size ?: 0})"
            row.setTextColor(if (folder.isChecked) Color.parseColor("#3C8CF0") else Color.BLACK)
            row.setOnClickListener {
                // Compared by identity, so two folders with the same name don't both light up.
                folders.forEach { it.isChecked = it === folder }
                notifyDataSetChanged()
                // Null images are reported as an empty list.
                listener?.onFolderChanged(folder.name, folder.images ?: emptyList())
            }
        }

        override fun getItemCount(): Int = folders.size
    }
}
