/*
 * Shows a fixed-width, centred dialog with two actions and reports the chosen one to `listener` as
 * index 1 or 2. The lifecycle follows the usual order: `onCreateDialog` builds a dialog that
 * cannot be cancelled, `onCreateView` inflates the layout, `onViewCreated` wires the clicks, and
 * `onStart` sizes the window. Each action records the click, reports its index, then dismisses.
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
import com.common.module.region.DensityUtils
import com.ixravel.hunter.library.event.EventDispatcher
import kotlinx.android.synthetic.main.dialog_live_selection.*
import org.ixnozo.blackboard.android.R

/**
 * 直播
 */

class LiveSelectionDialog : BaseDialogFragment() {

    companion object

    /**
     * Filled from `getContext()` in `onCreate`; it is null until then.
     */
    private var attachedContext: Context? = null

    /**
     * When null, the chosen index is dropped but the dialog still closes.
     */
    var listener: OnIndexChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachedContext = getContext()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast throws if the fragment has no activity when the dialog is built.
        val dialog = Dialog(activity as Context, R.style.translation_up_down_style)
        // With back and outside taps both blocked, the dialog closes only through `action1`,
        // `action2` or `tv_cancel`.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        params?.gravity = Gravity.CENTER
        // The width is 280 dp converted to pixels for the current screen, not full width.
        params?.width = DensityUtils.dpToPx(getContext(), 280f)
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_live_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Indices are 1-based: `action1` reports 1 and `action2` reports 2.
        action1
            .setOnClickListener {
                EventDispatcher.trackClick(it)
                listener?.onIndexChanged(1)
                dismiss()
            }

        action2
            .setOnClickListener {
                EventDispatcher.trackClick(it)
                listener?.onIndexChanged(2)
                dismiss()
            }

        // Dismisses without calling the listener, so no index is reported.
        tv_cancel.setOnClickListener {
            EventDispatcher.trackClick(it)
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
