/*
 * Shows the version dialog for an xp app and reports its visibility to the caller. The callback
 * receives true just before the dialog is shown and false from the dismiss listener; the open
 * button dispatches the click event, dismisses the dialog and then forwards the click.
 */
package org.ixnozo.blackboard.android.features.xp.helper

import android.content.DialogInterface
import android.view.View
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.commons.Callback
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.XpVersionInfo
import org.ixnozo.blackboard.android.ui.dialog.XpVersionDialog

class XpVersionDialogHelper {

    companion object DialogFactory {

        fun showVersionDialog(activity: BaseActivity, xpVersionInfo: XpVersionInfo, callback: Callback<Boolean>?, listener: View.OnClickListener?) {
            val dialog = XpVersionDialog(activity, xpVersionInfo)
            // The dismiss listener fires for any dismissal, including the one DialogClickListener
            // makes before forwarding a click.
            dialog.setOnDismissListener(DismissListener(callback))
            callback?.execute(true)
            dialog.setOpenXpListener(DialogClickListener(dialog, listener))
            dialog.showCentered()
        }

        private class DismissListener constructor(private val callback: Callback<Boolean>?) : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                callback?.execute(false)
            }

        }

        private class DialogClickListener constructor(private val dialog: XpVersionDialog, private val listener: View.OnClickListener?) : View.OnClickListener {
            override fun onClick(view: View) {
                EventDispatcher.onViewClick(view)
                dialog.dismiss()
                listener?.onClick(view)
            }

        }
    }
}
