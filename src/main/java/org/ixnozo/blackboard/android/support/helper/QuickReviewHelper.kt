/*
 * Wires a chat input area to a list of comment templates of one type. Clicking a row fills the
 * input, and the row actions or the add button open dialogs that delete, edit, create or send a
 * template through CommentTemplateViewModel. The constructor creates the view model and adapter,
 * sets the panel's visibility from enabled, attaches the RecyclerView and registers LiveData
 * observers on the activity. Dialog buttons record in status whether the user chose save or send,
 * and the create and update observers read it to pick the toast before closing dialogs and
 * reloading the list.
 */
package org.ixnozo.blackboard.android.support.helper

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.facade.service.impl.InputDialogService
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.common.module.view.dialog.InputDialog
import com.common.module.view.dialog.InputDialogListener
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.template.CommentTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.classroom.addressbook.CommentTemplateViewModel
import org.ixnozo.blackboard.android.features.classroom.adapter.QuickReviewAdapter
import org.ixnozo.blackboard.android.features.classroom.fragment.QuickReviewEditDialogFragment
import org.ixnozo.blackboard.android.support.listener.ChatInputView

/**
 * 快捷点评辅助工具类
 */
class QuickReviewHelper(
    private val activity: FragmentActivity,
    private val listener: ChatInputView,
    private val type: CommentTemplate.Type,
    private val enabled: Boolean
) {
    private var addDialog: QuickReviewEditDialogFragment? = null
    private val adapter: QuickReviewAdapter
    private var dialog: QuickReviewEditDialogFragment? = null
    /**
     * Holds STATUS_DEFAULT until a dialog button sets STATUS_SAVE or STATUS_SEND. The create and
     * update observers show save_success only for STATUS_SAVE, and the send message for any other
     * value, including STATUS_DEFAULT.
     */
    private var status = "STATUS_DEFAULT"
    private val viewModel: CommentTemplateViewModel
    private val commonWordsListener: QuickReviewAdapter.OnTemplateActionListener

    /**
     * 构造方法，实例化变量
     *
     * @param activity 依赖的Activity
     * @param listener 依赖的输入区域
     * @param type     指定的类型
     * @param enabled  是否启用快捷点评
     */
    init {
        this.viewModel = CommentTemplateViewModel()
        commonWordsListener = object : QuickReviewAdapter.OnTemplateActionListener {

            override fun onTemplateClick(
                view: View,
                position: Int,
                bean: CommentTemplate
            ) {
                val comment = bean.comment
                if (comment != null) {
                    // Puts at most the first 200 characters into the input, so a 250-character
                    // comment arrives cut to 200. A null comment leaves the input untouched.
                    listener.setEditTextContent(if (comment.length <= 200) comment else comment.substring(0, 200))
                    listener.focusEditText()
                }
            }

            override fun onTemplateDelete(
                view: View,
                position: Int,
                bean: CommentTemplate
            ) {
                // Asks for confirmation first. Only the confirm button calls deleteTemplate, and
                // its result arrives through the deleteResult observer.
                val confirmDialog =
                    CommonDialogService.peekInstance().createDialog(activity!!)
                        .setTitle(R.string.tips_title).setMessage(R.string.chat_quick_review_delete_comment_desc).addButton(
                            R.string.dialog_cancel,
                            object :
                                DialogClickListener {
                                override fun onClick(dialog: CommonDialog) {
                                    dialog.dismiss()
                                }
                            }).addButton(R.string.dialog_confirm, object : DialogClickListener {
                            override fun onClick(dialog: CommonDialog) {
                                dialog.dismiss()
                                viewModel.deleteTemplate(bean)
                            }
                        })
                confirmDialog.show(
                    activity!!.getSupportFragmentManager(),
                    "QuickReviewEditDialogFragment_delete"
                )
            }

            override fun onTemplateEdit(
                view: View,
                position: Int,
                bean: CommentTemplate
            ) {
                // The edit dialog is prefilled with the comment cut to 200 characters by
                // trimComment. Both buttons write the new text into this same bean before calling
                // updateTemplate, so the edited object itself goes to the view model.
                InputDialogService.peekInstance().createDialog(activity!!).setMaxLength(Integer.MAX_VALUE)
                    .setTitle(
                        MainApplication.getAppInstance().getResources().getString(
                            R.string.chat_quick_review_edit_comment_text
                        )
                    ).setHint(R.string.chat_quick_review_add_comment_text_hint, null)
                    .setDefaultText(trimComment(bean.comment))
                    .addButton(activity!!.getString(R.string.chat_quick_review_save),
                        object : InputDialogListener {
                            override fun onInput(dialog: InputDialog, input: String) {
                                // Empty input only shows a toast and keeps the dialog open.
                                // Whitespace-only input skips the update but still closes the
                                // dialog, so "  " is dropped without a message.
                                if (input.isEmpty()) {
                                    ToastHelper.ToastUtils.show(R.string.chat_quick_review_input_content)
                                } else {
                                    if (!input.isBlank()) {
                                        bean.setComment(input)
                                        // Set before the update call so the updatedTemplate
                                        // observer can choose the save toast.
                                        status = "STATUS_SAVE"
                                        viewModel.updateTemplate(bean)
                                    }
                                    dialog.dismiss()
                                }
                            }
                        }).addButton(activity!!.getString(R.string.chat_quick_review_send),
                        object : InputDialogListener {
                            override fun onInput(dialog: InputDialog, input: String) {
                                if (input.isEmpty()) {
                                    ToastHelper.ToastUtils.show(R.string.chat_quick_review_input_content)
                                } else {
                                    if (!input.isBlank()) {
                                        bean.setComment(input)
                                        status = "STATUS_SEND"
                                        viewModel.updateTemplate(bean)
                                        // Send passes the text to the input area straight away,
                                        // without waiting for the update result.
                                        listener.sendText(input)
                                    }
                                    dialog.dismiss()
                                }
                            }
                        }).show(
                    activity!!.getSupportFragmentManager(),
                    "QuickReviewEditDialogFragment_edit"
                )
            }
        }
        this.adapter = QuickReviewAdapter()
        // When disabled, the panel is hidden, but the adapter, observers and click listeners are
        // still set up.
        this.listener.setQuickReviewVisibility(if (this.enabled) View.VISIBLE else View.GONE)
        setupRecyclerView()
        observeViewModel()
        this.adapter.setListener(this.commonWordsListener)
        // The add button follows the same empty and blank rules as the edit dialog. Its save and
        // send buttons call createTemplate with this helper's type instead of updating a bean.
        this.listener.setAddCommonWordsListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                InputDialogService.peekInstance().createDialog(activity!!).setMaxLength(Integer.MAX_VALUE)
                    .setInputType(131073).setMaxLines(200).setTitle(
                        MainApplication.getAppInstance().getResources().getString(
                            R.string.chat_quick_review_add_comment_text
                        )
                    ).setHint(R.string.chat_quick_review_add_comment_text_hint, null)
                    .addButton(activity!!.getString(R.string.chat_quick_review_save),
                        object : InputDialogListener {
                            override fun onInput(dialog: InputDialog, input: String) {
                                if (input.isEmpty()) {
                                    ToastHelper.ToastUtils.show(R.string.chat_quick_review_input_content)
                                } else {
                                    if (!input.isBlank()) {
                                        status = "STATUS_SAVE"
                                        // The new template reaches the list only after
                                        // createdTemplate fires and triggers reloadTemplates.
                                        viewModel.createTemplate(type, input)
                                    }
                                    dialog.dismiss()
                                }
                            }
                        }).addButton(activity!!.getString(R.string.chat_quick_review_send),
                        object : InputDialogListener {
                            override fun onInput(dialog: InputDialog, input: String) {
                                if (input.isEmpty()) {
                                    ToastHelper.ToastUtils.show(R.string.chat_quick_review_input_content)
                                } else {
                                    if (!input.isBlank()) {
                                        status = "STATUS_SEND"
                                        viewModel.createTemplate(type, input)
                                        // As with editing, the text is sent immediately, in
                                        // parallel with the create request.
                                        listener.sendText(input)
                                    }
                                    dialog.dismiss()
                                }
                            }
                        }).show(
                    activity!!.getSupportFragmentManager(),
                    "QuickReviewEditDialogFragment_add"
                )
            }
        })
    }


    private fun setupRecyclerView() {
        val view = this.listener.getAddCommonWordsView()
        // getAddCommonWordsView may return null; in that case the adapter is not attached to any
        // list.
        if (view != null) {
            view.setLayoutManager(LinearLayoutManager(view.getContext()))
            view.setAdapter(this.adapter)
        }
    }

    /**
     * 观察ViewModel并更新视图
     */
    private fun observeViewModel() {
        // Every observer uses the activity as lifecycle owner, so LiveData stops delivering to
        // them once the activity is destroyed.
        this.viewModel.templates.observe(this.activity, Observer<List<CommentTemplate>?> { list ->
            if (list != null) {
                this@QuickReviewHelper.listener.setAddCommonWordsEmptyView(list.isEmpty())
                // An empty list shows the empty view but leaves the adapter's previous rows in
                // place, since setData is only called with a non-empty list.
                if (!list.isEmpty()) {
                    this@QuickReviewHelper.adapter.setData(list)
                }
            }
        })
        // Create and update success share one path: a toast chosen from status, then dismissAll,
        // then a fresh load of the list.
        this.viewModel.createdTemplate.observe(this.activity, Observer<CommentTemplate?> { bean ->
            if (bean != null) {
                ToastHelper.ToastUtils.show(if ("STATUS_SAVE" == this@QuickReviewHelper.status) R.string.save_success else R.string.message_send_success)
                this@QuickReviewHelper.dismissAll()
                this@QuickReviewHelper.reloadTemplates()
            }
        })
        this.viewModel.updatedTemplate
            .observe(this.activity, Observer<CommentTemplate?> { bean ->
                if (bean != null) {
                    ToastHelper.ToastUtils.show(if ("STATUS_SAVE" == this@QuickReviewHelper.status) R.string.save_success else R.string.message_send_success)
                    this@QuickReviewHelper.dismissAll()
                    this@QuickReviewHelper.reloadTemplates()
                }
            })
        // Deletion reloads but neither calls dismissAll nor reads status, and an unsuccessful
        // response produces no toast.
        this.viewModel.deleteResult.observe(this.activity, Observer<BooleanResponse?> { response ->
            if (response != null && response.isSuccessful) {
                ToastHelper.ToastUtils.show(R.string.delete_success)
                this@QuickReviewHelper.reloadTemplates()
            }
        })
        // Any error only closes the dialogs and hides the panel; nothing is shown to the user
        // here.
        this.viewModel.errors.observe(this.activity, Observer<Throwable?> { this@QuickReviewHelper.dismissAll() })
    }

    /**
     * The constructor does not call this. When enabled is false it does nothing, so the view model
     * never loads templates through this helper.
     */
    fun reloadTemplates() {
        if (this.enabled) {
            this.viewModel.loadTemplates(this.type)
        }
    }

    /**
     * 关闭所有弹窗
     */
    private fun dismissAll() {
        // Closes each dialog field that is set by calling its onBackPressed, then always hides the
        // quick-review panel.
        if (this.addDialog != null) {
            this.addDialog!!.onBackPressed()
        }
        if (this.dialog != null) {
            this.dialog!!.onBackPressed()
        }
        this.listener.hideQuickReview()
    }


    /**
     * Returns the first 200 characters, the whole string when it is shorter, or an empty string
     * for null, so the dialog's default text is never null.
     */
    private fun trimComment(content: String?): String {
        var content = content
        if (content != null) {
            content =
                if (content.length <= 200) content else content.substring(0, 200)
        }
        return content ?: ""
    }

    companion object {
        /**
         * 更改输入框的行数
         * 当文本为空时，最大显示1行；非空显示7行
         *
         * @param editText 输入框
         * @param title    文本
         */
        @JvmStatic
        fun applyLineLimit(editText: EditText, title: String?) {
            // A non-empty title allows up to 7 lines; an empty or null title allows 1 line.
            editText.setMaxLines(if (StringUtils.isNotEmpty(title)) 7 else 1)
        }

        /**
         * 缩短文本
         *
         * @param title 文本
         */
        @JvmStatic
        fun shortenTitle(title: String?): String? {
            var content = title
            if (content != null && content.length > 6) {
                // Keeps the first 6 + 1 characters before the ellipsis, so "abcdefghij" becomes
                // "abcdefg...". Strings of six or fewer characters, and null, come back unchanged.
                content = content.substring(0, 6 + 1) + "..."
            }
            return content
        }
    }
}
