/*
 * Builds a full-width sheet in code, anchored at the bottom, with an optional unclickable title
 * row above one row per item. Builder collects the items, and its show copies them, the title and
 * the cancelable flag into a new fragment, which adds itself with a commit that tolerates state
 * loss. Each row click first reports the view to EventDispatcher. It then either hands the sheet
 * to the item's listener, and the sheet stays open unless that listener closes it, or dismisses
 * the sheet when the item has no listener.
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
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.melnofen.common_module.R

/**
 * Action sheet at the bottom of the screen: an optional title over a list of items; an item
 * without a listener just closes the sheet.
 */
class BottomDialog : DialogFragment() {

    private var title: String? = null
    private var items: List<Item> = emptyList()

    /**
     * Style and description are optional; a null style gives 16 sp normal text in the title
     * colour.
     */
    private class Item(val text: String, val listener: BottomDialogListener?, val style: ContentStyle?, val description: String? = null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Title and items (with their listeners) live only in memory, so a recreated sheet is closed.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(requireContext())

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        // A transparent window background leaves only the skin colour of the root visible, and the
        // window spans the full width at the bottom.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(SkinResources.getInstance().getColor(R.color.common_dialog_bg_color))
        // The title uses the hint colour at 14 sp and gets no click listener.
        title?.let { root.addView(row(context, it, ContentStyle(14f, R.color.common_dialog_hint_color, Typeface.NORMAL))) }
        items.forEach { item ->
            val view = row(context, item.text, item.style ?: ContentStyle(16f, 0, Typeface.NORMAL))
            // A null description leaves the row without a content description.
            view.contentDescription = item.description
            view.setOnClickListener {
                EventDispatcher.onViewClick(it)
                val listener = item.listener
                if (listener == null) dismiss() else listener.onClick(this)
            }
            root.addView(view)
        }
        return root
    }

    private fun row(context: Context, text: String, style: ContentStyle): TextView {
        val view = TextView(context)
        view.text = text
        view.gravity = Gravity.CENTER
        view.minHeight = DensityUtils.dpToPx(context, 52f)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize)
        view.typeface = Typeface.defaultFromStyle(style.textStyle)
        // A colorRes of 0 or less means no colour was chosen, and the title colour is used.
        view.setTextColor(SkinResources.getInstance().getColor(if (style.colorRes > 0) style.colorRes else R.color.com_title_color))
        return view
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Adds the sheet only once; a second show while it is added or still being removed does
        // nothing.
        if (!isAdded && !isVisible && !isRemoving) {
            // commitAllowingStateLoss lets this run even after the host has saved its state.
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
    }

    override fun dismiss() {
        // Closes without the exception that a plain dismiss throws once the host has saved its
        // state.
        dismissAllowingStateLoss()
    }

    fun dismissDialog() = dismiss()

    fun close() = dismiss()

    open class Builder(context: Context) : AbstractDialogBuilder<Builder>(context) {
        // Items in the order added, which is the order of the rows from the top.
        private val items = ArrayList<Item>()

        @JvmOverloads
        fun addItem(@StringRes textResId: Int, listener: BottomDialogListener?, style: ContentStyle? = null): Builder =
            addItem(getContext2().getString(textResId), listener, style)

        /** Adds an item that accessibility services read out with the given description. */
        @JvmOverloads
        fun addItem(text: String, listener: BottomDialogListener?, @StringRes descriptionResId: Int, style: ContentStyle? = null): Builder {
            items.add(Item(text, listener, style, getContext2().getString(descriptionResId)))
            return this
        }

        @JvmOverloads
        fun addItem(text: String, listener: BottomDialogListener?, style: ContentStyle? = null): Builder {
            items.add(Item(text, listener, style))
            return this
        }

        /** Adds an item that accessibility services read out with the given description. */
        fun addItem(@StringRes textResId: Int, listener: BottomDialogListener?, @StringRes descriptionResId: Int, style: ContentStyle?): Builder {
            items.add(Item(getContext2().getString(textResId), listener, style, getContext2().getString(descriptionResId)))
            return this
        }

        override fun build(): Builder = this

        fun show(manager: FragmentManager, tag: String?): BottomDialog {
            val dialog = BottomDialog()
            dialog.title = getTitle()
            // Copied, so items added to the builder later do not reach this sheet; title and
            // cancelable come from the base builder.
            dialog.items = ArrayList(items)
            dialog.isCancelable = isCancelable()
            dialog.show(manager, tag)
            return dialog
        }
    }

    class BottomDialogBuilder(context: Context) : Builder(context)
}
