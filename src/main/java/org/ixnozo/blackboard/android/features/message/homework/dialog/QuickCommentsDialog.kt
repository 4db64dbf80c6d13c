/*
 * Presents a bottom-anchored list of homework comment templates that the user can pick from,
 * reorder, mark as deleted, add to and save back. Builder fetches the templates through
 * MiscFacade, wraps them with CommentCommentTemplate.newList, and hands them to a
 * QuickCommentsDialog along with the selection listener before showing it. When the view is
 * created, setupViews binds the list to a CommentTemplateAdapter. It then routes row actions to
 * moveToTop, markDeleted, prependTemplate or the selection listener. The confirm button switches
 * between an edit label and a save label, and saving sends the filtered adapter data through
 * updateCommentTemplates and puts the adapter back in mode 1.
 */
package org.ixnozo.blackboard.android.features.message.homework.dialog

import android.app.Dialog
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.region.DensityUtils
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.AbstractDialogBuilder
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.template.CommentTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.dialog.comment.CommentTemplateAdapter
import org.ixnozo.blackboard.android.model.CommentCommentTemplate
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.ui.dialog.AddCustomCommentsDialog

class QuickCommentsDialog : DialogFragment() {

    /**
     * Receives the chosen template when a content row is tapped; the dialog dismisses itself right
     * after this callback.
     */
    interface TemplateSelectListener {
        fun onTemplateSelected(data: CommentCommentTemplate)
    }

    class Builder(context: Context) : AbstractDialogBuilder<Builder>(context) {
        /**
         * Holds the dialog made on the first load; later loads show this same instance, so
         * templates they fetch are not passed to it.
         */
        private var dialog: QuickCommentsDialog? = null
        /**
         * Copied into the dialog only when the dialog is first created, so a listener set after
         * the first load never reaches it.
         */
        private var selectListener: TemplateSelectListener? = null

        override fun build(): Builder {
            return this
        }

        fun setSelectListener(select: TemplateSelectListener): Builder {
            this.selectListener = select
            return this
        }

        // Loads the homework comment templates, then shows the dialog (created once and reused)
        fun loadTemplatesAndShow(fm: FragmentManager, tag: String) {
            MiscFacade.getInstance()
                .fetchCommentTemplates(CommentTemplate.Type.HOMEWORK)
                    .addObserver(LoadingDialogCallback())
                .subscribe(object : ValueListener.ValueListenerBase<List<CommentTemplate>>() {
                    // Runs for every delivered value, including null, which is passed unchanged to
                    // CommentCommentTemplate.newList.
                    private fun handleTemplates(result: List<CommentTemplate>?) {
                        if (dialog == null) {
                            dialog = QuickCommentsDialog.newInstance()
                            dialog?.setListener(selectListener)
                            dialog?.setComments(CommentCommentTemplate.newList(result))
                        }
                        dialog?.show(fm, tag)
                    }

                    override fun onValue(value: List<CommentTemplate>?) {
                        handleTemplates(value as List<CommentTemplate>?)
                    }
                })
        }
    }

    companion object {
        private fun newInstance(): QuickCommentsDialog {
            return QuickCommentsDialog()
        }
    }

    /**
     * Captured in onCreate and used later as the context for the list's layout manager.
     */
    private var context: Context? = null

    /**
     * Assigned inside setupViews from the rv_content RecyclerView. Every later method reads it, so
     * the layout must contain rv_content, or those reads throw because the lateinit property is
     * still unset.
     */
    private lateinit var adapter: CommentTemplateAdapter

    /**
     * Must be set before the view is created, since setupViews reads it only once; a null value is
     * replaced with an empty list there.
     */
    private var comments: ArrayList<CommentCommentTemplate>? = null

    private var listener: TemplateSelectListener? = null

    fun setComments(comments: ArrayList<CommentCommentTemplate>?) {
        this.comments = comments
    }

    fun setListener(listener: TemplateSelectListener?) {
        this.listener = listener
    }

    fun getListener(): QuickCommentsDialog.TemplateSelectListener? {
        return listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached when the dialog is built.
        val dialog: Dialog = Dialog(activity!!)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.context = getContext()
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFragment)
    }

    override fun onStart() {
        super.onStart()
        // Window attributes are applied here because the dialog and its window exist by the time
        // onStart runs.
        val window: Window? = dialog?.window
        if (window != null) {
            val params: WindowManager.LayoutParams = window.attributes
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Fixed height of 578 dp converted to pixels for the current screen density, with the
            // sheet pinned to the bottom at full width.
            params.height = DensityUtils.dpToPx(getContext(), 578f)
            window.attributes = params
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.quick_comments_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        view?.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            EventDispatcher.onViewClick(it)
            dismiss()
        }


        view?.findViewById<RecyclerView>(R.id.rv_content)?.apply {
            layoutManager = LinearLayoutManager(this@QuickCommentsDialog.context)
            // Inside apply, adapter refers to the RecyclerView's own property; the next line
            // stores that same instance in the fragment's field, so the list and the fragment
            // share one adapter.
            adapter = CommentTemplateAdapter()
            this@QuickCommentsDialog.adapter = (adapter as CommentTemplateAdapter)
        }

            // Gives setNewData a non-null list even when no templates were supplied.
            if (comments == null) {
                comments = ArrayList()
            }
            adapter.setNewData(comments)
            // initAdapter runs only when hasCustomItem() returns false, which is what
            // isAdapterEmpty reports.
            if (!isAdapterEmpty()) {
                adapter.initAdapter()
            }

        adapter.setActionListener(object : CommentTemplateAdapter.CommentActionListener {
            override fun onContentClick(item: CommentCommentTemplate?) {
                item?.run {
                    listener?.onTemplateSelected(item)
                    dismiss()
                }
            }

            override fun onTopClick(item: CommentCommentTemplate?) {
                item?.run {
                    moveToTop(this)
                }
            }

            override fun onDeleteClick(item: CommentCommentTemplate?) {
                item?.run {
                    markDeleted(this)

                }
            }

            override fun onAddClick() {
                // When the adapter reports its limit, a toast is shown and no add dialog opens.
                if (adapter.isContentLimitReached) {
                    ToastHelper.ToastUtils.show(R.string.quick_comments_message_limit)
                    return
                }

                activity?.run {
                    supportFragmentManager?.run {
                        // The add dialog receives the filtered current data, and any template it
                        // returns is inserted at the top of this list.
                        AddCustomCommentsDialog.newInstance()
                            .setComments(CommentCommentTemplate.filter(adapter.getData()))
                            .setListener(object : AddCustomCommentsDialog.CommentAddedListener {

                                override fun onCommentAdded(commentTemplate: CommentTemplate) {
                                    prependTemplate(commentTemplate)
                                }

                            })
                            .show(this, "AddCustomCommentsDialog")
                    }
                }
            }

        })

        // The confirm button switches to edit mode, or saves the edited templates and switches back
        view?.findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener {
            EventDispatcher.onViewClick(it)
            // The mode is chosen by comparing the button's current text with the edit string. Edit
            // text switches the adapter to mode 2 and the label to save; any other text triggers a
            // save.
            if (resources.getString(R.string.edit) == view?.findViewById<TextView>(R.id.tv_confirm)?.text) {
                view?.findViewById<TextView>(R.id.tv_confirm)?.text = getString(R.string.chat_quick_review_save)
                adapter.setMode(2)
            } else {
                val filter = CommentCommentTemplate.filter(adapter.getData())

                MiscFacade.getInstance()
                    .updateCommentTemplates(filter)
                        .addObserver(LoadingDialogCallback())
                    .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                        // Runs for any delivered response without checking its value, restoring
                        // the edit label and mode 1.
                        private fun handleSaved(result: BooleanResponse?) {
                            view?.findViewById<TextView>(R.id.tv_confirm)?.text = getString(R.string.edit)
                            adapter.setMode(1)
                        }

                        override fun onValue(v: BooleanResponse?) {
                            handleSaved(v as BooleanResponse?)
                        }

                    })
            }


        }
    }

    /**
     * Lists of 0 or 1 rows return early. Each row whose template id matches is removed and
     * reinserted at index 0; the list size does not change, so the index range stays valid.
     * Example: ids [A, B, C] with C chosen gives [C, A, B]. With [A, X, B, X] and X chosen, index
     * 1 gives [X, A, B, X] and index 3 gives [X, X, A, B].
     */
    fun moveToTop(item: CommentCommentTemplate) {
        if (adapter.getData().size == 0){
            return
        }
        if (adapter.getData().size == 1){
            return
        }
        for(index in 0 until adapter.getData().size){
            if (StringUtils.equalsNullSafe(adapter.getData().get(index)?.getCommentTemplate()?.id, item.commentTemplate?.id)) {
                adapter?.getData()?.add(0, adapter?.getData()?.removeAt(index))
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Deletion is a flag, not a removal: matching content rows get deleteFlag 1 and stay in the
     * adapter data, so they are still part of what the save step passes to
     * CommentCommentTemplate.filter.
     */
    fun markDeleted(commentTemplate: CommentCommentTemplate) {
        adapter.getData().forEach { item ->
             if(item.getViewType() == CommentCommentTemplate.VIEW_TYPE_CONTENT && StringUtils.equalsNullSafe(item.getCommentTemplate()?.id, commentTemplate.getCommentTemplate()?.id)) {
                item.getCommentTemplate().deleteFlag = 1
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * The new template is wrapped and placed at index 0, ahead of every existing row, and then the
     * whole list is refreshed.
     */
    fun prependTemplate(commentTemplate: CommentTemplate) {
        adapter.getData().add(0, CommentCommentTemplate(commentTemplate))
        adapter.notifyDataSetChanged()
    }

    private fun isAdapterEmpty(): Boolean {
        return adapter.hasCustomItem()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
