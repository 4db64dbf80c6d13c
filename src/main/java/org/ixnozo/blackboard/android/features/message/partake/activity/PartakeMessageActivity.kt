/*
 * Lets the user take part in a message by adding text, images, one shown video and one shown voice
 * clip, then committing. `launch` sends the two survey punch-card categories to
 * `PartakeSurveyPunchActivity` and opens this screen for all others. `onPrepareData` reads the
 * message from saved state or the intent, then picks a presenter: a subclass's `createPresenter`
 * first, otherwise one chosen by category. It also wires the title bar and registers the
 * bottom-panel functions. The presenter drives the `MessageView` setters, which render the media
 * and send deletes and adds back to it. Results from image preview (200) and voice recording
 * (1000) come back through `onActivityResult` into the presenter.
 */
package org.ixnozo.blackboard.android.features.message.partake.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.GridLayoutManager

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.region.DensityUtils
import com.common.module.view.ToastHelper
import com.talroro.imageloader.ImageLoader
import com.ixravel.core.function.Consumer
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.Video

import java.io.File

import kotlinx.android.synthetic.main.activity_partake_message.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.adapter.SelectImageAdapter
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.BottomFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FaceFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.SettingFunction as HomeworkSettingFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.VideoFunction
import org.ixnozo.blackboard.android.features.message.partake.mvp.presenter.ActivityJoinPresenter
import org.ixnozo.blackboard.android.features.message.partake.mvp.presenter.MessagePartakePresenter
import org.ixnozo.blackboard.android.features.message.partake.mvp.presenter.PunchParticipatePresenter
import org.ixnozo.blackboard.android.features.message.partake.mvp.view.MessageView
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchStateListener
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.audio.module.RecordFile
import org.ixnozo.blackboard.android.support.audio.widget.AddUltimateRecordBottomView
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity
import org.ixnozo.blackboard.android.support.video.activity.VideoPlayActivity
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult
import org.ixnozo.blackboard.android.ui.widget.VideoImageView
import org.ixnozo.blackboard.android.ui.widget.fileLink.Callback
import org.ixnozo.blackboard.android.ui.widget.recyclerview.GridSpacingDecoration
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * Open so a subclass can supply its own presenter through `createPresenter`; the category-based
 * choice in `onPrepareData` is only the fallback.
 */
open class PartakeMessageActivity : BaseActivity(), MessageView {
    /**
     * Stays null when `createPresenter` returns null and the category is neither PUNCHCARD nor
     * ACTIVITY. Every use is null-safe, so the screen still opens, but commit and media actions
     * then do nothing.
     */
    protected var presenter: MessagePartakePresenter? = null

    /** A screen for one kind of message supplies its presenter here; null keeps the choice by category below. */
    protected open fun createPresenter(message: Message, arg: Bundle?): MessagePartakePresenter? = null

    companion object Launcher {
        /**
         * `context` must be an `Activity`, since both start paths cast it. Only a positive
         * `requestCode` starts for a result, so the default -1 and 0 both use a plain
         * `startActivity`.
         */
        fun launch(context: Context, message: Message, isReplenish: Boolean = false, requestCode: Int = -1) {
            // For these two categories, `isReplenish` is not forwarded; only the message and
            // `requestCode` reach the survey screen.
            if (message.category == Message.Category.BLANK_PUNCHCARD || message.category == Message.Category.SELECT_PUNCHCARD) {
                PartakeSurveyPunchActivity.launch(context, message, requestCode)
                return
            }
            val intent = Intent(context, PartakeMessageActivity::class.java)
                    .putExtra("message", message)
                    .putExtra("is_replenish", isReplenish)
            if (requestCode > 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                (context as Activity).startActivity(intent)
            }
        }
    }

    /**
     * `arg` is the saved instance state, so after recreation its values take precedence over the
     * launch intent's extras.
     */
    override fun onPrepareData(arg: Bundle?) {
        super.onPrepareData(arg)

        setContentView(R.layout.activity_partake_message)

        // 获取数据
        val message: Message? = if (arg != null) {
            arg.getSerializable("message") as? Message
        } else {
            intent.getSerializableExtra("message") as? Message
        }

        // A missing message, or an extra that is not a `Message`, ends the screen before any view
        // or presenter is set up.
        if (message == null) {
            // 传入数据有误
            showToast(getString(R.string.incoming_parameters_incorrect))
            finish()
            return
        }

        // A non-null presenter from a subclass override skips the category check entirely.
        presenter = createPresenter(message, arg) ?: when (message.category) {
            Message.Category.PUNCHCARD -> {
                // 打卡类消息
                val isReplenish = if (arg != null) {
                    arg.getBoolean("is_replenish", false)
                } else {
                    intent.getBooleanExtra("is_replenish", false)
                }
                PunchParticipatePresenter(this@PartakeMessageActivity, message, isReplenish)
            }
            Message.Category.ACTIVITY -> {
                // 活动报名类
                ActivityJoinPresenter(this@PartakeMessageActivity, message)
            }
            // 其他
            else -> null
        }

        title_view.showBackBtn()
        // While a bottom panel is visible, the first press calls `refresh` on the panel instead of
        // leaving the screen, matching the hardware back key in `onKeyDown`.
        title_view.setBackBtnOnClick(Consumer<View> {
            if (bottom_select_view.isPanelVisible()) {
                bottom_select_view.refresh()
            } else {
                finish()
            }
        })
        // Commit is delegated wholly to the presenter's `disposeAll`. The result arrives later
        // through `finishSubmit`.
        title_view.setRightBtn(R.string.common_commit, View.OnClickListener {
            presenter?.disposeAll()
        })

        // The `set*Enabled` methods cast the function fields with `as`, which fails on null, so
        // the functions are created before the presenter is asked for anything.
        initFunctions()

        presenter?.getDisposables()

        bottom_select_view.showKeyboard()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Storing the presenter's message rather than the launch extra keeps the restored screen
        // on the same message. Without a presenter the launch extra is stored instead.
        outState.putSerializable("message", presenter?.message ?: intent.getSerializableExtra("message"))
        // The cast relies on a PUNCHCARD message always having a `PunchParticipatePresenter`,
        // which the fallback branch guarantees. A `createPresenter` override for that category
        // must keep the same type.
        if (presenter?.message?.category == Message.Category.PUNCHCARD) {
            val isReplenish = (presenter as PunchParticipatePresenter).replenish
            outState.putBoolean("is_replenish", isReplenish)
        }
    }

    override fun onDestroy() {
        // Cancels presenter work before the activity is torn down, so later callbacks are less
        // likely to reach destroyed views.
        presenter?.cancel()
        super.onDestroy()
    }

    override fun setTitle(title: String) {
        title_view.setTitleText(title)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottom_select_view.isPanelVisible()) {
                bottom_select_view.refresh()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun setTextContent(text: CharSequence, type: String?) {
        // no need
    }

    /**
     * A hidden content field counts as empty text, whatever it still holds.
     */
    override fun getText(): String {
        val editText = et_content
        return if (editText.visibility != View.VISIBLE) {
            ""
        } else {
            ContentUtils.getEditTextValue(et_content)
        }
    }

    /**
     * All five functions are null until `initFunctions` runs and are never reset afterwards.
     */
    private var faceFunction: FaceFunction? = null
    private var imageFunction: ImageFunction? = null
    private var voiceFunction: AudioFunction? = null
    private var videoFunction: VideoFunction? = null
    private var labelFunction: HomeworkSettingFunction? = null
    private fun initFunctions() {
        faceFunction = FaceFunction()
        imageFunction = ImageFunction()
        voiceFunction = AudioFunction()
        videoFunction = VideoFunction()
        labelFunction = HomeworkSettingFunction()

        imageFunction?.setImageListener(object : ImageFunction.ImageListener {
            override fun onImagesSelected(imageList: List<AlbumImage>?) {
                val images = arrayListOf<Image>()
                imageList?.forEach {
                    val image = ContentUtils.toImage(it)
                    images.add(image)
                }
                presenter?.addImages(images)
            }

            override fun getSelectedIndex(): Int {
                // Reports how many more images may be picked. For example, `maxImages` 9 with 3
                // already chosen gives 6. With no presenter it gives 0.
                return (presenter?.maxImages ?: 0) - (presenter?.imageList()?.size ?: 0)
            }
        })

        faceFunction?.setFaceSelectListener(object : FaceSelectListener {
            override fun onEmojiSelected(faceBean: EmojiInfo) {
                AddFaceBottomView.insertFace(et_content, faceBean.name)
            }

            override fun onDeleteClicked() {
                AddFaceBottomView.deleteFace(et_content)
            }
        })

        // Without a view factory, tapping the voice function runs only this click action. That
        // opens `RecordVoiceActivity` for request code 1000, handled in `onActivityResult`.
        voiceFunction?.viewFactory = null
        voiceFunction?.clickAction = object : BottomFunction.ClickAction {
            override fun onClick4(context: Context) {
                presenter?.let {
                    RecordVoiceActivity.start(this@PartakeMessageActivity, it.message,"PARTAKE_PUNCH_SEND", 1000, "NEED_RESULT", null)
                }

            }
        }

        videoFunction?.setListener(object : VideoFunction.VideoSelectListener {
            override fun onNoVideo() {
                ToastHelper.ToastUtils.show(getString(R.string.file_video_max_num))
            }

            override fun getVideoCount(): Int {
                // Remaining video slots. For example, `maxVideos` 1 with one video already added
                // gives 0.
                return (presenter?.maxVideos ?: 0) - (presenter?.videos?.size ?: 0)
            }

            override fun onVideoChosen(bean: VideoChooseResult) {
                presenter?.let {
                    val video = ContentUtils.toVideo(bean)
                    it.addVideos(listOf(video))
                }
            }
        })

        labelFunction?.updatePunchType(0, true)
        // Labels stay hidden here and again after `setLabels` adds them, so they are never shown
        // on this screen.
        labelFunction?.setShowLabels(false)
        labelFunction?.setTitle(getString(R.string.activity_label))

        // The `!!` cannot fail here, because each field was assigned at the top of this method.
        bottom_select_view.addEditTexts(et_content)
        bottom_select_view.addFunction(faceFunction!!)
        bottom_select_view.addFunction(imageFunction!!)
        bottom_select_view.addFunction(videoFunction!!)
        bottom_select_view.addFunction(voiceFunction!!)
        bottom_select_view.addFunction(labelFunction!!)
    }

    /**
     * The grid adapter is built lazily on the first call and reused afterwards. It uses 4 columns
     * and 5dp spacing, and its max count falls back to 9 without a presenter.
     */
    override fun setImages(images: List<Image>, refresh: Boolean) {
        if (image_recyclerview.adapter == null) {
            image_recyclerview.layoutManager = GridLayoutManager(this, 4)
            image_recyclerview.addItemDecoration(GridSpacingDecoration(0, DensityUtils.dpToPx(this, 5f)))
            val adapter = SelectImageAdapter()
            adapter.setEditable(true)
            image_recyclerview.adapter = adapter
            adapter.setMaxCount(presenter?.maxImages ?: 9)

            adapter.setListener(object : SelectImageAdapter.OnImageActionListener {
                override fun onDeleteClick(image: Image) {
                    presenter?.removeImages(listOf(image))
                }

                override fun onImageClick(image: Image, position: Int) {
                    val allImageList = arrayListOf<AlbumImage>()
                    presenter?.imageList()?.forEach {
                        // The preview gets the presenter's full list, so `position` indexes into
                        // that list. The second argument is the negation of `isCompressed`.
                        allImageList.add(AlbumImage(it.original, !it.isCompressed))
                    }
                    // Request code 200 is the branch in `onActivityResult` that replaces the image
                    // list with the preview's result.
                    ImagePreviewPagerActivity.launch(this@PartakeMessageActivity, allImageList, position, 200)
                }

                override fun onAddClick() {
                   // The add tile reuses the image function's own click action, so it follows the
                   // same picking path as the bottom-panel button.
                   imageFunction?.clickAction?.onClick4(this@PartakeMessageActivity)
                }
            })
        }

        val adapter = image_recyclerview.adapter as SelectImageAdapter
        adapter.setImages(images, refresh)

        // Visibility follows the adapter's data after the update, not the list passed in.
        image_recyclerview.visibility = if (adapter.data.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Only the first audio is shown. The view is hidden for an empty list, and its click listener
     * is rebound on every call to the current list's first item.
     */
    override fun setAudios(voices: List<Audio>, refresh: Boolean) {

        if (voices.isNotEmpty()) {
            voice_view.setVoice(voices.first())
        }

        voice_view.visibility = if (voices.isNotEmpty()) View.VISIBLE else View.GONE
        voice_view.setDeleteListener(Callback<Audio> {
            if (it != null) {
                presenter?.removeAudios(listOf(it))
            }
        })
        voice_view.setOnClickListener {
            showRecordPanel(voices.first())
        }
    }

    /**
     * Opens a full-screen, focusable popup that plays back the given clip. It reads `audio.id` as
     * the file path and multiplies `duration` by 1000, so 12 becomes 12000.
     */
    private fun showRecordPanel(audio: Audio) {
        val popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = false
        val contentView = layoutInflater.inflate(R.layout.view_release_record_panel, null)
        val component = contentView.findViewById<View>(R.id.record_view) as AddUltimateRecordBottomView
        component.setHideMarkView(true)
        component.isClickable = true
        component.setRecordFile(RecordFile(File(audio.id), audio.duration * 1000L))
        component.setOnRecordStatusListener(object : PunchStateListener {
            // Starting a new recording discards the current clip and reopens
            // `RecordVoiceActivity`. The new clip arrives through request code 1000.
            override fun onStateStart() {
                presenter?.removeAudios(listOf(audio))
                popupWindow.dismiss()
                presenter?.let {
                    RecordVoiceActivity.start(this@PartakeMessageActivity, it.message,"PARTAKE_PUNCH_SEND", 1000, "NEED_RESULT", null)
                }

            }

            // Ending the recording here removes the clip and closes the popup without recording
            // anything new.
            override fun onStateEnd() {
                presenter?.removeAudios(listOf(audio))
                popupWindow.dismiss()
            }
        })
        // A tap on the panel outside the record component closes the popup without changing the
        // audio.
        contentView?.setOnClickListener(DismissOnClickListener(popupWindow))
        popupWindow.contentView = contentView
        popupWindow.showAtLocation(findViewById<View>(android.R.id.content), Gravity.TOP, 0, 0)
    }

    override fun setVideos(videos: List<Video>, refresh: Boolean) {
        // Skips the work once the activity is destroyed, since the cover image is loaded against
        // this activity.
        if (isActivityDestroyed) return

        parent_video.visibility = if (videos.isNotEmpty()) View.VISIBLE else View.GONE
        if (videos.isNotEmpty()) {
            val video = videos.first()
            (iv_video_cover as VideoImageView).setImageWidthHeightMore(video.width, video.height)
            ImageLoader.getInstance().loadInFragmentActivityWithPlaceholder(this, video.coverUrl, R.drawable.img_party_logo, iv_video_cover)
            parent_video.setOnClickListener {

                val path = video.playUrl
                // Playback starts only when the play URL is non-empty.
                if (StringHelper.isNotEmpty(path)) {
                    VideoPlayActivity.start(this, path)
                }
            }

            btn_del_video.setOnClickListener {
                presenter?.removeVideos(listOf(video))
            }
        }
    }

    override fun setAttachments(attachments: List<MessageAttachment>, refresh: Boolean) {
        // no need
    }

    override fun setLinks(extraLinks: List<Extras.ExtrasLink>, refresh: Boolean) {
        // no need
    }

    override fun setLabels(labels: List<String>) {
        labelFunction?.addLabels(labels)
        labelFunction?.setShowLabels(false)
    }

    override fun setVideoEnabled(enabled: Boolean) {
        // The cast would fail if `initFunctions` had not run, which is why it runs before the
        // presenter is used.
        bottom_select_view.setFunctionEnable(enabled, videoFunction as BottomFunction)
    }

    override fun setImageEnabled(enabled: Boolean) {
        // Disabling images also hides the grid, in addition to disabling the bottom-panel button.
        image_recyclerview.visibility = if (enabled) View.VISIBLE else View.GONE
        bottom_select_view.setFunctionEnable(enabled, imageFunction as BottomFunction)
    }

    override fun setAttachmentEnabled(enabled: Boolean) {
        // no need
    }

    override fun setAudioEnabled(enabled: Boolean) {
        bottom_select_view.setFunctionEnable(enabled, voiceFunction as BottomFunction)
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    /**
     * On failure the screen stays open with the user's input, so they can retry. Success returns
     * `RESULT_OK` to a caller that used a request code.
     */
    override fun finishSubmit(success: Boolean) {
        ToastHelper.ToastUtils.show(if (success) R.string.message_send_success else R.string.slip_send_error)
        if (success) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun showToast(msg: String) {
        ToastHelper.ToastUtils.show(msg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the image function first, whatever the request code, before this
        // screen checks its own codes.
        imageFunction?.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            200 -> {
                // Result code 102 carries the edited list from the preview. It replaces the
                // presenter's images with `setImages` rather than adding to them.
                if (resultCode == 102) {
                    val list = data?.getSerializableExtra("KEY_IMAGE_LIST")
                    val imageList = list as? ArrayList<*>
                    if (imageList != null) {
                        @Suppress("UNCHECKED_CAST")
                        presenter?.setImages(ContentUtils.toImages2(imageList as List<AlbumImage>))
                    }
                }
            }
            1000 -> {
                // Only result code 7000 with a `RecordFile` extra adds audio; any other result
                // from the recorder is ignored.
                if (resultCode == 7000 && data != null){
                    val recordFiles= data.getSerializableExtra("RECORD_FILE")
                    if (recordFiles  is RecordFile){
                        presenter?.let {
                            val bean = ContentUtils.toAudio(recordFiles)
                            it.addAudios(listOf(bean))
                        }

                    }

                }
            }
        }
    }

    /**
     * Closes the given popup on any click. It is attached to the record panel's root view.
     */
    private class DismissOnClickListener(private val popupWindow: PopupWindow) : View.OnClickListener {
        override fun onClick(v: View?) {
            popupWindow.dismiss()
        }
    }
}
