/*
 * Builds a centred alert in code from state that a Builder copies in just before showing: an
 * optional title, message and check box above a row of equal-width buttons. The fragment adds and
 * removes itself with commits that tolerate state loss. Each button click reports the view to
 * EventDispatcher before calling its listener or, without one, dismissing. The check box view is
 * kept after onCreateView so that isChecked can read it. The builder remembers the last dialog it
 * showed so that its own dismiss can close it.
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
import android.widget.CheckBox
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
 * Alert with a title, a message and a row of buttons; a button without a listener just closes
 * the dialog. Built with [Builder] / [CommonDialogBuilder].
 */
class CommonDialog : DialogFragment() {

    private var title: String? = null
    /**
     * When null, the title is 17 sp bold in the title colour.
     */
    private var titleStyle: ContentStyle? = null
    private var message: String? = null
    private var buttons: List<Button> = emptyList()
    private var checkBoxText: String? = null
    /**
     * Set only when onCreateView builds a check box; it stays null until then and when no check
     * box text was given.
     */
    private var checkBox: CheckBox? = null

    /**
     * A null style gives 16 sp normal text in the title colour.
     */
    private class Button(val text: String, val listener: DialogClickListener?, val style: ContentStyle?, val description: String? = null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content and listeners live only in memory, so a dialog recreated by the framework is closed.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext()).also {
            // isCancelable was set by the builder before show, so outside touches close the dialog
            // only when it is cancelable.
            it.setCanceledOnTouchOutside(isCancelable)
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Width is 80% of the screen: a screen 1080 pixels wide gives an 864-pixel dialog, with
        // the height fitting the content.
        window.setLayout((DensityUtils.getScreenWidth(requireContext()) * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // 20 dp converted to pixels for the current density frames the content.
        val padding = DensityUtils.dpToPx(context, 20f)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(SkinResources.getInstance().getColor(R.color.common_dialog_bg_color))
        // No bottom padding, so the button row reaches the lower edge.
        root.setPadding(padding, padding, padding, 0)
        title?.let {
            val titleView = textView(context, it, titleStyle ?: ContentStyle(17f, 0, Typeface.BOLD))
            titleView.gravity = Gravity.CENTER
            root.addView(titleView)
        }
        message?.let {
            val messageView = textView(context, it, ContentStyle(15f, 0, Typeface.NORMAL))
            // Half the padding above and below the message: 10 dp each, against the 20 dp of the
            // frame.
            messageView.setPadding(0, padding / 2, 0, padding / 2)
            root.addView(messageView)
        }
        checkBoxText?.let {
            val box = CheckBox(context)
            box.text = it
            // Kept so isChecked can read the ticked state later; each run of onCreateView replaces
            // it.
            checkBox = box
            root.addView(box)
        }
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        // Buttons appear along the row in the order they were added, whatever method added them,
        // so the first one added sits at the start.
        buttons.forEach { button ->
            val buttonView = textView(context, button.text, button.style ?: ContentStyle(16f, 0, Typeface.NORMAL))
            buttonView.gravity = Gravity.CENTER
            buttonView.minHeight = DensityUtils.dpToPx(context, 48f)
            buttonView.contentDescription = button.description
            buttonView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                val listener = button.listener
                // The dialog stays open unless the listener closes it.
                if (listener == null) dismiss() else listener.onClick(this)
            }
            // Zero width with weight 1 shares the row equally: three buttons in a 300-pixel row
            // get 100 pixels each.
            row.addView(buttonView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(row)
        return root
    }

    private fun textView(context: Context, text: String, style: ContentStyle): TextView {
        val view = TextView(context)
        view.text = text
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize)
        view.typeface = Typeface.defaultFromStyle(style.textStyle)
        // A colorRes of 0 or less means no colour was chosen.
        val color = if (style.colorRes > 0) style.colorRes else R.color.com_title_color
        view.setTextColor(SkinResources.getInstance().getColor(color))
        return view
    }

    /**
     * Adds only when not shown yet, so a second show does not add the dialog twice.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (!isAdded && !isVisible && !isRemoving) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
    }

    /**
     * Dismissing after the host saved its state would throw; this drops the state instead.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    fun dismissDialog() = dismiss()

    /** Whether the check box set with setCheckBoxRes is ticked; false without one. */
    fun isChecked(): Boolean = checkBox?.isChecked == true

    fun close() = dismiss()

    fun onBackPressed() = dismiss()

    open class Builder(context: Context) : AbstractDialogBuilder<Builder>(context) {
        private var message: String? = null
        private val buttons = ArrayList<Button>()
        private var checkBoxText: String? = null
        // The dialog from the latest show; each show replaces it, and dismiss closes only that
        // one.
        private var shown: CommonDialog? = null

        /** Closes the dialog this builder showed last. */
        fun dismiss() {
            // Does nothing before the first show.
            shown?.dismiss()
        }

        // Resolves the string at once with the builder's context.
        fun setMessage(@StringRes messageResId: Int): Builder = setMessage(getContext2().getString(messageResId))

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        @JvmOverloads
        fun addButton(@StringRes textResId: Int, listener: DialogClickListener?, style: ContentStyle? = null): Builder =
            addButton(getContext2().getString(textResId), listener, style)

        @JvmOverloads
        fun addButton(text: String, listener: DialogClickListener?, style: ContentStyle? = null): Builder {
            // Each call appends another button, even with text already used.
            buttons.add(Button(text, listener, style))
            return this
        }

        /** Adds a button that accessibility services read out with the given description. */
        @JvmOverloads
        fun addButton(@StringRes textResId: Int, listener: DialogClickListener?, @StringRes descriptionResId: Int, style: ContentStyle? = null): Builder =
            addButton(getContext2().getString(textResId), listener, descriptionResId, style)

        @JvmOverloads
        fun addButton(text: String, listener: DialogClickListener?, @StringRes descriptionResId: Int, style: ContentStyle? = null): Builder {
            buttons.add(Button(text, listener, style, getContext2().getString(descriptionResId)))
            return this
        }

        /** Same as setMessage. */
        fun setContent(content: String?): Builder = setMessage(content)

        fun setTitleRes(@StringRes titleResId: Int): Builder = setTitle(titleResId)

        fun setContentRes(@StringRes contentResId: Int): Builder = setMessage(contentResId)

        /** Shows a check box with this text below the message; read it with CommonDialog.isChecked. */
        fun setCheckBoxRes(@StringRes textResId: Int): Builder {
            // Read from resources at once; show passes only the text, and the check box itself is
            // built with the view.
            checkBoxText = getContext2().getString(textResId)
            return this
        }

        fun addButtonRes(@StringRes textResId: Int, listener: DialogClickListener?): Builder =
            addButton(textResId, listener, null)

        /** Adds the confirming button. */
        fun setPositiveButton(text: String, listener: DialogClickListener?): Builder =
            addButton(text, listener, null)

        // Positive and negative setters only append, so calling one twice gives two buttons, and
        // the call order decides their positions.
        fun setPositiveButton(text: String, listener: DialogClickListener?, style: ContentStyle?): Builder =
            addButton(text, listener, style)

        fun setPositiveButton(@StringRes textResId: Int, listener: DialogClickListener?): Builder =
            addButton(textResId, listener, null)

        fun setPositiveButton(@StringRes textResId: Int, listener: DialogClickListener?, style: ContentStyle?): Builder =
            addButton(textResId, listener, style)

        /** Adds the cancelling button. */
        fun setNegativeButton(text: String, listener: DialogClickListener?): Builder =
            addButton(text, listener, null)

        fun setNegativeButton(text: String, listener: DialogClickListener?, style: ContentStyle?): Builder =
            addButton(text, listener, style)

        fun setNegativeButton(@StringRes textResId: Int, listener: DialogClickListener?): Builder =
            addButton(textResId, listener, null)

        fun setNegativeButton(@StringRes textResId: Int, listener: DialogClickListener?, style: ContentStyle?): Builder =
            addButton(textResId, listener, style)

        /** Same as setNegativeButton; a null text shows an empty button. */
        fun setCancelButton(text: String?, listener: DialogClickListener?): Builder =
            addButton(text ?: "", listener, null)

        /** Same as setPositiveButton; a null text shows an empty button. */
        fun setSureButton(text: String?, listener: DialogClickListener?): Builder =
            addButton(text ?: "", listener, null)

        override fun build(): Builder = this

        /**
         * Creates the dialog from what was set and shows it.
         */
        fun show(manager: FragmentManager, tag: String?): CommonDialog {
            // Each show makes a new fragment, so one builder can show several dialogs with the
            // same content.
            val dialog = CommonDialog()
            dialog.title = getTitle()
            dialog.titleStyle = getTitleStyle()
            dialog.message = message
            dialog.checkBoxText = checkBoxText
            // Copied, so buttons added to the builder after show do not reach this dialog.
            dialog.buttons = ArrayList(buttons)
            // Set before show so that onCreateDialog reads it for outside touches.
            dialog.isCancelable = isCancelable()
            dialog.show(manager, tag)
            shown = dialog
            return dialog
        }
    }

    class CommonDialogBuilder(context: Context) : Builder(context)
}
