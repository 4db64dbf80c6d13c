/*
 * Receives the template picked in QuickCommentsDialog and writes its comment text into the
 * et_message field of the comment dialog that opened the picker, replacing whatever had been
 * typed.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.content.Context
import android.widget.EditText

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.dialog.QuickCommentsDialog
import org.ixnozo.blackboard.android.model.CommentCommentTemplate

class QuickCommentsCallback constructor(private val context: Context, private val clickListener: QuickCommentsClickListener) : QuickCommentsDialog.TemplateSelectListener{

    override fun onTemplateSelected(commentTemplate: CommentCommentTemplate) {
        // requireView throws if the dialog's view is already gone.
        val editText = clickListener.dialog.requireView().findViewById<EditText>(R.id.et_message)
        val text = commentTemplate.commentTemplate.comment
        editText.setText(text)
    }
}
