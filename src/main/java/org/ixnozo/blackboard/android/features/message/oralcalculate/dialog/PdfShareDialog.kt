/*
 * A bottom, full-width dialog with four choices: three report a share type string to the listener,
 * and the fourth only dismisses. The listener is set after creation through setListener, and the
 * companion builds instances without arguments.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.common.module.facade.base.ui.BaseDialogFragment
import org.ixnozo.blackboard.android.R

/**
 * 口算题目 PDF 的分享方式：微信、QQ 或打印，选中后回调 TYPE_WX / TYPE_QQ / TYPE_PRINT
 */
class PdfShareDialog : BaseDialogFragment() {

    interface ShareTypeListener {
        fun onShareTypeSelected(type: String)
    }

    /**
     * A plain field, not kept in the arguments, so it is null after the fragment is recreated
     * until setListener runs again.
     */
    private var listener: ShareTypeListener? = null

    fun setListener(listener: ShareTypeListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_pdf_share, container, false)
        // Picking a share type doesn't dismiss the dialog; closing it is left to the listener or
        // to the cancel choice.
        view.findViewById<View>(R.id.tv_pdf_share_wx).setOnClickListener { listener?.onShareTypeSelected(TYPE_WX) }
        view.findViewById<View>(R.id.tv_pdf_share_qq).setOnClickListener { listener?.onShareTypeSelected(TYPE_QQ) }
        view.findViewById<View>(R.id.tv_pdf_share_print).setOnClickListener { listener?.onShareTypeSelected(TYPE_PRINT) }
        view.findViewById<View>(R.id.tv_pdf_share_cancel).setOnClickListener { dismiss() }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is created, so the bottom gravity and full width
        // are applied here rather than in onCreateView.
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object factory {
        const val TYPE_WX = "TYPE_WX"
        const val TYPE_QQ = "TYPE_QQ"
        const val TYPE_PRINT = "TYPE_PRINT"

        @JvmStatic
        fun newInstance(): PdfShareDialog = PdfShareDialog()

        fun create(): PdfShareDialog = newInstance()
    }
}
