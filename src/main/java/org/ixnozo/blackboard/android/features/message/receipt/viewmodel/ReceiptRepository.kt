package org.ixnozo.blackboard.android.features.message.receipt.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.UsersInClassroomRequest
import com.ixravel.logic.http.request.classroom.BatchNoticeVoiceOrMessageRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.User

class ReceiptRepository {
    private val classroomUsersData = MutableLiveData<List<User>>()
    private val unparticipatedUsersData = MutableLiveData<List<User>>()
    private val noticeUsersData = MutableLiveData<List<User>>()
    private val noticeResultData = MutableLiveData<BooleanResponse>()
    /**
     * Only users not already cached are requested; the cast assumes the result is a List<User>.
     */
    fun loadClassroomUsers(classroomId: String?, unCachedIds: List<String>) {
        ClassroomFacade.getInstance()
                .fetchUsersInClassroom(UsersInClassroomRequest(classroomId, unCachedIds))
                .subscribe(object : ValueListenerBase<List<User>>() {
                    override fun onValue(o: List<User>?) {
                        classroomUsersData.value = o as List<User>
                    }
                })
    }

    fun loadUnparticipatedUsers(classroomId: String?, unCachedIds: List<String>) {
        ClassroomFacade.getInstance()
                .fetchUsersInClassroom(UsersInClassroomRequest(classroomId, unCachedIds))
                .subscribe(object : ValueListenerBase<List<User>>() {
                    override fun onValue(o: List<User>?) {
                        // This writes classroomUsersData, so results reach classroomUsers
                        // observers and unparticipatedUsers never emits.
                        classroomUsersData.value = o as List<User>
                    }
                })
    }

    fun loadNoticeUsers(classroomId: String?, unCachedIds: List<String>) {
        ClassroomFacade.getInstance()
                .fetchUsersInClassroom(UsersInClassroomRequest(classroomId, unCachedIds))
                .subscribe(object : ValueListenerBase<List<User>>() {
                    override fun onValue(o: List<User>?) {
                        // No onError override, so a failed fetch leaves noticeUsers unchanged.
                        noticeUsersData.value = o as List<User>
                    }
                })
    }

    private fun submitNotice(request: BatchNoticeVoiceOrMessageRequest) {
        MessageFacade.getInstance().batchNoticeVoice(request)
                .subscribe(object : ValueListenerBase<BooleanResponse>() {
                    override fun onValue(o: BooleanResponse?) {
                        noticeResultData.value = o as BooleanResponse?
                    }
                })
    }

    /**
     * Both requests are built once per repository; only noticeVoiceRequest is used.
     */
    private val noticeVoiceRequest = BatchNoticeVoiceOrMessageRequest()
    private val noticeSmsRequest = BatchNoticeVoiceOrMessageRequest()

    fun sendNotice(noticeVoice: Boolean, message: Message, unParticipateUserIds: List<String>) {
        submitNotice(buildNoticeRequest(noticeVoice, message, unParticipateUserIds))
    }

    private fun buildNoticeRequest(noticeVoice: Boolean, message: Message, userIds: List<String>): BatchNoticeVoiceOrMessageRequest {
        // The same request object is reused for every send, so a new call overwrites the fields of
        // one still in flight.
        val request: BatchNoticeVoiceOrMessageRequest = noticeVoiceRequest
        request.messageId = message.id
        request.userIds = userIds
        // Voice and SMS are exclusive: exactly one of isNoticeVoice and isSms is true.
        request.isNoticeVoice = noticeVoice
        request.isSms = !noticeVoice
        return request
    }

    /**
     * Public read-only views over the mutable backing data.
     */
    val classroomUsers: LiveData<List<User>>
        get() = classroomUsersData

    val unparticipatedUsers: LiveData<List<User>>
        get() = unparticipatedUsersData

    val noticeUsers: LiveData<List<User>>
        get() = noticeUsersData

    val noticeResult: LiveData<BooleanResponse>
        get() = noticeResultData
}
