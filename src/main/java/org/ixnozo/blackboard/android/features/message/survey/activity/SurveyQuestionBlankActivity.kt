/*
 * Edits a single fill-in-the-blank survey question made of text, up to nine images, one audio
 * clip, links and a must-answer flag, and returns it to the caller as a Question under the extra
 * "question" with RESULT_OK. The fields images, audio and links hold the draft: setImages,
 * setAudio and setLinks change them, and buildQuestion reads them. Link analysis reports back
 * through AnalysisLinkEditText's LinkChangeListener. On submit, text longer than five characters
 * is sent through a one-off listener that finishes the screen only when it is called. A web URL
 * found on the clipboard at start or on return to foreground opens AnalysisLinkDialog.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.a.ForegroundTracker
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.survey.Question
import com.ixravel.logic.model.survey.QuestionType
import kotlinx.android.synthetic.main.activity_survey_blank_question.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.adapter.SelectImageAdapter as SelectImageAdapter
import org.ixnozo.blackboard.android.features.message.common.helper.LinkAnalyzer
import org.ixnozo.blackboard.android.features.message.common.widget.AnalysisLinkEditText
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FaceFunction
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity
import org.ixnozo.blackboard.android.ui.dialog.AnalysisLinkDialog
import org.ixnozo.blackboard.android.ui.dialog.CircleProgressDialog
import org.ixnozo.blackboard.android.ui.widget.fileLink.LinkView
import org.ixnozo.blackboard.android.ui.widget.recyclerview.GridSpacingDecoration
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.FaceUtils

class SurveyQuestionBlankActivity: BaseActivity(), ForegroundTracker.ForegroundCallback {

    /**
     * Both overloads put the optional Question under the key "question", which onPrepareData reads
     * back, and start this screen for a result under the caller's request code.
     */
    companion object Launcher {
        fun launch(activity: Activity, question: Question?, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, SurveyQuestionBlankActivity::class.java).apply {
                putExtra("question", question)
            }, requestCode)
        }

        fun launch(fragment: Fragment, question: Question?, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, SurveyQuestionBlankActivity::class.java).apply {
                putExtra("question", question)
            }, requestCode)
        }
    }

    /**
     * Caps the images. The adapter gets it through setMaxCount, and the image picker is told the
     * remaining room as this value minus images.size.
     */
    private val maxImageCount = 9

    /**
     * The images in the draft. It must stay in step with what the adapter shows, because setImages
     * adds to both.
     */
    private val images = ArrayList<Image>()
    private var audio: Audio? = null
    /**
     * The links that buildQuestion puts into Extras. It is replaced when a link is deleted and
     * when analysis reports, and it is added to when an existing question is bound.
     */
    private val links = ArrayList<Extras.ExtrasLink>()

    private var emojiFunction:FaceFunction? = null
    private var imageFunction: ImageFunction? = null
    private var audioFunction: AudioFunction? = null

    /**
     * Stays -1 unless an incoming question is bound. It is copied into every built Question, so
     * the caller gets the original id back.
     */
    private var questionId = -1

    /**
     * The functions are set up before bindQuestion, because setAudio passes the bound audio to
     * audioFunction, and that call does nothing while audioFunction is still null.
     */
    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_survey_blank_question)
        root_layout.setBackgroundColor(SkinResources.provider().getColor2(R.color.home_bg_color))

        title_view.setTitleText(R.string.survey_add_fill_up)
        // While the bottom panel is open, the title bar's back button calls refresh instead of
        // leaving, in the same way as the hardware back key in onKeyDown.
        title_view.showBackBtn().setBackBtnPadding(R.string.back_20054_1).setBackBtnOnClick(Consumer { _ ->
                    if (bottom_select_view.isPanelVisible()) {
                        bottom_select_view.refresh()
                    } else {
                        finish()
                    }
                })
        title_view.setRightBtnPadding(R.string.ok_20054_2).setRightBtn(R.string.ok, View.OnClickListener { _ ->
            submit()
        })

        // Clears the clipboard after a manual paste, so the clipboard check in showAnalysisDialog
        // does not offer the same URL again.
        et_content.setPasteTextListener(PasteListener())
        // Default link listener. analyzeAndSubmit later replaces it with a one-off listener that
        // finishes the screen.
        et_content.setLinkChangeListener(LinkChangeListener())



        initFunctions()

        // With the as? cast, a missing extra or a value of another type leaves the screen empty
        // for a new question.
        val question = intent.getSerializableExtra("question") as? Question
        question?.let { bindQuestion(it) }


        // The clipboard is checked after 500 ms instead of at once. onForeground uses the same
        // delay.
        ContentUtils.postDelayed2(Runnable {
            showAnalysisDialog()
        }, 500)


        // Registers for foreground changes so that returning to the app checks the clipboard
        // again. onDestroy removes the registration.
        ForegroundTracker.getInstance().addForegroundCallback(this)
    }


    override fun onForeground() {
        ContentUtils.postDelayed2(Runnable {
            showAnalysisDialog()
        }, 500)
    }


    override fun onBackground() {

    }


    /**
     * Stops any recording that is in progress when the screen loses focus.
     */
    override fun onPause() {
        super.onPause()
        audioFunction?.stopRecording()
    }


    /**
     * Removes the callback added in onPrepareData so that the tracker stops calling back into this
     * finished activity.
     */
    override fun onDestroy() {
        ContentUtils.clearClipboard()
        ForegroundTracker.getInstance().removeForegroundCallback(this)
        super.onDestroy()
    }

    /**
     * Handles only the back key-down while the panel is visible, and consumes it. Every other key,
     * or back with the panel hidden, goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (bottom_select_view.isPanelVisible() && event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                bottom_select_view.refresh()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private var analysisLinkDialog: AnalysisLinkDialog? = null
    /**
     * Does nothing while an earlier dialog is still added, so the timers from onPrepareData and
     * onForeground cannot stack two dialogs. A dialog is shown only when the clipboard text is
     * non-empty and ContentUtils.isWebUrl accepts it.
     */
    private fun showAnalysisDialog() {
        if (analysisLinkDialog != null && analysisLinkDialog!!.isAdded) {
            return
        }
        val link = ContentUtils.getClipboardText()
        if (StringUtils.isNotEmpty(link) && ContentUtils.isWebUrl(link)) {
            analysisLinkDialog = AnalysisLinkDialog.newInstance(TextPasteListener())
            analysisLinkDialog?.showDialog(supportFragmentManager)
        }
    }

    /**
     * Appends the chosen text and a trailing space at the end of the content, not at the cursor.
     * It then clears the clipboard so the dialog is not offered again. Nothing happens while
     * et_content is not visible.
     */
    internal inner class TextPasteListener : AnalysisLinkDialog.TextPasteListener {
        override fun onTextPasted(text: String) {
            if (et_content.visibility != View.VISIBLE) {
                return
            }
            et_content.requestFocus()
            et_content.setSelection(et_content.length())
            et_content.append("$text ")
            ContentUtils.clearClipboard()
        }
    }

    /**
     * Each part is applied only when present. Text has its faces converted to spans, and the
     * cursor is placed after it. Images and links are appended with replace false, which on a
     * fresh screen is the same as setting them.
     */
    private fun bindQuestion(question: Question) {
        if (StringUtils.isNotEmpty(question.content)) {
            et_content.setText(FaceUtils.toSpanned(question.content))
            et_content.setSelection(question.content!!.length)
        }

        if (question.images != null) {
            setImages(question.images, false)
        }

        if (question.audio != null) {
            setAudio(question.audio)
        }

        // The links are copied into a new list, so the draft's list is not the question's own
        // extras list.
        if (question.extras?.hasLinks() == true) {
            val list = ArrayList<Extras.ExtrasLink>()
            list.addAll(question.extras?.links!!)
            setLinks(list, false)
        }
        cb_must_answer.isChecked = question.isMustAnswer
        this.questionId = question.id
    }

    /**
     * Rejects the question only when all four parts are empty: trimmed text, images, audio id and
     * links. For example, blank text with one image passes.
     */
    private fun submit() {
        if (StringUtils.isEmpty(et_content.text.toString().trim())
                        && images.isEmpty()
                        && StringUtils.isEmpty(audio?.id)
                        && links.isEmpty()) {
            ToastHelper.show(R.string.please_input_option_name)
            return
        }
        val content = et_content.text.toString().trim()
        // For text of more than five characters, the links are worked out again before returning.
        // For example, "hello world" (11 characters) goes through analysis, while "abc" is
        // returned at once with the current links.
        if (StringUtils.isNotEmpty(content) && content.length > 5) {
            analyzeAndSubmit(content)
        } else {
            val intent = Intent()
            intent.putExtra("question", buildQuestion())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * The progress dialog stays up until the replacement listener is called. Only inside that
     * listener are the result set and the screen finished.
     */
    private fun analyzeAndSubmit(content: String) {
        val dialog = CircleProgressDialog(this)
        dialog.show()
        // The listener is replaced before setContent, so the report that follows reaches this
        // one-off handler and not the default LinkChangeListener.
        et_content.setLinkChangeListener(object : AnalysisLinkEditText.LinkChangeListener {
            override fun onLinksChanged(containers: List<LinkAnalyzer.LinkContainer>) {
                runOnUiThread {
                    dialog.dismiss()
                    val linkList = ArrayList<Extras.ExtrasLink>()
                    for (container in containers) {
                        // State 1 keeps the container's link when it is non-null. State 2 builds a
                        // link from the URL alone, with no title. Every other state is dropped.
                        if (container.state == 1) {
                            if (container.link != null) {
                                linkList.add(container.link!!)
                            }
                        } else if (container.state == 2) {
                            val link = Extras.ExtrasLink()
                            link.url = container.url
                            linkList.add(link)
                        }
                    }
                    // Replaces every earlier link, including links bound from the incoming
                    // question, with the analysis result.
                    links.clear()
                    links.addAll(linkList)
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
     * Reads the trimmed text and the current drafts. extras stays null when there are no links.
     * The type is always BLANK, and the id is carried over from questionId.
     */
    fun buildQuestion(): Question {
        val question = Question()
        val content = et_content.text.toString().trim()
        question.content = content
        question.images = images
        question.audio = audio
        var extras: Extras? = null
        if (links.size > 0) {
            extras = Extras()
            extras.links = links
        }
        question.extras = extras
        question.type = QuestionType.BLANK
        question.isMustAnswer = cb_must_answer.isChecked
        question.id = this.questionId
        return question
    }

    /**
     * All three functions are added to the bottom panel and wired to et_content before the
     * listeners are attached. The listeners feed setImages, setAudio and face editing in
     * et_content.
     */
    private fun initFunctions() {
        emojiFunction = FaceFunction()
        imageFunction = ImageFunction()
        audioFunction = AudioFunction()

        bottom_select_view.addFunction(emojiFunction!!)
        bottom_select_view.addFunction(imageFunction!!)
        bottom_select_view.addFunction(audioFunction!!)
        bottom_select_view.addEditTexts(et_content)

        imageFunction?.setImageListener(object : ImageFunction.ImageListener {
            override fun onImagesSelected(list: List<AlbumImage>?) {
                val images = ArrayList<Image>()
                list?.forEach {
                    val img = ContentUtils.toImage(it)
                    images.add(img)
                }
                setImages(images, false)
            }

            // Uses the activity's images field, not the local list in onImagesSelected. For
            // example, with 3 images it returns 9 - 3 = 6.
            override fun getSelectedIndex(): Int {
                return maxImageCount - images.size
            }
        })

        emojiFunction?.setFaceSelectListener(object : FaceSelectListener {
            override fun onEmojiSelected(info: EmojiInfo) {
                AddFaceBottomView.insertFace(et_content, info.name)
            }

            override fun onDeleteClicked() {
                AddFaceBottomView.deleteFace(et_content)
            }
        })

        audioFunction?.setAudioListener(object : AudioFunction.AudioListener {
            override fun onRecordSaved(audio: Audio?) {
                if (audio == null) {
                    return
                }
                setAudio(audio)
            }

            override fun onAudioRecorded(audio: Audio?) {
                if (audio == null) {
                    return
                }
                setAudio(null)
            }
        })

    }

    /**
     * When replace is false, the list is appended to images and only the new items are given to
     * the adapter. When replace is true, images is cleared, refilled, and given to the adapter
     * whole. The adapter, grid and listener are created only on the first call, with 4 columns and
     * 5 dp spacing.
     */
    private fun setImages(list: List<Image>, replace: Boolean) {
        var adapter = image_recyclerview.adapter as SelectImageAdapter?
        if (adapter == null) {
            image_recyclerview.layoutManager = GridLayoutManager(this, 4)
            image_recyclerview.addItemDecoration(GridSpacingDecoration(0, DensityUtils.dpToPx(this, 5f)))
            adapter = SelectImageAdapter()
            image_recyclerview.adapter = adapter
            adapter.setMaxCount(maxImageCount)
            adapter.setListener(object : SelectImageAdapter.OnImageActionListener {
                override fun onDeleteClick(image: Image) {
                    images.remove(image)
                    // The remaining images are copied first, because setImages with replace true
                    // clears images before adding the list back.
                    val images1 = ArrayList<Image>()
                    images1.addAll(images)
                    setImages(images1, true)
                }

                override fun onAddClick() {
                    imageFunction?.clickAction?.onClick4(this@SurveyQuestionBlankActivity)
                }

                // The preview gets the whole draft and the tapped position. It is started with
                // request code 200, which onActivityResult checks for.
                override fun onImageClick(image: Image, position: Int) {
                    val images = ArrayList<AlbumImage>()
                    this@SurveyQuestionBlankActivity.images.forEach {
                        images.add(AlbumImage(it.original, !it.isCompressed))
                    }
                    ImagePreviewPagerActivity.launch(this@SurveyQuestionBlankActivity, images, position, 200)
                }
            })
        }
        if (replace) {
            images.clear()
        }
        images.addAll(list)
        adapter.setImages(if (replace) images else list, replace)
        // The view is hidden when the adapter has no items left, for example after the last image
        // is deleted.
        image_recyclerview.visibility = if (adapter.data.size > 0) View.VISIBLE else View.GONE
    }

    /**
     * The function's current audio is reset to null first, and is set again only when a new clip
     * is given. Passing null hides voice_view. The delete and click listeners are attached again
     * on every call.
     */
    private fun setAudio(audio: Audio?) {
        this.audio = audio
        audioFunction?.setCurrentAudio(null)
        if (audio != null) {
            voice_view.setVoice(audio)
            audioFunction?.setCurrentAudio(audio)
        }
        voice_view.visibility = if (audio != null) View.VISIBLE else View.GONE
        // Deleting goes back through setAudio(null), so the field, the function and the view's
        // visibility change together.
        voice_view.setDeleteListener { t -> setAudio(null) }
        voice_view.setOnClickListener {
            val clickAction = audioFunction?.clickAction
            clickAction?.onClick4(this@SurveyQuestionBlankActivity)
        }
    }

    /**
     * When replace is true, the list and the views are cleared first. Each view after the first
     * gets an 8 dp top margin, so three links give margins of 0, 8 and 8 dp. The container is
     * hidden when it has no children.
     */
    private fun setLinks(list: List<Extras.ExtrasLink>, replace: Boolean) {
        if (replace) {
            links.clear()
            parent_link.removeAllViews()
        }
        links.addAll(list)
        for (link in list) {
            val parent = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            if (parent_link.childCount > 0) {
                parent.topMargin = DensityUtils.dpToPx(this, 8f)
            }
            parent_link.addView(createLinkView(link), parent)
        }
        parent_link.visibility = if (parent_link.childCount > 0) View.VISIBLE else View.GONE
    }


    private fun createLinkView(link: Extras.ExtrasLink): View {
        val view = LinkView(this)
        view.setLink(link)
        // Removing the link and rebuilding from the remaining list redraws every view, so the
        // margins are worked out again.
        view.setDeleteListener {
            links.remove(it)
            // copy first, setLinks clears the list before re-adding
            setLinks(ArrayList(links), true)
        }
        view.setOnClickListener { ContentUtils.openLink(this, link) }
        // Sends this link's URL back to et_content for analysis again. The result arrives through
        // the link listener that is currently set.
        view.setReanalyzeListener { et_content.analyze(it?.url ?: "") }

        return view
    }


    /**
     * Always rebuilds from scratch, so every report replaces the earlier set of views. Spacing and
     * visibility follow the same rules as setLinks.
     */
    private fun showAnalyzeLinks(list: List<String>) {
        parent_analyze_link.removeAllViews()
        for (link in list) {
            val layoutParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            if (parent_analyze_link.childCount > 0) {
                layoutParam.topMargin = DensityUtils.dpToPx(this, 8f)
            }
            parent_analyze_link.addView(createAnalyzeLinkView(link), layoutParam)
        }
        parent_analyze_link.visibility = if (parent_analyze_link.childCount > 0) View.VISIBLE else View.GONE
    }


    /**
     * Inflates view_analyze_link with no parent. Its delete button removes only this item from
     * parent_analyze_link.
     */
    private fun createAnalyzeLinkView(content: String): View {
        val item = layoutInflater.inflate(R.layout.view_analyze_link, null)
        item.findViewById<View>(R.id.view_delete).setOnClickListener {
            parent_analyze_link.removeView(item)
        }
        return item
    }


    /**
     * Sorts each report into two lists. Containers in state 4 go to analyzeList as plain URLs.
     * Containers in state 1 keep their link when it is non-null. Containers in state 2 become
     * links with the view_link string as the title. Every other state is dropped.
     */
    inner class LinkChangeListener : AnalysisLinkEditText.LinkChangeListener {
        override fun onLinksChanged(containers: List<LinkAnalyzer.LinkContainer>) {
            runOnUiThread {
                val linkList = ArrayList<Extras.ExtrasLink>()
                val analyzeList: MutableList<String> = ArrayList()
                for (container in containers) {
                    if (container.state == 4) {
                        analyzeList.add(container.url)
                    } else if (container.state == 1) {
                        if (container.link != null) {
                            linkList.add(container.link!!)
                        }
                    } else {
                        if (container.state == 2) {
                            val link = Extras.ExtrasLink()
                            link.url = container.url
                            link.title = DensityUtils.getString(R.string.view_link)
                            linkList.add(link)
                        }
                    }
                }
                // The work runs on the UI thread because it changes views. The links replace the
                // whole draft and the pending URLs replace the analysis views.
                setLinks(linkList, true)
                showAnalyzeLinks(analyzeList)
            }
        }

    }

    /**
     * imageFunction sees every result first. After that, only the preview request (200) with
     * result code 102 replaces the draft images with the returned list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imageFunction?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == 102) {
            // 预览页返回
            val images = data?.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
            images?.let {
                // Replaces the draft with the returned list, so images removed in the preview are
                // gone here as well.
                val images = ContentUtils.toImages2(it)
                setImages(images, true)
            }
        }
    }

}
