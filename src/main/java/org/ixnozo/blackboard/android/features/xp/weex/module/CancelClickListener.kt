/*
 * Dialog button listener that reports the click to EventDispatcher first, then dismisses the
 * dialog it was built with.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.app.Dialog
import android.view.View
import com.ixravel.hunter.library.event.EventDispatcher

internal class CancelClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        EventDispatcher.onViewClick(view)
        dialog.dismiss()
    }
}
