/*
 * Presenter for joining a punch card with text and media. On setup it sets the title and shows the
 * card's tags as labels. On submit it checks the input and network, builds a PunchResult and sends
 * it through PunchCardFacade.joinPunch. A listener reports success or failure back to the view,
 * and in replenish mode a bus event is posted on success. When the view is an Activity or
 * Fragment, a progress dialog observer is attached whose task runs the stored subscription, and
 * the subscription is handed to addRequests.
 */
package org.ixnozo.blackboard.android.features.message.partake.mvp.presenter

import com.common.module.rx.RxBusUtils
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.punch.ParticipatesPunchResponse
import com.ixravel.logic.model.punch.PunchResult
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.partake.mvp.view.MessageView
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils

class PunchParticipatePresenter(
    view: MessageView,
    message: Message,
    val replenish: Boolean
) : MessagePartakePresenter(view, message) {
    /**
     * Read once at construction and may be null; uploadResult reads message.punchcard again
     * instead, turning a missing id into "".
     */
    private val punchCard: PunchCard? = message.punchcard
    
    /**
     * Kept in a field so the progress dialog's task, created later, can reach this request; it is
     * assigned before that observer is added.
     */
    private var subscription: Action? = null
    
    override fun getDisposables() {
        super.getDisposables()
        
        val view = messageView
        // 设置标题
        val title = MainApplication.getAppInstance().getString(R.string.punch_participate)
        view.setTitle(title)
        // 设置标签
        if (StringUtils.isNotEmpty(punchCard?.tag)) {
            val tags = ContentUtils.splitToList(punchCard?.tag ?: "")
            view.setLabels(tags)
        }
    }
    
    override fun disposeAll() {
        val content = messageView.text
        // A failed check has already shown a toast, so returning here is the whole rejection path.
        if (!validateContent(content)) {
            return
        }
        
        val result = PunchResult().apply {
            this.content = content
            // An empty image list is sent as null, not as an empty list.
            images = if (this@PunchParticipatePresenter.images.isNotEmpty()) 
                this@PunchParticipatePresenter.images else null
            // Only the first audio and the first video are sent; any others are dropped from this
            // result.
            audio = if (audioList().isNotEmpty()) audioList().first() else null
            video = if (videoList().isNotEmpty()) videoList().first() else null
            // The card's labels, as handed to the view in getDisposables, become one comma-joined
            // string, e.g. ["a","b"] gives "a,b".
            tag = joinTags(ContentUtils.splitToList(punchCard?.tag ?: ""))
        }
        
        uploadResult(result)
    }
    
    private fun uploadResult(result: PunchResult) {
        val punchCardId = message.punchcard?.id ?: ""
        // Worked out from the finished result before sending, and handed to the progress dialog
        // below.
        val hasFiles = MessageContentUploader.hasFilesToUpload(result)
        
        val idealObservable = PunchCardFacade.getInstance()
            .joinPunch(result, punchCardId, message.id, replenish)
        
        val subscribeVal = idealObservable.subscribe(object : ValueListener.ValueListenerBase<WithProgress<ParticipatesPunchResponse>>() {
                    override fun onValue(value: WithProgress<ParticipatesPunchResponse>?) {
                        val msgView = view
                        // Success needs both a live view and a response carrying data; a value
                        // whose data is null does nothing, so finishSubmit is not called.
                        if (msgView.isPresent && value?.data != null) {
                            if (replenish) {
                                RxBusUtils.postEvent("PUNCH_REPLENISH_SUCCESS", 
                                    "PUNCH_REPLENISH_SUCCESS")
                            }
                            msgView.get().finishSubmit(true)
                        }
                    }

                    override fun onError(ex: Throwable) {
                        val msgView = view
                        if (msgView.isPresent) {
                            msgView.get().finishSubmit(false)
                        }
                    }
                })
        
        subscription = subscribeVal
        
        // Any other kind of view gives a null context, so no progress dialog is shown, though the
        // request still runs.
        val context = when (val v = messageView) {
            is android.app.Activity -> v
            is androidx.fragment.app.Fragment -> v.context
            else -> null
        }
        
        context?.let {
            idealObservable.addObserver(
                ProgressDialogCallback(it, hasFiles, object : Task {
                    override fun execute() {
                        subscription?.run()
                    }
                })
            )
        }
        
        addRequests(subscribeVal)
    }
    
    private fun validateContent(content: String): Boolean {
        // The content check comes before the network check, so an empty message shows the
        // empty-content warning even when offline.
        if (StringUtils.isEmpty(content) && images.isEmpty() 
            && videoList().isEmpty() && audioList().isEmpty()) {
            val warning = MainApplication.getAppInstance()
                .getString(R.string.send_msg_empty_content_waring)
            messageView.showToast(warning)
            return false
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            val warning = MainApplication.getAppInstance()
                .getString(R.string.network_unavailable)
            messageView.showToast(warning)
            return false
        }
        return true
    }
    
    /**
     * Null and empty lists both give an empty string; otherwise each tag gets a trailing comma and
     * the last comma is removed, so ["x"] becomes "x," and then "x".
     */
    private fun joinTags(tags: List<String>?): String {
        val builder = StringBuffer()
        if (tags.isNullOrEmpty()) {
            return builder.toString()
        }
        for (tag in tags) {
            builder.append(tag).append(",")
        }
        builder.deleteCharAt(builder.lastIndexOf(","))
        return builder.toString()
    }
}
