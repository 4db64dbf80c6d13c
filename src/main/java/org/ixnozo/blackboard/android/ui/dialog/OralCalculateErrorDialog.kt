/*
 * Shows a dialog after an oral calculation error and reports the user's choice, help or retake, to
 * a listener passed to newInstance. The dialog cannot be closed by touching outside it or pressing
 * back. One of the two buttons is therefore the only way out, and each notifies the listener
 * before dismissing.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.common.module.facade.base.ui.BaseDialogFragment
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R

class OralCalculateErrorDialog : BaseDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(listener: OralCalculateErrorListener): OralCalculateErrorDialog {
            val fragment = OralCalculateErrorDialog()
            // The listener lives only in this field and is not put into the arguments.
            fragment.listener = listener
            return fragment
        }
    }

    private var listener: OralCalculateErrorListener? = null
    interface OralCalculateErrorListener {
        fun onRetake()
        fun onHelp()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_oral_calculate_error, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        // Together with the line above, this blocks both outside taps and the back key.
        setCancelable(false)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_help).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // The listener is called before dismiss, and a null listener is skipped so the dialog
            // still closes.
            listener?.onHelp()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_retake).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onRetake()
            dismiss()
        }
    }
}
