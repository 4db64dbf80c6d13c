package org.ixnozo.blackboard.android.features.classroom.addressbook

import androidx.lifecycle.s
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.template.CommentTemplate

class CommentTemplateViewModel {
    /**
     * Each operation publishes to its own stream; every failure goes to errors.
     */
    val templates = s<List<CommentTemplate>>()
    val createdTemplate = s<CommentTemplate>()
    val updatedTemplate = s<CommentTemplate>()
    val deleteResult = s<BooleanResponse>()
    val errors = s<Throwable>()

    /**
     * 載入评语模板
     */
    fun loadTemplates(type: CommentTemplate.Type) {
        MiscFacade.getInstance().fetchCommentTemplates(type).subscribe(object : ValueListener.ValueListenerBase() {
            override fun onValue(o: Any?) {
                // A null result is still published, so observers of templates must handle null.
                templates.b(o as List<CommentTemplate>?)
            }

            override fun onError(e: Throwable) {
                // The base handler runs first, then the error is forwarded to errors.
                super.onError(e)
                errors.b(e)
            }
        })
    }

    /**
     * 创建评语模板
     */
    fun createTemplate(type: CommentTemplate.Type, comment: String) {
        MiscFacade.getInstance().fetchCommentTemplate(type, comment).subscribe(object : ValueListener.ValueListenerBase() {
            override fun onValue(o: Any?) {
                createdTemplate.b(o as CommentTemplate?)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                errors.b(e)
            }
        })
    }

    /**
     * 更新评语模板
     */
    fun updateTemplate(commentTemplate: CommentTemplate) {
        MiscFacade.getInstance().createCommentTemplate(commentTemplate).subscribe(object : ValueListener.ValueListenerBase() {
            override fun onValue(o: Any?) {
                updatedTemplate.b(o as CommentTemplate?)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                errors.b(e)
            }
        })
    }

    /**
     * 删除评语模板
     */
    fun deleteTemplate(commentTemplate: CommentTemplate) {
        MiscFacade.getInstance().updateCommentTemplate(commentTemplate).subscribe(object : ValueListener.ValueListenerBase() {
            override fun onValue(o: Any?) {
                deleteResult.b(o as BooleanResponse?)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                errors.b(e)
            }
        })
    }
}
