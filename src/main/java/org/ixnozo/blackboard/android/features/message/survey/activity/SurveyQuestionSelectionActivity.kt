/*
 * Edits one single- or multiple-choice survey question (its text, images, one audio clip, links
 * and choice options) and returns the built Question to the caller as the activity result. Callers
 * start it through Launcher, which picks the single or multiple subclass and passes an optional
 * existing question plus its type. onPrepareData reads both, wires the editor, the bottom toolbar
 * and the title buttons, then either rebinds the question or has SurveyOptionPresenter start with
 * no options. The fields selectedImages, audio and links hold the attachments, and setImages,
 * setAudio and setLinks keep them in step with their views. A web address on the clipboard raises
 * a paste dialog 500 ms after start and again each time the app returns to the foreground.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.a.ForegroundTracker
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.survey.Question
import com.ixravel.logic.model.survey.QuestionType
import com.ixravel.logic.model.survey.SurveyOptionsV2
import kotlinx.android.synthetic.main.activity_survey_selection_question.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.adapter.SelectImageAdapter as SelectImageAdapter
import org.ixnozo.blackboard.android.features.message.common.helper.LinkAnalyzer
import org.ixnozo.blackboard.android.features.message.common.widget.AnalysisLinkEditText
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.BottomFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FaceFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction
import org.ixnozo.blackboard.android.features.message.survey.convert.SurveyOptionPresenter
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity
import org.ixnozo.blackboard.android.ui.dialog.AnalysisLinkDialog
import org.ixnozo.blackboard.android.ui.dialog.CircleProgressDialog
import org.ixnozo.blackboard.android.ui.widget.PasteObservableEditText
import org.ixnozo.blackboard.android.ui.widget.fileLink.LinkView
import org.ixnozo.blackboard.android.ui.widget.recyclerview.GridSpacingDecoration
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.FaceUtils

/**
 * 调查 - 单选多选的选项设置
 *
 * SurveyQuestionSingleActivity
 * SurveyQuestionMultipleActivity
 */
open class SurveyQuestionSelectionActivity : BaseActivity(),
        ForegroundTracker.ForegroundCallback {

    /**
     * Bottom toolbar actions, created in showInitialFunctions; they stay null only until that runs
     * during onPrepareData.
     */
    private var faceFunction: FaceFunction? = null
    private var audioFunction: AudioFunction? = null
    private var imageFunction: ImageFunction? = null

    /** 存储图片 & 语音 */
    private var audio: Audio? = null
    /**
     * Every image currently attached. setImages keeps this list and the image adapter in step, and
     * buildQuestion hands this same list to the result.
     */
    private val selectedImages: MutableList<Image> = ArrayList()

    /**
     * Upper bound on attached images. It is given to the adapter and also used to work out how
     * many more the picker may add.
     */
    private val maxImageCount = 9
    /**
     * Links attached to the question, mirrored one to one by the views in parent_link; setLinks
     * and the analysis callbacks rewrite it.
     */
    private val links: MutableList<Extras.ExtrasLink> = ArrayList()

    /**
     * Kept so showLinkDialog can skip showing a second dialog while one is still added.
     */
    private var linkDialog: AnalysisLinkDialog? = null

    /**
     * Id of the question being edited, copied back into the built question; it stays -1 for a new
     * question.
     */
    private var questionId: Int = -1
    /**
     * Defaults to multiple when the intent carries no type. It decides the title and whether the
     * maximum option count is read on submit.
     */
    private var questionType = QuestionType.MULTIPLE
    private val presenter = SurveyOptionPresenter()

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.activity_survey_selection_question)

        // Pasting into the editor clears the clipboard, so the same link does not raise the paste
        // dialog again.
        et_content.setPasteTextListener(object : PasteObservableEditText.OnPasteListener {
            override fun onPaste() {
                ContentUtils.clearClipboard()
            }
        })

        // Sorts analysed links by state. State 4 URLs become pending items in parent_analyze_link,
        // state 1 entries with a resolved link are kept as they are, and state 2 URLs get a bare
        // link titled with the view-link string; other states are dropped. The result replaces all
        // links, and the work runs on the UI thread because it touches views.
        et_content.setLinkChangeListener(object : AnalysisLinkEditText.LinkChangeListener {
            override fun onLinksChanged(links: List<LinkAnalyzer.LinkContainer>) {
                this@SurveyQuestionSelectionActivity.runOnUiThread {
                    val allLinks = mutableListOf<Extras.ExtrasLink>()
                    val analyzeLinks = mutableListOf<String>()
                    links.forEach {
                        if (it.state == 4) {
                            analyzeLinks.add(it.url)

                        } else if (it.state == 1 && it.link != null) {
                            allLinks.add(it.link!!)

                        } else if (it.state == 2) {
                            val link = Extras.ExtrasLink()
                            link.url = it.url
                            link.title = DensityUtils.getString(R.string.view_link)
                            allLinks.add(link)
                        }
                    }
                    setLinks(allLinks, true)
                    setAnalyzeLinks(analyzeLinks)
                }
            }
        })

        // The toolbar is built before bindQuestion so that setAudio can pass a restored clip on to
        // audioFunction.
        this.showInitialFunctions()

        // Both extras are optional and cast with as?, so a missing or wrong-typed extra gives null
        // instead of throwing.
        val question = intent.getSerializableExtra("question") as? Question
        val type = intent.getSerializableExtra("question_type") as? QuestionType
        if (type != null) {
            questionType = type
        }

        title_view.setTitleText(getString(
                if (questionType == QuestionType.MULTIPLE) R.string.survey_add_multi_selection
                else R.string.survey_add_single_selection
        ))

        title_view.showBackBtn().setBackBtnPadding(R.string.back_20054_1).setBackBtnOnClick { finish() }
        title_view.setRightBtnPadding(R.string.ok_20054_2).setRightTextBtn(R.string.ok) { submit() }

        // An existing question restores its content and options; otherwise the presenter starts
        // with no options and 2 as its last argument.
        if (question != null) {
            this.bindQuestion(question)
        } else {
            presenter.setup(this, questionType, findViewById<View>(android.R.id.content), null, 2)
        }

        // 复制了链接之后打开APP,立即弹框
        ContentUtils.postDelayed2({ showLinkDialog() }, 500)
        // Registers on the shared tracker so onForeground fires; onDestroy removes it again.
        ForegroundTracker.getInstance().addForegroundCallback(this)
    }

    /**
     * Each return to the foreground checks the clipboard again after a 500 ms delay.
     */
    override fun onForeground() {
        ContentUtils.postDelayed2({ showLinkDialog() }, 500)
    }

    override fun onBackground() {
        /* nothing */
    }

    /**
     * The dialog appears only when the clipboard holds a non-empty web URL and no earlier dialog
     * is still added.
     */
    private fun showLinkDialog() {
        if (linkDialog?.isAdded == true) {
            return
        }

        val link = ContentUtils.getClipboardText()
        if (StringUtils.isNotEmpty(link) && ContentUtils.isWebUrl(link)) {
            linkDialog = AnalysisLinkDialog.newInstance(object : AnalysisLinkDialog.TextPasteListener {

                // Ignored while the editor is hidden. Otherwise the text is appended at the end
                // with a trailing space, and the clipboard is cleared so the dialog is not offered
                // again.
                override fun onTextPasted(text: String) {
                    if (et_content.visibility != View.VISIBLE) {
                        return
                    }

                    et_content.requestFocus()
                    et_content.setSelection(et_content.length())
                    et_content.append("$text ")
                    ContentUtils.clearClipboard()
                }
            })
            linkDialog?.showDialog(supportFragmentManager)
        }
    }

    /**
     * Clears the clipboard and unregisters before the base teardown, so the shared tracker no
     * longer holds this destroyed activity.
     */
    override fun onDestroy() {
        ContentUtils.clearClipboard()
        ForegroundTracker.getInstance().removeForegroundCallback(this)
        super.onDestroy()
    }

    /**
     * Stops any ongoing recording once the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        audioFunction?.stopRecording()
    }

    /**
     * 从之前的页面带到来的题目，其选项内容等等
     */
    private fun bindQuestion(question: Question) {
        // The content goes through FaceUtils.toSpanned so stored face names show as faces again.
        if (StringUtils.isNotEmpty(question.content)) {
            et_content.setText(FaceUtils.toSpanned(question.content))
        }
        if (question.images != null) {
            // Appends; selectedImages is still empty here because bindQuestion runs only from
            // onPrepareData.
            setImages(question.images, false)
        }
        if (question.audio != null) {
            setAudio(question.audio)
        }
        if (question.extras?.hasLinks() == true) {
            // Copied into a new list so that setLinks fills this.links without sharing the
            // question's own list.
            val links: MutableList<Extras.ExtrasLink> = ArrayList()
            links.addAll(question.extras?.links!!)
            setLinks(links, false)
        }

        this.questionId = question.id
        cb_must_answer.isChecked = question.isMustAnswer
        // A null maxOptionalNum is passed to the presenter as 0.
        presenter.setup(this, questionType, findViewById<View>(android.R.id.content), question.options, question.maxOptionalNum ?: 0)
    }

    /**
     * 提交结果
     *
     * 问题内容为空，并且没有图片、语音、链接时，提示输入
     */
    private fun submit() {
        // Empty text is allowed only when some attachment exists. For example, blank text with one
        // image passes this check.
        val originContent = et_content.text.toString()
        if (StringUtils.isEmpty(originContent.trim()) && selectedImages.isEmpty()
                && StringUtils.isEmpty(audio?.id) && links.isEmpty()) {
            ToastHelper.show(R.string.please_input_option_name)
            return
        }
        // 如果性质是选择题时，需要验证选项的内容是否为空
        if (!presenter.hasValidOptions()) {
            return
        }

        val content = et_content.text.toString().trim()
        // Trimmed text longer than five characters is analysed for links first. For example,
        // "hello" (5) is returned at once, while "hello!" (6) waits for analysis.
        if (StringUtils.isNotEmpty(content) && content.length > 5) {
            analyzeAndFinish(content)
            return
        }

        // The built question goes back under the same "question" key that onPrepareData reads.
        val intent = Intent()
        intent.putExtra("question", buildQuestion())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Shows a progress dialog and swaps the editor's link listener for one that rebuilds links
     * from states 1 and 2 (state 2 without the view-link title), replaces this.links, returns the
     * question and finishes. State 4 URLs are not kept on this path. The listener is installed
     * before setContent is called, so any link callback from that call reaches this finishing
     * listener.
     */
    private fun analyzeAndFinish(content: String) {
        val progress = CircleProgressDialog(this)
        progress.show()

        et_content.setLinkChangeListener(object : AnalysisLinkEditText.LinkChangeListener {
            override fun onLinksChanged(links: List<LinkAnalyzer.LinkContainer>) {
                this@SurveyQuestionSelectionActivity.runOnUiThread {
                    progress.dismiss()

                    val allLinks = mutableListOf<Extras.ExtrasLink>()
                    links.forEach {
                        if (it.state == 1 && it.link != null) {
                            allLinks.add(it.link!!)

                        } else if (it.state == 2) {
                            val link = Extras.ExtrasLink()
                            link.url = it.url
                            allLinks.add(link)
                        }
                    }
                    this@SurveyQuestionSelectionActivity.links.clear()
                    this@SurveyQuestionSelectionActivity.links.addAll(allLinks)

                    val intent = Intent()
                    intent.putExtra("question", buildQuestion())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

        et_content.setContent(content)
    }

    /**
     * 构建该问题的内容
     */
    private fun buildQuestion(): Question {
        val question = Question()
        question.content = et_content.text.toString().trim()
        question.images = selectedImages
        question.audio = audio
        // Extras is attached only when at least one link exists, so a question without links has
        // null extras; the images and links lists are assigned, not copied.
        val extras = if (links.size > 0) Extras() else null
        extras?.links = links
        question.extras = extras
        question.type = questionType
        question.isMustAnswer = cb_must_answer.isChecked

        if (questionType == QuestionType.MULTIPLE) {
            // Only multiple-choice questions read the maximum selectable count, parsed from
            // tv_option_num's text.
            question.maxOptionalNum = tv_option_num.text.toString().toInt()
        }

        val options: MutableList<SurveyOptionsV2> = ArrayList()
        // Each presenter option becomes a SurveyOptionsV2 carrying its text and image, in
        // presenter order.
        ContentUtils.forEachItem(presenter.options) { optionBean -> options.add(SurveyOptionsV2().apply {
            value = optionBean.text
            image = optionBean.image
        }) }
        question.id = questionId
        question.options = options
        return question
    }

    /*
     * 底部功能区
     */
    private fun showInitialFunctions() {
        // Creates the three toolbar functions, wires their listeners, then adds one button each to
        // parent_select_view in face, image, audio order.
        faceFunction = FaceFunction()
        imageFunction = ImageFunction()
        audioFunction = AudioFunction()

        imageFunction?.setImageListener(object : ImageFunction.ImageListener {
            // Returns how many more images fit. With 3 attached this gives 9 - 3 = 6.
            override fun getSelectedIndex(): Int {
                return maxImageCount - selectedImages.size
            }

            override fun onImagesSelected(list: List<AlbumImage>?) {
                val confirmImages = mutableListOf<Image>()
                list?.forEach { confirmImages.add(ContentUtils.toImage(it)) }
                // Picked images are appended to the ones already attached.
                setImages(confirmImages, false)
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
        audioFunction?.setAudioListener(object : AudioFunction.AudioListener {
            // A non-null finished recording clears the current audio; a clip is attached only
            // through onRecordSaved.
            override fun onAudioRecorded(audio: Audio?) {
                if (audio == null) {
                    return
                }
                setAudio(null)
            }

            override fun onRecordSaved(audio: Audio?) {
                if (audio == null) {
                    return
                }
                setAudio(audio)
            }
        })

        val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // All three functions were assigned just above, so the !! operators are non-null here.
        this.parent_select_view.addView(createBottomItem(faceFunction!!) { showFacePanel() }, lp)
        this.parent_select_view.addView(createBottomItem(imageFunction!!) { gotoSelectImage() }, lp)
        this.parent_select_view.addView(createBottomItem(audioFunction!!) { showVoicePanel() }, lp)
    }

    /**
     * Tags the view with its function and reports each click to EventDispatcher before running the
     * given action.
     */
    private fun createBottomItem(function: BottomFunction, action: () -> Unit): View {
        val itemView = View.inflate(this, R.layout.view_release_bottom_select_action, null)
        val imageView = itemView.findViewById<ImageView>(R.id.icon)
        val nameView = itemView.findViewById<TextView>(R.id.tv_name)
        imageView.setImageDrawable(SkinResources.getInstance().getDrawable2(function.iconRes))
        nameView.text = function.funcName
        itemView.tag = function
        itemView.setOnClickListener {
            EventDispatcher.onViewClick(it)
            action()
        }
        return itemView
    }

    /**
     * 显示表情面板
     */
    private fun showFacePanel() {
        // Hides the keyboard, then shows the face view in a focusable popup 260 dp tall, pinned to
        // the bottom of the content view with a transparent background drawable.
        DensityUtils.hideSoftInput(this, et_content)
        faceFunction?.viewFactory?.createView(this.parent_select_view)?.let {
            it.setBackgroundColor(SkinResources.getInstance().getColor2(R.color.com_base_bg_color))
            PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 260f)).apply {
                contentView = it
                isFocusable = true
                isOutsideTouchable = false
                setBackgroundDrawable(ColorDrawable(0x00000000))
            }.showAtLocation(findViewById<View>(android.R.id.content), Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * 去添加图片
     */
    private fun gotoSelectImage() {
        // Delegates to the image function's click action with this activity.
        imageFunction?.clickAction?.onClick4(this)
    }

    private fun showVoicePanel() {
        DensityUtils.hideSoftInput(this, et_content)
        audioFunction?.clickAction?.onClick4(this)
    }

    /**
     * 设置需要显示的图片
     *
     * @param clearThenAdd false：追加图片，true：覆盖之前的图片
     */
    private fun setImages(images: List<Image>, clearThenAdd: Boolean) {
        // The 4-column grid, its 5 dp spacing, the adapter and its listeners are set up once, on
        // the first call only.
        if (image_recyclerview.adapter == null) {
            image_recyclerview.layoutManager = GridLayoutManager(this, 4)
            image_recyclerview.addItemDecoration(GridSpacingDecoration(0, DensityUtils.dpToPx(this, 5f)))

            val selectImageAdapter = SelectImageAdapter()
            image_recyclerview.adapter = selectImageAdapter
            selectImageAdapter.setMaxCount(maxImageCount)
            selectImageAdapter.setListener(object : SelectImageAdapter.OnImageActionListener {
                override fun onAddClick() {
                    imageFunction?.clickAction?.onClick4(this@SurveyQuestionSelectionActivity)
                }

                // Passes a copy because setImages with clearThenAdd clears selectedImages before
                // adding, which would empty the very list it was given.
                override fun onDeleteClick(image: Image) {
                    selectedImages.remove(image)
                    val nImages = ArrayList<Image>().apply {
                        addAll(selectedImages)
                    }
                    setImages(nImages, true)
                }

                // Opens the preview with request code 200, which onActivityResult handles on
                // return.
                override fun onImageClick(image: Image, position: Int) {
                    val albumImages = ArrayList<AlbumImage>()
                    selectedImages.forEach { albumImages.add(AlbumImage(it.original, !it.isCompressed)) }
                    ImagePreviewPagerActivity.launch(this@SurveyQuestionSelectionActivity, albumImages, position, 200)
                }
            })
        }
        // Appending hands the adapter only the new images, while replacing hands it the whole
        // list. For example, 2 attached plus 1 picked leaves selectedImages with 3, and the
        // adapter receives just the 1 to append.
        if (clearThenAdd) {
            selectedImages.clear()
        }
        selectedImages.addAll(images)

        val selectImageAdapter = image_recyclerview.adapter as SelectImageAdapter
        selectImageAdapter.setImages(if (clearThenAdd) selectedImages else images, clearThenAdd)
        // The grid is hidden whenever the adapter ends up with no images.
        image_recyclerview.visibility = if (selectImageAdapter.data.size > 0) View.VISIBLE else View.GONE
    }

    /**
     * Stores the clip and resets the audio function's current clip, then sets it again only for a
     * non-null clip, so null detaches it in both places. Listeners are set again on every call,
     * and deleting calls back here with null.
     */
    private fun setAudio(audio: Audio?) {
        this.audio = audio
        this.audioFunction?.setCurrentAudio(null)
        if (audio != null) {
            voice_view.setVoice(audio)
            this.audioFunction?.setCurrentAudio(audio)
        }

        voice_view.visibility = if (audio != null) View.VISIBLE else View.GONE
        voice_view.setDeleteListener { setAudio(null) }
        voice_view.setOnClickListener {
            EventDispatcher.onViewClick(it)
            this.audioFunction?.clickAction?.onClick4(this)
        }
    }

    /**
     * 设置链接内容
     */
    private fun setLinks(ls: List<Extras.ExtrasLink>, replace: Boolean) {
        // Replacing clears both the list and its views, so they stay matched one to one.
        if (replace) {
            this.links.clear()
            this.parent_link.removeAllViews()
        }

        this.links.addAll(ls)
        ls.forEach {
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Every link view after the first gets an 8 dp top gap.
            if (parent_link.childCount > 0) {
                lp.topMargin = DensityUtils.dpToPx(this, 8f)
            }
            this.parent_link.addView(createLinkView(it), lp)
        }
        this.parent_link.visibility = if (this.parent_link.childCount > 0) View.VISIBLE else View.GONE
    }

    private fun createLinkView(link: Extras.ExtrasLink): View {
        val linkView = LinkView(this)
        linkView.setLink(link)
        // Deleting removes the link and then rebuilds all views from a copy, because setLinks with
        // replace clears this.links first.
        linkView.setDeleteListener { removed ->
            links.remove(removed)
            setLinks(ArrayList(links), true)
        }
        linkView.setOnClickListener {
            EventDispatcher.onViewClick(it)
            ContentUtils.openLink(this, link)
        }
        linkView.setReanalyzeListener(object : LinkView.LinkReanalyzeListener {
            // Asks the editor to analyse this link's URL again.
            override fun onReanalyze(target: Extras.ExtrasLink?) {
                et_content.analyze(target?.url ?: "")
            }
        })
        return linkView
    }

    /**
     * Always rebuilds the pending list from scratch and hides its container when it ends up empty.
     */
    private fun setAnalyzeLinks(ls: List<String>) {
        this.parent_analyze_link.removeAllViews()
        ls.forEach {
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            if (parent_analyze_link.childCount > 0) {
                lp.topMargin = DensityUtils.dpToPx(this, 8f)
            }
            this.parent_analyze_link.addView(createAnalyzeItem(it), lp)
        }
        this.parent_analyze_link.visibility = if (this.parent_analyze_link.childCount > 0) View.VISIBLE else View.GONE
    }

    /**
     * Deleting removes only this view from parent_analyze_link; the links list is not changed.
     */
    private fun createAnalyzeItem(url: String): View {
        val item = layoutInflater.inflate(R.layout.view_analyze_link, null)
        item.findViewById<View>(R.id.iv_delete).setOnClickListener {
            EventDispatcher.onViewClick(it)
            parent_analyze_link.removeView(item)
        }
        return item
    }

    /**
     * Results reach the image function and the presenter first. This activity then handles only
     * the preview's request 200 with result 102, replacing all images with the returned list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imageFunction?.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 200) {
            if (resultCode == 102) {
                val images = data?.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
                if (images != null) {
                    setImages(ContentUtils.toImages2(images), true)
                }

            }
        }
    }

    /**
     * Entry points for callers; the edited question comes back under "question" with RESULT_OK
     * from submit or analyzeAndFinish.
     */
    companion object Launcher {
        fun launch(activity: Activity, type: QuestionType, question: Question?, requestCode: Int) {
            activity.startActivityForResult(buildIntent(activity, type, question), requestCode)
        }

        fun launchFromFragment(fragment: Fragment, type: QuestionType, question: Question?, requestCode: Int) {
            fragment.startActivityForResult(buildIntent(fragment.requireContext(), type, question), requestCode)
        }

        /**
         * Picks the subclass by type, with any type other than single or multiple falling back to
         * the single-choice screen. The question and type go under the keys that onPrepareData
         * reads.
         */
        private fun buildIntent(context: Context, type: QuestionType, question: Question?): Intent {
            val intent = Intent(context, when(type) {
                QuestionType.SINGLE ->  SurveyQuestionSingleActivity::class.java
                QuestionType.MULTIPLE -> SurveyQuestionMultipleActivity::class.java
                else -> SurveyQuestionSingleActivity::class.java
            })
            intent.putExtra("question", question)
            intent.putExtra("question_type", type)
            return intent
        }
    }
}
