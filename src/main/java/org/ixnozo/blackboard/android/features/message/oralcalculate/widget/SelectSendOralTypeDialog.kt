/*
 * Shows a bottom-anchored, full-width dialog with a close row and three option rows, and reports
 * which option was tapped through OnOralTypeSelectedListener. The listener is passed to
 * newInstance and kept only in a field, and each row's click handler matches the clicked view's id
 * to call the one matching callback. onCreate sets the style before the dialog is built, so
 * onCreateDialog picks up that theme, and onStart adjusts the window once it exists. Tapping an
 * option does not dismiss the dialog; only the close row calls dismiss.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.widget

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.common.module.facade.base.ui.BaseDialogFragment
import org.ixnozo.blackboard.android.R

class SelectSendOralTypeDialog : BaseDialogFragment() {

    /**
     * Stays null when the dialog is created without newInstance or is given null, and then option
     * taps call nothing.
     */
    private var listener: OnOralTypeSelectedListener? = null

    companion object {
        fun newInstance(listener: OnOralTypeSelectedListener?): SelectSendOralTypeDialog = SelectSendOralTypeDialog().apply { this.listener = listener }
    }


    interface OnOralTypeSelectedListener {
        fun onWeekExerciseSelected()
        fun onPaperExerciseSelected()
        fun onQuestionExerciseSelected()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_send_oral_type, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run in onCreate, because the theme set here is what onCreateDialog later reads
        // through theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFragment)
    }

    override fun onStart() {
        super.onStart()
        // 底部弹出，宽度铺满，背景透明
        val win = dialog?.window
        win?.apply {
            val lp = attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Writing the changed attributes back to the window is what applies the gravity and
            // size.
            win.attributes = lp
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), theme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RelativeLayout>(R.id.rl_close).setOnClickListener { dismiss() }
        // Each option row gets the same when block, but it.id is always that row's own id, so only
        // the branch for that row fires.
        requireView().findViewById<RelativeLayout>(R.id.parent_question_exercise).setOnClickListener {
            when (it.id) {
                R.id.parent_question_exercise -> listener?.onQuestionExerciseSelected()
                R.id.parent_week_exercise -> listener?.onWeekExerciseSelected()
                R.id.parent_paper_exercise -> listener?.onPaperExerciseSelected()
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.parent_week_exercise).setOnClickListener {
            when (it.id) {
                R.id.parent_question_exercise -> listener?.onQuestionExerciseSelected()
                R.id.parent_week_exercise -> listener?.onWeekExerciseSelected()
                R.id.parent_paper_exercise -> listener?.onPaperExerciseSelected()
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.parent_paper_exercise).setOnClickListener {
            when (it.id) {
                R.id.parent_question_exercise -> listener?.onQuestionExerciseSelected()
                R.id.parent_week_exercise -> listener?.onWeekExerciseSelected()
                R.id.parent_paper_exercise -> listener?.onPaperExerciseSelected()
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
