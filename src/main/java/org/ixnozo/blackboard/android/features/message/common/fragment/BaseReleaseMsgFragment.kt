/*
 * Provides an abstract base fragment for composing and sending a message. In onCreate it reads its
 * arguments, builds a SendMessagePresenter through the subclass's createPresenter, and builds a
 * ReleaseDialogHelper. After that it acts as the presenter's MessageView: it draws receivers,
 * title, content, images, audio, video, attachments, links and end time into views found by id in
 * the inflated layout. User actions such as deleting an item, choosing receivers or images, or
 * analysing links go back to the presenter, which then calls the show methods again. The host must
 * pass activity results to handleActivityResult or handleContactResult, and back presses to
 * handleBackPress.
 */
package org.ixnozo.blackboard.android.features.message.common.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralanor.tracker.provider.TemplateProvider
import com.common.module.a.ForegroundTracker
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper.ToastUtils
import com.google.common.collect.Lists
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.Callback
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.User
import com.ixravel.logic.model.Video
import com.ixravel.logic.model.template.Templet
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.contact.activity.MsgContactActivity
import org.ixnozo.blackboard.android.features.message.common.adapter.SelectImageAdapter as SelectImageAdapter
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.common.helper.LinkAnalyzer
import org.ixnozo.blackboard.android.features.message.common.helper.ReleaseDialogHelper
import org.ixnozo.blackboard.android.features.message.common.model.ClassroomMembers2
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageView
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.common.widget.AnalysisLinkEditText
import org.ixnozo.blackboard.android.features.message.common.widget.ConnectTextView
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.ReleaseBottomSelectView
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.BottomFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FaceFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FileFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.SettingFunction as HomeworkSettingFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.TemplateFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.VideoFunction
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView2
import org.ixnozo.blackboard.android.features.message.template.activity.MsgTemplateActivity
import org.ixnozo.blackboard.android.features.message.template.activity.MsgTemplateDetailActivity
import org.ixnozo.blackboard.android.features.message.template.activity.SurveyTemplateDetailActivity
import org.ixnozo.blackboard.android.support.ParamStore
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity
import org.ixnozo.blackboard.android.support.file.util.FileUtil
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity
import org.ixnozo.blackboard.android.support.video.activity.VideoPlayActivity
import org.ixnozo.blackboard.android.ui.dialog.OutterLoadingDialog
import org.ixnozo.blackboard.android.ui.widget.PasteObservableEditText
import org.ixnozo.blackboard.android.ui.widget.VideoImageView
import org.ixnozo.blackboard.android.ui.widget.fileLink.FileView
import org.ixnozo.blackboard.android.ui.widget.fileLink.LinkView
import org.ixnozo.blackboard.android.ui.widget.fileLink.Callback as OnDeleteListener
import org.ixnozo.blackboard.android.ui.widget.recyclerview.GridSpacingDecoration
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.FaceUtils
import org.ixnozo.blackboard.android.utils.StringHelper
import com.common.module.region.DensityUtils

abstract class BaseReleaseMsgFragment : BaseFragment(), TemplateProvider, ForegroundTracker.ForegroundCallback, MessageView {

    /**
     * These template getters read through the presenter. Before onCreate has built one, they fall
     * back to an empty string, or to mode 1.
     */
    override fun getTemplateContent(): String = sendPresenter?.content ?: ""

    override fun getTemplateClassroomId(): String = sendPresenter?.classroomId ?: ""
    override fun getTemplateMode(): Int = sendPresenter?.mode ?: 1
    override fun getTemplateId(): String = templateId

    /**
     * Assigned once in onCreate from createPresenter and destroyed in onDestroy. The private
     * setter stops subclasses from replacing it, and currentPresenter and presenter both just
     * expose this same value.
     */
    protected var sendPresenter: SendMessagePresenter? = null
        private set

    val currentPresenter: SendMessagePresenter? get() = sendPresenter
    protected val presenter: SendMessagePresenter? get() = sendPresenter

    /**
     * Built in onCreate right after the presenter, from that presenter and the host activity. It
     * is null before then, so every use goes through a safe call.
     */
    protected var dialogHelper: ReleaseDialogHelper? = null
        private set
    /**
     * These hold the argument values read in onCreate. Their defaults match the fallbacks used
     * there when an argument is missing.
     */
    private var forwardMessage: Message? = null
    private var msgType: Int = 1
    private var action = 1
    private var classroomId: String = ""
    private var templateId: String = ""

    /**
     * Lazy, so the dialog is only created on its first show or dismiss, once a host context
     * exists. Calling hideLoading first still creates it, then dismisses it.
     */
    private val loadingDialog by lazy { OutterLoadingDialog(hostContext) }

    /**
     * One-shot listener installed by analyzeLinkAction. On the first link result it closes the
     * loading dialog, applies the links through linkSyncListener as usual, asks the presenter to
     * send, and then reinstalls linkSyncListener. Later edits therefore only sync links and do not
     * trigger another send.
     */
    private val linkAnalysisListener = object : AnalysisLinkEditText.LinkChangeListener {
        override fun onLinksChanged(links: List<LinkAnalyzer.LinkContainer>) {
            hostActivity.runOnUiThread {
                // If the fragment was detached or hidden by the time analysis reports back, the
                // result is dropped here and this listener stays installed on the content field.
                if (!isAdded || isHidden) {
                    return@runOnUiThread
                }
                if (loadingDialog.isShowing) loadingDialog.dismiss()
                linkSyncListener.onLinksChanged(links)
                sendPresenter?.send()
                view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).setLinkChangeListener(linkSyncListener)
            }
        }
    }

    /**
     * Default listener that turns every analysed link container into presenter state. State 4 adds
     * the url to the failed list, state 1 with a non-null link keeps that link, and state 2 builds
     * a link with only the url and the generic view_link title; other states are ignored. Example:
     * containers with states 1 (link L), 2 (url u), 4 (url f) and 3 give setLinks([L, {u,
     * view_link}]) and one failed row for f.
     */
    private val linkSyncListener = object : AnalysisLinkEditText.LinkChangeListener {
        override fun onLinksChanged(links: List<LinkAnalyzer.LinkContainer>) {
            hostActivity.runOnUiThread {
                val psdLinks = ArrayList<Extras.ExtrasLink>()
                val failedUrls = ArrayList<String>()
                for (container in links) {
                    when {
                        container.state == 4 -> failedUrls.add(container.url)
                        container.state == 1 && container.link != null -> psdLinks.add(container.link!!)
                        container.state == 2 -> psdLinks.add(Extras.ExtrasLink().apply {
                            url = container.url
                            title = DensityUtils.getString(R.string.view_link)
                        })
                    }
                }
                // The presenter receives a list built from all containers in this callback, and
                // the failed-link rows are rebuilt from the same pass.
                sendPresenter?.setLinks(psdLinks)
                renderAnalyzeLinks(failedUrls)
            }
        }
    }

    /**
     * Bottom bar function objects, created together with the fragment and shared with subclasses.
     * imageFunction and homeworkSettingFunction also receive every activity result. The video,
     * image, audio and file functions are switched on and off by the MessageView overrides further
     * down.
     */
    protected val templateFunction = TemplateFunction()
    protected val faceFunction = FaceFunction()
    protected val imageFunction = ImageFunction()
    protected val audioFunction = AudioFunction()
    protected val videoFunction = VideoFunction()
    protected val fileFunction = FileFunction()
    protected val homeworkSettingFunction = HomeworkSettingFunction()

    /**
     * Handles a result for request code 0x01. Only RESULT_OK with a Message under
     * "template_message" has an effect: the "template_id" extra, which may be null, is set as the
     * default template id, and then the message is applied as the template source. A missing or
     * non-Message extra leaves the presenter unchanged.
     */
    fun handleContactResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0x01 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val message = data.getSerializableExtra("template_message") as? Message
                val templateId = data.getStringExtra("template_id")
                message?.let {
                    sendPresenter?.setDefaultTemplateId(templateId)
                    sendPresenter?.setTemplateSource(message)
                }
            }
        }
    }

    /**
     * The host must forward its activity results here. Every result is first offered to
     * imageFunction and homeworkSettingFunction whatever its codes. Request code 200 is then split
     * by result code: 102 brings back an image list, and 100 brings back a receiver selection
     * through ParamStore. Any other combination does nothing more.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imageFunction.onActivityResult(requestCode, resultCode, data)
        homeworkSettingFunction.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == 102) {
            // The returned list is treated as the complete selection, not as additions.
            // buildImages rebuilds the presenter's image list from it. A missing or wrongly typed
            // extra leaves the images as they were.
            val selectedImages = data?.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
            if (selectedImages != null) {
                sendPresenter?.let {
                    val oldImages = it.getImageList() ?: ArrayList()
                    it.setImages(buildImages(oldImages, selectedImages.toMutableList()))
                }
            }
            return
        }
        if (requestCode == 200 && resultCode == 100) {
            // The intent only carries an int key, and the actual data lives in
            // ParamStore.ComponentDataStore. With no intent the key starts as -1, and with no
            // extra it starts as 0, before checkKey is applied.
            val key = ParamStore.checkKey(data?.getIntExtra("KEY_COMPONENT_DATA_KEY", 0) ?: -1)
            val obj = ParamStore.ComponentDataStore.get(key)
            if (obj != null) {
                try {
                    // The stored array is read by position: slot 0 holds the checked classrooms,
                    // slot 1 holds users not selected for speaking keyed by classroom id, and slot
                    // 2 holds users not selected for reading. Any cast or index failure is logged
                    // and the selection is dropped.
                    val checkedClassrooms = obj[0] as ArrayList<Classroom>
                    val unSelectSpeakMap = obj[1] as Map<String, List<User>>
                    val unSelectReadMap = obj[2] as Map<String, List<User>>
                    setClassroomMembers(checkedClassrooms, unSelectSpeakMap, unSelectReadMap)
                } catch (ignore: Exception) {
                    Logger2.logStackTrace(ignore)
                }
            }
        }
    }

    /**
     * Maps album entries back to Image objects in album order. A path starting with "http" is
     * treated as an existing remote image: the first old Image whose original equals the path is
     * reused, and if none matches, the entry is dropped. Any other path is converted with
     * ContentUtils.toImage. Example: new entries (remote path equal to A.original, local path p,
     * remote path matching nothing) give [A, toImage(p)].
     */
    private fun buildImages(oldImages: List<Image>, newImages: List<AlbumImage>): List<Image> {
        val excludeAlreadyList = ArrayList<Image>()
        newImages.forEach {
            if (it.path.startsWith("http")) {
                val predicate = oldImages.filter { image -> image.original == it.path }
                if (predicate.isNotEmpty()) {
                    excludeAlreadyList.add(predicate.first())
                }
            } else {
                excludeAlreadyList.add(ContentUtils.toImage(it))
            }
        }
        return excludeAlreadyList
    }

    /**
     * Creates one ClassroomMembers2 per checked classroom, in the same order. Each one pairs the
     * classroom with its unselected readers and its unselected speakers, looked up by classroom
     * id, and a classroom missing from a map gets an empty list. An empty classroom list passes an
     * empty receiver list to the presenter.
     */
    private fun setClassroomMembers(checkedClassrooms: List<Classroom>, unSelectSpeakMap: Map<String, List<User>>, unSelectReadMap: Map<String, List<User>>) {
        val list = ArrayList<ClassroomMembers2>()
        if (checkedClassrooms.isNotEmpty()) {
            checkedClassrooms.forEach { classroom ->
                val unSelectReadUsers = unSelectReadMap[classroom.id] ?: listOf()
                val unSelectSpeakUsers = unSelectSpeakMap[classroom.id] ?: listOf()
                list.add(ClassroomMembers2(classroom, unSelectReadUsers, unSelectSpeakUsers))
            }
        }
        sendPresenter?.setReceivers(list)
    }

    /**
     * Send entry point that runs link analysis first. If failed-link rows are still shown, it only
     * shows a hint toast and returns. If the content field is visible, it shows loading, installs
     * linkAnalysisListener and passes the current text to setContent, and the send happens later
     * in that listener. If the content field is hidden, it sends directly.
     */
    fun analyzeLinkAction() {
        if (view!!.findViewById<LinearLayout>(R.id.parent_analyze_link).childCount > 0) {
            ToastUtils.showToast(R.string.has_analyze_link_hint)
            return
        }
        if (view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).visibility == View.VISIBLE) {
            val content = getContentText()
            showLoading()
            view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).setLinkChangeListener(linkAnalysisListener)
            view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).setContent(content)
        } else {
            sendPresenter?.send()
        }
    }

    /**
     * Returns true when the back press is consumed. An open bottom panel comes first and has
     * refresh called on it. Otherwise, if the presenter reports sendable content, an exit
     * confirmation dialog is shown. It returns false, letting the host go back, when neither case
     * holds or no presenter exists.
     */
    fun handleBackPress(): Boolean {
        return when {
            view!!.findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).isPanelVisible() -> {
                view!!.findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).refresh()
                true
            }
            sendPresenter?.isSendable() == true -> {
                dialogHelper?.showExitConfirmDialog()
                true
            }
            else -> false
        }
    }

    /**
     * Subclasses may supply another layout. onViewCreated and every MessageView method look up
     * fixed ids, so a replacement layout must contain all of those views.
     */
    open val layoutId: Int
        get() = org.ixnozo.blackboard.android.R.layout.fragment_release_message

    /**
     * Called once from onCreate, after the argument defaults and the template id fallback have
     * been applied. There classroomId and templateId are never null, even though the parameters
     * allow it.
     */
    abstract fun createPresenter(
            type: Int,
            action: Int,
            forwardMessage: Message?,
            classroomId: String?,
            templateId: String?
    ): SendMessagePresenter

    /**
     * Reads the bundle written by createArguments, falling back to type 1, action 1, no forward
     * message and empty strings. Presenter and dialog helper are built here, which the fragment
     * lifecycle runs before any view callback that uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        msgType = arguments?.getInt("msg_type", 1) ?: 1
        action = arguments?.getInt("action", 1) ?: 1
        forwardMessage = arguments?.getSerializable("forward_message") as? Message
        classroomId = arguments?.getString("classroom_id") ?: ""
        templateId = arguments?.getString("template_id") ?: ""
        // An explicit template id wins. Only when it is empty does a non-empty messageTemplateId
        // from the forwarded message take its place. Example: an empty template argument plus a
        // forwarded message with template id T creates the presenter with T.
        if (templateId.isEmpty()) {
            forwardMessage?.let {
                val messageTemplateId = it.messageTemplateId
                if (!messageTemplateId.isNullOrEmpty()) {
                    templateId = messageTemplateId
                }
            }
        }
        sendPresenter = createPresenter(msgType, action, forwardMessage, classroomId, templateId)
        dialogHelper = ReleaseDialogHelper(sendPresenter!!, hostActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // During ACTION_MOVE the bottom bar's syncPanels is called. Returning false leaves the
        // touch to the scroll view, so scrolling still works.
        view.findViewById<NestedScrollView>(R.id.parent_scroll).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                view.findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).syncPanels()
            }
            false
        }
        // The delayed call runs the link dialog check once, shortly after the view appears. The
        // ForegroundTracker registration on the next line adds further calls to onForeground.
        ContentUtils.postDelayed2(Runnable { onForeground() }, 500)
        ForegroundTracker.getInstance().addForegroundCallback(this)
        bindListeners()
    }

    private fun bindListeners() {
        // The normal sync listener is installed first, and analyzeLinkAction only swaps it out for
        // the duration of one analysis. Pasting into the field clears the clipboard, and tapping
        // the face function moves focus to the content field.
        view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).setLinkChangeListener(linkSyncListener)
        view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).setPasteTextListener(PasteTextListener())
        faceFunction.clickAction = object : BottomFunction.ClickAction {
            override fun onClick4(context: Context) {
                view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).requestFocus()
            }
        }
    }

    /**
     * 前台显示时调用
     */
    override fun onForeground() {
        // Does nothing for msgType 4. Visibility is checked now and again after the 500 ms delay,
        // because the fragment may be hidden or detached in between. Only then is the dialog
        // helper given the content field.
        if (msgType == 4) {
            return
        }
        if (isAdded && !isHidden) {
            ContentUtils.postDelayed2(Runnable {
                if (isAdded && !isHidden) {
                    dialogHelper?.showAnalysisLinkDialog(view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content))
                }
            }, 500)
        }
    }

    /**
     * Nested rather than inner, so it holds no reference to the fragment. After each paste it
     * clears the clipboard.
     */
    class PasteTextListener : PasteObservableEditText.OnPasteListener {
        override fun onPaste() {
            ContentUtils.clearClipboard()
        }
    }

    /**
     * Mode 4 opens the survey template detail, and every other mode opens the message template
     * detail with that mode. Both receive the template id and the fixed values 1, "" and 1.
     */
    protected fun openTemplate(template: Templet, mode: Int) {
        if (mode == 4) {
            SurveyTemplateDetailActivity.start(hostActivity, template.id, 1, "", 1)
        } else {
            MsgTemplateDetailActivity.launch(hostActivity, mode, template.id, 1, "", 1)
        }
    }

    /**
     * This presenter callback opens receiver selection.
     */
    override fun showNetworkError() {
        selectReceivers()
    }

    private fun selectReceivers() {
        // 选择接收对象
        val ids = ArrayList<String>()
        // ids lists classroom ids in receiver order. userMap maps each id to that classroom's
        // teachers followed by its members, and LinkedHashMap keeps the insertion order.
        val userMap = LinkedHashMap<String, List<User>>()
        val members = sendPresenter?.getSelectedReceivers()
        members?.forEach {
            ids.add(it.classroom.id)
            val users = ArrayList<User>()
            users.addAll(it.teachers)
            users.addAll(it.members)
            userMap.put(it.classroom.id, users)
        }

        // If the presenter's classroomId resolves to a classroom, that single classroom is passed
        // as preselected, and the boolean passed to the contact screen reports whether it was.
        var selectedClassrooms: MutableList<Classroom>? = null
        if (StringUtils.isNotEmpty(sendPresenter?.classroomId)) {
            val classroom = sendPresenter?.let { it.findClassroom(it.classroomId) }
            if (classroom != null) {
                selectedClassrooms = ArrayList()
                selectedClassrooms.add(classroom)
            }
        }

        // When no classroom is preselected, a plain Any() fills the third slot instead of null.
        // The contact screen starts with request code 200, and its result comes back through
        // handleActivityResult.
        ParamStore.ComponentDataStore.put(ParamStore.KEY_SELECT_RECEIVERS, userMap, ids, selectedClassrooms ?: Any())
        MsgContactActivity.startWithSelection(hostActivity, ParamStore.KEY_SELECT_RECEIVERS, 1, selectedClassrooms != null, 200)
    }

    /**
     * Nothing happens when the app goes to the background.
     */
    override fun onBackground() {

    }

    /**
     * Rebuilds the receiver row from scratch on every call, whatever the value of refresh. Each
     * ClassroomMembers2 becomes a tag, and every tag after the first gets a 10dp left margin. A
     * null or empty list shows a hint instead. Both the row and the arrow open receiver selection.
     */
    override fun showMessageList(data: MutableList<ClassroomMembers2>?, refresh: Boolean) {
        view!!.findViewById<RelativeLayout>(R.id.parent_receivers).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.parent_receiver_container).removeAllViews()

        if (data != null && data.isNotEmpty()) {
            data.forEachIndexed { i, item ->
                val receiverView = createReceiverView(item)
                // createReceiverTag sets LinearLayout.LayoutParams, which are MarginLayoutParams.
                // The cast therefore holds, and the margin is edited in place before addView.
                val params = receiverView.layoutParams as ViewGroup.MarginLayoutParams
                params.leftMargin = if (i > 0) DensityUtils.dpToPx(10f) else 0
                view!!.findViewById<LinearLayout>(R.id.parent_receiver_container).addView(receiverView)
            }
        } else {
            val receiverView = createNoReceiverView()
            view!!.findViewById<LinearLayout>(R.id.parent_receiver_container).addView(receiverView)
        }

        view!!.findViewById<RelativeLayout>(R.id.parent_receivers).setOnClickListener { selectReceivers() }
        view!!.findViewById<ImageView>(R.id.iv_receiver_next).setOnClickListener { selectReceivers() }
    }

    /**
     * The label is the classroom name when all members may speak, or when no teachers or members
     * are listed. Otherwise it is formatted with the first teacher's name (or the first member's
     * when there are no teachers) and the combined count. Example: 2 teachers and 3 members, not
     * all able to speak, give receiver_name with the first teacher's name and 5.
     */
    private fun createReceiverView(data: ClassroomMembers2): View {
        val receiverTag = createReceiverTag()
        if (data.isAllMembersSpeakable) {
            receiverTag.text = data.classroom.name
        } else if (data.teachers.isEmpty() && data.members.isEmpty()) {
            receiverTag.text = data.classroom.name
        } else {
            val teacher = if (data.teachers.isNotEmpty()) data.teachers.first() else data.members.first()
            val size = data.teachers.size + data.members.size
            receiverTag.text = getString(R.string.receiver_name, teacher.displayName, size)
        }
        return receiverTag
    }

    protected fun createReceiverTag(): TextView {
        val receiverTag = TextView(hostContext)
        // -2 is WRAP_CONTENT for the width, and the height is fixed at 25dp. Text colour and
        // background come from SkinResources, so they follow the current skin.
        val params = LinearLayout.LayoutParams(-2, DensityUtils.dpToPx(25f))
        params.gravity = Gravity.CENTER_VERTICAL
        val padding = DensityUtils.dpToPx(10f)
        receiverTag.textSize = 12f
        receiverTag.setTextColor(SkinResources.getInstance().getColor(R.color.com_subtitle_color))
        receiverTag.background = SkinResources.getInstance().getDrawable(R.drawable.release_receiver_tag_bg)
        receiverTag.setPadding(padding, 0, padding, 0)
        receiverTag.gravity = Gravity.CENTER
        receiverTag.layoutParams = params
        return receiverTag
    }

    protected fun createNoReceiverView(): TextView {
        val hintView = TextView(hostContext)
        // Both dimensions wrap content. The placeholder colour comes from SkinResources, as it
        // does for the tags.
        val params = LinearLayout.LayoutParams(-2, -2)
        params.gravity = Gravity.CENTER_VERTICAL
        hintView.textSize = 14f
        hintView.setTextColor(SkinResources.getInstance().getColor(R.color.com_normal_placeholder_color))
        hintView.setText(R.string.release_no_receiver_hint)
        hintView.layoutParams = params
        return hintView
    }

    /**
     * The row is shown only when showReview is true. The end-time view is inflated on the first
     * such call and reused afterwards.
     */
    override fun setMessageEndTime(endTime: Long, thisYear: Boolean, showReview: Boolean) {
        view!!.findViewById<FrameLayout>(R.id.parent_time).visibility = if (showReview)
            View.VISIBLE
        else View.GONE

        if (!showReview) return

        if (view!!.findViewById<FrameLayout>(R.id.parent_time).childCount <= 0) {
            val v = View.inflate(hostContext, R.layout.view_release_end_time, null)
            // -1 is MATCH_PARENT for the width, and the height is fixed at 52dp. A click hides the
            // keyboard before opening the timer selector.
            view!!.findViewById<FrameLayout>(R.id.parent_time).addView(v, -1, DensityUtils.dpToPx(52f))
            AccessibilityHelper.setDescriptionFromRes(v, R.string.end_time_20032_27)
            v.setOnClickListener {
                view!!.findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).hideKeyboard()
                dialogHelper?.showTimerSelector()
            }
        }

        // A non-positive endTime means no limit: the date is cleared and the no_limit_time text is
        // shown.
        if (endTime <= 0) {
            view!!.findViewById<TextView>(R.id.tv_msg_end_time).text = ""
            view!!.findViewById<TextView>(R.id.tv_end_times_desc).text = getString(R.string.no_limit_time)
        } else {
            // This year's dates use the month_day pattern; other years pass a null pattern.
            view!!.findViewById<TextView>(R.id.tv_msg_end_time).text = DateUtils.formatDateWithPattern(endTime, if (thisYear) getString(R.string.month_day) else null)
            // Days are counted from the presenter's current offset when it is positive, otherwise
            // from now. Example: offset 0 gives countDaysBetween(now, endTime) in
            // continue_day_num.
            val startTime = if ((sendPresenter?.getCurrentOffset() ?: 0L) <= 0) System.currentTimeMillis() else sendPresenter!!.getCurrentOffset()
            view!!.findViewById<TextView>(R.id.tv_end_times_desc).text = getString(R.string.continue_day_num, DateUtils.countDaysBetween(startTime, endTime))
        }
    }

    /**
     * Fills et_msg_title, and hides it when showView is false. The cursor is placed at the end of
     * the text, and a null hint keeps the layout's hint.
     */
    override fun setMessageTitle(title: CharSequence?, hint: String?, showView: Boolean) {
        view!!.findViewById<EditText>(R.id.et_msg_title).visibility = if (showView) View.VISIBLE else View.GONE
        if (!showView) {
            return
        }
        view!!.findViewById<EditText>(R.id.et_msg_title).setText(title)
        view!!.findViewById<EditText>(R.id.et_msg_title).setSelection(view!!.findViewById<EditText>(R.id.et_msg_title).length())
        if (hint != null) {
            view!!.findViewById<EditText>(R.id.et_msg_title).hint = hint
        }
    }

    /**
     * Reads et_msg_title, the field that setMessageTitle fills. A hidden field returns "", so it
     * never contributes text.
     */
    override fun getSubTitleText(): String {
        return if (view!!.findViewById<EditText>(R.id.et_msg_title).visibility != View.VISIBLE)
            "" else ContentUtils.getEditTextValue(view!!.findViewById<EditText>(R.id.et_msg_title))
    }

    /**
     * Fills et_msg_sub_title and moves the cursor to the end. When showView is false the field is
     * hidden and left unchanged.
     */
    override fun setMessageSubTitle(subTitle: CharSequence?, showView: Boolean) {
        view!!.findViewById<EditText>(R.id.et_msg_sub_title).visibility = if (showView)
            View.VISIBLE
        else
            View.GONE

        if (!showView) {
            return
        }
        view!!.findViewById<EditText>(R.id.et_msg_sub_title).setText(subTitle)
        view!!.findViewById<EditText>(R.id.et_msg_sub_title).setSelection(view!!.findViewById<EditText>(R.id.et_msg_sub_title).length())
    }

    /**
     * Reads et_msg_sub_title, the field that setMessageSubTitle fills. A hidden field returns "".
     */
    override fun getTitleText(): String {
        return if (view!!.findViewById<EditText>(R.id.et_msg_sub_title).visibility != View.VISIBLE)
            "" else ContentUtils.getEditTextValue(view!!.findViewById<EditText>(R.id.et_msg_sub_title))
    }

    fun setContentHint(resId: Int) {
        view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).setHint(resId)
    }

    /**
     * Always makes the text block visible and converts the content with FaceUtils.toSpannedHtml
     * before placing the cursor at the end. A null hint keeps the existing one.
     */
    override fun setMessageContent(content: CharSequence?, hint: String?) {

        view!!.findViewById<LinearLayout>(R.id.parent_text_content).visibility = View.VISIBLE
        view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).setText(FaceUtils.toSpannedHtml(content.toString()))
        view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).setSelection(view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).length())
        if (hint != null) {
            view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).hint = hint
        }
    }

    /**
     * Rebuilds the failed-link rows: one row per url, an 8dp top margin on all rows but the first,
     * and the container shown only when there are rows. While any rows remain, analyzeLinkAction
     * refuses to send.
     */
    private fun renderAnalyzeLinks(failedLinks: List<String>) {
        view!!.findViewById<LinearLayout>(R.id.parent_analyze_link).removeAllViews()
        failedLinks.forEachIndexed { _, s ->
            val params = LinearLayout.LayoutParams(-1, -2)
            if (view!!.findViewById<LinearLayout>(R.id.parent_analyze_link).childCount > 0) {
                params.topMargin = DensityUtils.dpToPx(8f)
            }
            view!!.findViewById<LinearLayout>(R.id.parent_analyze_link).addView(createAnalyzeLinkView(s), params)
        }
        view!!.findViewById<LinearLayout>(R.id.parent_analyze_link).visibility = when {
            view!!.findViewById<LinearLayout>(R.id.parent_analyze_link).childCount > 0 -> View.VISIBLE
            else -> View.GONE
        }
    }

    private fun createAnalyzeLinkView(originUrl: String): View {
        val item = layoutInflater.inflate(R.layout.view_analyze_link, null)
        // Delete removes only this row from the container. The row count is what analyzeLinkAction
        // checks.
        item.findViewById<View>(R.id.iv_link_delete).setOnClickListener {
            view!!.findViewById<LinearLayout>(R.id.parent_analyze_link).removeView(item)
        }
        return item
    }

    /**
     * Returns "" when the content field is hidden. analyzeLinkAction passes this value to
     * setContent.
     */
    override fun getContentText(): String {
        return if (view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).visibility != View.VISIBLE)
            "" else ContentUtils.getEditTextValue(view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content))
    }

    /**
     * The presenter's empty state shows the create-classroom dialog.
     */
    override fun showEmpty() {
        dialogHelper?.showCreateClassroomDialog()
    }

    /**
     * The first call builds the grid: 4 columns, 5dp spacing, an adapter limited to the
     * presenter's maxImages (0 without a presenter), and a listener. Later calls reuse that
     * adapter. The list is only shown while the adapter holds data.
     */
    override fun showImages(images: List<Image>, refresh: Boolean) {
        var recyclerView = view!!.findViewById<RecyclerView>(R.id.image_recyclerview)
        var adapter = recyclerView.adapter
        if (adapter == null) {
            view!!.findViewById<RecyclerView>(R.id.image_recyclerview).layoutManager = GridLayoutManager(hostContext, 4)
            view!!.findViewById<RecyclerView>(R.id.image_recyclerview).addItemDecoration(GridSpacingDecoration(0, DensityUtils.dpToPx(5f)))
            val imageAdapter = SelectImageAdapter()
            view!!.findViewById<RecyclerView>(R.id.image_recyclerview).adapter = imageAdapter
            imageAdapter.setMaxCount(sendPresenter?.maxImages ?: 0)

            imageAdapter.setListener(object : SelectImageAdapter.OnImageActionListener {
                override fun onImageClick(image: Image, index: Int) {
                    // The preview gets every presenter image, marked uncompressed where the Image
                    // is not compressed. It opens at the clicked index with request code 200, so
                    // its result arrives in handleActivityResult.
                    val images = ArrayList<AlbumImage>()
                    sendPresenter?.getImageList()?.forEach { images.add(AlbumImage(it.original, !it.isCompressed)) }
                    ImagePreviewPagerActivity.launch(hostActivity, images, index, 200)
                }

                override fun onDeleteClick(image: Image) {
                    sendPresenter?.removeImages(mutableListOf(image))
                }

                override fun onAddClick() {
                    imageFunction.clickAction?.onClick4(hostContext)
                }
            })
            adapter = view!!.findViewById<RecyclerView>(R.id.image_recyclerview).adapter
        }
        (adapter as SelectImageAdapter).setImages(images, refresh)
        view!!.findViewById<RecyclerView>(R.id.image_recyclerview).visibility = if (adapter.data.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun showAudios(voices: List<Audio>, refresh: Boolean) {
        // The current audio is cleared first so that an empty list leaves none. Only the first
        // voice is shown and recorded.
        audioFunction.setCurrentAudio(null)
        if (voices.isNotEmpty()) {
            view!!.findViewById<VoiceView2>(R.id.voice_view).setVoice(voices.first())
            audioFunction.setCurrentAudio(voices.first())
        }
        view!!.findViewById<VoiceView2>(R.id.voice_view).visibility = if (voices.isNotEmpty()) View.VISIBLE else View.GONE
        // Both listeners are replaced on every call, so they always refer to the latest voices
        // list.
        view!!.findViewById<VoiceView2>(R.id.voice_view).setDeleteListener(object : OnDeleteListener<Audio> {
            override fun accept(item: Audio?) {
                if (item != null) {
                    sendPresenter?.removeVoices(mutableListOf(item))
                }
            }
        })
        view!!.findViewById<VoiceView2>(R.id.voice_view).setOnClickListener {
            // The upper-cased prefix check makes the test case-insensitive. A non-empty id without
            // an HTTP prefix is treated as local and goes straight to the audio function;
            // otherwise the audio is downloaded first.
            if (StringUtils.isNotEmpty(voices.first().id) && !voices.first().id.toUpperCase().startsWith("HTTP")) {
                audioFunction.clickAction?.onClick4(hostContext)
            } else {
                playAudio(voices.first())
            }
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with a tip dialog before downloading. Denial only shows a
     * toast.
     */
    private fun playAudio(audio: Audio) {
        PermissionsUtil.requestWithTip(hostContext, object : PermissionCallback {
            override fun onGranted(permission: Array<String>) {
                sendPresenter?.downloadAudio(audio, object : Callback<Audio> {
                    override fun execute(result: Audio) {
                        // Copies the downloaded id into the same Audio object held in the shown
                        // list. If that id lacks an HTTP prefix, the next tap takes the local
                        // branch.
                        audio.id = result.id
                        audioFunction.clickAction?.onClick4(hostContext)
                    }
                })
            }

            override fun onDenied(permission: Array<String>) {
                ToastUtils.showToast(R.string.memtion_no_sd_read)
            }
        }, true, PermissionsUtil.TipInfo(getString(R.string.permission_reminder),
                getString(R.string.memtion_no_sd_read),
                getString(R.string.cancel), getString(R.string.ok)),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Only the first video is shown. The cover is sized from its width and height and loaded with
     * a placeholder, and both click listeners are reassigned on every call.
     */
    override fun showVideos(videos: List<Video>, refresh: Boolean) {
        view!!.findViewById<FrameLayout>(R.id.parent_video).visibility = if (videos.isNotEmpty()) View.VISIBLE else View.GONE
        if (videos.isNotEmpty()) {
            val video = videos.first()
            view!!.findViewById<VideoImageView>(R.id.iv_video_cover).setImageWidthHeightMore(video.width, video.height)
            ImageLoader.getInstance().loadWithPlaceholder(hostContext, video.coverUrl, R.drawable.img_party_logo, view!!.findViewById<VideoImageView>(R.id.iv_video_cover))
            view!!.findViewById<FrameLayout>(R.id.parent_video).setOnClickListener {
                val playUrl = video.playUrl
                // Playback starts only when playUrl is non-empty.
                if (StringHelper.isNotEmpty(playUrl)) {
                    VideoPlayActivity.start(hostActivity, playUrl)
                }
            }
            view!!.findViewById<FrameLayout>(R.id.btn_del_video).setOnClickListener { sendPresenter?.removeVideos(mutableListOf(video)) }
        }
    }

    /**
     * With refresh true the container is cleared first; otherwise the new attachments are
     * appended. There is 8dp between rows, and the section title's visibility copies the
     * container's.
     */
    override fun showAttachments(attaches: List<MessageAttachment>, refresh: Boolean) {
        if (refresh) {
            view!!.findViewById<LinearLayout>(R.id.parent_document).removeAllViews()
        }
        attaches.forEach { attachment ->
            val params = LinearLayout.LayoutParams(-1, -2)
            if (view!!.findViewById<LinearLayout>(R.id.parent_document).childCount > 0) {
                params.topMargin = DensityUtils.dpToPx(8f)
            }
            view!!.findViewById<LinearLayout>(R.id.parent_document).addView(createAttachmentView(attachment), params)
        }
        view!!.findViewById<LinearLayout>(R.id.parent_document).visibility = when {
            view!!.findViewById<LinearLayout>(R.id.parent_document).childCount > 0 -> View.VISIBLE
            else -> View.GONE
        }
        view!!.findViewById<TextView>(R.id.parent_document_title).visibility = view!!.findViewById<LinearLayout>(R.id.parent_document).visibility
    }

    private fun createAttachmentView(attachment: MessageAttachment): View {
        val fileView = FileView(hostContext)
        fileView.setAttachment(attachment)
        // Delete passes the item reported by the view to the presenter, and a null item is
        // ignored.
        fileView.setDeleteListener(object : OnDeleteListener<MessageAttachment> {
            override fun accept(item: MessageAttachment?) {
                if (item != null) {
                    sendPresenter?.removeAttachments(mutableListOf(item))
                }
            }
        })
        fileView.setOnClickListener {
            openAttachment(attachment)
        }
        return fileView
    }

    /**
     * The file extension decides the route: audio extensions open the dialog helper's audio view,
     * and everything else opens the chooser without sharing.
     */
    private fun openAttachment(attach: MessageAttachment) {
        val ext = FileUtil.getExtension(attach.name)
        if (ContentUtils.isAudioExtension(ext)) {
            dialogHelper?.showAudioAttachments(attach)
        } else {
            FileOpenChooserActivity.startWithNoShare(hostActivity, attach, true)
        }
    }

    /**
     * Uses the same refresh-or-append logic as showAttachments, including the 8dp spacing and a
     * title that follows the container's visibility.
     */
    override fun showExtraLinks(links: MutableList<Extras.ExtrasLink>, refresh: Boolean) {
        if (refresh) {
            view!!.findViewById<LinearLayout>(R.id.parent_link).removeAllViews()
        }
        links.forEach { link ->
            var layoutParams = LinearLayout.LayoutParams(-1, -2)
            if (view!!.findViewById<LinearLayout>(R.id.parent_link).childCount > 0) {
                layoutParams.topMargin = DensityUtils.dpToPx(8f)
            }
            view!!.findViewById<LinearLayout>(R.id.parent_link).addView(createLinkView(link), layoutParams)
        }
        view!!.findViewById<LinearLayout>(R.id.parent_link).visibility = when {
            view!!.findViewById<LinearLayout>(R.id.parent_link).childCount > 0 -> View.VISIBLE
            else -> View.GONE
        }
        view!!.findViewById<TextView>(R.id.parent_link_title).visibility = view!!.findViewById<LinearLayout>(R.id.parent_link).visibility
    }

    private fun createLinkView(link: Extras.ExtrasLink): View {
        val linkView = LinkView(hostContext)
        linkView.setLink(link)
        linkView.setDeleteListener(object : OnDeleteListener<Extras.ExtrasLink> {
            override fun accept(item: Extras.ExtrasLink?) {
                // Removes the link captured when the view was created.
                sendPresenter?.removeLinks(mutableListOf(link))
            }
        })
        linkView.setOnClickListener {
            ContentUtils.openLink(hostActivity, link)
        }
        linkView.setReanalyzeListener(object : LinkView.LinkReanalyzeListener {
            override fun onReanalyze(link: Extras.ExtrasLink?) {
                // Passes the url, or "" when the link is null, to the content field's analyze.
                // Results come back through whichever link listener is installed at that moment.
                view!!.findViewById<AnalysisLinkEditText>(R.id.et_msg_content).analyze(link?.url ?: "")
            }
        })
        return linkView
    }

    override fun showToast(msg: String) {
        // The cast selects the CharSequence overload of showToast.
        ToastUtils.showToast(msg as CharSequence)
    }

    /**
     * These four MessageView callbacks each enable or disable one bottom bar function. This one
     * controls the video function.
     */
    override fun setRefreshing(i: Boolean) {
        view!!.findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).setFunctionEnable(i, videoFunction)
    }

    /**
     * Enables or disables the image function.
     */
    override fun setLoadMoreEnabled(b: Boolean) {
        view!!.findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).setFunctionEnable(b, imageFunction)
    }

    /**
     * Enables or disables the audio function.
     */
    override fun setFooterVisible(visible: Boolean) {
        view!!.findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).setFunctionEnable(visible, audioFunction)
    }

    /**
     * Enables or disables the file function.
     */
    override fun setHeaderVisible(visible: Boolean) {
        view!!.findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view).setFunctionEnable(visible, fileFunction)
    }

    /**
     * Shows the sync confirmation dialog. The presenter's callback is handed on to it unchanged.
     */
    override fun setEditable(editable: Boolean, confirmSendCB: Callback<Boolean>) {
        dialogHelper?.showSyncMessageConfirm(editable, confirmSendCB)
    }

    override fun showLoading() {
        loadingDialog.show()
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    /**
     * A failure does nothing here. On success it shows a toast, clears the first-release flag,
     * returns RESULT_OK with the messages copied into an ArrayList when present, and closes
     * MsgTemplateActivity. A share notice is shown only when the current offset is not positive,
     * and then the host finishes.
     */
    override fun showMessages(success: Boolean, message: List<Message>?) {
        if (success) {
            ToastUtils.showToast(R.string.message_send_success)
            AppPreferences.getInstance(hostContext).isFirstReleaseMsg = false
            val intent = Intent()
            if (message != null) {
                intent.putExtra("KEY_MESSAGE_RESPONSE", Lists.newArrayList(message) as Serializable)
            }
            hostActivity.setResult(Activity.RESULT_OK, intent)
            ActivityStack.getInstance().finishActivity(MsgTemplateActivity::class.java)
            if ((sendPresenter?.getCurrentOffset() ?: 0L) <= 0) {
                dialogHelper?.shareNotice(sendPresenter?.sendType ?: -1)
            }
            hostActivity.finish()
        }
    }

    /**
     * Shows the hint only for a positive interval. Zero or a negative value leaves the view as it
     * was.
     */
    protected fun showOptimalScheme(timeInterval: Int) {
        if (timeInterval > 0) {
            view!!.findViewById<ConnectTextView>(R.id.tv_slip_optimal_scheme).visibility = View.VISIBLE
            view!!.findViewById<ConnectTextView>(R.id.tv_slip_optimal_scheme).setTextMsg(timeInterval)
        }
    }

    /**
     * The presenter is destroyed before super runs. Because the presenter's setter is private,
     * nothing else clears it.
     */
    override fun onDestroy() {
        sendPresenter?.destroy()
        super.onDestroy()
    }

    companion object {

        /**
         * The keys must match the ones read in onCreate. message may be null, and onCreate then
         * falls back to no forward message.
         */
        fun createArguments(type: Int, action: Int, message: Message?, classroomId: String, templateId: String): Bundle {
            val arguments = Bundle()
            arguments.putInt("msg_type", type)
            arguments.putInt("action", action)
            arguments.putSerializable("forward_message", message)
            arguments.putString("classroom_id", classroomId)
            arguments.putString("template_id", templateId)
            return arguments
        }
    }

    /**
     * Adds no behaviour beyond super; the views looked up by id belong to the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
