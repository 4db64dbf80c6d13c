/*
 * Collects the parts of a growth record being composed (receivers, tags, images, videos and voice
 * clips) and sends them as one GrowthInsertRequest through GrowthRecordFacade. The view feeds
 * edits in through the add, remove and set methods, and each of these pushes the changed list back
 * to the view. The media helpers also recompute which inputs stay enabled. getDisposables seeds
 * the receivers by loading the classroom named by classroomId, if one is given. send then
 * validates the input, builds permissions from the receivers or from onlySelf, and uploads,
 * keeping the subscription through addDisposable.
 */
package org.ixnozo.blackboard.android.features.growth.mvp.presenter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.GrowthRecordFacade
import com.ixravel.logic.http.request.growth.GrowthInsertRequest
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.UserClassroomPair
import com.ixravel.logic.model.Video
import com.ixravel.logic.model.growth.GrowthRecord
import org.greenrobot.eventbus.EventBus
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.entity.Payload
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.growth.callback.GrowthView
import org.ixnozo.blackboard.android.features.message.common.model.ClassroomMembers2
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 发布成长纪录的present
 */
class GrowthRecordPresenter(
    val classroomId: String?,
    private val view: GrowthView
) : BasePresenter<GrowthView>(view) {
    /**
     * When true, updateReceivers ignores new lists, validateInput no longer requires receivers,
     * and fillPermissions writes ONLY_SELF instead of per-receiver ids.
     */
    var onlySelf: Boolean = false
        /**
         * 设置后 refresh UI
         */
        set(visible) {
            field = visible
            view.refresh()
        }
    /**
     * Upper bound enforced by addImages on the total number of images held.
     */
    val imageLimit = 9
    val videoLimit = 1
    private val tags: MutableList<String>
    val receivers: MutableList<ClassroomMembers2>
    val images: MutableList<Image>
    val videos: MutableList<Video>
    private val voices: MutableList<Audio>

    init {
        this.tags = ArrayList<String>()
        this.receivers = ArrayList<ClassroomMembers2>()
        this.images = ArrayList<Image>()
        this.videos = ArrayList<Video>()
        this.voices = ArrayList<Audio>()
    }

    /**
     * 初始化数据
     */
    @Override
    fun getDisposables() {
        // Shows the image list (still empty here) with the full-list flag before receivers are
        // resolved.
        view.showImages(images, true)
        if (StringUtils.isNotEmpty(classroomId)) {
            loadClassroom()
        } else {
            view.showComments(receivers, true)
        }
    }

    @Override
    fun unregisterEvents() {
        destroy()
    }

    /**
     * While onlySelf is true the incoming list is dropped and the current receivers stay as they
     * are.
     */
    fun updateReceivers(receivers: List<ClassroomMembers2>) {
        if (!onlySelf) {
            this.receivers.clear()
            this.receivers.addAll(receivers)
            view.showComments(this.receivers, true)
        }
    }

    fun setTags(tags: List<String>) {
        this.tags.clear()
        this.tags.addAll(tags)
    }

    /**
     * Clearing first makes this a replacement, not an append; send only uses voices[0].
     */
    fun addVoices(voices: List<Audio>) {
        this.voices.clear()
        addItems(this.voices, voices, view::showAudios)
    }

    fun removeVoices(voices: List<Audio>) {
        removeItems(this.voices, voices, view::showAudios)
    }

    /**
     * Caps the total at imageLimit: with 7 images held and 5 offered, take(2) adds two for 9; with
     * 9 already held nothing is added.
     */
    fun addImages(images: List<Image>) {
        if (this.images.size >= imageLimit) return
        addItems(this.images, images.take(imageLimit - this.images.size), view::showImages)
    }

    fun removeImages(images: List<Image>) {
        removeItems(this.images, images, view::showImages)
    }

    /**
     * Replaces the list wholesale and shows it with flag true; no imageLimit cap is applied here.
     */
    fun setImages(images: List<Image>) {
        this.images.clear()
        this.images.addAll(images)
        view.showImages(images, true)
    }

    /**
     * Clearing first makes this a replacement; send only uses videos[0].
     */
    fun setVideos(videos: List<Video>) {
        this.videos.clear()
        addItems(this.videos, videos, view::showVideos)
    }

    fun removeVideos(videos: List<Video>) {
        removeItems(this.videos, videos, view::showVideos)
    }

    /**
     * Appends, then hands the view only the newly added items with flag false, so the view can add
     * them to what it already shows.
     */
    private fun <T> addItems(
        items: MutableList<T>,
        newItems: List<T>,
        callback: (List<T>, Boolean) -> Unit
    ) {
        items.addAll(newItems)
        callback(newItems, false)
        updateViewState()
    }

    /**
     * Each entry removes at most one equal element. The view receives the whole remaining list
     * with flag true, and only if at least one element was actually removed.
     */
    private fun <T> removeItems(
        items: MutableList<T>,
        newItems: List<T>,
        callback: (List<T>, Boolean) -> Unit
    ) {
        var result = false
        for (newItem in newItems) {
            if (items.remove(newItem) && !result) result = true
        }
        if (result) {
            callback(items, true)
        }
        updateViewState()
    }

    /**
     * Text editing is enabled only when there are no images and no voices, and refreshing and
     * commenting only when there is no video.
     */
    private fun updateViewState() {
        view.setEditable(images.isNullOrEmpty() && voices.isNullOrEmpty())
        view.setRefreshing(videos.isNullOrEmpty())
        view.setCommentable(videos.isNullOrEmpty())
    }

    /**
     * Runs validation first, then builds the record bean and its permissions, wraps it with media
     * and tags, and uploads.
     */
    fun send() {
        val recordId = view.getRecordId()
        if (!validateInput(recordId)) return

        // The text from getRecordId becomes the record content, and the creator is the current
        // user (fillPermissions sets it again).
        val growthRecord = GrowthInsertRequest.GrowthRecordBean().apply {
            content = recordId
            val me = Myself.get()
            createBy = me.userId
        }
        growthRecord.let { fillPermissions(it) }

        val growth = GrowthInsertRequest().apply {
            // Empty lists become null instead of empty values. Of voices and videos only the first
            // element is sent, and tags are joined into one comma-separated string.
            growthRecordImageList = if (this@GrowthRecordPresenter.images.isNotEmpty()) this@GrowthRecordPresenter.images else null
            audio = if (voices.isNotEmpty()) voices[0] else null
            growthRecordVideo = if (videos.isNotEmpty()) videos[0] else null
            tag = if (tags.isNotEmpty()) StringHelper.joinWithComma(tags) else null
            setGrowthRecord(growthRecord)
        }
        uploadRecord(growth)
    }

    private fun uploadRecord(growth: GrowthInsertRequest) {
        // Whether the request carries files is passed to the progress dialog observer below.
        val updatable = MessageContentUploader.hasFilesToUpload(growth)
        val observable1 = GrowthRecordFacade.getInstance().uploadRecord(growth, "")
        val callback = object : ValueListener.ValueListenerBase<WithProgress<GrowthRecord>>() {
            override fun onValue(value: WithProgress<GrowthRecord>) {
                // Success is only reported while the view is still attached and the upload
                // produced a record. The record is posted on EventBus as a Payload with index 9,
                // and the view is made visible.
                if (getView().isPresent() && value.getData() != null) {
                    val payload = Payload()
                    payload.let {
                        it.key = value.getData()
                        it.index = 9
                    }
                    EventBus.getDefault().post(payload)
                    getView().get().setVisible(true)
                }
            }

            // On failure the view, if still attached, is hidden; nothing is posted.
            override fun onError(error: Throwable) {
                if (getView().isPresent()) {
                    getView().get().setVisible(false)
                }
            }
        }
        // The subscription is created before any progress observer is attached, and the upload
        // proceeds either way.
        val subscribe = observable1.subscribe(callback)
        // A Context exists only when the view is an Activity or a Fragment; otherwise no progress
        // dialog observer is added.
        val context: Context? = when (view) {
            is Activity -> view as Activity
            is Fragment -> (view as Fragment).context
            else -> null
        }
        if (context != null) {
            // The dialog's task runs the subscription's run() when it is invoked.
            val observer = ProgressDialogCallback<GrowthRecord>(context, updatable, Task { subscribe?.run() })
            observable1.addObserver(observer)
        }
        addDisposable(subscribe)
    }

    /**
     * Checks run in order (receivers, then content, then network), and the first failure stops
     * send. Tags alone do not count as content: no text, images, videos or voices gives the
     * empty-content warning.
     */
    private fun validateInput(recordId: String): Boolean {
        if (!onlySelf && receivers.isEmpty()) {
            view.showEmpty()
            return false
        }
        if (StringUtils.isEmpty(recordId) && images.isEmpty() && videos.isEmpty() && voices.isEmpty()) {
            val app = MainApplication.getAppInstance()
            val warning = app.getString(R.string.send_msg_empty_content_waring)
            view.showError(warning)
            return false
        }
        if (!NetworkUtils.isAvailable()) {
            val app = MainApplication.getAppInstance()
            val text = app.getString(R.string.network_unavailable)
            view.showError(text)
            return false
        }
        return true
    }

    /**
     * Whole classrooms and individual users are collected separately. A receiver with no teachers
     * and no members, or one flagged isAllMembersSpeakableExceptSelf, contributes its classroom
     * id. Otherwise each teacher and member is added as a user id plus a (user, classroom) pair.
     * Example: teacher t1 and member m1 in classroom c2 give userids "t1,m1" and pairs (t1,c2),
     * (m1,c2). Duplicate user ids across classrooms are kept.
     */
    private fun fillPermissions(growthRecord: GrowthInsertRequest.GrowthRecordBean) {
        if (!onlySelf) {
            growthRecord.permissions = "ALL"

            val classroomids = ArrayList<String>()
            val userids = ArrayList<String>()
            val userList = ArrayList<UserClassroomPair>()

            for (cm in receivers) {
                var classroom = cm.classroom
                /*老师和成员都是空，或者 isAllMembersSpeakableExceptSelf 时，转换成classroom*/
                val result = cm.teachers.isNullOrEmpty() && cm.members.isNullOrEmpty()
                if (result || cm.isAllMembersSpeakableExceptSelf()) {
                    classroomids.add(classroom.id)
                } else {
                    /*这里有老师或者有成员*/
                    val teachers = cm.teachers
                    val members = cm.members
                    teachers.forEach { user ->
                        classroom.let {
                            userids.add(user.id)
                            userList.add(UserClassroomPair(user.id, it.id))
                        }
                    }
                    members.forEach { user ->
                        classroom.let {
                            userids.add(user.id)
                            userList.add(UserClassroomPair(user.id, it.id))
                        }
                    }
                }
            }
            // Fields are left unset when their list is empty, so a request can carry classroom
            // ids, user ids, both or neither.
            if (classroomids.isNotEmpty()) {
                growthRecord.classroomids = joinWithComma(classroomids)
            }
            if (userList.isNotEmpty()) {
                growthRecord.userids = joinWithComma(userids)
                growthRecord.userList = userList
            }
        } else {
            growthRecord.permissions = "ONLY_SELF"
        }
        val me = Myself.get()
        growthRecord.createBy = me.userId
    }


    /**
     * Joins without a trailing separator: ["a","b","c"] becomes "a,b,c", and an empty list becomes
     * "".
     */
    private fun joinWithComma(items: List<String>): String {
        val sb = StringBuffer()
        for (i in items.indices) {
            sb.append(items[i])
            if (i != items.size - 1) sb.append(",")
        }
        return sb.toString()
    }

    /**
     * 加载班级
     */
    private fun loadClassroom() {
        // If no classroom is found, the still-empty receiver list is shown and loading stops.
        val classroom = ClassroomFacade.getInstance().getClassroom(classroomId, true)
            ?: run {
                view.showComments(receivers, true)
                return
            }
        val users = classroom.members
        // Removes every member whose id equals the current user's id. This is skipped when the
        // members list is null or the user id is empty.
        val iterator = users?.iterator()
        if (iterator != null){
            val me = Myself.get()
            if (StringUtils.isNotEmpty(me.userId)){
                while (iterator.hasNext()){
                    var user = iterator.next()
                    val id = user.id
                    val me = Myself.get()
                    val userId = me.userId
                    if (StringUtils.equals(id,userId ))
                        iterator.remove()
                }

            }

        }
        // The preference decides whether teachersIncludeManager is passed as a third argument
        // alongside the speakable and common users. Either way the entry is appended to receivers.
        if (AppPreferences.getInstance(MainApplication.getAppInstance()).isSynchronousTeacher) {
            receivers.add(
                ClassroomMembers2(
                    classroom,
                    classroom.speakableAndCommonUsers,
                    classroom.teachersIncludeManager
                )
            )
        } else {
            receivers.add(ClassroomMembers2(classroom, classroom.speakableAndCommonUsers))
        }
        // The view gets flag true only when the user's role in this classroom is MANAGER, ADMIN or
        // SPEAKABLE.
        val isStudentOrTeacher = classroom.role == Classroom.Role.MANAGER
                || classroom.role == Classroom.Role.ADMIN
                || classroom.role == Classroom.Role.SPEAKABLE
        view.showComments(receivers, isStudentOrTeacher)
    }
}
