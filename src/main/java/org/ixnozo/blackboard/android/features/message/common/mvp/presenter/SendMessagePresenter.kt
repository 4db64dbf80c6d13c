/*
 * Base presenter for composing a message. It keeps the images, videos, voice clips, attachments,
 * links and chosen classroom receivers, and pushes every change to the MessageView. start() loads
 * the sender's classrooms on a background scheduler while a subclass fills the content from a
 * forwarded message, a draft or a blank start. Each add or remove goes through addItems or
 * removeItems, which change the list, call a view binder and then updateViews. send() turns
 * receivers into MessageReceiver entries, drops local files that no longer exist and hands the
 * entries to the subclass; cancel() stops a pending audio download and disposes requests.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.presenter

import android.webkit.URLUtil
import com.baidu.mobstat.StatService
import com.common.module.AppExecutors
import com.common.module.rx.RxBusUtils
import com.common.module.model.IndexedMessage
import com.common.module.view.ToastHelper
import com.ixravel.commons.Callback
import com.ixravel.commons.JsonConverter
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.coremedia.core.Starter
import com.ixravel.core.observable.Action
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.MessageReceiver
import com.ixravel.logic.model.RoomMember
import com.ixravel.logic.model.User
import com.ixravel.logic.model.Video
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import com.zhy.http.okhttp.request.RequestCall
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.Call
import java.io.File
import java.util.Collections
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageView
import org.ixnozo.blackboard.android.features.message.common.model.ClassroomMembers2
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * If forwardMessage is non-null, start() applies it ahead of any draft. A non-empty classroomId
 * limits classroom loading and selection to that one classroom. sendType is carried into the
 * success event.
 */
abstract class SendMessagePresenter(
        val sendType: Int,
        private val forwardMessage: Message?,
        val mode: Int,
        val classroomId: String?,
        val view: MessageView,
        var content: String?
) : BasePresenter<MessageView>(view) {

    /**
     * Filled only by the success callback in loadClassroomsAsync, so until loading finishes it is
     * empty and findClassroom returns null.
     */
    protected val allClassrooms: MutableList<Classroom> = ArrayList()
    /**
     * The setter ignores zero and negative values. For example, setting 0 leaves the limit at 9.
     */
    var maxImages = 9
        set(maxImages) {
            if (maxImages > 0) {
                field = maxImages
            }
        }
    val maxAttachments = 5
    val maxVideos = 1
    /**
     * Changed through updateEndTime or the cursor property; the setter is protected, so only this
     * class and its subclasses can write it.
     */
    var endTime = 0L
        protected set
    /**
     * Written together with isReady in setOffsetAndReady, and read back through deliveryTime and
     * getCurrentOffset.
     */
    protected var offset = 0L
    /**
     * Holds one ClassroomMembers2 per selected classroom. buildReceiverList rebuilds it and
     * setReceivers replaces it; send() reads it through buildReceivers.
     */
    protected val receivers: MutableList<ClassroomMembers2> = ArrayList()
    /**
     * Only the most recent audio download is tracked. The callbacks set it back to null, and
     * cancel() aborts it.
     */
    private var downloadCall: RequestCall? = null
    /**
     * Replaced by the forwarded message's type in start(); it otherwise stays BLACKBOARD.
     */
    protected var fromType: Message.FromType = Message.FromType.BLACKBOARD
    protected val images: MutableList<Image> = ArrayList()
    protected val videos: MutableList<Video> = ArrayList()
    protected val voices: MutableList<Audio> = ArrayList()
    protected val attachments: MutableList<MessageAttachment> = ArrayList()
    /**
     * links come from messages and addLinkList, while extraLinks is replaced wholesale by
     * setLinks. The view shows both together, links first, and isSendable counts only links.
     */
    protected val links: MutableList<Extras.ExtrasLink> = ArrayList()
    protected val extraLinks: MutableList<Extras.ExtrasLink> = ArrayList()
    /**
     * Stays -1 until setSelectedIndex is called; this class only stores and returns it.
     */
    private var selectedPosition = -1

    /**
     * This presenter never sets the flag itself. Callers set it with setInited, and subclasses
     * read it with isInited.
     */
    private var initialized = false
    /**
     * Changed only together with offset, and forwarded to the view by updateEndTime.
     */
    var isReady = false
        private set

    // Names the subclasses use for the view, the end time and the delayed send time.
    protected val messageView: MessageView get() = view
    protected fun getView3(): MessageView = view
    protected var cursor: Long
        get() = endTime
        set(value) { endTime = value }
    protected val deliveryTime: Long get() = offset

    /** Id of the template the message was started from; sent along with the message. */
    protected var templateId: String? = null

    fun setDefaultTemplateId(templateId: String?) {
        this.templateId = templateId
    }

    /** Fills the message from a chosen template, the way a forwarded message is shown. */
    fun setTemplateSource(message: Message) {
        applyForwardMessage(message)
    }

    /** Pending requests, cancelled when the presenter is destroyed. */
    override fun addRequests(vararg requests: Action) {
        requests.forEach { addDisposable(it) }
    }

    protected fun isInited(): Boolean {
        return initialized
    }

    fun setInited(inited: Boolean) {
        this.initialized = inited
    }

    protected fun getSelectedIndex(): Int {
        return selectedPosition
    }

    open fun setSelectedIndex(selectedIndex: Int) {
        this.selectedPosition = selectedIndex
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change what send() uses without
     * refreshing the view.
     */
    fun getSelectedReceivers(): MutableList<ClassroomMembers2> {
        return receivers
    }

    fun getCurrentOffset(): Long {
        return offset
    }

    /**
     * Like getAttachmentList and getVideoList, this returns the backing list. Changes made through
     * it skip the view binders and updateViews.
     */
    fun getImageList(): MutableList<Image> {
        return images
    }

    fun getAttachmentList(): MutableList<MessageAttachment> {
        return attachments
    }

    fun getVideoList(): MutableList<Video> {
        return videos
    }

    /**
     * Classroom loading is only started here and finishes later on the main thread, so the
     * subclass hook chosen below runs before allClassrooms is filled. A forwarded message wins
     * over a draft, and a draft wins over a new message.
     */
    open fun start() {
        loadClassroomsAsync()

        if (forwardMessage != null) {
            fromType = forwardMessage.messageFromType
            applyForwardMessage(forwardMessage)
        } else if (hasDraft()) {
            loadDraft()
        } else {
            startNewMessage()
        }
    }

    /**
     * The download is cancelled before destroy() so its callbacks do not touch the view
     * afterwards.
     */
    open fun cancel() {
        downloadCall?.cancel()

        destroy()
    }


    /**
     * A linear search by id over the loaded classrooms; it returns null when nothing is loaded yet
     * or no id matches.
     */
    fun findClassroom(classRoomId: String?): Classroom? {
        if (allClassrooms.size <= 0) {
            return null
        }

        for (classroom in allClassrooms) {
            if (classroom.id == classRoomId) {
                return classroom
            }
        }

        return null
    }

    /**
     * isReady is passed along so the view can render the end time with the current ready state.
     */
    open fun updateEndTime(endTime: Long) {
        this.endTime = endTime
        view.setMessageEndTime(this.endTime, isReady)
    }

    /**
     * The existing voices are cleared first, so each call replaces the clips rather than adding to
     * them.
     */
    fun addVoices(voices: List<Audio>) {
        this.voices.clear()
        addItems(this.voices, voices, view::showAudios)
    }

    fun removeVoices(voices: List<Audio>) {
        removeItems(this.voices, voices, view::showAudios)
    }

    fun addImages(images: List<Image>) {
        // Only as many images as still fit under maxImages are added; the rest are dropped.
        if (this.images.size >= maxImages) {
            return
        }

        // Example: with 7 images held and the default limit of 9, a call with 5 images takes the
        // first 2, and the binder receives only those 2.
        addItems(this.images, images.take(maxImages - this.images.size), view::showImages)
    }

    open fun removeImages(images: List<Image>) {
        removeItems(this.images, images, view::showImages)
    }

    /**
     * Replaces the images without checking maxImages. The whole list goes to the view with true,
     * the way removeItems does, whereas addItems passes only the new items with false.
     */
    fun setImages(images: List<Image>) {
        this.images.clear()
        this.images.addAll(images)

        view.showImages(images, true)

        updateViews()
    }

    /**
     * Clears first, so the given videos replace any held ones, and the view receives only the new
     * list.
     */
    fun setVideos(videos: List<Video>) {
        this.videos.clear()
        addItems(this.videos, videos, view::showVideos)
    }

    fun removeVideos(videos: List<Video>) {
        removeItems(this.videos, videos, view::showVideos)
    }

    fun addAttachments(attachments: MutableList<MessageAttachment>) {
        // 判断最大允许几个附件
        val attachments = ArrayList(attachments)
        while (attachments.size + this.attachments.size > maxAttachments) {
            attachments.removeAt(attachments.size - 1)
        }

        // When the list is already full nothing fits, and the method returns without touching the
        // view or calling updateViews.
        if (attachments.size <= 0) {
            return
        }

        addItems(this.attachments, attachments, view::showAttachments)
    }

    fun removeAttachments(attachments: List<MessageAttachment>) {
        removeItems(this.attachments, attachments, view::showAttachments)
    }

    /**
     * Appends without checking for duplicate URLs in links or extraLinks; the view receives only
     * the new links.
     */
    fun addLinkList(links: List<Extras.ExtrasLink>) {
        addItems(this.links, links, view::showExtraLinks)
    }

    /**
     * Replaces extraLinks and removes from links any entry whose URL appears in extraLinks, so
     * each URL is shown once, taken from extraLinks. Example: with links A, B and extraLinks set
     * to B2 and C, where B2 has B's URL, the view shows A, B2, C. This method does not call
     * updateViews.
     */
    fun setLinks(extraLinks: List<Extras.ExtrasLink>) {
        this.extraLinks.clear()
        this.extraLinks.addAll(extraLinks)

        for (link in this.extraLinks) {
            val linkIterator = this.links.iterator()
            while (linkIterator.hasNext()) {
                if (link.url == linkIterator.next().url) {
                    linkIterator.remove()
                }
            }
        }

        val links = ArrayList<Extras.ExtrasLink>()
        links.addAll(this.links)
        links.addAll(this.extraLinks)
        view.showExtraLinks(links, true)
    }

    /**
     * Each link is removed from both lists by equality. The view is refreshed only if something
     * was removed, but updateViews always runs.
     */
    fun removeLinks(links: List<Extras.ExtrasLink>) {
        var deleted = false
        for (extrasLink in links) {
            val result = this.links.remove(extrasLink)
            val result2 = extraLinks.remove(extrasLink)
            if (result || result2) {
                if (!deleted) {
                    deleted = true
                }
            }
        }

        if (deleted) {
            val links2 = ArrayList<Extras.ExtrasLink>()
            links2.addAll(this.links)
            links2.addAll(this.extraLinks)
            view.showExtraLinks(links2, true)
        }

        updateViews()
    }

    /**
     * Copies the given receivers into the held list and shows them in replace mode.
     */
    open fun setReceivers(receivers: List<ClassroomMembers2>) {
        this.receivers.clear()
        this.receivers.addAll(receivers)
        view.showMessageList(this.receivers, true)
    }


    fun downloadAudio(audio: Audio, callback: Callback<Audio>) {
        // When the name is empty, the file name falls back to the MD5 of the audio's URL, so
        // repeated calls for the same URL reuse one cached file.
        val fileName = if (StringUtils.isEmpty(audio.name)) md5OfUrl(audio.id) else audio.name
        val file = File(
                BlackboardFileUtils.getInstance().audioDownloadDir, fileName)

        // On a cache hit, the audio's id is rewritten to the local path and the callback runs at
        // once, with no network request.
        if (file.exists()) {
            audio.id = file.absolutePath
            callback.execute(audio)
        } else {
            if (URLUtil.isNetworkUrl(audio.id)) {
                view.showLoading()
                downloadCall = OkHttpUtils.get().url(audio.id).build()
                // The download writes straight into the cache file, so a later call finds the file
                // and skips the network.
                downloadCall?.execute(object : FileCallBack(file.parent, file.name) {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        view.hideLoading()
                        // A partial file is removed so the next call does not treat it as cached.
                        // The callback still runs, with the audio's id unchanged.
                        file.delete()
                        callback.execute(audio)
                        downloadCall = null
                    }

                    override fun onResponse(response: File, id: Int) {
                        view.hideLoading()
                        audio.id = response.absolutePath
                        callback.execute(audio)
                        downloadCall = null
                    }

                    override fun inProgress(progress: Float, total: Long, id: Int) {

                    }
                })
            } else {
                // The callback is not invoked on this path, so the caller gets only the toast.
                Logger2.logStackTrace(IllegalArgumentException("miss scheme in request url:" + JsonConverter.toJsonFromBean(audio)))
                ToastHelper.show("音频文件无法播放，请联系客服")
            }
        }
    }

    /**
     * Stores both values without notifying the view; the next updateEndTime passes the new ready
     * state on.
     */
    open fun setOffsetAndReady(offset: Long, ready: Boolean) {
        this.offset = offset
        this.isReady = ready
    }

    /**
     * The message counts as sendable when the subtitle or content text is non-empty or any media
     * list has items. extraLinks and receivers are not checked here.
     */
    open fun isSendable(): Boolean {
        var result = true
        result = result && (StringUtils.isNotEmpty(view.subTitleText)
                || StringUtils.isNotEmpty(view.contentText)
                || images.isNotEmpty()
                || videos.isNotEmpty()
                || links.isNotEmpty()
                || voices.isNotEmpty()
                || attachments.isNotEmpty())

        return result
    }

    open fun send() {
        val to = buildReceivers()

        // Empty receivers stop the send with the view's network error, before the subclass's
        // canSend gate runs.
        if (to.isEmpty()) {
            view.showNetworkError()
            return
        }

        if (!canSend()) {
            return
        }

        val options = AppPreferences.getInstance(MainApplication.gContext)
        /* 首次发布消息 */
        if (options.isFirstReleaseMsg()) {
            val myself = Myself.get()

            if (myself.role == User.Role.TEACHER) {
                var allSync = false

                // Each receiver may overwrite allSync, so the result follows the last receiver
                // that has selected teachers or other teachers. Example: A with selected teachers,
                // then B with none selected but others present, gives false. A receiver with
                // neither leaves the value as it was.
                for (classroomMembers in receivers) {
                    if (classroomMembers.teachers.isNotEmpty()) {
                        allSync = true
                    } else if (classroomMembers.classroom.teachersExpectMyself.isNotEmpty()) {
                        allSync = false
                    }
                }

                view.setEditable(allSync, Callback<Boolean> { result ->
                    if (result) {
                        if (removeMissingFiles()) {
                            updateViews()
                            view.showToast(MainApplication.getAppInstance().getString(R.string.release_files_not_exist))
                        } else {
                            sendToReceivers(to)
                        }
                    }
                })

                return
            }
        }

        // 判断发送的图片、语音和视频是否存在，若不存在，删除并提示用户
        if (removeMissingFiles()) {
            updateViews()

            val msg = MainApplication.getAppInstance().getString(R.string.release_files_not_exist)
            view.showToast(msg)
            return
        }

        sendToReceivers(to)
    }

    /**
     * An item counts as missing only when its path starts with "/" and no file exists there, so
     * remote URLs are always kept. The paths checked are the voice id, the image original, the
     * video playUrl and the attachment id. Each list is shown again only if it lost items, and the
     * result is true if any list did.
     */
    private fun removeMissingFiles(): Boolean {
        var needUpdate = false

        var toUpdate = false
        var result = false

        run {
            val iterator = voices.iterator()
            while (iterator.hasNext()) {
                val voice = iterator.next()
                val exists = !voice.id.startsWith("/") || File(voice.id).exists()
                if (!exists) {
                    iterator.remove()
                    toUpdate = true
                    result = true
                }
            }
        }

        if (toUpdate) {
            view.showAudios(voices, true)
        }

        if (result && !needUpdate) {
            needUpdate = true
        }

        toUpdate = false
        result = false

        run {
            val imageIterator = images.iterator()
            while (imageIterator.hasNext()) {
                val image = imageIterator.next()
                val exists = !image.original.startsWith("/") || File(image.original).exists()
                if (!exists) {
                    imageIterator.remove()
                    toUpdate = true
                    result = true
                }
            }
        }


        if (toUpdate) {
            view.showImages(images, true)
        }

        if (result && !needUpdate) {
            needUpdate = true
        }

        toUpdate = false
        result = false

        run {
            val videoIterator = videos.iterator()
            while (videoIterator.hasNext()) {
                val video = videoIterator.next()
                val exists = !video.playUrl.startsWith("/") || File(video.playUrl).exists()
                if (!exists) {
                    videoIterator.remove()
                    toUpdate = true
                    result = true
                }
            }
        }

        if (toUpdate) {
            view.showVideos(videos, true)
        }

        if (result && !needUpdate) {
            needUpdate = true
        }

        toUpdate = false
        result = false

        run {
            val attachmentIterator = attachments.iterator()
            while (attachmentIterator.hasNext()) {
                val attachment = attachmentIterator.next()

                val exists = !attachment.id.startsWith("/") || File(attachment.id).exists()
                if (!exists) {
                    attachmentIterator.remove()
                    toUpdate = true
                    result = true
                }
            }
        }

        if (toUpdate) {
            view.showAttachments(attachments, true)
        }

        if (result && !needUpdate) {
            needUpdate = true
        }

        return needUpdate
    }


    /**
     * Appends the new items, passes only those to the binder with false, then refreshes the view
     * flags.
     */
    private fun <T> addItems(target: MutableList<T>, result: List<T>, binder: (List<T>, Boolean) -> Unit) {
        target.addAll(result)
        binder(result, false)
        updateViews()
    }

    /**
     * Removes the first equal occurrence of each item. The binder is called with the whole
     * remaining list and true, and only if something was removed; updateViews runs either way.
     */
    private fun <T> removeItems(target: MutableList<T>, result: List<T>, binder: (List<T>, Boolean) -> Unit) {
        var deleted = false
        for (t in result) {
            val removed = target.remove(t)
            if (removed && !deleted) {
                deleted = true
            }
        }
        if (deleted) {
            binder(target, true)
        }
        updateViews()
    }

    /**
     * Refreshing is enabled only while there are no images, voices or attachments. Load-more,
     * footer and header stay on only while no video is held, so a single video turns all three
     * off.
     */
    protected open fun updateViews() {
        view.setRefreshing(images.isEmpty() && voices.isEmpty() && attachments.isEmpty())
        view.setLoadMoreEnabled(videos.isEmpty())
        view.setFooterVisible(videos.isEmpty())
        view.setHeaderVisible(videos.isEmpty())
    }

    /**
     * Content goes through the normal add paths, so the image and attachment limits apply, voices
     * and videos replace the current ones, and links are appended. Each step refreshes the view
     * separately.
     */
    protected fun fillFromMessage(message: Message) {
        if (message.messageImages != null) {
            addImages(message.messageImages!!)
        }
        if (message.messageAudio != null) {
            addVoices(listOf(message.messageAudio))
        }
        if (message.messageAttachment != null) {
            addAttachments(message.messageAttachment!!)
        }
        if (message.messageVideo != null) {
            setVideos(listOf(message.messageVideo!!))
        }
        if (message.messageExtra != null && message.messageExtra.hasLinks()) {
            val links = ArrayList<Extras.ExtrasLink>()
            links.addAll(message.messageExtra.links!!)
            addLinkList(links)
        }
    }

    /**
     * Unlike fillFromMessage, each list is replaced directly, skipping the image and attachment
     * limits. Each list is shown in replace mode, updateViews runs once at the end, and extraLinks
     * is left as it is.
     */
    protected fun fillDraftFromMessage(message: Message) {

        // 1 图片
        images.clear()
        if (message.messageImages != null && message.messageImages!!.size > 0) {
            images.addAll(message.messageImages!!)
        }
        view.showImages(images, true)


        // 2 语音
        voices.clear()
        if (message.messageAudio != null) {
            voices.add(message.messageAudio)
        }
        view.showAudios(voices, true)


        // 3 附件
        attachments.clear()
        if (message.messageAttachment != null) {
            attachments.addAll(message.messageAttachment!!)
        }
        view.showAttachments(attachments, true)


        // 4 视频
        videos.clear()
        if (message.messageVideo != null) {
            videos.add(message.messageVideo!!)
        }
        view.showVideos(videos, true)


        // 5 链接
        links.clear()
        if (message.messageExtra != null && message.messageExtra.hasLinks()) {
            links.addAll(message.messageExtra.links!!)
        }

        view.showExtraLinks(links, true)

        updateViews()
    }

    /**
     * 根据已选的接收者生成发送对象列表
     */
    protected fun buildReceivers(): List<MessageReceiver> {
        // CLASSROOM requires every member to be speakable and every teacher, manager included, to
        // be selected. NORMAL applies when all speakable and common users are selected, and sends
        // the selected teachers' ids as additions. Otherwise OPTIONAL lists every id, teachers
        // first. Example: with 3 teachers and 20 users, failing the first test, choosing 2
        // teachers and all 20 users gives NORMAL with 2 additions; choosing 2 teachers and 15
        // users gives OPTIONAL with 17 ids.
        val to = ArrayList<MessageReceiver>()

        for (e in receivers) {
            val messageReceiver = MessageReceiver()
            messageReceiver.setClassroomId(e.classroom.id)

            if (e.isAllMembersSpeakable && e.classroom.teachersIncludeManager.size == e.teachers.size) {
                messageReceiver.setType(MessageReceiver.Type.CLASSROOM)
            } else if (e.members.size == e.classroom.speakableAndCommonUsers.size) {
                messageReceiver.setType(MessageReceiver.Type.NORMAL)

                val teachers1 = e.teachers

                // A null result from mapList becomes an empty list, so the additions are never
                // null.
                val additions = ContentUtils.mapList(teachers1) { it.id } ?: ArrayList<String>()

                messageReceiver.setAdditions(additions)
            } else {
                messageReceiver.setType(MessageReceiver.Type.OPTIONAL)

                messageReceiver.setReceiverIds(ArrayList())

                val receiverIds = messageReceiver.getReceiverIds()

                val receiverAdditions = ContentUtils.mapList(e.teachers) { it.id } ?: ArrayList<String>()
                receiverIds.addAll(receiverAdditions)

                val receiverIds2 = messageReceiver.getReceiverIds()

                val receiverAdditions2 = ContentUtils.mapList(e.members) { it.id } ?: ArrayList<String>()
                receiverIds2.addAll(receiverAdditions2)
            }

            to.add(messageReceiver)
        }

        return to
    }

    /**
     * Records a StatService event and then posts the message on RxBus under SEND_MESSAGE_SUCCESS,
     * tagged with sendType.
     */
    protected fun onSendSuccess(message: Message?) {
        StatService.onEvent(Starter.context, "send_msg_success",
                MainApplication.getAppInstance().resources.getString(R.string.send_msg_success))

        RxBusUtils.postEvent("SEND_MESSAGE_SUCCESS", IndexedMessage(sendType, message))
    }

    /**
     * With a classroomId, that classroom is selected if it was loaded; otherwise an empty list is
     * shown and receivers are left as they were. Without an id, a lone classroom is selected
     * automatically, and two or more show an empty list.
     */
    open fun applyClassroomSelection() {
        if (allClassrooms.isEmpty()) {
            // The user has no classroom to send to: the view offers to create one.
            view.showEmpty()
        } else {
            if (StringHelper.isNotEmpty(classroomId)) {
                val result = findClassroomById(allClassrooms, classroomId)

                if (null != result) {
                    val list = Collections.singletonList(result)

                    buildReceiverList(list)
                    view.showMessageList(receivers, allClassrooms.size > 1)
                } else {
                    view.showMessageList(ArrayList(), true)
                }
            } else {
                if (allClassrooms.size == 1) {
                    // 单个班级
                    val list = Collections.singletonList(allClassrooms.first())
                    buildReceiverList(list)
                    view.showMessageList(receivers, true)

                } else {
                    view.showMessageList(ArrayList(), true)
                }
            }
        }
    }

    /**
     * 异步加载显示班级的名称和成员名单
     */
    private fun loadClassroomsAsync() {
        // Every showLoading here is paired with a hideLoading in both the success and the error
        // callback.
        view.showLoading()

        // The query runs on the AppExecutors scheduler and the result is applied on the main
        // thread. On error the loading just ends, and allClassrooms keeps its previous content.
        addDisposable(Observable.create(ObservableOnSubscribe<List<Classroom>> { emitter ->
            val classrooms = ArrayList<Classroom>()

            // Given a classroomId, only that classroom is fetched, and the current user is
            // filtered out of its member list.
            if (StringUtils.isNotEmpty(classroomId)) {
                val classroomList = ClassroomFacade.get().getClassroomsByIds(Collections.singletonList(classroomId), true)
                val members: MutableList<RoomMember> = if (classroomList.isNotEmpty()) classroomList[0].members else ArrayList()

                filterMembers(members)
                classrooms.addAll(classroomList)
            } else {
                // Members are fetched only when exactly one classroom comes back, which matches
                // applyClassroomSelection selecting a classroom automatically only in that case.
                val classroomList = ClassroomFacade.get().getClassroomsByRoles(listOf(Classroom.Role.MANAGER, Classroom.Role.ADMIN, Classroom.Role.SPEAKABLE),
                        false)

                if (classroomList.size == 1) {
                    val members = ClassroomFacade.get().getRoomMembers(classroomList[0].id)
                    filterMembers(members)
                    classroomList[0].members = members
                }
                classrooms.addAll(classroomList)
            }

            emitter.onNext(classrooms)
            emitter.onComplete()
        }).subscribeOn(AppExecutors.getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe({ classrooms: List<Classroom> ->
            allClassrooms.clear()
            allClassrooms.addAll(classrooms)
            applyClassroomSelection()
            view.hideLoading()
        }, { _: Throwable -> view.hideLoading() }))
    }

    /**
     * Removes at most one entry: the first whose id is the current user's and whose role is not
     * SPEAKABLE. A speakable current user stays in the list.
     */
    private fun filterMembers(members: MutableList<RoomMember>) {
        if (members.isEmpty()) return
        val iterator = members.iterator()
        while (iterator.hasNext()) {
            val member = iterator.next()
            val id = member.id
            val myself = Myself.get()
            if (StringUtils.equals(id, myself.userId) && member.classroomRole != Classroom.Role.SPEAKABLE) {
                iterator.remove()
                break
            }
        }
    }

    /**
     * The same id match as findClassroom, applied to the given list rather than allClassrooms.
     */
    private fun findClassroomById(results: List<Classroom>, classroomId: String?): Classroom? {
        for (classroom in results) {
            if (classroom.id == classroomId) {
                return classroom
            }
        }

        return null
    }

    /**
     * Receivers are rebuilt with one entry per classroom, and users are always the speakable and
     * common users. Teachers are included for the SPEAKABLE role, and for other roles only when
     * the synchronous-teacher preference is on.
     */
    private fun buildReceiverList(results: List<Classroom>) {
        receivers.clear()

        for (classroom in results) {
            val teacherList = ArrayList<RoomMember>()
            val userList = ArrayList<RoomMember>()

            when (classroom.role) {
                Classroom.Role.SPEAKABLE -> {
                    val admins = classroom.teachersIncludeManager
                    teacherList.addAll(admins)
                    val speakableUser = classroom.speakableAndCommonUsers
                    userList.addAll(speakableUser)
                }
                else -> {
                    val options = AppPreferences.getInstance(MainApplication.getAppInstance())

                    if (options.isSynchronousTeacher()) {
                        val admins = classroom.teachersIncludeManager
                        teacherList.addAll(admins)

                        val speakableUser = classroom.speakableAndCommonUsers
                        userList.addAll(speakableUser)
                    } else {
                        val speakableUser = classroom.speakableAndCommonUsers
                        userList.addAll(speakableUser)
                    }
                }
            }

            val receiver = ClassroomMembers2(classroom, userList, teacherList)
            receivers.add(receiver)
        }
    }

    /**
     * The hash is used as a stable cache file name for a given URL.
     */
    private fun md5OfUrl(url: String): String {
        return ContentUtils.md5(url)
    }

    /**
     * Subclass hooks: start() calls exactly one of applyForwardMessage, loadDraft or
     * startNewMessage, and send() calls canSend before the file check and sendToReceivers last.
     * setTemplateSource also routes through applyForwardMessage.
     */
    abstract fun applyForwardMessage(forwardMessage: Message)

    abstract fun applyDraftMessage(message: Message)

    abstract fun sendToReceivers(to: List<MessageReceiver>)

    abstract fun hasDraft(): Boolean

    abstract fun startNewMessage()

    abstract fun loadDraft()

    abstract fun saveDraft()

    abstract fun canSend(): Boolean

}
