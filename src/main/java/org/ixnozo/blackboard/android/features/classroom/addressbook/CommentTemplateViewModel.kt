/*
 * Runs comment-template requests through the misc facade. Each request has its own listener, which
 * writes its result into a matching LiveData field. A failure from any of the four requests lands
 * in the one shared errors field. Results are written with setValue, so the listeners must be
 * called on the main thread. Subscriptions are not stored, so nothing in this class can cancel a
 * request once it has started.
 */
package org.ixnozo.blackboard.android.features.classroom.addressbook

import androidx.lifecycle.MutableLiveData
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.template.CommentTemplate

class CommentTemplateViewModel {
    val templates = MutableLiveData<List<CommentTemplate>>()
    val createdTemplate = MutableLiveData<CommentTemplate>()
    val updatedTemplate = MutableLiveData<CommentTemplate>()
    val deleteResult = MutableLiveData<BooleanResponse>()
    /**
     * Shared by all four operations, so this value alone does not tell an observer which request
     * failed.
     */
    val errors = MutableLiveData<Throwable>()

    /**
     * 載入评语模板
     */
    fun loadTemplates(type: CommentTemplate.Type) {
        MiscFacade.getInstance().fetchCommentTemplates(type).subscribe(object : ValueListener.ValueListenerBase<List<CommentTemplate>>() {
            override fun onValue(o: List<CommentTemplate>?) {
                // A null list is passed through unchanged, so observers of templates must handle
                // null.
                templates.setValue(o as List<CommentTemplate>?)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                errors.setValue(e)
            }
        })
    }

    /**
     * 创建评语模板
     */
    fun createTemplate(type: CommentTemplate.Type, comment: String) {
        MiscFacade.getInstance().fetchCommentTemplate(type, comment).subscribe(object : ValueListener.ValueListenerBase<CommentTemplate>() {
            override fun onValue(o: CommentTemplate?) {
                createdTemplate.setValue(o as CommentTemplate?)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                errors.setValue(e)
            }
        })
    }

    /**
     * 更新评语模板
     */
    fun updateTemplate(commentTemplate: CommentTemplate) {
        MiscFacade.getInstance().createCommentTemplate(commentTemplate).subscribe(object : ValueListener.ValueListenerBase<CommentTemplate>() {
            override fun onValue(o: CommentTemplate?) {
                updatedTemplate.setValue(o as CommentTemplate?)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                errors.setValue(e)
            }
        })
    }

    /**
     * 删除评语模板
     */
    fun deleteTemplate(commentTemplate: CommentTemplate) {
        // The outcome arrives as a BooleanResponse rather than a template. It is stored in
        // deleteResult even when it is null.
        MiscFacade.getInstance().updateCommentTemplate(commentTemplate).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
            override fun onValue(o: BooleanResponse?) {
                deleteResult.setValue(o as BooleanResponse?)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                errors.setValue(e)
            }
        })
    }
}
