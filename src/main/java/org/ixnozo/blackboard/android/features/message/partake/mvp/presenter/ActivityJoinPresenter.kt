/*
 * Collects what the user typed and attached in a message view and submits it as a growth record
 * tied to an activity message. Setup fills in the title and the activity's tags as labels. A
 * submit first runs the empty-content and network checks, then builds a GrowthRecordBean inside a
 * GrowthInsertRequest and passes it to sendGrowthRequest. That method subscribes to the upload,
 * reports success through EventBus and RxBus before finishing the view, and shows a progress
 * dialog only when the view is an Activity or Fragment.
 */
package org.ixnozo.blackboard.android.features.message.partake.mvp.presenter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.common.module.rx.RxBusUtils
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.GrowthRecordFacade
import com.ixravel.logic.http.request.growth.GrowthInsertRequest
import com.ixravel.logic.http.request.growth.GrowthInsertRequest.GrowthRecordBean
import com.ixravel.logic.model.Activities
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.growth.GrowthRecord
import org.greenrobot.eventbus.EventBus
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.entity.Payload
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.partake.mvp.view.MessageView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 该类支持Image,Audio,Video以及无附件的纯文本Growth
 */
class ActivityJoinPresenter(
    view: MessageView,
    message: Message
) : MessagePartakePresenter(view, message) {

    /**
     * Null when the message carries no activity; every use below goes through a null check or safe
     * call, so the submit still runs, just without user ids or the ONLY_SELF permission.
     */
    private val activity: Activities? = message.activity

    override fun getDisposables() {
        super.getDisposables()

        view4.setTitle(MainApplication.getAppInstance().getString(R.string.participate))
        if (StringUtils.isNotEmpty(activity?.tag)) {
            view4.setLabels(ContentUtils.splitToList(activity?.tag ?: ""))
        }
    }

    override fun disposeAll() {
        val content: String = view4.text
        // A false result means a toast has already been shown and nothing is built or uploaded.
        if (!hashUrl(content)) return
        val bean = GrowthRecordBean()
        bean.content = content
        bean.createBy = Myself.get().userId
        // With no classroom users, userids stays null; otherwise their ids are joined, so users u1
        // and u2 give "u1,u2".
        if (activity?.userOfClassrooms == null || activity?.userOfClassrooms.isNullOrEmpty()) {
            bean.userids = null
        } else {
            val array: MutableList<String> = ArrayList()
            for (pair in activity?.userOfClassrooms ?: ArrayList()) {
                array.add(pair.userId)
            }
            bean.userids = joinUserIds(array)
        }
        // Only an activity that exists and is not open sets ONLY_SELF; with an open or missing
        // activity, permissions is left unset.
        if (activity != null && !activity.isOpen) {
            bean.permissions = "ONLY_SELF"
        } // 当会话为非public等，设置栏目权限

        val request = GrowthInsertRequest()
        // Empty lists are sent as null rather than empty, and only the first audio and the first
        // video go into the request even when more were picked.
        request.growthRecordImageList = if (images.isEmpty()) null else images
        request.audio = if (audios.isEmpty()) null else audios.first()
        request.growthRecordVideo = if (videoList().isEmpty()) null else videoList().first()
        request.tag = if (urls.isEmpty()) null else StringHelper.joinWithComma(urls)
        request.growthRecord = bean
        request.activityId = message.id
        request.tag = activity?.tag
        request.activityCreateBy = message.sender?.id
        sendGrowthRequest(request)
    } // disposeAll

    private fun sendGrowthRequest(request: GrowthInsertRequest) {
        val hasFile = MessageContentUploader.hasFilesToUpload(request)
        val observery = GrowthRecordFacade.getInstance().uploadRecord(request, request.activityId)
        val subscription = observery.subscribe(object : ValueListenerBase<WithProgress<GrowthRecord?>>() {
            override fun onValue(value: WithProgress<GrowthRecord?>) {
                // A result counts as success only when its data is non-null and the view is still
                // present; the Payload with index 9 and the SEND_ACTIVITY_RESULT_SUCCESS event are
                // posted before the view is told to finish.
                if (optionalView.isPresent && value.data != null) {
                    val payload = Payload()
                    payload.key = value.data
                    payload.index = 9
                    EventBus.getDefault().post(payload)
                    RxBusUtils.postEvent("SEND_ACTIVITY_RESULT_SUCCESS", value.data!!)
                    (optionalView.get() as MessageView).finishSubmit(true)
                }
            }

            override fun onError(detail: Throwable) {
                if (optionalView.isPresent) {
                    (optionalView.get() as MessageView).finishSubmit(false)
                }
            }
        })
        // The progress dialog needs a Context, taken from the view when it is an Activity or a
        // Fragment; any other view gets no dialog, but the upload is already subscribed and still
        // runs.
        val context: Context? = if (view4 is Activity) {
            view4 as Activity
        } else if (view4 is Fragment) {
            (view4 as Fragment).context
        } else {
            null
        }
        if (context != null) {
            observery.addObserver(ProgressDialogCallback(context, hasFile, Task { subscription?.run() }))
        }
        addRequests(subscription)
    }

    private fun hashUrl(content: String): Boolean {
        if (StringUtils.isEmpty(content) && images.isEmpty() && videoList().isEmpty() && audios.isEmpty()) {
            view4.showToast(MainApplication.getAppInstance().getString(R.string.send_msg_empty_content_waring))
            return false
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            view4.showToast(MainApplication.getAppInstance().getString(R.string.network_unavailable))
            return false
        }
        return true
    }

    /**
     * Joins the ids with commas and no trailing comma, so ["a","b"] gives "a,b"; an empty list
     * would give an empty string.
     */
    private fun joinUserIds(array: List<String>): String {
        val buffer = StringBuffer()
        run {
            var i = 0
            val len = array.size
            while (i < len) {
                buffer.append(array[i])
                if (i != array.size - 1) {
                    buffer.append(",")
                }
                i++
            }
        }
        return buffer.toString()
    }
}
