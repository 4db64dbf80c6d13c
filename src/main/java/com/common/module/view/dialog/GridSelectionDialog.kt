/*
 * Shows a full-width panel at the bottom of the screen: an optional bold title above a
 * RecyclerView of groups drawn by GridGroupAdapter. GridDialogBuilder collects the title, groups,
 * listener and cancelable flag and copies them straight into the fields of a new fragment before
 * adding it, so these values live only in memory. A pick reported by the adapter is passed to the
 * caller's OnConfirmListener and then closes the dialog. Both show and dismiss use the variants
 * that allow state loss, so they still work after the activity has saved its state.
 */
package com.common.module.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.dialog.adapter.GridGroupAdapter
import com.common.module.view.dialog.module.GridItemBean
import com.common.module.view.dialog.module.ItemBean
import com.melnofen.common_module.R

/**
 * Groups of items in grids at the bottom of the screen; picking an item reports it with its
 * group's title and closes.
 */
class GridSelectionDialog : DialogFragment() {

    private var title: String? = null
    private var groups: List<GridItemBean> = emptyList()
    private var listener: OnConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content and listeners live only in memory, so a dialog recreated by the framework is closed.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    /**
     * A plain Dialog; onStart then makes its window transparent so only the root view's skin
     * background shows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(requireContext())

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog has been created; if there is none, the layout is
        // left unchanged.
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(SkinResources.getInstance().getColor(R.color.common_dialog_bg_color))
        // The title row is added only when a title was set; with a null title the list starts at
        // the top.
        title?.let {
            val titleView = TextView(context)
            titleView.text = it
            titleView.gravity = Gravity.CENTER
            titleView.minHeight = DensityUtils.dpToPx(context, 52f)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            titleView.typeface = Typeface.DEFAULT_BOLD
            titleView.setTextColor(SkinResources.getInstance().getColor(R.color.com_title_color))
            root.addView(titleView)
        }
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        val adapter = GridGroupAdapter(groups)
        // Wraps the caller's listener so each pick is reported first and the dialog closes
        // afterwards, even when no listener was set.
        adapter.setItemClickListener(object : OnConfirmListener {
            override fun onConfirm(item: ItemBean?, text: String?) {
                listener?.onConfirm(item, text)
                dismiss()
            }
        })
        list.adapter = adapter
        root.addView(list)
        return root
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Adds the fragment only once; a second call while it is added or being removed does
        // nothing. commitAllowingStateLoss lets the call run after onSaveInstanceState.
        if (!isAdded && !isVisible && !isRemoving) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    class GridDialogBuilder(context: Context) : AbstractDialogBuilder<GridDialogBuilder>(context) {
        private var groups: List<GridItemBean> = emptyList()
        private var listener: OnConfirmListener? = null

        fun setData(groups: List<GridItemBean>): GridDialogBuilder {
            this.groups = groups
            return this
        }

        fun setConfirmListener(listener: OnConfirmListener?): GridDialogBuilder {
            this.listener = listener
            return this
        }

        /**
         * Returns the builder itself; the dialog is only made in show.
         */
        override fun build(): GridDialogBuilder = this

        fun show(manager: FragmentManager, tag: String?): GridSelectionDialog {
            // A new fragment is created on each call, so calling show twice on one builder adds
            // two dialogs.
            val dialog = GridSelectionDialog()
            dialog.title = getTitle()
            dialog.groups = groups
            dialog.listener = listener
            dialog.isCancelable = isCancelable()
            dialog.show(manager, tag)
            return dialog
        }
    }
}
