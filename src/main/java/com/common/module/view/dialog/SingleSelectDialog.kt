/*
 * Shows a full-width list at the bottom of the screen, with an optional bold title, for choosing
 * one ItemBean. Builder copies the items into its own list, and show hands that list, the listener
 * and the cancelable flag to a new fragment. A tap reported by SingleAdapter marks only that item
 * checked, passes it to SingleSelectListener and closes the dialog. Because this state lives only
 * in fields, a dialog recreated by the framework closes itself in onCreate.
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
import com.common.module.view.dialog.adapter.OnSingleItemClickListener
import com.common.module.view.dialog.adapter.SingleAdapter
import com.common.module.view.dialog.module.ItemBean
import com.melnofen.common_module.R

/**
 * List at the bottom of the screen to pick one item; picking checks it, reports it and closes.
 */
class SingleSelectDialog : DialogFragment() {

    private var title: String? = null
    /**
     * Set by show to the builder's own list, whose ItemBean objects are the caller's, so the
     * checked flags set here are also seen through those objects.
     */
    private var items = ArrayList<ItemBean>()
    private var listener: SingleSelectListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content and listeners live only in memory, so a dialog recreated by the framework is closed.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(requireContext())

    override fun onStart() {
        super.onStart()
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
        list.adapter = SingleAdapter(items, object : OnSingleItemClickListener {
            override fun onSingleItemClick(position: Int) {
                // Unchecks every other item and checks the tapped one; a tap on position 2 of 4
                // leaves only items[2] checked before the listener sees it.
                items.forEachIndexed { index, item -> item.isChecked = index == position }
                // The listener gets the item object itself, already marked checked.
                listener?.onItemSelected(items[position])
                dismiss()
            }
        })
        root.addView(list)
        return root
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Stops the same fragment from being added twice; commitAllowingStateLoss lets the call
        // run after the activity has saved its state.
        if (!isAdded && !isVisible && !isRemoving) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
    }

    override fun dismiss() {
        // Closing allows state loss, to match show.
        dismissAllowingStateLoss()
    }

    open class Builder(context: Context) : AbstractDialogBuilder<Builder>(context) {
        private var items = ArrayList<ItemBean>()
        private var listener: SingleSelectListener? = null

        fun setData(items: List<ItemBean>): Builder {
            // Copies the caller's list, so later changes to that list do not reach the dialog; the
            // ItemBean objects themselves are shared.
            this.items = ArrayList(items)
            return this
        }

        fun setSelectListener(listener: SingleSelectListener?): Builder {
            this.listener = listener
            return this
        }

        override fun build(): Builder = this

        fun show(manager: FragmentManager, tag: String?): SingleSelectDialog {
            val dialog = SingleSelectDialog()
            dialog.title = getTitle()
            // Passes the builder's list itself, so a second show from this builder starts with the
            // checked flags the first dialog left.
            dialog.items = items
            dialog.listener = listener
            dialog.isCancelable = isCancelable()
            dialog.show(manager, tag)
            return dialog
        }
    }

    /**
     * Another name for Builder.
     */
    class SingleSelectDialogBuilder(context: Context) : Builder(context)
}
