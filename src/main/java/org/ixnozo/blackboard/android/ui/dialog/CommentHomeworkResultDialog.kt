/*
 * Shows a comment editor for homework results, which can be prefilled through setMessage and has a
 * quick-comment button and a confirm button. Confirm passes the trimmed text to the
 * ResultListener2 given at construction and then calls onBackPressed. The cancel icon calls
 * onBackPressed without reporting anything. The quick-comment button opens a template picker, and
 * the picked template is written into the same et_message field.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.region.DensityUtils
import com.ixravel.hunter.library.event.EventDispatcher

import org.ixnozo.blackboard.android.R

/**
 * 点评作业结果对话框
 */
class CommentHomeworkResultDialog constructor(private val listener: ResultListener2) : BaseDialogFragment() {

    /** 初始化信息 */
    private var message: String? = null

    /**
     * 设置初始化信息
     * @param aMessage 信息
     */
    fun setMessage(aMessage: String): CommentHomeworkResultDialog {
        // Read only in onViewCreated, so it must be set before the view is created for it to
        // appear in the field.
        this.message = aMessage
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_homework_comment_result, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background, so only the layout's own drawables show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The window takes the screen's width, which the layout's match_parent views fill.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        /**  取消 */
        view.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            EventDispatcher.onViewClick(it)
            onBackPressed()
        }
        /** 快捷回复 */
        view.findViewById<TextView>(R.id.btn_quick_comments).setOnClickListener(QuickCommentsClickListener(this@CommentHomeworkResultDialog))
        /**  初始化 */
        message?.let {
            view.findViewById<EditText>(R.id.et_message).setText(it)
        }
        /** 确认 */
        view.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            EventDispatcher.onViewClick(it)
            val et = view.findViewById<EditText>(R.id.et_message)
            // The trimmed text may be empty and is still reported; for example, "  " arrives as an
            // empty string.
            listener.onResult(et.text.toString().trim())
            this@CommentHomeworkResultDialog.onBackPressed()
        }
    }

    /**
     * 结果
     */
    interface ResultListener2 {
        fun onResult(message: String)
    }

    override fun onPause() {
        super.onPause()
        val et = requireView().findViewById<EditText>(R.id.et_message)
        // Hides the keyboard opened for et_message whenever the dialog pauses.
        DensityUtils.hideSoftInput(requireContext(), et)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * 创建对话框
         */
        fun newInstance(listener: ResultListener2): CommentHomeworkResultDialog {
            // The listener goes through the constructor rather than the arguments, so it lives
            // only in this instance.
            return CommentHomeworkResultDialog(listener)
        }

    }
}
