/*
 * Shows a full-screen, transparent, bottom-anchored dialog for writing a quick review comment. It
 * keeps a live count against a 200-character limit and passes the text to a ReviewActionListener
 * on save or send. onStart reshapes the window, onCreateView drops the title bar and inflates, and
 * onViewCreated fills the title, text and counter before binding listeners. Tapping the root
 * outside the content dismisses the dialog. Save and send both use the length tracked by the text
 * watcher and pass the EditText's current text.
 */
package org.ixnozo.blackboard.android.features.classroom.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.view.ToastHelper
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication

class QuickReviewEditDialogFragment : BaseDialogFragment() {

    /**
     * Read at construction from the application's resources, not the fragment's context, so it
     * exists before attach.
     */
    private var title: String
    private var content: String = ""
    /**
     * Updated on every text change, along with contentText, which the save and send checks read.
     */
    var contentLength: Int = 0
    /**
     * Limit used both in the counter text and in the save and send checks.
     */
    val maxLength: Int = 200
    var contentText: String = ""
    var listener: ReviewActionListener? = null

    companion object {

    }

    init {
        title = MainApplication.getAppInstance().resources.getString(R.string.chat_quick_review_add_comment_text)
    }

    override fun onStart() {
        super.onStart()
        // MATCH_PARENT both ways, with no dim and a transparent background, lets the layout's root
        // cover the screen and catch outside taps itself.
        dialog?.window?.let { window ->
            val params = window.attributes
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.dimAmount = 0f
            window.attributes = params
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Requested before the content view is inflated and set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_quick_review_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateViews()
        bindListeners()
    }

    private fun populateViews() {
        requireView().findViewById<TextView>(R.id.titleTv).setText(title)
        requireView().findViewById<EditText>(R.id.contentEt).setText(content)
        // Only non-blank content moves the cursor to the end and sets the count. Blank content
        // leaves contentLength at 0.
        if (content.isNotBlank()) {
            contentLength = content.length
            requireView().findViewById<EditText>(R.id.contentEt).setSelection(content.length)
        }
        // Formatted with current and maximum, e.g. 0 and 200 for an empty field.
        requireView().findViewById<TextView>(R.id.contentCountTv).setText(resources.getString(R.string.chat_quick_review_content_count, contentLength, maxLength))
    }

    private fun bindListeners() {

        // The root fills the window, so any tap not consumed by the content dismisses.
        requireView().findViewById<FrameLayout>(R.id.rootFl).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                EventDispatcher.onViewClick(view)

                dismiss()
            }
        })
        // Consumes clicks so taps inside the content don't reach the dismissing root
        requireView().findViewById<LinearLayout>(R.id.contentLl).setOnClickListener(TrackingClickListener.instance)
        requireView().findViewById<EditText>(R.id.contentEt).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {it ->
                        contentText = it.toString()
                        // Warns at >= 200, while the save and send checks block only > 200. So
                        // exactly 200 characters warns but still goes through, and 201 is blocked.
                        if (contentText.length >= maxLength) {
                            ToastHelper.show(R.string.over_length)
                        }
                        contentLength = contentText.length
                        requireView().findViewById<TextView>(R.id.contentCountTv).setText(resources.getString(R.string.chat_quick_review_content_count, contentLength, maxLength))
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            }
        )
        requireView().findViewById<TextView>(R.id.saveTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                EventDispatcher.onViewClick(view)

                // contentText is "" until the first text change.
                if (contentText.length > maxLength) {
                    ToastHelper.show(R.string.over_length)
                    return
                }
                // With no listener nothing happens. The dialog is not dismissed here either way.
                listener?.onSave(view, requireView().findViewById<EditText>(R.id.contentEt).text.toString())
            }
        })
        requireView().findViewById<TextView>(R.id.sendTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                EventDispatcher.onViewClick(view)

                if (contentText.length > maxLength) {
                    ToastHelper.show(R.string.over_length)
                    return
                }
                listener?.onSend(view, requireView().findViewById<EditText>(R.id.contentEt).text.toString())
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stateless, so one shared instance serves. It only logs the click, and setting it makes the
     * content consume taps.
     */
    private class TrackingClickListener : View.OnClickListener {

        companion object {
            val instance = TrackingClickListener()
        }

        override fun onClick(view: View) {

            EventDispatcher.onViewClick(view)

        }
    }

    /**
     * Both calls get the clicked view and the EditText text as it stands at the click.
     */
    interface ReviewActionListener {
        fun onSend(view: View, text: String)
        fun onSave(view: View, text: String)
    }
}
