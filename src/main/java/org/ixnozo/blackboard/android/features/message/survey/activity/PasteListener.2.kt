package org.ixnozo.blackboard.android.features.message.survey.activity

import org.ixnozo.blackboard.android.ui.widget.PasteObservableEditText
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * Clears the clipboard after a paste so the pasted URL is not offered again in the link dialog.
 */
internal class PasteListener : PasteObservableEditText.OnPasteListener {

    override fun onPaste() {
        ContentUtils.clearClipboard()
    }
}
