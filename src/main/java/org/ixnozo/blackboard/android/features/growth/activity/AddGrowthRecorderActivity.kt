/*
 * Composes and sends a growth record made of text with emoji, images, one previewed video, one
 * voice clip, labels and a set of receivers. Bottom-panel functions pass what the user picks to
 * GrowthRecordPresenter. The presenter calls back through the GrowthView overrides (showImages,
 * showAudios, showVideos, showComments, refresh, setVisible) to redraw the preview areas and
 * report the send. Receiver choice goes to NewGrowthContactActivity and back: the current
 * receivers are stored in ParamStore under KEY_GROWTH_CONTACT, the picker opens with request code
 * 200, and onActivityResult reads the result from ParamStore.
 */
package org.ixnozo.blackboard.android.features.growth.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.region.DensityUtils
import com.common.module.rx.ViewClicks
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.User
import com.ixravel.logic.model.Video

import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_add_growth_recorder.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.callback.GrowthView
import org.ixnozo.blackboard.android.features.growth.mvp.presenter.GrowthRecordPresenter
import org.ixnozo.blackboard.android.features.message.common.adapter.SelectImageAdapter
import org.ixnozo.blackboard.android.features.message.common.model.ClassroomMembers2
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.BottomFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FaceFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.SettingFunction as HomeworkSettingFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.VideoFunction
import org.ixnozo.blackboard.android.support.ParamStore
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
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
 * Implements GrowthView so the presenter, which is given `this` in onPrepareData, can drive every
 * visible change on this screen.
 */
class AddGrowthRecorderActivity : BaseActivity(), GrowthView {

    /**
     * The five panel functions stay null until onForeground creates them, so most later uses go
     * through safe calls.
     */
    private var faceFunction: FaceFunction? = null
    private var imageFunction: ImageFunction? = null
    private var audioFunction: AudioFunction? = null
    private var videoFunction: VideoFunction? = null
    private var labelFunction: HomeworkSettingFunction? = null

    private lateinit var presenter: GrowthRecordPresenter
    /**
     * Preset label from the launching intent; it is an empty string when the extra is missing, and
     * only a non-empty value is added as a label.
     */
    private var label: String = ""

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_add_growth_recorder)

        // A missing extra becomes an empty string, so the presenter is never given a null
        // classroom id.
        val classroomId = intent.getStringExtra("classroom_id") ?: ""
        label = intent.getStringExtra("label") ?: ""

        // The presenter is assigned before onForeground and before any view callback, because the
        // listeners and the GrowthView overrides read the lateinit field.
        presenter = GrowthRecordPresenter(classroomId, this)
        presenter.getDisposables()
        onForeground()

        title_view.showBackBtn()
        title_view.setRightBtn(getString(R.string.ok), null)
        // The click subscription from ViewClicks is passed to addDisposable, so it is released
        // with the activity.
        addDisposable(ViewClicks.setClickListener(title_view.getRightBtn()) { view ->
            presenter.send()
        })
        title_view.setBackBtnOnClick { finish() }
        title_view.setTitleText(R.string.add_growth)

        // Called again from onKeyDown whenever the bottom panel is visible.
        bottom_select_view.refresh()
    }

    override fun onPause() {
        super.onPause()
        // Stops any voice recording that is in progress once the screen leaves the foreground.
        audioFunction?.stopRecording()
    }

    override fun onDestroy() {
        // The presenter unregisters its events before the base class tears down the activity.
        presenter.unregisterEvents()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A back press while a bottom panel is visible is consumed: it refreshes the panel and
        // never reaches super, so the activity stays open.
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (bottom_select_view.isPanelVisible()) {
                    bottom_select_view.refresh()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun onForeground() {
        faceFunction = FaceFunction()
        imageFunction = ImageFunction()
        audioFunction = AudioFunction()
        videoFunction = VideoFunction()
        labelFunction = HomeworkSettingFunction()

        //图片
        imageFunction?.setImageListener(object : ImageFunction.ImageListener {
            override fun onImagesSelected(images: List<AlbumImage>?) {
                // A null selection still calls addImages, just with an empty list.
                val imageBeans = java.util.ArrayList<Image>()
                if (images != null) {
                    images.forEach { image ->
                        val img = ContentUtils.toImage(image)
                        imageBeans.add(img)
                    }
                }
                presenter.addImages(imageBeans)
            }

            override fun getSelectedIndex(): Int {
                // Remaining image slots: for example, with imageLimit 9 and 3 images already
                // chosen, the picker is told 6.
                return presenter.imageLimit - presenter.images.size
            }
        })

        //表情
        faceFunction?.setFaceSelectListener(object : FaceSelectListener {
            override fun onDeleteClicked() {
                // Emoji deletion and insertion act directly on et_content through
                // AddFaceBottomView's static helpers.
                AddFaceBottomView.deleteFace(et_content)
            }

            override fun onEmojiSelected(faceBean: EmojiInfo) {
                AddFaceBottomView.insertFace(et_content, faceBean.getName())
            }
        })

        //语音
        audioFunction?.setAudioListener(object : AudioFunction.AudioListener {
            override fun onAudioRecorded(audio: Audio?) {
                if (audio == null) return
                presenter.removeVoices(mutableListOf(audio))
            }

            override fun onRecordSaved(audio: Audio?) {
                if (audio == null) return
                // A saved recording is wrapped in a one-item list; a null audio is ignored.
                presenter.addVoices(mutableListOf(audio))
            }
        })

        //视频
        videoFunction?.setListener(object : VideoFunction.VideoSelectListener {
            override fun onVideoChosen(bean: VideoChooseResult) {
                val video = ContentUtils.toVideo(bean)
                // setVideos is given a list holding only the newly chosen video, not the current
                // videos plus the new one.
                presenter.setVideos(mutableListOf(video))
            }

            override fun getVideoCount(): Int {
                // Remaining video slots: with videoLimit 1 and one video already present this
                // gives 0.
                return presenter.videoLimit - presenter.videos.size
            }

            override fun onNoVideo() {
                ToastHelper.show(getString(R.string.file_video_max_num))
            }
        })

        //标签
        labelFunction?.updatePunchType(0, true)
        // Every change to the label set is forwarded whole to presenter.setTags.
        labelFunction?.setListener(object : HomeworkSettingFunction.EmptySettingListener() {
            override fun onLabelsChanged(labels: List<String>) {
                presenter.setTags(labels)
            }
        })

        // The preset label is added after the listener is attached, so any onLabelsChanged that
        // addLabels fires reaches the presenter.
        if (StringUtils.isNotEmpty(label)) {
            labelFunction?.addLabels(Collections.singletonList<String>(label))
        }

        bottom_select_view.addEditTexts(et_content)
        // All five functions were assigned at the top of this method, so the non-null assertions
        // hold here.
        bottom_select_view.addFunction(faceFunction!!)
        bottom_select_view.addFunction(imageFunction!!)
        bottom_select_view.addFunction(videoFunction!!)
        bottom_select_view.addFunction(audioFunction!!)
        bottom_select_view.addFunction(labelFunction!!)
    }

    /**
     * Replaces any receiver tags with the single "only self" view and makes the receiver row
     * visible.
     */
    override fun refresh() {
        parent_receivers.visibility = View.VISIBLE

        parent_receiver_container.removeAllViews()
        parent_receiver_container.addView(createOnlySelfView())
    }

    /**
     * Builds one tag per ClassroomMembers2 entry, or shows the no-receiver hint from onBackground
     * when the list is null or empty.
     */
    override fun showComments(membersList: List<ClassroomMembers2>?, showNext: Boolean) {
        parent_receivers.visibility = View.VISIBLE

        parent_receiver_container.removeAllViews()
        if (membersList != null && !membersList.isEmpty()) {
            val n = membersList.size
            for (i in 0..n - 1) {
                val classroomMembers = membersList[i]
                val receiverTag = this@AddGrowthRecorderActivity.createReceiverTag(classroomMembers)
                val layoutParams = receiverTag.layoutParams as ViewGroup.MarginLayoutParams
                // The first tag has no left margin and each later tag has 10dp: three entries give
                // margins of 0, 10dp and 10dp.
                layoutParams.leftMargin = if (i > 0)
                    DensityUtils.dp2px(this, 10f)
                else
                    0
                parent_receiver_container.addView(receiverTag)
            }
        } else {
            parent_receiver_container.addView(this.onBackground())
        }

        // When showNext is true, both the row and the arrow open the contact picker through
        // finishLoadMore; otherwise the arrow is INVISIBLE, so it keeps its layout space.
        if (showNext) {
            iv_receiver_next.visibility = View.VISIBLE
            parent_receivers.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    finishLoadMore()
                }
            })
            iv_receiver_next.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    finishLoadMore()
                }
            })
        } else {
            iv_receiver_next.visibility = View.INVISIBLE
        }
    }

    /**
     * Creates a 25dp-high tag whose width wraps its content; 16 and 17 are Gravity.CENTER_VERTICAL
     * and Gravity.CENTER.
     */
    private fun createReceiverTag(members: ClassroomMembers2): View {
        val textView = TextView(this)
        val layoutParams = LinearLayout.LayoutParams(-2, DensityUtils.dp2px(this, 25f))
        layoutParams.gravity = 16
        val pad = DensityUtils.dp2px(this, 10f)
        textView.setTextSize(12f)
        textView.setTextColor(SkinResources.getInstance().getColor2(R.color.com_subtitle_color))
        textView.setBackground(SkinResources.getInstance().getDrawable2(R.drawable.release_receiver_tag_bg))
        textView.setPadding(pad, 0, pad, 0)
        textView.setGravity(17)
        textView.setLayoutParams(layoutParams)

        // The classroom name is shown when all members except self can speak, or when both lists
        // are empty. Otherwise the tag shows the first teacher, or the first member if there are
        // no teachers, with the total count. For example, 2 teachers and 5 members show the first
        // teacher's name with 7.
        if (members.isAllMembersSpeakableExceptSelf()) {
            textView.setText(members.classroom.name)
        } else if (members.teachers.isEmpty() && members.members.isEmpty()) {
            textView.setText(members.classroom.name)
        } else {
            val allMembers = if (members.teachers.isEmpty()) members.members else members.teachers
            val user = allMembers.first()
            val memberCount = members.teachers.size + members.members.size
            textView.text = getString(R.string.receiver_name, user.displayName, memberCount)
        }

        return textView
    }

    /**
     * Placeholder view shown in the receiver row when there are no receivers.
     */
    private fun onBackground(): View {
        val textView = TextView(this)
        val layoutParams = LinearLayout.LayoutParams(-2, -2)
        layoutParams.gravity = 16
        textView.setTextSize(14f)
        textView.setTextColor(SkinResources.getInstance().getColor2(R.color.com_normal_placeholder_color))
        textView.setText(R.string.release_no_receiver_hint)
        textView.setLayoutParams(layoutParams)
        return textView
    }

    private fun createOnlySelfView(): View {
        val textView = TextView(this)
        val layoutParams = LinearLayout.LayoutParams(-2, -2)
        layoutParams.gravity = 16
        textView.setTextSize(14f)
        textView.setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
        textView.setText(R.string.only_self)
        textView.setLayoutParams(layoutParams)
        return textView
    }

    /**
     * Flattens presenter.receivers into a list of class ids and a map from class id to its
     * teachers followed by its members. It stores these in ParamStore with the onlySelf flag, then
     * opens NewGrowthContactActivity with request code 200, which onActivityResult handles. The
     * LinkedHashMap keeps the receivers' order.
     */
    private fun finishLoadMore() {
        val receivers = presenter.receivers
        val classIds = ArrayList<String>()
        val teacherMap = LinkedHashMap<String, List<User>>()
        for (classroomMembers in receivers) {
            val id = classroomMembers.classroom.id
            classIds.add(id)
            val users = ArrayList<User>()
            users.addAll(classroomMembers.teachers)
            users.addAll(classroomMembers.members)
            teacherMap.put(classroomMembers.classroom.id, users)
        }
        ParamStore.put(ParamStore.KEY_GROWTH_CONTACT, teacherMap, classIds, presenter.onlySelf)
        val key = ParamStore.KEY_GROWTH_CONTACT
        val classroomId = presenter.classroomId
        NewGrowthContactActivity.start(this, classroomId, key, 200)
    }

    /**
     * An empty receiver state also sends the user straight to the contact picker.
     */
    override fun showEmpty() {
        finishLoadMore()
    }

    override fun showImages(images: List<Image>, showAdd: Boolean) {
        // The adapter, four-column grid and 5dp spacing are set up only on the first call; later
        // calls only replace the adapter's data.
        if (image_recyclerview.adapter == null) {
            image_recyclerview.layoutManager = GridLayoutManager(this, 4)
            image_recyclerview.addItemDecoration(GridSpacingDecoration(0, DensityUtils.dp2px(this, 5f)))
            val gyroAdapter = SelectImageAdapter()
            gyroAdapter.setEditable(true)
            image_recyclerview.adapter = gyroAdapter
            // The maximum is read from presenter.imageLimit once, when the adapter is created.
            gyroAdapter.setMaxCount(presenter.imageLimit)
            gyroAdapter.setListener(object : SelectImageAdapter.OnImageActionListener {
                override fun onDeleteClick(image: Image) {
                    presenter.removeImages(mutableListOf(image))
                }

                override fun onAddClick() {
                    // The add tile triggers the image function's own click action, the same one
                    // the bottom panel's image button uses.
                    imageFunction?.clickAction?.onClick4(this@AddGrowthRecorderActivity)
                }

                // Opens the preview with request code 200. A result code of 102 returns the edited
                // list, which onActivityResult passes to presenter.setImages.
                override fun onImageClick(image: Image, index: Int) {
                    val list = ArrayList<AlbumImage>()
                    for (img in presenter.images) {
                        list.add(AlbumImage(img.original, !img.isCompressed))
                    }
                    ImagePreviewPagerActivity.launch(this@AddGrowthRecorderActivity, list, index, 200)
                }
            })
        }

        val adapter = image_recyclerview.adapter as SelectImageAdapter
        adapter.setImages(images, showAdd)
        // The grid is hidden whenever the adapter holds no data.
        image_recyclerview.visibility = if (adapter.data.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun showAudios(voices: List<Audio>, showAdd: Boolean) {
        // The current audio is cleared first, so an empty list leaves the audio function with
        // none; only the first voice is shown.
        audioFunction?.setCurrentAudio(null)
        if (!voices.isEmpty()) {
            voice_view.setVoice(voices.first())
            audioFunction?.setCurrentAudio(voices.first())
        }
        voice_view.visibility = if (voices.isEmpty()) View.GONE else View.VISIBLE

        // The listeners are attached again on every call. Delete removes the given audio through
        // the presenter, and tapping the clip opens the audio function's action.
        voice_view.setDeleteListener(object : Callback<Audio> {
            override fun accept(audio: Audio?) {
                if (audio != null) {
                    presenter.removeVoices(mutableListOf(audio))
                }
            }
        })
        voice_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                audioFunction?.clickAction?.onClick4(this@AddGrowthRecorderActivity)
            }
        })
    }

    override fun showVideos(videos: List<Video>, showAdd: Boolean) {
        // Only the first video is previewed; its cover is sized from the video's width and height
        // before the image loads.
        parent_video.visibility = if (videos.isEmpty()) View.GONE else View.VISIBLE
        if (!videos.isEmpty()) {
            val video = videos.first()
            (iv_video_cover as VideoImageView).setImageWidthHeightMore(video.width, video.height)
            ImageLoader.getInstance().loadInFragmentActivityWithPlaceholder(this, video.coverUrl, R.drawable.img_party_logo, iv_video_cover)
            // These listeners capture this particular video, so delete removes exactly the one
            // shown.
            parent_video.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    val url = video.playUrl
                    // Playback starts only when the video has a non-empty play URL.
                    if (StringHelper.isNotEmpty(url)) {
                        VideoPlayActivity.start(this@AddGrowthRecorderActivity, url)
                    }
                }
            })
            btn_del_video.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    presenter.removeVideos(mutableListOf(video))
                }
            })
        }
    }

    /**
     * Returns the text of et_content, or an empty string when et_content is not visible.
     */
    override fun getRecordId(): String {
        if (et_content.getVisibility() != View.VISIBLE) return ""
        return ContentUtils.getEditTextValue(et_content)
    }

    override fun setEditable(editable: Boolean) {
        // Enables or disables only the video function in the bottom panel.
        bottom_select_view.setFunctionEnable(editable, videoFunction as BottomFunction)
    }

    override fun setRefreshing(refreshing: Boolean) {
        // Shows the image grid and enables the image function when the flag is true; hides the
        // grid and disables the function when it is false.
        image_recyclerview.visibility = if (refreshing) View.VISIBLE else View.GONE
        bottom_select_view.setFunctionEnable(refreshing, imageFunction as BottomFunction)
    }

    override fun setCommentable(canComment: Boolean) {
        // Enables or disables only the audio function in the bottom panel.
        bottom_select_view.setFunctionEnable(canComment, audioFunction as BottomFunction)
    }

    /**
     * Reports the send result: on true it shows the success toast and finishes with RESULT_OK, on
     * false it shows the error toast and the screen stays open.
     */
    override fun setVisible(show: Boolean) {
        ToastHelper.show(if (show) R.string.message_send_success else R.string.slip_send_error)
        if (show) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun showError(errorMsg: String) {
        ToastHelper.show(errorMsg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The image and label functions see every result first; after that, request code 200 is
        // handled for both the contact picker (result 100) and the image preview (result 102).
        imageFunction?.onActivityResult(requestCode, resultCode, data)
        labelFunction?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200) {
            if (resultCode == 100) {
                // Defaults to false when no data came back.
                presenter.onlySelf = data?.getBooleanExtra("extra_ONLY_SELF_CAN_SEE", false) ?: false
                // Without data the key is -1, and with data but no extra it is 0; either way the
                // value goes through ParamStore.checkKey before the lookup.
                val key = ParamStore.checkKey(data?.getIntExtra("KEY_COMPONENT_DATA_KEY", 0) ?: -1)
                val params = ParamStore.get(key)
                if (params != null) {
                    try {
                        // The stored params are expected in this order: classrooms, member map,
                        // self map. A failed cast is logged and leaves the receivers unchanged.
                        val receivers = params[0] as ArrayList<Classroom>
                        val classMember = params[1] as Map<String, List<User>>
                        val self = params[2] as Map<String, List<User>>
                        bindReceivers(receivers, classMember, self)
                    } catch (e: Exception) {
                        Logger2.logStackTrace(e)
                    }
                }
            } else if (resultCode == 102) {
                val images = data?.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
                if (images != null) {
                    presenter.setImages(ContentUtils.toImages2(images))
                }
            }
        }
    }

    /**
     * Builds one ClassroomMembers2 per chosen classroom, using empty lists for classroom ids
     * missing from either map. The ignore list is passed second and the receiver list third, and
     * an empty classroom list sends an empty receiver list to the presenter.
     */
    private fun bindReceivers(classrooms: List<Classroom>,
                              receivers: Map<String, List<User>>,
                              ignores: Map<String, List<User>>) {
        val members = ArrayList<ClassroomMembers2>()
        if (!classrooms.isEmpty()) {
            for (classroom in classrooms) {
                val ignoreList = ignores[classroom.id] ?: Collections.emptyList()
                val receiverList = receivers[classroom.id] ?: Collections.emptyList()
                val classroomMembers = ClassroomMembers2(classroom, ignoreList, receiverList)
                members.add(classroomMembers)
            }
        }
        presenter.updateReceivers(members)
    }

    companion object Launcher {

        @JvmStatic
        fun start(from: Context, classroomId: String?, requestCode: Int) {
            // Opens the screen with an empty label, so no preset label is added.
            startWithLabel(from, classroomId, StringUtils.EMPTY, requestCode)
        }

        @JvmStatic
        fun startWithLabel(from: Context, classroomId: String?, label: String?, requestCode: Int) {
            // The extra keys match the ones read in onPrepareData. `from` must be an Activity,
            // because the cast before startActivityForResult throws a ClassCastException for any
            // other Context.
            val intent = Intent(from, AddGrowthRecorderActivity::class.java)
            intent.putExtra("classroom_id", classroomId)
            intent.putExtra("label", label)
            (from as Activity).startActivityForResult(intent, requestCode)
        }
    }

}
