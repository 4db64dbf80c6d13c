/*
 * Fetches template details through five different facades and publishes them into shared LiveData.
 * Each load method rejects a missing id up front, subscribes to its facade, writes the result on
 * success and clears loading on success or error. Each one then registers its subscription with a
 * PresenterHolder. The punch card loader has its own LiveData, while the other four all write the
 * same template field, so when several run, observers see whichever response arrives last.
 */
package org.ixnozo.blackboard.android.features.message.template.viewmodel

import androidx.lifecycle.MutableLiveData
import com.common.module.a.PresenterHolder
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomMessageFacade
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.facade.TopicMessageManager
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.template.CommonTemplate

class TemplateDetailViewModel {
    val loading = MutableLiveData<Boolean>()
    val punchCard = MutableLiveData<PunchCard>()
    val template = MutableLiveData<CommonTemplate>()
    /**
     * Collects every subscription started by the load methods so clearDisposables can release them
     * together.
     */
    private val disposables = PresenterHolder()

    /**
     * 加载打卡详情
     */
    fun loadPunchCard(templateId: String?) {
        // A null, empty or whitespace-only id returns before any request, leaving loading
        // untouched.
        if (templateId.isNullOrBlank()) return
        val result = PunchCardFacade.getInstance().loadTemplateChoice(templateId)
            .subscribe(object : ValueListener.ValueListenerBase<PunchCard>() {
                override fun onValue(data: PunchCard?) {
                    punchCard.value = data as PunchCard?
                    loading.value = false
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    loading.value = false
                }
            })
        // Registering the handle lets clearDisposables release this request along with the others.
        disposables.addPresenters(result)
    }

    /**
     * 加载模板详情
     */
    fun loadCommonTemplate(templateId: String?) {
        if (templateId.isNullOrBlank()) return
        val result = MessageFacade.getInstance().fetchChoiceTemplate(templateId)
            .subscribe(object : ValueListener.ValueListenerBase<CommonTemplate>() {
                override fun onValue(data: CommonTemplate?) {
                    template.value = data as CommonTemplate?
                    loading.value = false
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    loading.value = false
                }
            })
        disposables.addPresenters(result)
    }

    /**
     * 加载通用模板详情
     */
    fun loadCommonTemplateById(templateId: String?) {
        if (templateId.isNullOrBlank()) return
        val result = ClassroomMessageFacade.getInstance().fetchCommonTemplate(templateId)
            .subscribe(object : ValueListener.ValueListenerBase<CommonTemplate>() {
                override fun onValue(data: CommonTemplate?) {
                    template.value = data as CommonTemplate?
                    loading.value = false
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    loading.value = false
                }
            })
        disposables.addPresenters(result)
    }

    /**
     * 加载通用模板详情
     */
    fun loadTemplateDetail(templateId: String?) {
        if (templateId.isNullOrBlank()) return
        val result = TopicMessageManager.getInstance().fetchCommonTemplate(templateId)
            .subscribe(object : ValueListener.ValueListenerBase<CommonTemplate>() {
                override fun onValue(data: CommonTemplate?) {
                    template.value = data as CommonTemplate?
                    loading.value = false
                }

                override fun onError(e: Throwable?){
                    super.onError(e)
                    loading.value = false
                }
            })
        disposables.addPresenters(result)
    }

    fun loadTemplateEntry(templateId: String?) {
        // Unlike the other loaders, this check goes through StringUtils.isEmpty rather than
        // isNullOrBlank, and the !! below relies on it having already turned away a null id.
        if (StringUtils.isEmpty(templateId)) return

        val result = HomeworkRepository.getInstance().fetchChoiceTemplate(templateId!!)
            .subscribe(object : ValueListener.ValueListenerBase<CommonTemplate>() {
                override fun onValue(data: CommonTemplate?) {
                    template.value = data as CommonTemplate?
                    loading.value = false
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    loading.value = false
                }
            })
        disposables.addPresenters(result)
    }


    /**
     * Releases every subscription collected by the load methods; call it when the owner of this
     * view model is finished with it.
     */
    fun clearDisposables() {
        disposables.release()
    }
}
