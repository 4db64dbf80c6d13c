/*
 * Shows one live class's details on a page: it reads a serialized LiveClassDetails and a flag from
 * the fragment arguments, then fills text views and adds audio, video, image, link and attachment
 * views. Control runs from onLazyInitView into bindDetails, which sets the header texts and then
 * calls bindContent to hand each media part to its own binder, only when that part is non-null.
 * Taps are routed outward: video to VideoPlayActivity, audio-type attachments to a playlist of
 * every audio attachment, other files to a chooser, and links to ContentUtils.openLink. The
 * details field is the shared state every binder reads, so it must be set from the arguments, as
 * newInstance supplies them, before binding.
 */
package org.ixnozo.blackboard.android.features.message.live.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.app.hubert.guide.util.ScreenUtils
import com.common.module.region.DensityUtils
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Extras.ExtrasLink
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.Video
import com.ixravel.logic.model.liveclass.LiveClassDetails
import kotlinx.android.synthetic.main.fragment_live_class_detail_data.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.fragment.PageFragment
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.features.message.topic.comment.CommentTextBuilder
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.audioitems.PlaylistData
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.audio.module.AudioTrackInfo
import org.ixnozo.blackboard.android.support.file.util.FileUtil
import org.ixnozo.blackboard.android.support.video.activity.VideoPlayActivity
import org.ixnozo.blackboard.android.ui.widget.SimpleGridImageView
import org.ixnozo.blackboard.android.ui.widget.movement.SpanLinkMovementMethod
import org.ixnozo.blackboard.android.ui.widget.fileLink.SkinlessFileView
import org.ixnozo.blackboard.android.ui.widget.fileLink.SkinlessLinkView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class LiveClassDetailDataFragment : PageFragment<String>() {
    /**
     * Null until onLazyInitView reads the arguments; every binder goes through details?.let, so
     * nothing is bound when the argument is absent.
     */
    private var details: LiveClassDetails? = null
    private var isTop: Boolean = false
    /**
     * One NoticeDelegate serves the image grid for creating, loading and opening its image views.
     */
    private val delegate = NoticeDelegate()

    override fun createContentView(inflater: LayoutInflater): View? {
        return inflater.inflate(R.layout.fragment_live_class_detail_data, null, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The data arrives in the arguments rather than from a request, so the loading state is
        // switched off at once.
        setLoading(false)
        // The safe cast yields null instead of throwing when the argument is missing or of another
        // type.
        details = arguments?.getSerializable(KEY_LIVE_CLASS_DETAIL) as? LiveClassDetails
        isTop = arguments?.getBoolean(KEY_IS_TOP)?:false
        bindDetails()
        // Bottom padding is given in dp; setContentPadding truncates it to an Int before
        // converting to pixels.
        setContentPadding(350F)
    }

    /**
     * 设置主要内容
     */
    private fun bindDetails() {
        details?.let {
            liveClassSubjectTitle.text = it.title
            //设置提示信息
            liveClassTeacherNameAndArea.text = it.teacherName + "  " + getClassroomArea()
            liveClassSubject.text = String.format(
                getString(
                    R.string.live_class_details_data_subject),
                    it.subject)
            // Yields the formatted start–end range, or an empty string when there are no details.
            liveClassTime.text = refreshList()
            //设置内容
            liveClassContent.text = CommentTextBuilder(context).formatHtml(it.content)
            liveClassContent.setSpanLinkMovementMethod(SpanLinkMovementMethod.sInstance)
            //设置公开课是否结束
            liveClassDetailStatusGroup.visibility = if (it.over()) View.VISIBLE else View.GONE
            bindContent()
        }
    }

    /**
     * 绑定数据
     */
    private fun bindContent() {
       details?.let {
            // A null part skips its binder entirely, so its views keep whatever visibility the
            // layout gives them.
            it.audio?.let {bindAudio(it) }
            it.video?.let { bindVideo(it) }
            it.images?.let { bindImages(it) }
            it.extras?.links?.let { bindLinks(it) }
            it.attachements?.let { bindAttachments(it) }
        }
    }


    private fun bindImages(images: List<Image>) {
        val size = images.size

        // The listener is installed before the count is set, so image views the grid builds for
        // that count are created, loaded and made clickable through the delegate.
        liveClassGridImageView.onSimpleGridImageListener = object: SimpleGridImageView.OnSimpleGridImageListener {
            override fun onBindImageView(position: Int, imageView: ImageView) {
                delegate.loadImage(imageView, images[position], images.size)
            }

            override fun onImageClick(position: Int, imageView: ImageView) {
                delegate.showImagePager(imageView, position, images)
            }

            override fun createImageView(context: Context): ImageView = delegate.createImageView(context)
        }

        // Only a lone image gets its own width and height applied; with two or more the grid's own
        // sizing is left in place.
        if (size == 1) {
            val image = images[0]
            liveClassGridImageView.setImageWidthHeightMore(image.width, image.height)
        }

        liveClassGridImageView.setImageCount(size)
    }


    private fun bindAudio(audio: Audio) {
        liveClassVoiceView.setVoice(audio)
        liveClassVoiceView.visibility = View.VISIBLE
        // The "more" action plays the audio, while a plain tap logs the click and rebinds the
        // voice view.
        liveClassVoiceView.setMoreListener {
            liveClassVoiceView.playAudio()
        }
        liveClassVoiceView.setOnClickListener {
            EventDispatcher.onViewClick(it)
            liveClassVoiceView.bindAudioView()
        }
    }

    private fun bindVideo(video: Video) {
        // The cover is sized to the video's width and height, and the placeholder drawable fills
        // it until the cover URL loads.
        liveClassVideoCover.setImageWidthHeightMore(video.width, video.height)
        ImageLoader.getInstance().loadWithPlaceholder(
            liveClassVideoCover.context,
            video.coverUrl,
            R.drawable.img_party_logo,
            liveClassVideoCover)
        liveClassVideo.setOnClickListener {
            EventDispatcher.onViewClick(it)
            val playUrl = video.playUrl
            // With an empty play URL the tap only records the click event and opens nothing.
            if (StringHelper.isNotEmpty(playUrl)) {
                VideoPlayActivity.start(activity, playUrl)
            }
        }
        liveClassVideo.visibility = View.VISIBLE
    }

    private fun bindLinks(links: List<ExtrasLink>?) {
        // Null or empty links hide both the list and its title; otherwise the list is cleared
        // first so binding again does not duplicate rows.
        if (links.isNullOrEmpty()) {
            liveClassLink.visibility = View.GONE
            liveClassLinkTitle.visibility = View.GONE
        } else {
            liveClassLink.visibility = View.VISIBLE
            liveClassLinkTitle.visibility = View.VISIBLE
            liveClassLink.removeAllViews()
            links.forEach {
                // Each link row spans the full width and wraps its height; requireActivity throws
                // if the fragment is no longer attached.
                liveClassLink.addView(createLinkView(requireActivity(), it), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    private fun bindAttachments(attachements: List<MessageAttachment>) {
        // Clearing first keeps repeated binding from stacking copies of the attachment rows.
        liveClassDocument.removeAllViews()
        attachements.forEach { attachment ->
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Only rows after the first get an 8 dp top gap, e.g. three attachments get gaps of 0,
            // 8 and 8 dp.
            if (liveClassDocument.childCount > 0) {
                params.topMargin = DensityUtils.dpToPx(context, 8f)
            }
            liveClassDocument.addView(createAttachmentView(attachment), params)
        }
        // The title mirrors the list, so an empty attachment list hides both.
        liveClassDocument.visibility = if (liveClassDocument.childCount <= 0) View.GONE else View.VISIBLE
        liveClassDocumentTitle.visibility = liveClassDocument.visibility
    }

    private fun createAttachmentView(attachment: MessageAttachment): View {
        val view = SkinlessFileView(requireContext())
        view.setAttachment(attachment)
        view.setOnClickListener {
            EventDispatcher.onViewClick(it)
            openAttachment(attachment)
        }
        return view
    }

    private fun openAttachment(attachment: MessageAttachment) {
        // The choice between player and file chooser rests only on the extension of the attachment
        // name.
        val fileExtension = FileUtil.getExtension(attachment.name)
        val isAudioExtension = ContentUtils.isAudioExtension(fileExtension)
        if (isAudioExtension) {
            openAudioPlayer(attachment)
        } else {
            FileOpenChooserActivity.startWithNoShare(activity, attachment, true)
        }
    }

    private fun openAudioPlayer(attachment: MessageAttachment) {
        // The playlist is built from the audio attachments only, so the index of the tapped
        // attachment is its position among them.
        val attachments = details?.attachements?.filter {
            ContentUtils.isAudioExtension(FileUtil.getExtension(it.name))
        }
        val list = mutableListOf<AudioTrackInfo>()
        attachments?.forEach {
            val musicInfo = AudioTrackInfo()
            // The attachment id fills both artist and album, and the name serves as both media id
            // and title.
            musicInfo.artist = it.id
            musicInfo.mediaId = it.name
            musicInfo.setAlbum(it.id)
            musicInfo.title = it.name
            list.add(musicInfo)
        }
        val playlist = PlaylistData()
        playlist.items = list
        // When details are null the index falls back to 0.
        playlist.index = attachments?.indexOf(attachment) ?: 0
        // A new AudioPlayHelper is made for each tap and given the whole playlist with its start
        // index.
        AudioPlayHelper().playWrapper(requireContext(), playlist)

    }

    private fun createLinkView(context: Context, link: ExtrasLink): View {
        val view = SkinlessLinkView(context)
        view.setLink(link)
        view.setOnClickListener(LinkClickListener(context, link))
        return view
    }

    /**
     * 固定的调课程时间
     */
    private fun refreshList(): String {
        details?.let {
            // Both times come from the same details object; the end time is simply read through
            // the field again.
            return DateUtils.formatLiveTimeRange(it.startTime, details!!.endTime)
        }
        return ""
    }

    /**
     * 获取地区名称
     */
    private fun getClassroomArea(): String {
        val result = StringBuilder()
        details?.let {
            val names: List<String>? = it.classroomList
            // A null or empty list leaves the result empty, so the area text is blank.
            if (null != names && names.isNotEmpty()) {
                run {
                    // A separator goes only between non-empty names, so blank entries leave no
                    // stray separator, e.g. ["A", "B", ""] gives "A，B".
                    names.indices.forEach { i ->
                        if (null != names[i]) {
                            if (!names[i].isEmpty()) {
                                if (result.isNotEmpty()) {
                                    result.append("，")
                                }
                                result.append(names[i])
                            }
                        }
                    }
                }
            }
        }
        // Returns an empty string when details are null or hold no usable names.
        return result.toString()
    }

    private fun setContentPadding(bottomMargin: Float) {
        // 16 dp on left and right, no top padding, and the requested bottom padding in dp.
        liveClassDetailParentLayout.setPadding(ScreenUtils.dp2px(context, 16),0,ScreenUtils.dp2px(context,16),ScreenUtils.dp2px(context,bottomMargin.toInt()))
    }

    /**
     * Keeps the context and link so each link view gets its own click handler.
     */
    internal class LinkClickListener(private val context: Context, private val link: ExtrasLink) : View.OnClickListener {

        override fun onClick(v: View) {
            EventDispatcher.onViewClick(v)
            // The context is cast to Activity, which holds here because createLinkView is given
            // requireActivity(); any other context would throw.
            ContentUtils.openLink(context as Activity, link)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // When the view is torn down the audio player manager is told to dismiss its notification.
        AudioPlayerManager.getInstance().dismissNotification()

    }

    companion object {
        private const val KEY_LIVE_CLASS_DETAIL = "key_data"
        private const val KEY_IS_TOP = "key_is_top"

        /**
         * Packs the details and the flag under the keys that onLazyInitView reads back; the
         * details go in as a Serializable value.
         */
        fun newInstance(data: LiveClassDetails,isTop:Boolean): LiveClassDetailDataFragment {
            val fragment = LiveClassDetailDataFragment()
            val args = Bundle()
            args.putSerializable(KEY_LIVE_CLASS_DETAIL, data)
            args.putBoolean(KEY_IS_TOP,isTop)
            fragment.arguments = args
            return fragment
        }

    }
}
