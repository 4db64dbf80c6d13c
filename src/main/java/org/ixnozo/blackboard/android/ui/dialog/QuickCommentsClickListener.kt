/*
 * Opens QuickCommentsDialog over the comment dialog and wires in a QuickCommentsCallback, so the
 * chosen template lands in that dialog's text field.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentManager

import com.ixravel.hunter.library.event.EventDispatcher

import org.ixnozo.blackboard.android.features.message.homework.dialog.QuickCommentsDialog

class QuickCommentsClickListener constructor(val dialog: CommentHomeworkResultDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        EventDispatcher.onViewClick(v)
        // Both early returns do nothing when the dialog has no context or fragment manager, for
        // example a tap after it has been detached.
        val context: Context = dialog.context ?: return
        val manager: FragmentManager = dialog.getFragmentManager() ?: return
        QuickCommentsDialog.Builder(context)
                .setSelectListener(QuickCommentsCallback(context, this))
                .loadTemplatesAndShow(manager,"QuickCommentsDialog")
    }
}
