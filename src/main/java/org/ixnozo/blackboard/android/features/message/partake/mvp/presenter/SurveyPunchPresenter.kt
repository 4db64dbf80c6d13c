/*
 * Presenter for the survey form of a punch. On setup it sets the title and asks PunchCardFacade
 * whether the family has punched today, passing any answer to the FamilyPunchedView. On submit it
 * sends the text, the images and the first video and audio through joinSurveyPunch without any
 * content or network check. Results reach the view in the same way as in the plain punch
 * presenter. Both the status query and the submission are handed to addRequests.
 */
package org.ixnozo.blackboard.android.features.message.partake.mvp.presenter

import com.common.module.rx.RxBusUtils
import com.ixravel.commons.Task
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.response.SurveyPunchResponse
import com.ixravel.logic.model.FamilyPunchedResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.punch.PunchResult
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.partake.mvp.view.MessageView
import org.ixnozo.blackboard.android.features.message.punchcard.family.FamilyPunchedView
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback

/**
 * The cast uses `as`, so constructing this with a view that is not also a MessageView throws
 * ClassCastException.
 */
class SurveyPunchPresenter(
    private val iView: FamilyPunchedView,
    message: Message,
    val replenish: Boolean
) : MessagePartakePresenter(iView as MessageView, message) {
    
    /**
     * Unlike the plain punch presenter, this override does not call super.getDisposables().
     */
    override fun getDisposables() {
        val view = messageView
        // 设置标题
        val title = MainApplication.getAppInstance().getString(R.string.punch_participate)
        view.setTitle(title)
        // 加载数据
        loadFamilyPunch()
    }
    
    override fun disposeAll() {
        // iView is the same object as messageView, only seen through its FamilyPunchedView type.
        val content = iView.text
        val punchCard = message.punchcard
        // No validation happens here, so empty text with no media is still submitted.
        uploadSurvey(content, punchCard?.id, message.id)
    }
    
    private fun uploadSurvey(content: String, punchCardId: String?, messageId: String) {
        val result = PunchResult().apply {
            // The text goes into value rather than content.
            value = content
            // The image list is passed as it is, so an empty list stays an empty list instead of
            // becoming null.
            images = this@SurveyPunchPresenter.images
            if (videoList().isNotEmpty()) video = videoList()[0]
            if (audioList().isNotEmpty()) audio = audioList()[0]
        }
        
        val hasFiles = MessageContentUploader.hasFilesToUpload(result)
        
        val idealObservable = PunchCardFacade.getInstance()
            .joinSurveyPunch(result, punchCardId, messageId, replenish)
        
        val subscribeVal = idealObservable.subscribe(object : ValueListener.ValueListenerBase<WithProgress<SurveyPunchResponse>>() {
            override fun onValue(value: WithProgress<SurveyPunchResponse>?) {
                val partakeView = view
                // A response without data leaves the submission unfinished on the view, just as in
                // the plain presenter.
                if (partakeView.isPresent && value?.data != null) {
                    if (replenish) {
                        RxBusUtils.postEvent("PUNCH_REPLENISH_SUCCESS",
                            "PUNCH_REPLENISH_SUCCESS")
                    }
                    partakeView.get().finishSubmit(true)
                }
            }
            
            override fun onError(ex: Throwable) {
                val partakeView = view
                if (partakeView.isPresent) {
                    partakeView.get().finishSubmit(false)
                }
            }
        })
        
        // With no Activity or Fragment context the submission still runs, only without a progress
        // dialog.
        val context = when (val v = messageView) {
            is android.app.Activity -> v
            is androidx.fragment.app.Fragment -> v.context
            else -> null
        }
        
        context?.let {
            idealObservable.addObserver(
                ProgressDialogCallback(it, hasFiles, SurveyPunchCallback(subscribeVal))
            )
        }
        
        addRequests(subscribeVal)
    }
    
    // 获取家庭打卡情况
    private fun loadFamilyPunch() {
        val punchCard: PunchCard = message.punchcard
        val action = PunchCardFacade.getInstance()
            .isTodayPunched(punchCard.id, replenish)
            .subscribe(object : ValueListener.ValueListenerBase<FamilyPunchedResponse>() {
                override fun onValue(value: FamilyPunchedResponse?) {
                    // A null response is ignored, so the view keeps whatever it showed before.
                    if (value != null) {
                        iView.showFamilyPunched(value)
                    }
                }
            })
        addRequests(action)
    }
    
    /**
     * Running the task calls run on the wrapped Action, and does nothing if it is null.
     */
    private class SurveyPunchCallback(private val action: Action?) : Task {
        override fun execute() {
            action?.run()
        }
    }
}
