/*
 * Dialog that lets the user type a custom comment and uploads the current template list with the
 * new template prepended. Only after the server answers with code 0 does it add the template to
 * its local list, notify the listener and close. Callers build it with newInstance and then chain
 * setComments and setListener, both of which return the dialog, before showing it. A text watcher
 * keeps an "n/200" character counter up to date as the user types.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.view.ToastHelper
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.template.CommentTemplate
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback

class AddCustomCommentsDialog : BaseDialogFragment() {
    private var listener: CommentAddedListener? = null
    /**
     * Current templates, replaced by setComments and grown at index 0 after each successful
     * upload.
     */
    private var comments = arrayListOf<CommentTemplate>()
    fun setListener(listener: CommentAddedListener): AddCustomCommentsDialog {
        this.listener = listener
        return this
    }




    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val contentView = inflater.inflate(R.layout.add_custom_comments_dialog_layout, container, false)
        return contentView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This button only closes the dialog and saves nothing.
        view.findViewById<TextView>(R.id.btn_quick_comments).setOnClickListener {
            EventDispatcher.onViewClick(it)
            onBackPressed()
        }
        view.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Empty input shows a toast and sends nothing. Whitespace-only text is not empty to
            // TextUtils.isEmpty and is sent.
            if (TextUtils.isEmpty(view.findViewById<EditText>(R.id.et_message).text.toString())) {
                ToastHelper.show(R.string.add_custom_not_empty)
                return@setOnClickListener
            }
            val template = CommentTemplate.createAddHomeworkTemplate(view.findViewById<EditText>(R.id.et_message).text.toString())
            val upload = ArrayList(comments)
            // The new template goes first; for example, local [a, b] is uploaded as [new, a, b].
            upload.add(0, template)
            // A copy is sent, and the local list only takes the new entry once the request
            // succeeds.
            MiscFacade.getInstance().updateCommentTemplates(upload)
                .addObserver(LoadingDialogCallback())
                .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                    override fun onValue(value: BooleanResponse?) {
                        handleResponse(value as BooleanResponse?)
                    }

                    fun handleResponse(resp: BooleanResponse?) {
                        // A null response or any nonzero code leaves the list, the listener and
                        // the dialog untouched, so the dialog stays open with the text still
                        // entered.
                        if (resp == null) return
                        if (resp.code == 0) {
                            // Using index 0 again keeps the local order identical to the list the
                            // server received.
                            comments.add(0, template)
                            listener?.onCommentAdded(template)
                            onBackPressed()
                        }
                    }
                })
        }
        view.findViewById<EditText>(R.id.et_message).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The counter shows the field's full length; for example, 37 characters displays
                // "37/200".
                view.findViewById<TextView>(R.id.tv_index).text = "${view.findViewById<EditText>(R.id.et_message).text.length}/200"
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }




    fun setComments(comments: ArrayList<CommentTemplate>?): AddCustomCommentsDialog {
        if (comments != null) {
            // The caller's list is kept by reference, so successful additions also appear in the
            // caller's own list. A null argument keeps the previous list.
            this.comments = comments
        }
        return this
    }


    /**
     * Called only after the server has accepted the new template.
     */
    interface CommentAddedListener {
        fun onCommentAdded(template: CommentTemplate)
    }



    companion object {
        fun newInstance(): AddCustomCommentsDialog {
            return AddCustomCommentsDialog()
        }
    }
}
