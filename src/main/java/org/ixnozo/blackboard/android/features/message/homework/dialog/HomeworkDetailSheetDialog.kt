/*
 * Bottom sheet that shows a homework message's text. newInstance stores the message as a
 * serializable argument, and onCreateView reads it back to fill the single text view.
 */
package org.ixnozo.blackboard.android.features.message.homework.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 批改时查看作业内容的底部弹窗。
 */
class HomeworkDetailSheetDialog : BottomSheetDialogFragment() {

    companion object {
        private const val KEY_MESSAGE = "key_message"

        @JvmStatic
        fun newInstance(message: Message): HomeworkDetailSheetDialog {
            return HomeworkDetailSheetDialog().apply {
                // Kept in arguments, so the message is still available when the system recreates
                // the dialog.
                arguments = Bundle().apply { putSerializable(KEY_MESSAGE, message) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_homework_detail_sheet, container, false)
        // A missing argument or homeworkView leaves the text null, and the view then shows
        // nothing.
        val message = arguments?.getSerializable(KEY_MESSAGE) as Message?
        view.findViewById<TextView>(R.id.homeworkDetailContentTv).text = message?.homeworkView?.textContent
        return view
    }
}
