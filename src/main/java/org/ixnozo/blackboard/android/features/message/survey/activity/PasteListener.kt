/*
 * Implements the edit text's paste callback by clearing the system clipboard through ContentUtils
 * after each paste.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity

import org.ixnozo.blackboard.android.ui.widget.PasteObservableEditText
import org.ixnozo.blackboard.android.utils.ContentUtils

class PasteListener : PasteObservableEditText.OnPasteListener {

    override fun onPaste() {
        ContentUtils.clearClipboard()
    }

}
