/*
 * Loads a survey template into LiveData and turns survey replies into question objects.
 * loadSurveyTemplate writes the fetched template to surveyTemplate and clears loading on both
 * success and error, so observers should watch both fields.
 */
package org.ixnozo.blackboard.android.features.message.template.viewmodel

import androidx.lifecycle.MutableLiveData
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.survey.Question
import com.ixravel.logic.model.survey.SurveyReply
import com.ixravel.logic.model.template.SurveyTemplate

/**
 * 调研模板 ViewModel
 * 职责：
 * - 管理调研模板数据
 */
class SurveyTemplateViewModel {
    /**
     * Only ever set to false in this class, after a fetch succeeds or fails; setting it to true is
     * left to callers.
     */
    val loading = MutableLiveData<Boolean>()
    val surveyTemplate = MutableLiveData<SurveyTemplate>()

    /**
     * 加载调研详情
     */
    fun loadSurveyTemplate(templateId: String) {
        MessageFacade.getInstance().fetchSurveyTemplate(templateId)
            .subscribe(object : ValueListener.ValueListenerBase<SurveyTemplate>() {
                override fun onValue(data: SurveyTemplate?) {
                    surveyTemplate.value = data as SurveyTemplate?
                    loading.value = false
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    loading.value = false
                }
            })
    }

    /**
     * 将 SurveyReply 列表转换为 Question 列表
     */
    fun convertRepliesToQuestions(replies: List<SurveyReply>?): List<Question> {
        // A null replies list yields an empty list. Each question's id is its position in the
        // replies, so three replies become questions with ids 0, 1 and 2; the other fields are
        // copied across reply by reply.
        val result = mutableListOf<Question>()
        replies?.forEachIndexed { index, reply ->
            val q = Question().apply {
                id = index
                content = reply.content
                audio = reply.audio
                video = reply.video
                extras = reply.extras
                type = reply.type
                images = reply.images
                options = reply.options
                attachments = reply.attachments
                setMustAnswer(reply.isMustAnswer)
                maxOptionalNum = reply.maxOptionalNum
            }
            result.add(q)
        }
        return result
    }
}
