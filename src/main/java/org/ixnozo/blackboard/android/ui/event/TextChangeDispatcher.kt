/*
 * Forwards each edit to the registered listeners as the full new text plus the replaced and the
 * inserted substrings. The framework calls beforeTextChanged, onTextChanged and afterTextChanged
 * in that order, so the two stored fields are filled before afterTextChanged reports them. For
 * example, replacing the selected "b" in "abc" with "xy" reports "axyc", "b" and "xy".
 */
package org.ixnozo.blackboard.android.ui.event

import android.text.Editable
import android.text.TextWatcher

/**
 * EditText, TextWatcher onText change event dispatcher.
 */
class TextChangeDispatcher : TextWatcher {

    interface TextChangeListener {
        fun onTextEdited(editableText: String, originText: String, modifiedText: String)
    }

    private val listeners = mutableListOf<TextChangeListener>()
    private var previousText = ""
    private var currentText = ""

    fun addListener(listener: TextChangeListener) {
        // Listeners run in the order they were added; adding the same one twice calls it twice.
        listeners.add(listener)
    }

    override fun afterTextChanged(editable: Editable?) {
        for (listener in listeners)
            listener.onTextEdited(
                editable.toString(),
                previousText,
                currentText
            )
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        previousText = s?.subSequence(start, start + count)?.toString() ?: ""
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        currentText = s?.subSequence(start, start + count)?.toString() ?: ""
    }
}
