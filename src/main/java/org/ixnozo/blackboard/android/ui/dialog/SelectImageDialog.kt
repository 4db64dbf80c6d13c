/*
 * Shows a full-width bottom sheet offering camera capture, album pick or cancel, reported through
 * Listener. Each button runs its callback and then dismisses the dialog. A tap outside cancels it,
 * which also calls onCancel2. The layout is inflated once at construction and reused as the
 * content view.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ScreenUtils

class SelectImageDialog(context: Context?, val listener: Listener?) : AlertDialog(context, R.style.dialog_share), View.OnClickListener {

    /**
     * Inflated in the constructor, so onCreate and the click handlers share one view tree.
     */
    private val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_local_image, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentView)
        updateLayout()

        setCancelable(false)
        setCanceledOnTouchOutside(true)

        setOnCancelListener { listener?.onCancel2() }

        contentView.findViewById<View>(R.id.tv_capture).setOnClickListener(this)
        contentView.findViewById<View>(R.id.tv_album).setOnClickListener(this)
        contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
    }

    override fun onBackPressed() {
        // Back is ignored; the dialog stays cancelable only so that an outside tap can cancel it.
    }

    /**
     * Any other view id still dismisses, just without a callback. dismiss() does not fire the
     * cancel listener, so the cancel button calls onCancel2 only once.
     */
    override fun onClick(v: View?) {
        EventDispatcher.onViewClick(v)
        when (v?.id) {
            R.id.tv_capture -> {
                listener?.onCapture()
            }
            R.id.tv_album -> {
                listener?.onAlbum()
            }
            R.id.tv_cancel -> {
                listener?.onCancel2()
            }
        }
        dismiss()
    }

    /**
     * Reapplied on every show, so the width follows the current screen width each time the dialog
     * appears.
     */
    override fun show() {
        updateLayout()
        super.show()
    }

    private fun updateLayout() {
        val window = this.window ?: return

        val lp = window.attributes
        lp.width = ScreenUtils.getScreenWidth(context)
        lp.gravity = Gravity.BOTTOM
        window.attributes = lp
    }

    interface Listener {
        fun onAlbum()
        fun onCapture()
        fun onCancel2()
    }
}
