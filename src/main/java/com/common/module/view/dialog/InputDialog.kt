/*
 * Builds in code a centred input dialog 80% of the screen wide: an optional bold title, an
 * optional message, an EditText and a row of equal-width buttons. Builder gathers the text,
 * limits, input type, styles and buttons. Its show copies them into a new fragment's fields and
 * keeps that fragment, so getEditText and dismiss can reach it later. A button press hands the
 * fragment and the current text to that button's InputDialogListener, which then decides whether
 * to close it; a button without a listener closes the dialog directly. Nothing is saved in the
 * instance state, so a dialog recreated by the framework closes itself in onCreate.
 */
package com.common.module.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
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
 * Dialog asking for one line (or more) of text: title, message, input and a row of buttons that
 * get the text typed; a button without a listener just closes the dialog.
 */
class InputDialog : DialogFragment() {

    private var title: String? = null
    private var message: String? = null
    private var hint: String? = null
    private var defaultText: String? = null
    /**
     * 0 means no length limit; only a positive value installs a LengthFilter.
     */
    private var maxLength = 0
    private var inputType = InputType.TYPE_CLASS_TEXT
    /**
     * 1 keeps the field single-line; setSingleLine(false) on the builder stores Int.MAX_VALUE
     * here.
     */
    private var maxLines = 1
    private var showKeyboard = true
    private var buttons: List<Button> = emptyList()
    private var messageStyle: ContentStyle? = null
    private var hintStyle: ContentStyle? = null
    private var defaultTextStyle: ContentStyle? = null

    /** The input field; null until the dialog's view exists. */
    var editText: EditText? = null
        private set

    private class Button(val text: String, val listener: InputDialogListener?, val style: ContentStyle?)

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
        // The width is 80% of the screen width, so 1080 px gives 864 px; the height follows the
        // content.
        window.setLayout((DensityUtils.getScreenWidth(requireContext()) * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        if (showKeyboard) {
            // Asks for the soft keyboard to show when the window gets input focus, so typing can
            // start at once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = DensityUtils.dpToPx(context, 20f)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(SkinResources.getInstance().getColor(R.color.common_dialog_bg_color))
        // There is no bottom padding, so the button row reaches the lower edge.
        root.setPadding(padding, padding, padding, 0)
        title?.let { root.addView(text(context, it, 17f, Typeface.BOLD)) }
        message?.let {
            // With no style, the message falls back to 14 sp and normal weight. Its colour changes
            // only for a positive colour resource; otherwise the title colour set in text stays.
            val view = text(context, it, messageStyle?.textSize ?: 14f, messageStyle?.textStyle ?: Typeface.NORMAL)
            messageStyle?.takeIf { s -> s.colorRes > 0 }?.let { s -> view.setTextColor(SkinResources.getInstance().getColor(s.colorRes)) }
            root.addView(view)
        }
        val input = EditText(context)
        input.hint = hint
        input.inputType = inputType
        // Runs after inputType is set, because setting a text type without the multi-line flag
        // makes the field single-line again; any count other than 1 turns that off so maxLines can
        // allow several lines.
        if (maxLines != 1) input.setSingleLine(false)
        input.maxLines = maxLines
        if (maxLength > 0) {
            // The LengthFilter cuts typed or pasted text at maxLength characters, and it replaces
            // any filters the field already had.
            input.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }
        input.setText(defaultText)
        // Puts the cursor after the default text; with no default text the length is 0 and the
        // cursor sits at the start.
        input.setSelection(input.text.length)
        hintStyle?.takeIf { it.colorRes > 0 }?.let { input.setHintTextColor(SkinResources.getInstance().getColor(it.colorRes)) }
        defaultTextStyle?.takeIf { it.colorRes > 0 }?.let { input.setTextColor(SkinResources.getInstance().getColor(it.colorRes)) }
        (defaultTextStyle ?: hintStyle)?.let {
            input.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.textSize)
            input.typeface = Typeface.defaultFromStyle(it.textStyle)
        }
        // Kept so the caller can read or change the field through editText or Builder.getEditText.
        editText = input
        root.addView(input)
        val row = LinearLayout(context)
        // Buttons appear left to right in the order they were added, each with weight 1 so they
        // share the row equally; two buttons take half the width each.
        buttons.forEach { button ->
            val view = text(context, button.text, button.style?.textSize ?: 16f, button.style?.textStyle ?: Typeface.NORMAL)
            view.gravity = Gravity.CENTER
            view.minHeight = DensityUtils.dpToPx(context, 48f)
            button.style?.takeIf { it.colorRes > 0 }?.let { view.setTextColor(SkinResources.getInstance().getColor(it.colorRes)) }
            view.setOnClickListener {
                EventDispatcher.onViewClick(it)
                val listener = button.listener
                // With a listener, the dialog stays open unless the listener closes it, so the
                // listener decides what happens to the input. Without one, the press only closes
                // the dialog.
                if (listener == null) dismiss() else listener.onInput(this, input.text.toString())
            }
            row.addView(view, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(row)
        return root
    }

    /**
     * Makes a text view with the given sp size and style in the skin's title colour; callers may
     * set another colour afterwards.
     */
    private fun text(context: Context, text: String, size: Float, style: Int): TextView {
        val view = TextView(context)
        view.text = text
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        view.typeface = Typeface.defaultFromStyle(style)
        view.setTextColor(SkinResources.getInstance().getColor(R.color.com_title_color))
        return view
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // A second show on the same fragment while it is added or being removed does nothing.
        if (!isAdded && !isVisible && !isRemoving) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
    }

    /**
     * Every close path, including dismissDialog and close, allows state loss, so it still works
     * after the activity has saved its state.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    fun dismissDialog() = dismiss()

    fun close() = dismiss()

    open class Builder(context: Context) : AbstractDialogBuilder<Builder>(context) {
        private var message: String? = null
        private var hint: String? = null
        private var defaultText: String? = null
        private var maxLength = 0
        private var inputType = InputType.TYPE_CLASS_TEXT
        private var maxLines = 1
        private var showKeyboard = true
        private val buttons = ArrayList<Button>()
        // The fragment from the latest show. It stays null until show runs, so dismiss and
        // getEditText do nothing before that.
        private var shown: InputDialog? = null
        private var messageStyle: ContentStyle? = null
        private var hintStyle: ContentStyle? = null
        private var defaultTextStyle: ContentStyle? = null

        /** The input field of the dialog this builder showed last; null before its view exists. */
        fun getEditText(): EditText? = shown?.editText

        /** Closes the dialog this builder showed last. */
        fun dismiss() {
            shown?.dismiss()
        }

        fun dismissDialog() = dismiss()

        /** Same as setDefaultText. */
        fun setInputText(text: String?): Builder = setDefaultText(text)

        fun setSingleLine(singleLine: Boolean): Builder {
            // Int.MAX_VALUE leaves the line count unbounded.
            maxLines = if (singleLine) 1 else Int.MAX_VALUE
            return this
        }

        fun setAutoShowKeyboard(showKeyboard: Boolean): Builder {
            this.showKeyboard = showKeyboard
            return this
        }

        @JvmOverloads
        fun setMessage(@StringRes messageResId: Int, style: ContentStyle? = null): Builder {
            // Replaces any message set by setContent or setLimitHint; the last of these calls
            // wins.
            message = getContext2().getString(messageResId)
            messageStyle = style
            return this
        }

        /** The message as text (CommonDialog.Builder has the same). */
        fun setContent(content: String?): Builder {
            // Leaves messageStyle as it was, so a style given earlier to setMessage still applies
            // to this text.
            message = content
            return this
        }

        /** The note on the input's limit, shown above the input like the message. */
        fun setLimitHint(@StringRes limitHintResId: Int): Builder = setMessage(limitHintResId)

        @JvmOverloads
        fun setHint(@StringRes hintResId: Int, style: ContentStyle? = null): Builder {
            hint = getContext2().getString(hintResId)
            hintStyle = style
            return this
        }

        @JvmOverloads
        fun setDefaultText(text: String?, style: ContentStyle? = null): Builder {
            defaultText = text
            defaultTextStyle = style
            return this
        }

        /**
         * @param showKeyboard whether the keyboard opens with the dialog
         */
        @JvmOverloads
        fun setMaxLength(maxLength: Int, showKeyboard: Boolean = true): Builder {
            // The showKeyboard set here and in setInputType overwrites setAutoShowKeyboard, so
            // whichever of these is called last decides.
            this.maxLength = maxLength
            this.showKeyboard = showKeyboard
            return this
        }

        /**
         * @param showKeyboard whether the keyboard opens with the dialog
         */
        @JvmOverloads
        fun setInputType(inputType: Int, showKeyboard: Boolean = true): Builder {
            this.inputType = inputType
            this.showKeyboard = showKeyboard
            return this
        }

        fun setMaxLines(maxLines: Int): Builder {
            this.maxLines = maxLines
            return this
        }

        fun setPasswordInput(password: Boolean): Builder {
            // true masks the text; false sets plain text and drops any type given to setInputType.
            inputType = if (password) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_TEXT
            return this
        }

        @JvmOverloads
        fun addButton(@StringRes textResId: Int, listener: InputDialogListener?, style: ContentStyle? = null): Builder =
            addButton(getContext2().getString(textResId), listener, style)

        @JvmOverloads
        fun addButton(text: String, listener: InputDialogListener?, style: ContentStyle? = null): Builder {
            // Duplicates are kept; each call adds one more button.
            buttons.add(Button(text, listener, style))
            return this
        }

        /** Buttons sit in the order added: the negative one first, then the positive one. */
        fun setNegativeButton(@StringRes textResId: Int, listener: InputDialogListener?): Builder =
            addButton(textResId, listener, null)

        fun setPositiveButton(@StringRes textResId: Int, listener: InputDialogListener?): Builder =
            addButton(textResId, listener, null)

        // Same as addButton with a string label and no style.
        fun setConfirmButton(text: String, listener: InputDialogListener?): Builder = addButton(text, listener, null)

        override fun build(): Builder = this

        fun show(manager: FragmentManager, tag: String?): InputDialog {
            val dialog = InputDialog()
            dialog.title = getTitle()
            dialog.message = message
            dialog.hint = hint
            dialog.defaultText = defaultText
            dialog.messageStyle = messageStyle
            dialog.hintStyle = hintStyle
            dialog.defaultTextStyle = defaultTextStyle
            dialog.maxLength = maxLength
            dialog.inputType = inputType
            dialog.maxLines = maxLines
            dialog.showKeyboard = showKeyboard
            // Copies the list so buttons added to the builder later do not change a dialog that is
            // already shown.
            dialog.buttons = ArrayList(buttons)
            dialog.isCancelable = isCancelable()
            dialog.show(manager, tag)
            // Recorded after show, so the builder's dismiss reaches only the newest dialog;
            // earlier ones must be closed through their own reference.
            shown = dialog
            return dialog
        }
    }

    /**
     * Another name for Builder, with nothing added.
     */
    class InputDialogBuilder(context: Context) : Builder(context)
}
