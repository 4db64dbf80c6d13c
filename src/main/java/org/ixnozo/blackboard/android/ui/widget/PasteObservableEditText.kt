/*
 * Edit text that, when the user pastes, first appends a trailing space to link-like clipboard text
 * and then runs the paste. Afterwards it tells an optional listener that a paste happened.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.ixravel.commons.StringUtils
import org.ixnozo.blackboard.android.utils.ClipboardUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import skin.support.widget.SkinCompatEditText

/**
 * 带复制链接功能的输入框
 */
open class PasteObservableEditText : SkinCompatEditText {
    private var pasteListener: OnPasteListener? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)

    fun setPasteTextListener(listener: OnPasteListener) {
        pasteListener = listener
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        var consumed = false
        // Only the paste menu item is intercepted; any other id goes straight to the base handler.
        if (id == android.R.id.paste) {
            val text: String? = ContentUtils.getClipboardText()
            if (StringUtils.isNotEmpty(text)) {
                if (text?.contains("http") == true
                        || text?.contains("https") == true
                        || text?.contains("www") == true) {
                    // Writing the spaced text back to the clipboard first means the base paste
                    // below inserts it with the space. Text that already ends in a space is left
                    // alone.
                    if (text?.endsWith(" ") == false) {
                        ClipboardUtils.copyText(this.context, "$text ")
                    }
                }
            }
            consumed = super.onTextContextMenuItem(id)
            // Runs after the base paste, so the listener sees the field with the pasted text in
            // it, whether or not the text was changed.
            pasteListener?.onPaste()
        } else {
            consumed = super.onTextContextMenuItem(id)
        }
        return consumed
    }

    interface OnPasteListener {
        fun onPaste()
    }
}
