/*
 * Shows a full-width dialog at the bottom of the screen that lets the user pick one of four
 * question types and passes the choice to `listener`. `onCreateDialog` builds the window with a
 * custom style, and `onCreateView` inflates the layout. `onViewCreated` then wires the click
 * handlers, and `onStart` docks the window at the bottom. Each option records the click, reports
 * one `QuestionType`, and dismisses. Cancel only records the click and dismisses.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.common.module.facade.base.ui.BaseDialogFragment
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.survey.QuestionType
import kotlinx.android.synthetic.main.dialog_item_type.*
import org.ixnozo.blackboard.android.R

class ItemTypeDialog : BaseDialogFragment() {

    /**
     * Filled from `getContext()` in `onCreate`, so it stays null before that call.
     */
    private var context: Context? = null

    /**
     * Set by the caller before the user taps; when null, a chosen type is dropped but the dialog
     * still closes.
     */
    var listener: OnQuestionTypeSelectedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = getContext()
    }

    /**
     * 设置对话框在底部显示
     */

    override fun onStart() {
        super.onStart()
        // The edits only apply once the attributes are assigned back to the window below; if the
        // dialog or its window is null, every step is skipped.
        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_item_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every option follows the same order (track, notify, dismiss), so the listener runs while
        // the fragment is still attached.
        rl_single_selection
            .setOnClickListener {
                EventDispatcher.trackClick(it)
                listener?.onQuestionTypeSelected(QuestionType.SINGLE)
                dismiss()
            }

        rl_multi_selection
            .setOnClickListener {
                EventDispatcher.trackClick(it)
                listener?.onQuestionTypeSelected(QuestionType.MULTIPLE)
                dismiss()
            }

        rl_fill_up
            .setOnClickListener {
                EventDispatcher.trackClick(it)
                listener?.onQuestionTypeSelected(QuestionType.BLANK)
                dismiss()
            }

        rl_image
            .setOnClickListener {
                EventDispatcher.trackClick(it)
                listener?.onQuestionTypeSelected(QuestionType.IMAGE)
                dismiss()
            }

        // Closes without calling the listener, so the caller gets no result.
        tv_cancel.setOnClickListener {
            EventDispatcher.trackClick(it)
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // `requireContext()` throws if the fragment is not attached when the dialog is built.
        return Dialog(requireContext(), R.style.translation_up_down_style)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
