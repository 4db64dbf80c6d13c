/*
 * Shows a bottom-anchored dialog with a title and a message, a cancel button and a looping scale
 * animation on a shadow image. newInstance stores the texts as arguments, and onCreate reads them
 * back. onCreateView removes the title bar before inflating, and onViewCreated fills the texts and
 * wires cancel. Cancel turns off NFC foreground dispatch for the host activity and then dismisses.
 * onStart runs after the dialog exists and stretches its window across the bottom with a
 * transparent background.
 */
package org.ixnozo.blackboard.android.features.xp.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.b.NfcHelper
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

class NfcDialog : BaseDialogFragment(){
    private var context : Context? = null
    /**
     * Null when the fragment was built without newInstance arguments, in which case the text views
     * are left empty.
     */
    private var title : String? = null
    private var content : String? = null

    companion object
    {
        fun newInstance(title: String, content: String) : NfcDialog
        {
            val args = Bundle()
            val dialogFragment = NfcDialog()
            // These keys must match the ones read in onCreate.
            args.putString("title", title)
            args.putString("content", content)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = getContext()
        title = arguments?.getString("title")
        content = arguments?.getString("content")

    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // By onStart the dialog has been created, so its window is expected to exist; the !!
        // throws if it is missing.
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.horizontalMargin = ContentUtils.dpToPx(5f).toFloat()
        window.attributes = layoutParams
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The title feature has to be requested before content is attached to the window, which is
        // why this runs before inflation.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_nfc,container,false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        initViews()
        // This listener replaces the identical one set in initViews.
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {

            NfcHelper.disableForegroundDispatch(activity)
            dismiss()
        }

        val scaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_nfc_scale)

        view!!.findViewById<ImageView>(R.id.shadow).startAnimation(scaleAnim)
    }

    private fun initViews() {

        view!!.findViewById<TextView>(R.id.tv_title).text = title
        view!!.findViewById<TextView>(R.id.tv_content).text = content

        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            NfcHelper.disableForegroundDispatch(activity)
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
