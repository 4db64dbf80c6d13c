/*
 * Presenter for the screen that adds an extra entry to an existing homework message, reusing the
 * media, link and attachment handling of MessagePartakePresenter. disposeAll validates the
 * content, builds an UpsetExtraHomeworkRequest with operate type ADD and uploads it. The view's
 * finishSubmit then receives true or false. When the view is an Activity or a Fragment, a progress
 * dialog observes the same upload, and every subscription goes through addRequests.
 */
package org.ixnozo.blackboard.android.features.message.homework.presenter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.request.UpsetExtraHomeworkRequest
import com.ixravel.logic.http.response.UpsetExtraHomeworkResponse
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.partake.mvp.presenter.MessagePartakePresenter
import org.ixnozo.blackboard.android.features.message.partake.mvp.view.MessageView
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.utils.NetworkUtils

class ExtraHomeworkPresenter : MessagePartakePresenter {

    private val partakeView: MessageView
    private var homework: Homework? = null

    constructor(view: MessageView, message: Message) : super(view, message) {
        this.partakeView = view
        this.homework = message.homeworkView
    }

    /**
     * Overrides the base property with the MessageView captured in the constructor.
     */
    override val view4: MessageView
        get() = partakeView

    override fun getDisposables(){
        // maxImages is set before the base call, so any use of it inside super.getDisposables
        // already sees the limit of 16.
        maxImages = 16
        super.getDisposables()
        view4.setTitle(MainApplication.getAppInstance().getString(R.string.homework_add))
        // Both text arguments are empty strings, so the editor starts blank.
        view4.setTextContent("", "")
    }

    fun unregisterEvents(): Boolean {
        // Returns true when the text is non-empty or any images, audio, video or attachments
        // exist. For example, empty text with one image still returns true. Links are not
        // considered here.
        return StringUtils.isNotEmpty(view4.text) || !this.images.isEmpty()
                || !this.audioList().isEmpty()
                || !this.videoList().isEmpty()
                || !this.attachmentList().isEmpty()
    }

    override fun disposeAll() {
        val content = view4.text
        // hashUrl shows its own toast whenever it returns false, so this early return needs no
        // further message.
        if (!hashUrl(content)) {
            return
        }
        val request = UpsetExtraHomeworkRequest()
        request.operateType = UpsetExtraHomeworkRequest.ADD
        request.homeworkId = this.message.id
        request.content = content
        // Empty collections are sent as null rather than as empty lists. For audio and video, only
        // the first collected item is sent.
        request.images = if (images.isNotEmpty()) images else null
        request.audio = if (audioList().isNotEmpty()) audioList().first() else null
        request.video = if (videoList().isNotEmpty()) videoList().first() else null
        request.attachements = if(attachmentList().isNotEmpty()) attachmentList() else null
        var extras : Extras? = null
        // Both link lists are merged into one Extras object, with extraLinks first. When neither
        // list has entries, extras stays null.
        if(extraLinks.isNotEmpty() || links.isNotEmpty()){
            extras = Extras()
            val linksList = mutableListOf<Extras.ExtrasLink>()
            linksList.addAll(extraLinks)
            linksList.addAll(links)
            extras.links = linksList
        }
        request.extras = extras

        uploadHomework(request)
    }

    private fun uploadHomework(request: UpsetExtraHomeworkRequest) {
        // Computed from the request before subscribing, then passed to the progress dialog as its
        // multipart flag.
        val isContentMultipart = MessageContentUploader.hasFilesToUpload(request)
        val observable = HomeworkRepository.getInstance().upsetExtraHomework(request)
        val action = observable.subscribe(object : ValueListener.ValueListenerBase<WithProgress<UpsetExtraHomeworkResponse>>() {
            override fun onValue(value: WithProgress<UpsetExtraHomeworkResponse>?) {
                this.handleResponse(value as WithProgress<UpsetExtraHomeworkResponse>?)
            }

            private fun handleResponse(value: WithProgress<UpsetExtraHomeworkResponse>?) {
                // The view must still be present and the value must carry data. A value whose
                // getData() is null leaves the view untouched.
                if (getView().isPresent && value?.getData() != null) {
                    getView().get().finishSubmit(true)
                }
            }

            // Reports failure only while the view is still present; the error itself is not shown
            // to the user.
            override fun onError(error: Throwable) {
                if (getView().isPresent) {
                    getView().get().finishSubmit(false)
                }
            }
        })

        // The progress dialog needs a context, taken from the view if it is an Activity or a Fragment
        val context: Context? = when (view4) {
            is Activity -> view4 as Context
            is Fragment -> (view4 as Fragment).context
            else -> null
        }
        context?.let {
            // The dialog observes the same observable as the submit listener. SubmitCallback lets
            // it invoke the subscription's Action.
            observable.addObserver(ProgressDialogCallback(it, isContentMultipart, SubmitCallback(action)))
        }

        addRequests(action)
    }


    /**
     * Returns false with a toast when there is no content or no network. The checks run in that
     * order, so the empty-content message wins when both conditions hold.
     */
    private fun hashUrl(s: String): Boolean {
        if (StringUtils.isEmpty(s) && this.images.isEmpty() && this.videoList().isEmpty()
            && this.audioList().isEmpty()
            && this.extraLinks.isEmpty() && attachmentList().isEmpty()) {
            view4.showToast(MainApplication.getAppInstance().getString(R.string.homework_send_empty_content_waring))
            return false
        } else if (!NetworkUtils.isNetworkAvailable()) {
            view4.showToast(MainApplication.getAppInstance().getString(R.string.network_unavailable))
            return false
        }
        return true
    }

    override fun refreshState() {
        // Video stays enabled only while no video has been collected, which matches the request
        // sending at most one video.
        view4.setVideoEnabled(this.videoList().isEmpty())
    }

    /**
     * Adapts an Action to Task. execute does nothing when the Action is null.
     */
    private class SubmitCallback(private val delegate: Action?) : Task {

        override fun execute() {
            if (null != delegate) {
                delegate.run()
            }
        }
    }
}
