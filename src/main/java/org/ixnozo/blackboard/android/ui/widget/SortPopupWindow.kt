/*
 * A focusable, wrap-content popup with two sort choices whose clicks go to the handlers passed in.
 * The companion keeps a weak reference to the last popup shown, so showing a new one first
 * dismisses the old one.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import org.ixnozo.blackboard.android.R
import java.lang.ref.WeakReference

/**
 * The sort choices (by commit time, by wrong count) dropped down under the sort label.
 */
class SortPopupWindow(context: Context?, byTime: View.OnClickListener, byCount: View.OnClickListener) :
    PopupWindow(
        LayoutInflater.from(context).inflate(R.layout.popup_sort_shared, null),
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
    ) {

    init {
        isOutsideTouchable = true
        contentView.findViewById<View>(R.id.tv_sort_time).setOnClickListener(byTime)
        contentView.findViewById<View>(R.id.tv_sort_count).setOnClickListener(byCount)
    }

    override fun showAsDropDown(anchor: View) {
        prepare()
        super.showAsDropDown(anchor)
        // The reference is weak, so this record does not keep a popup or its screen from being
        // garbage collected.
        shown = WeakReference(this)
    }

    companion object {
        private var shown: WeakReference<SortPopupWindow>? = null

        /** Dismisses a popup still shown from an earlier view. */
        @JvmStatic
        fun prepare() {
            // Only a popup that is still alive and still showing is dismissed.
            shown?.get()?.takeIf { it.isShowing }?.dismiss()
            shown = null
        }
    }
}
