/*
 * Keeps the images, videos, audios, attachments and links of a message in lists and keeps a
 * MessageView in step with them. getDisposables applies the optional ResultContentable through
 * loadResult and then paints the image list. Each add or remove changes a list, passes the change
 * to the view, then calls refreshState, which makes video mutually exclusive with images, audio
 * and attachments. Links live in two lists, links and extraLinks, which are merged whenever the
 * view is refreshed. playAudio turns an audio into a local file, downloading it when needed, and
 * keeps the pending request in call so cancel can stop it.
 */
package org.ixnozo.blackboard.android.features.message.partake.mvp.presenter

import android.webkit.URLUtil
import com.common.module.view.ToastUtils
import com.ixravel.commons.Callback
import com.ixravel.commons.JsonConverter
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.network.ResultContentable
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.Video
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import com.zhy.http.okhttp.request.RequestCall
import okhttp3.Call
import org.ixnozo.blackboard.android.features.message.partake.mvp.view.MessageView
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import java.io.File

/**
 * Subclasses supply disposeAll; the contentable given here is not applied at construction, only
 * when getDisposables or loadResult runs.
 */
abstract class MessagePartakePresenter constructor(
    val messageView: MessageView,
    val message: Message,
    val contentable: ResultContentable? = null
) : BasePresenter<MessageView>(messageView) {

    /** The view as subclasses reach it; a subclass may narrow it. */
    protected open val view4: MessageView
        get() = messageView

    /**
     * Enforced by addImages only; setImages accepts any number of images.
     */
    var maxImages: Int = 9
        protected set

    var maxVideos: Int = 1
        private set

    /**
     * Enforced by addAttachments: with 3 held and 4 incoming, the incoming list is cut to 2.
     */
    var maxAttachments: Int = 5
        private set

    protected var images: MutableList<Image> = ArrayList()
        private set

    val videos: MutableList<Video> = ArrayList()

    val audios: MutableList<Audio> = ArrayList()

    protected val attachments: MutableList<MessageAttachment> = ArrayList()

    protected val links: MutableList<Extras.ExtrasLink> = ArrayList()

    protected val extraLinks: MutableList<Extras.ExtrasLink> = ArrayList()

    protected val urls: MutableList<String> = ArrayList()

    /**
     * Set only while an audio download runs and reset to null in both download callbacks, so
     * cancel acts only on a live request.
     */
    private var call: RequestCall? = null


    /**
     * Content is applied first, so the final setImages call with needRemove true repaints the
     * whole image list, including images just added from contentable.
     */
    open fun getDisposables() {
        contentable?.let {
            loadResult(it)
        }
        messageView.setImages(images, true)
    }

    open fun cancel() {
        call?.cancel()
        destroy()
    }

    open fun loadResult(resultContentable: ResultContentable) {
        this.applyContent(resultContentable)
    }

    fun videoList(): List<Video> = videos

    fun imageList(): List<Image> = images

    fun audioList(): List<Audio> = audios

    fun attachmentList(): List<MessageAttachment> = attachments

    /**
     * Replaces rather than appends: the list is cleared first, and the view gets only the new
     * audios with needRemove false.
     */
    fun addAudios(voices: List<Audio>) {
        audios.clear();
        addItems(audios, voices, messageView::setAudios)
    }

    fun removeAudios(voices: List<Audio>) {
        removeItems(audios, voices, messageView::setAudios)
    }

    fun addImages(images: List<Image>) {
        // Only as many images as still fit under maxImages are added; once the limit is reached,
        // further images are ignored without notice.
        if (this.images.size >= maxImages) {
            return
        }
        // With maxImages 9 and 7 held, take(2) keeps only the first two incoming images.
        addItems(this.images, images.take(maxImages - this.images.size), messageView::setImages)
    }

    fun playAudio(audio: Audio, callback: Callback<Audio>) {
        // 判断文件是否存在
        val fileName = if (StringUtils.isEmpty(audio.name)) {
            hashUrl(audio.id)
        } else {
            audio.name
        }
        val file = File(BlackboardFileUtils.getInstance().audioDownloadDir, fileName)
        if (file.exists()) {
            // 1. 文件存在本地
            audio.id = file.absolutePath
            callback.execute(audio)
        } else if (URLUtil.isNetworkUrl(audio.id)) {
            // 2. 文件不存在本地
            val request = OkHttpUtils.get().url(audio.id)
            messageView.showLoading()
            call = request.build()
            // The download is written to the exact path checked above, so a later call finds the
            // file and skips the network.
            call?.execute(object : FileCallBack(file.parent, file.name) {
                override fun onError(call: Call, e: Exception, id: Int) {
                    messageView.hideLoading()
                    // The partial file is removed so it is not taken for a cached copy next time;
                    // the callback still runs with id left as the remote URL.
                    file.delete()
                    callback.execute(audio)
                    this@MessagePartakePresenter.call = null
                }

                override fun inProgress(progress: Float, total: Long, id: Int) {

                }

                override fun onResponse(response: File, id: Int) {
                    messageView.hideLoading()
                    audio.id = response.absolutePath
                    callback.execute(audio)
                    this@MessagePartakePresenter.call = null
                }
            });
        } else {
            // Neither cached nor an http or https URL: the error is logged and a toast is shown,
            // and the callback is never called.
            Logger2.logStackTrace(IllegalArgumentException("miss scheme in request url:${JsonConverter.toJsonFromBean(audio)}"))
            ToastUtils.show("音频文件无法播放，请联系客服");
        }
    }

    /**
     * Linear scan that returns the first image whose original matches, or null.
     */
    fun findImage(original: String): Image? {
        for (image in images) {
            if (image.original == original) {
                return image
            }
        }
        return null
    }

    fun removeImages(images: List<Image>) {
        removeItems(this.images, images, messageView::setImages)
    }

    /**
     * Replaces the list wholesale, with no check against maxImages, and tells the view to redraw
     * with needRemove true.
     */
    fun setImages(images: List<Image>) {
        this.images.clear()
        this.images.addAll(images)
        messageView.setImages(images, true)
        refreshState()
    }

    fun addVideos(videos: List<Video>) {
        this.videos.clear()
        addItems(this.videos, videos, messageView::setVideos)
    }

    fun removeVideos(videos: List<Video>) {
        removeItems(this.videos, videos, messageView::setVideos)
    }

    /**
     * The view receives only the new items with needRemove false, so it can append them, while the
     * backing list already holds the full set.
     */
    private fun <T> addItems(
        list: MutableList<T>,
        items: List<T>,
        onChanged: (list: List<T>, needRemove: Boolean) -> Unit
    ) {
        list.addAll(items)
        onChanged(items, false)
        refreshState()
    }

    /**
     * The view is told only if at least one item was really removed, and then gets the whole
     * remaining list; removing [a, x] when only a is held still triggers it. refreshState runs
     * either way.
     */
    private fun <T> removeItems(
        list: MutableList<T>,
        items: List<T>,
        onChanged: (list: List<T>, needRemove: Boolean) -> Unit
    ) {
        var need = false
        items.forEach {
            val result = list.remove(it)
            if (!need) {
                need = result
            }
        }
        if (need) {
            onChanged(list, true)
        }
        refreshState()
    }

    /**
     * Trims the caller's own list in place from its end; if nothing is left after trimming, it
     * returns before touching the view or refreshing state.
     */
    fun addAttachments(attachments: MutableList<MessageAttachment>) {
        // 超出上限时从末尾裁掉多余的附件
        while (attachments.size + this.attachments.size > maxAttachments) {
            attachments.removeAt(attachments.size - 1)
        }
        if (attachments.size <= 0) return
        addItems(this.attachments, attachments, messageView::setAttachments)
    }

    fun removeAttachments(attachments: List<MessageAttachment>) {
        removeItems(this.attachments, attachments, messageView::setAttachments)
    }

    open fun refreshState() {
        // Video is allowed only when no images, audios or attachments are held; images, audio and
        // attachments are allowed only while no video is held.
        messageView.setVideoEnabled(images.isEmpty() && audios.isEmpty() && attachments.isEmpty())
        messageView.setImageEnabled(videos.isEmpty())
        messageView.setAudioEnabled(videos.isEmpty())
        messageView.setAttachmentEnabled(videos.isEmpty())
    }

    private fun applyContent(resultContentable: ResultContentable) {
        // Each add below calls refreshState in turn; video comes after images and audio, so both
        // kinds can be loaded together here.
        if (resultContentable.images != null) {
            addImages(resultContentable.images)
        }
        if (resultContentable.audio != null) {
            addAudios(mutableListOf(resultContentable.audio))
        }
        if (resultContentable.video != null) {
            addVideos(mutableListOf(resultContentable.video))
        }
        if (resultContentable.attachments != null) {
            addAttachments(resultContentable.attachments)
        }
        if (resultContentable.extras != null && resultContentable.extras.hasLinks()) {
            val list = ArrayList<Extras.ExtrasLink>()
            // A copy of the links is passed to addLinks.
            list.addAll(resultContentable.extras?.links!!)
            addLinks(list)
        }

    }

    private fun hashUrl(url: String): String {
        return ContentUtils.md5(url)
    }


    fun addLinks(links: List<Extras.ExtrasLink>) {
        // No check against extraLinks or existing entries, so the same url can appear twice.
        addItems(this.links, links, messageView::setLinks)
    }

    /**
     * 设置额外的外链：先从 links 中移除与额外外链 url 相同的项，再把 links 与额外外链一起交给 view 展示
     *
     * @param links 额外的外链
     */
    fun setExtraLinks(links: List<Extras.ExtrasLink>) {
        // Earlier extra links are dropped; links that match a new extra url are removed from links
        // for good and are not brought back when the extras change.
        extraLinks.clear()
        extraLinks.addAll(links)

        // 先移除 links 中与额外外链 url 相同的项
        extraLinks.forEach {
            val extra = it
            val iter = this.links.iterator()
            while (iter.hasNext()) {
                if (extra.url == iter.next().url) {
                    iter.remove()
                }
            }
        }

        // 合并 links 和额外外链后整体刷新
        val list = ArrayList<Extras.ExtrasLink>()
        list.addAll(this.links)
        list.addAll(extraLinks)
        // Regular links come first and extra links follow, and the view redraws the whole set.
        messageView.setLinks(list, true)
    }

    fun removeLinks(links: List<Extras.ExtrasLink>) {
        var need = false
        links.forEach {
            // Both lists are tried, so a link is removed wherever it sits; the view gets the
            // merged list only if something was removed.
            val result = this.links.remove(it)
            val result2 = this.extraLinks.remove(it)
            if (result || result2) {
                if (!need) {
                    need = true
                }
            }
        }
        if (need) {
            val list = ArrayList<Extras.ExtrasLink>()
            list.addAll(this.links)
            list.addAll(this.extraLinks)
            messageView.setLinks(list, true)
        }
        refreshState()
    }

    abstract fun disposeAll()
}
