/*
 * Shows one check-in survey question from a Message and lets the user answer it. The answer is
 * either one chosen option or a filled blank, entered as a count or as an hh:mm time, and it can
 * carry images, one displayed video and one displayed voice clip. onPrepareData builds the screen
 * in a fixed order: the layout, the title bar, a SurveyPunchPresenter made from the intent extras,
 * the bottom input functions, then the question itself. The FamilyPunchedView overrides receive
 * answer state: showFamilyPunched chooses between an editable form and a read-only view of an
 * earlier answer, and setImages, setAudios and setVideos redraw the media areas. The shared flag
 * alreadyPunched, set before the earlier answer is filled in, switches the option, image, voice
 * and video controls between edit and view behaviour.
 */
package org.ixnozo.blackboard.android.features.message.partake.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.talroro.imageloader.ImageLoader
import com.ixravel.CommonUtils
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.cache.CacheManager
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.FamilyPunchedResponse
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.Video
import com.ixravel.logic.model.WorkTime
import com.ixravel.logic.model.punch.PunchResult
import java.io.Serializable
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.adapter.SelectImageAdapter
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.ReleaseBottomSelectView
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.BottomFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.VideoFunction
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView2
import org.ixnozo.blackboard.android.features.message.partake.mvp.presenter.SurveyPunchPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PartakeSurveyPunchSelectImageAdapter
import org.ixnozo.blackboard.android.features.message.punchcard.family.FamilyPunchedView
import org.ixnozo.blackboard.android.features.message.survey.widget.OptionChooseView
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.audio.module.RecordFile
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity
import org.ixnozo.blackboard.android.support.video.activity.VideoPlayActivity
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult
import org.ixnozo.blackboard.android.ui.dialog.TimerSelectorViewDialog
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.ui.widget.VideoImageView
import org.ixnozo.blackboard.android.ui.widget.decoration.DividerItemDecoration
import org.ixnozo.blackboard.android.ui.widget.fileLink.Callback
import org.ixnozo.blackboard.android.ui.widget.recyclerview.GridSpacingDecoration
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 签到问卷回复
 */

class PartakeSurveyPunchActivity : BaseActivity(), FamilyPunchedView {

    /**
     * Created in initFunctions and dereferenced with !! in addFunction, setVideoEnabled,
     * setImageEnabled and setAudioEnabled, so none of those may run before initFunctions.
     */
    private var imageFunction: ImageFunction? = null
    private var audioFunction: AudioFunction? = null
    private var videoFunction: VideoFunction? = null

    /**
     * 当前是否已经打卡
     */
    private var alreadyPunched: Boolean = false

    /**
     * Left unset when initPresenter closes the screen for a missing message or punch card;
     * onPrepareData and onDestroy both check isInitialized for that case.
     */
    private lateinit var presenter: SurveyPunchPresenter

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        // 加载布局
        setContentView(R.layout.activity_partake_survey_punch)

        // 设置标题栏
        setupTitleBar()

        // 初始化视图逻辑
        initPresenter()
        // initPresenter may have called finish() and returned without a presenter, and every later
        // step dereferences it, so setup stops here.
        if (!::presenter.isInitialized) {
            return
        }

        // Must come after setContentView, because it looks up the bottom panel and the answer
        // EditText by id.
        initFunctions()

        showPunchContent()

        presenter.getDisposables()
    }

    private fun initPresenter() {
        // 获取消息
        val message = intent.getSerializableExtra("message") as? Message ?: run {
            finish()
            return
        }

        // 如果不存在签到信息则直接退出
        if (message.punchcard == null) {
            finish()
            return
        }

        // 判断是否是补报名
        val isReplenish = intent.getBooleanExtra("is_replenish", false)

        // isReplenish is false whenever the extra is absent, which matches the default in launch.
        presenter = SurveyPunchPresenter(this, message, isReplenish)
    }

    // 关联其他功能按钮
    private fun initFunctions() {
        // 图片选择功能
        imageFunction = ImageFunction()
        // 语音功能
        audioFunction = AudioFunction()
        // 视频选择功能
        videoFunction = VideoFunction()

        imageFunction?.setImageListener(object : ImageFunction.ImageListener {
            // Converts each AlbumImage with ContentUtils.toImage and hands the whole batch to the
            // presenter at once; a null list hands over an empty batch.
            override fun onImagesSelected(images: List<AlbumImage>?) {
                // 新增的图片
                val list = arrayListOf<Image>()
                // 转换图片列表
                images?.forEach { album ->
                    val img = ContentUtils.toImage(album)
                    list.add(img)
                }
                presenter.addImages(list)
            }

            // Returns the number of free slots rather than an index: with maxImages 9 and 3 images
            // held it returns 6.
            override fun getSelectedIndex(): Int {
                return presenter.maxImages - presenter.imageList().size
            }
        })

        audioFunction?.viewFactory = null
        audioFunction?.clickAction = object : BottomFunction.ClickAction {
            // Passes the first current audio, if there is one, to the recorder; request code 1002
            // brings the recording back through the matching branch of onActivityResult.
            override fun onClick4(context: Context) {
                val old = presenter.audios.firstOrNull()
                val file = ContentUtils.toRecordFile(old)
                RecordVoiceActivity.start(this@PartakeSurveyPunchActivity, presenter.message, "PARTAKE_PUNCH_SEND", 1002, "NEED_RESULT", file)
            }
        }

        // 视频选择配置
        videoFunction?.setListener(object : VideoFunction.VideoSelectListener {
            // Remaining video slots are maxVideos minus the videos held, so with maxVideos 1 and
            // one video already chosen this gives 0.
            override fun getVideoCount(): Int {
                return presenter.maxVideos - presenter.videos.count()
            }

            override fun onNoVideo() {
                ToastHelper.ToastUtils.show(getString(R.string.file_video_max_num))
            }

            override fun onVideoChosen(bean: VideoChooseResult) {
                // 保存视频选择结果
                val v = ContentUtils.toVideo(bean)
                presenter.addVideos(arrayListOf(v))
            }
        })

        // 输入组件
        findViewById<ReleaseBottomSelectView>(R.id.survey_bottom_select_view).apply {
            // Registers the answer EditText and the three functions with the bottom panel; the !!
            // relies on the three assignments at the top of this method.
            addEditTexts(this@PartakeSurveyPunchActivity.findViewById(R.id.et_content))
            addFunction(imageFunction!!)
            addFunction(videoFunction!!)
            addFunction(audioFunction!!)
        }
    }

    /**
     * 显示签到问卷的内容
     */
    private fun showPunchContent() {
        // Only the punch card's stem and mode decide what is drawn; without a card the topic and
        // type labels keep their layout defaults.
        val p = presenter.message.punchcard ?: return

        val stem = p.punchStem

        val topicView = findViewById<TextView>(R.id.tv_topic)
        topicView.text = stem?.stem

        var typeName = ""

        // SELECT builds the option list. BLANK shows the input and builds a label from the blank
        // mode text followed by the fill-up text inside 【】. Any other mode leaves typeName empty,
        // which clears the type label.
        when (p.punchType) {
            PunchCard.PunchMode.SELECT -> {
                addOptions(stem?.options)

                typeName = "【" + resources.getString(R.string.survey_single_selection) + "】"
            }
            // 填空模式
            PunchCard.PunchMode.BLANK -> {
                // A BLANK card must carry a stem, otherwise the !! throws here before any label is
                // set.
                showBlankInput("", stem!!.blankType)
                // 描述单词
                val content = resources.getString(R.string.survey_fill_up)
                // Blank types other than COUNTER and TIMER leave this empty, so the label becomes
                // just 【fill-up text】.
                var blankTypeStr = ""
                when (stem.blankType) {
                    PunchCard.BlankPunchType.COUNTER -> {
                        blankTypeStr = resources.getString(R.string.count_mode)
                    }
                    PunchCard.BlankPunchType.TIMER -> {
                        blankTypeStr = resources.getString(R.string.timer_mode)
                    }
                    else -> {
                    }
                }
                typeName = "【$blankTypeStr$content】"
            }
            else -> {
            }
        }

        // Description view
        val typeView = findViewById<TextView>(R.id.tv_option_type)
        typeView.text = typeName
    }

    /**
     * Position of the chosen option among the container's children, or -1 for none. getText
     * submits it and fillPunchResult restores it from an earlier answer, so child order must
     * follow the options order.
     */
    private var selectedIndex = -1

    /**
     * 添加选项列表
     *
     * @param options
     */
    private fun addOptions(options: List<String>?) {
        // 添加选项合集
        findViewById<LinearLayout>(R.id.parent_option_container).apply {
            visibility = View.VISIBLE
        }

        // Clears any earlier option views, because fillPunchResult calls addOptions again after
        // showPunchContent already built the list once.
        findViewById<LinearLayout>(R.id.parent_option_container).removeAllViews()

        val onClickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)

                // 选中位置
                val which = findViewById<LinearLayout>(R.id.parent_option_container).indexOfChild(view)
                // Tapping the option that is already chosen does nothing, so a choice cannot be
                // cleared by tapping it again, only moved to another option.
                if (which == selectedIndex) {
                    return
                }

                // 变更当前选中
                (view as OptionChooseView).setSelectState()

                // 取消之前的选中
                if (selectedIndex >= 0 && selectedIndex < findViewById<LinearLayout>(R.id.parent_option_container).childCount) {
                    (findViewById<LinearLayout>(R.id.parent_option_container).getChildAt(selectedIndex) as OptionChooseView).setUnselectState()
                }

                // 设置当前已选中的位置
                selectedIndex = which
            }
        }

        // 添加所有选项
        val count = options?.size ?: 0
        for (i in 0 until count) {
            // Reduces to !alreadyPunched || i == selectedIndex. Before a punch every option gets
            // 1; after a punch with selectedIndex 2, only option 2 gets 1 and every other option
            // gets 0.
            val active = !(alreadyPunched && (!alreadyPunched || i != selectedIndex))

            // options is non-null here, because count is 0 for a null list and the loop body then
            // never runs.
            val option = options!![i]
            val view = OptionChooseView(this, CommonUtils.toColumnLabel(i), option, null, if (active) 1 else 0)

            // 添加选项数据
            view.tag = option

            // 视图参数
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            view.background = SkinResources.getInstance().getDrawable2(R.drawable.bg_survey_option_nor)

            // Every option except the first gets a 10dp top margin; the first is detected by the
            // container still having no children.
            val offset = if (findViewById<LinearLayout>(R.id.parent_option_container).childCount > 0) {
                DensityUtils.dpToPx(this, 10f)
            } else {
                0
            }
            view.layoutParams = lp.apply { topMargin = offset }

            // 为选项添加事件响应
            if (!alreadyPunched) {
                // An already answered form gets no click listeners, so its options cannot be
                // changed.
                view.setOnClickListener(onClickListener)
            }

            // 添加选项视图
            findViewById<LinearLayout>(R.id.parent_option_container).addView(view)
        }

        // 恢复选中状态
        if (selectedIndex >= 0 && selectedIndex < findViewById<LinearLayout>(R.id.parent_option_container).childCount) {
            (findViewById<LinearLayout>(R.id.parent_option_container).getChildAt(selectedIndex) as OptionChooseView).setSelectState()
        }
    }

    /**
     * 显示填空类答案输入栏
     *
     * @param blankType
     */
    private fun showBlankInput(content: String?, blankType: PunchCard.BlankPunchType?) {
        // Show edit text
        findViewById<EditText>(R.id.et_content).apply {
            visibility = View.VISIBLE
            setText(content)
            // Long press is turned off for both blank modes, and again by fillPunchResult for a
            // read-only answer.
            isLongClickable = false
        }

        // COUNTER accepts typed digits only. TIMER makes the field unfocusable, so no keyboard
        // opens, and shows a time picker on tap instead. Other blank types keep the field as the
        // layout defines it.
        if (blankType == PunchCard.BlankPunchType.COUNTER) {
            // 可以输入
            findViewById<EditText>(R.id.et_content).apply {
                isFocusable = true
                // 数字键盘
                keyListener = DigitsKeyListener.getInstance("0123456789")
            }
        }
        // 点击输入时间
        else if (blankType == PunchCard.BlankPunchType.TIMER) {
            findViewById<EditText>(R.id.et_content).apply {
                isFocusable = false
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        EventDispatcher.onViewClick(view)

                        // Show timer dialog
                        showTimerDialog()
                    }
                })
            }
        }
    }

    // 当前选中的时间
    private var selectedTime: WorkTime? = null

    /**
     * 显示时间选择的弹框
     */
    private fun showTimerDialog() {
        // Each tap builds a new dialog, and only selectedTime carries the last choice from one
        // opening to the next.
        val selectTimeDialogView = TimerSelectorViewDialog(this, R.style.generalDialogStyle)
        val application = MainApplication.getAppInstance()

        // The picker opens at the last confirmed time, or at hour 0 and minute 0 before any
        // choice.
        with(selectTimeDialogView) {
            // 弹框标题
            setTitle(application.resources.getString(R.string.msg_select_time))
            // 设置按钮文字
            setCancelText(MainApplication.getAppInstance().getString(R.string.common_cancel))
            setSaveText(MainApplication.getAppInstance().getString(R.string.confirm))
            // 事件处理
            setListener(object : TimerSelectorViewDialog.OnTimeSelectedListener {
                // Only confirmed times are used; changes made while scrolling are ignored.
                override fun onTimeChanged(time: WorkTime) {
                }

                override fun onTimeConfirmed(time: WorkTime) {
                    selectedTime = time

                    // Stores the choice for the next opening and writes it zero-padded, so hour 7
                    // and minute 5 become 07:05.
                    this@PartakeSurveyPunchActivity.findViewById<EditText>(R.id.et_content).setText(String.format("%02d:%02d", selectedTime!!.hour, selectedTime!!.minute))
                }
            })

            // 显示弹框
            showWithSelection(selectedTime?.hour ?: 0, selectedTime?.minute ?: 0)
        }
    }

    /**
     * The back button runs onBackPressed, so it goes through the same panel and discard checks as
     * the system back key. The submit button starts hidden and only becomes visible when
     * showFamilyPunched reports no earlier answer.
     */
    private fun setupTitleBar() {
        findViewById<TitleView>(R.id.title_view).apply {
            showBackBtn().setBackBtnOnClick(object : Consumer<View> {
                override fun accept(t: View?) {
                    onBackPressed()
                }
            })
            setRightBtn(R.string.ok, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Before submitting, SELECT needs a chosen option and BLANK a non-empty field;
                    // any other mode passes straight through to the presenter.
                    EventDispatcher.onViewClick(view)

                    // 判读结果是否已经输入
                    if (presenter.message.punchcard?.punchType == PunchCard.PunchMode.SELECT) {
                        if (this@PartakeSurveyPunchActivity.selectedIndex < 0) {
                            ToastHelper.ToastUtils.show(R.string.common_input_null_tips)
                            return
                        }
                    } else if (presenter.message.punchcard?.punchType == PunchCard.PunchMode.BLANK) {
                        if (StringUtils.isEmpty(this@PartakeSurveyPunchActivity.findViewById<EditText>(R.id.et_content).text)) {
                            ToastHelper.ToastUtils.show(R.string.common_input_null_tips)
                            return
                        }
                    }

                    // Reached only after the checks above pass; each failed check shows a toast
                    // and returns first.
                    presenter.disposeAll()
                }
            })

            getRightBtn().visibility = View.GONE
        }
    }

    override fun setTitle(title: String) {
        // Writes to the TitleView in the layout rather than to the window title.
        findViewById<TitleView>(R.id.title_view).setTitleText(title)
    }

    /**
     * This and the other FamilyPunchedView members with empty bodies have no effect on this
     * screen.
     */
    override fun setLabels(labels: List<String>) {
    }

    /**
     * When there is no earlier answer, this opens the input panel and the submit button and leaves
     * alreadyPunched false. Otherwise it sets alreadyPunched first, because addOptions, setImages,
     * setAudios and setVideos read that flag while the old answer is filled in.
     */
    override fun showFamilyPunched(value: FamilyPunchedResponse) {
        // Check already punched or end
        if (!value.isPunched) {
            // 未签到时显示输入面板
            findViewById<ReleaseBottomSelectView>(R.id.survey_bottom_select_view).visibility = View.VISIBLE

            // 设置签到按钮可见
            val button = findViewById<TitleView>(R.id.title_view).getRightBtn()
            button.visibility = View.VISIBLE
            return
        }

        alreadyPunched = true

        // 1. 提示家长已签到
        val punchedUser = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(value.punchedUserId, presenter.message.classroomId)

        // The notice appears only when another class member answered and the cache still flags
        // this card; the flag is then saved as false, so the notice shows once.
        if (punchedUser != null && punchedUser.id != Myself.get().userId) {
            if (CacheManager.getInstance().isFamilyMemberPunched(presenter.message.punchcard?.id)) {
                showAlreadyPunchedDialog(punchedUser.displayName!!)
                // 避免重复显示
                CacheManager.getInstance().saveFamilyMemberPunched(presenter.message.punchcard?.id, false)
            }
        }

        // 2. 显示已签到的内容
        val result = value.punchResult
        // A punch record without a result shows no answer, although the form has already been
        // switched to read-only.
        result?.let {
            fillPunchResult(it)
        }
    }

    /**
     * 填充提交后的问卷内容
     */
    private fun fillPunchResult(result: PunchResult) {
        val punchCard = presenter.message.punchcard

        if (punchCard != null) {
            val stem = punchCard.punchStem

            // 探测签到问卷的问题答案
            when (punchCard.punchType) {
                // The stored value is the option index as text, the same form that getText
                // submits. A value that fails to parse leaves selectedIndex unchanged. addOptions
                // then rebuilds the list in read-only form, and each option is also made
                // unclickable.
                PunchCard.PunchMode.SELECT -> {
                    try {
                        selectedIndex = result.value.toInt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    addOptions(stem?.options)
                    val childCount = findViewById<LinearLayout>(R.id.parent_option_container).childCount
                    for (i in 0 until childCount) {
                        findViewById<LinearLayout>(R.id.parent_option_container).getChildAt(i).also {
                            it.isClickable = false
                        }
                    }
                }
                PunchCard.PunchMode.BLANK -> {
                    // Shows the saved text, then removes focus, clicks and the TIMER click
                    // listener, so the old answer cannot be edited. As in showPunchContent, a
                    // BLANK card needs a stem.
                    showBlankInput(result.value, stem!!.blankType)
                    // 禁止填写
                    findViewById<EditText>(R.id.et_content).apply {
                        isFocusable = false
                        isClickable = false
                        setOnClickListener(null)
                        isLongClickable = false
                    }
                }
                else -> {
                }
            }
        }

        // 相关资源信息
        result.images?.let {
            // The cast below needs the grid adapter that setImages creates; if the grid has no
            // adapter by then, the cast throws.
            presenter.addImages(it)

            val adapter = findViewById<RecyclerView>(R.id.survey_image_grid).adapter as PartakeSurveyPunchSelectImageAdapter
            // 不可操作
            adapter.setDeleteVisible(false)
        }

        result.video?.let {
            presenter.addVideos(arrayListOf(it))
        }

        result.audio?.let {
            presenter.addAudios(arrayListOf(it))
        }
    }

    override fun setTextContent(text: CharSequence, placeholder: String) {
    }

    /**
     * The first call builds the 4-column grid, its spacing decorations and the adapter with its
     * listeners. Later calls reuse that adapter and only update its state and data.
     */
    override fun setImages(images: List<Image>, reload: Boolean) {
        // Update image list
        val adapder = findViewById<RecyclerView>(R.id.survey_image_grid).adapter
        if (adapder == null) {
            // 创建图片展示列表视图
            findViewById<RecyclerView>(R.id.survey_image_grid)?.apply {
                layoutManager = GridLayoutManager(this@PartakeSurveyPunchActivity, 4)
                addItemDecoration(GridSpacingDecoration(0, DensityUtils.dpToPx(this@PartakeSurveyPunchActivity, 5f)))
            }

            // 图片列表适配
            val adapter = PartakeSurveyPunchSelectImageAdapter()
            findViewById<RecyclerView>(R.id.survey_image_grid)?.adapter = adapter
            findViewById<RecyclerView>(R.id.survey_image_grid)?.apply {
                addItemDecoration(DividerItemDecoration(DensityUtils.dpToPx(this@PartakeSurveyPunchActivity, 10f), 0, 0))
            }

            // 处理相关事件
            adapter.setMaxCount(presenter.maxImages)
            adapter.setListener(object : SelectImageAdapter.OnImageActionListener {
                override fun onDeleteClick(image: Image) {
                    presenter.removeImages(arrayListOf(image))
                }

                override fun onAddClick() {
                    // The add tile runs the image function's own click action, the same one the
                    // bottom panel runs.
                    imageFunction?.clickAction?.onClick4(this@PartakeSurveyPunchActivity)
                }

                override fun onImageClick(image: Image, position: Int) {
                    // After a punch, images open in a plain pager. Before a punch, they open in
                    // the editable preview with request code 200, and onActivityResult passes its
                    // result to presenter.setImages.
                    if (alreadyPunched) {
                        // 跳转到图片预览界面
                        val l = arrayListOf<Image>()
                        presenter.imageList().forEach {
                            l.add(it)
                        }
                        // 预览
                        ImagePagerActivity.startAtWithOptions(this@PartakeSurveyPunchActivity, l, position, R.drawable.img_party_logo)
                    } else {
                        // 跳转到编辑状态
                        val albums = arrayListOf<AlbumImage>()
                        presenter.imageList().forEach { img ->
                            albums.add(AlbumImage(img.original, !img.isCompressed()))
                        }
                        // 编辑
                        ImagePreviewPagerActivity.launch(this@PartakeSurveyPunchActivity, albums, position, 200)
                    }
                }
            })
        }

        val adapter = findViewById<RecyclerView>(R.id.survey_image_grid).adapter as PartakeSurveyPunchSelectImageAdapter
        // The grid is editable only with 1 to maxImages - 1 images and no earlier answer. For
        // example, with maxImages 9, both 0 images and 9 images turn editing off.
        if (images.isNotEmpty()) {
            // 添加可操作
            if (images.size < presenter.maxImages) {
                if (!alreadyPunched) {
                    adapter.setEditable(true)
                } else {
                    adapter.setEditable(false)
                }
            } else {
                adapter.setEditable(false)
            }
        } else {
            adapter.setEditable(false)
        }
        // 保存图片
        adapter.setImages(images, reload)

        // 更新图片可见性
        findViewById<RecyclerView>(R.id.survey_image_grid)?.apply {
            // Hides the grid whenever the adapter ends up holding no data.
            visibility = if (adapter.data.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    override fun setAudios(voices: List<Audio>, reload: Boolean) {
        // 加载已选的语音
        voices.let {
            if (it.isNotEmpty()) {
                // Only the first audio in the list is shown; an empty list sets no voice and hides
                // the view.
                findViewById<VoiceView2>(R.id.survey_voice_view).setVoice(it.first())
            }
        }

        // 控制展示语音
        findViewById<VoiceView2>(R.id.survey_voice_view).visibility = if (voices.isNotEmpty()) View.VISIBLE else View.GONE

        // Deleting asks the presenter to drop that audio, and a null audio is ignored.
        findViewById<VoiceView2>(R.id.survey_voice_view)?.setDeleteListener(object : Callback<Audio> {
            override fun accept(audio: Audio?) {
                audio?.let {
                    presenter.removeAudios(arrayListOf(it))
                }
            }
        })

        // 更多按钮的点击事件
        findViewById<VoiceView2>(R.id.survey_voice_view).setMoreListener {
            // 播放音频
            findViewById<VoiceView2>(R.id.survey_voice_view)?.playAudio()
        }

        // A tap plays the stored voice after a punch; before a punch it reopens the recorder
        // through the audio function.
        findViewById<VoiceView2>(R.id.survey_voice_view)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)

                // 编辑模式进行操作
                if (alreadyPunched) {
                    // 播放远端语音
                    findViewById<VoiceView2>(R.id.survey_voice_view)?.bindAudioView()
                } else {
                    // 点击录音界面
                    audioFunction?.clickAction?.onClick4(this@PartakeSurveyPunchActivity)
                }
            }
        })

        // The delete control is offered only while editing, and the more control only after a
        // punch.
        findViewById<VoiceView2>(R.id.survey_voice_view)?.setDeleteVisibility(!alreadyPunched)
        findViewById<VoiceView2>(R.id.survey_voice_view)?.setMoreVisibility(alreadyPunched)
    }

    override fun setVideos(videos: List<Video>, reload: Boolean) {
        // 视频区域可见性
        findViewById<FrameLayout>(R.id.survey_video).visibility = if (videos.isNotEmpty()) View.VISIBLE else View.GONE

        videos.let {
            if (it.isNotEmpty()) {
                val video = it.first()

                // 加载视频封面
                with(findViewById<VideoImageView>(R.id.survey_iv_video_cover)) {
                    setImageWidthHeightMore(video.width, video.height)
                    ImageLoader.getInstance().loadInFragmentActivityWithPlaceholder(this@PartakeSurveyPunchActivity, video.coverUrl, R.drawable.img_party_logo, this)
                }
                // 播放视频
                findViewById<FrameLayout>(R.id.survey_video)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        EventDispatcher.onViewClick(view)

                        // 播放
                        video.playUrl?.takeIf { s -> StringHelper.isNotEmpty(s) }?.let {
                            VideoPlayActivity.start(this@PartakeSurveyPunchActivity, it)
                        }
                    }
                })

                // 删除视频
                findViewById<FrameLayout>(R.id.survey_btn_del_video)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        EventDispatcher.onViewClick(view)

                        // 删除视频
                        presenter.removeVideos(arrayListOf(video))
                    }
                })

                // 是否可以删除视频
                findViewById<FrameLayout>(R.id.survey_btn_del_video).visibility = if (alreadyPunched) View.GONE else View.VISIBLE
            }
        }
    }

    fun showAlreadyPunchedDialog(memberName: String) {
        // Shows a one-button notice that names the member who answered; that button only dismisses
        // it.
        val dialog = CommonDialogService.peekInstance().createDialog(this)
                .setMessage(getString(R.string.already_punch_hint, memberName))
                .addButton(R.string.i_know, IKnowListener())

        dialog.show(supportFragmentManager, CommonDialog::class.java.name)
    }

    private class IKnowListener : DialogClickListener {
        override fun onClick(dialog: CommonDialog) {
            dialog.dismiss()
        }
    }

    override fun setAttachments(attachments: List<MessageAttachment>, reload: Boolean) {
    }

    override fun setAttachmentEnabled(enable: Boolean) {
    }

    override fun setLinks(links: List<Extras.ExtrasLink>, reload: Boolean) {
    }


    /**
     * A SELECT answer is sent as the option index in text form, so the third option gives "2".
     * With no selection the field text is returned instead, which is how BLANK answers are read.
     */
    override fun getText(): String {
        return selectedIndex.takeIf { it >= 0 }?.let {
            it.toString()
        } ?: findViewById<EditText>(R.id.et_content).text.toString()
    }

    override fun setVideoEnabled(enable: Boolean) {
        // The !! requires initFunctions to have run first, as in the other two enable methods.
        findViewById<ReleaseBottomSelectView>(R.id.survey_bottom_select_view).setFunctionEnable(enable, videoFunction!!)
    }

    override fun setImageEnabled(enable: Boolean) {
        // 控制可见性
        findViewById<RecyclerView>(R.id.survey_image_grid).visibility = if (enable) View.VISIBLE else View.GONE
        findViewById<ReleaseBottomSelectView>(R.id.survey_bottom_select_view).setFunctionEnable(enable, imageFunction!!)
    }

    override fun setAudioEnabled(enable: Boolean) {
        findViewById<ReleaseBottomSelectView>(R.id.survey_bottom_select_view).setFunctionEnable(enable, audioFunction!!)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun finishSubmit(success: Boolean) {
        // 提示反馈结果
        ToastHelper.ToastUtils.show(if (success) R.string.message_send_success else R.string.slip_send_error)

        if (success) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun showToast(msg: String) {
        ToastHelper.ToastUtils.show(msg)
    }

    override fun onDestroy() {
        // Guarded because a screen closed early in initPresenter never got a presenter.
        if (::presenter.isInitialized) {
            presenter.destroy()
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 输入组件
        imageFunction?.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            200 -> {
                // Result code 102 with KEY_IMAGE_LIST passes the edited list to
                // presenter.setImages rather than adding to the current images.
                if (resultCode == 102) {
                    val list = data?.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
                    list?.let {
                        val images = ContentUtils.toImages2(it)
                        presenter.setImages(images)
                    }
                }
            }
            1002 -> {
                // Result code 7000 carries a RecordFile under RECORD_FILE, which is converted to
                // an Audio and added.
                if (resultCode == 7000 && data != null) {
                    // 录音文件
                    val file = data.getSerializableExtra("RECORD_FILE") as? RecordFile
                    file?.let {
                        val audio = ContentUtils.toAudio(it)
                        presenter.addAudios(arrayListOf(audio))
                    }
                }
            }
        }
    }

    /**
     * Back first closes an open bottom panel. It then leaves at once when the submit button is
     * hidden or nothing has been entered, and otherwise asks whether to discard the answer.
     */
    override fun onBackPressed() {
        // 判断面板可见性
        if (findViewById<ReleaseBottomSelectView>(R.id.survey_bottom_select_view).isPanelVisible()) {
            findViewById<ReleaseBottomSelectView>(R.id.survey_bottom_select_view).refresh()
            return
        }

        // 确认按钮未展示
        if (findViewById<TitleView>(R.id.title_view).getRightBtn().visibility != View.VISIBLE) {
            finish()
            return
        }

        // 判断内容是否已经填写
        if (!hasUnsavedContent()) {
            finish()
            return
        }

        val dialog = CommonDialogService.peekInstance().createDialog(this)
                .setTitle(R.string.dialog_prompt)
                .setMessage(R.string.cancel_partake_hint)
                .addButton(R.string.give_up, object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        dialog.dismiss()

                        finish()
                    }
                })
                .addButton(R.string.go_on_edit, GoOnEditListener())

        dialog.show(supportFragmentManager, CommonDialog::class.java.name)
    }

    private fun hasUnsavedContent(): Boolean {
        // Any non-empty text or any option with leftTextStatus set counts as unsaved, as does any
        // image, video or audio held by the presenter; the three media checks return early.
        var hasUnsaved = StringUtils.isNotEmpty(findViewById<EditText>(R.id.et_content).text.toString())

        // 判断选项是否存在选中的
        val count = findViewById<LinearLayout>(R.id.parent_option_container).childCount
        for (i in 0 until count) {
            findViewById<LinearLayout>(R.id.parent_option_container).getChildAt(i).also {
                hasUnsaved = hasUnsaved or (it as OptionChooseView).leftTextStatus
            }
        }

        // 存在文件资源
        if (presenter.imageList().isNotEmpty()) {
            return true
        }
        if (presenter.videos.isNotEmpty()) {
            return true
        }
        if (presenter.audios.isNotEmpty()) {
            return true
        }

        return hasUnsaved
    }

    private class GoOnEditListener : DialogClickListener {
        override fun onClick(dialog: CommonDialog) {
            dialog.dismiss()
        }
    }

    companion object Launcher {
        /**
         * 跳转到ui
         */
        fun launch(context: Context, message: Message,
                  requestCode: Int = -1,
                  isReplenish: Boolean = false) {
            // Stores the message as Serializable because initPresenter reads it back with
            // getSerializableExtra.
            val intent = Intent(context, PartakeSurveyPunchActivity::class.java)
            intent.putExtra("message", message as Serializable)
            intent.putExtra("is_replenish", isReplenish)

            // A requestCode above 0 uses startActivityForResult when context is an Activity. The
            // default -1, 0, or a non-Activity context all fall back to startActivity, so
            // launch(activity, msg, 5) waits for a result while launch(activity, msg) does not.
            requestCode.takeIf { it > 0 }?.let {
                (context as? Activity)?.startActivityForResult(intent, it) ?: kotlin.run {
                    context.startActivity(intent)
                }
            } ?: run {
                context.startActivity(intent)
            }
        }
    }
}
