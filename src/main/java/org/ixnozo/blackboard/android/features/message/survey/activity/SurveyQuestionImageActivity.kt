/*
 * Edits one image-type survey question: text with emoji and links, a grid of images capped at
 * maxImages, one audio recording and a must-answer flag. The caller may pass an existing Question
 * under the "question" extra. It is bound into the views, and confirming returns a rebuilt
 * Question under the same key with RESULT_OK. The images, links and audio fields are shared state:
 * the render and update methods change them and buildQuestion reads them. Links come from the edit
 * text's link-change listener, which submit swaps for a one-shot listener that finishes the
 * activity once analysis reports. Whenever the clipboard holds a web URL, a paste dialog appears
 * shortly after creation and on each return to the foreground.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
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
import kotlinx.android.synthetic.main.activity_survey_image_question.*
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
import org.ixnozo.blackboard.android.ui.widget.fileLink.Callback
import org.ixnozo.blackboard.android.ui.widget.fileLink.LinkView
import org.ixnozo.blackboard.android.ui.widget.recyclerview.GridSpacingDecoration
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.FaceUtils

class SurveyQuestionImageActivity : BaseActivity(), ForegroundTracker.ForegroundCallback {

    /**
     * Both overloads put the question, which may be null for a new one, under the "question" key
     * that onPrepareData reads back, and start the activity for a result so the caller receives
     * the edited question in its own onActivityResult.
     */
    companion object Launcher {

        fun launch(activity: Activity, question: Question?, requestCode: Int) {
            Intent(activity, SurveyQuestionImageActivity::class.java).apply {
                putExtra("question", question)
                activity.startActivityForResult(this, requestCode)
            }
        }

        fun launch(fragment: Fragment, question: Question?, requestCode: Int) {
            Intent(fragment.context, SurveyQuestionImageActivity::class.java).apply {
                putExtra("question", question)
                fragment.startActivityForResult(this, requestCode)
            }
        }
    }

    /**
     * Passed to the image adapter as its maximum and used by the album picker to work out how many
     * more images may be chosen.
     */
    private val maxImages = 9

    // Data
    private var questionId: Int = -1
    /**
     * Mirrors the adapter's image list; renderImages appends to it or replaces it, and the delete
     * and preview callbacks read it.
     */
    private val images: MutableList<Image> = ArrayList()
    private var audio: Audio? = null
    /**
     * Current link attachments; renderLinks appends or replaces them, createLinkView's delete
     * callback removes from them, and analyzeAndFinish overwrites them just before the result is
     * built.
     */
    private val links: MutableList<Extras.ExtrasLink> = ArrayList()

    private var imageFunction: FaceFunction? = null
    private var albumFunction: ImageFunction? = null
    private var audioFunction: AudioFunction? = null

    /**
     * Held so showAnalysisDialog can tell that a dialog is already showing and not stack a second
     * one.
     */
    private var linkDialog: AnalysisLinkDialog? = null


    /**
     * setContentView must come before any synthetic view access, and setupBottomView must run
     * before bindQuestion, because updateAudio passes the bound audio to audioFunction, which does
     * nothing while that is still null.
     */
    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_survey_image_question)

        root_layout.setBackgroundColor(SkinResources.getInstance().getColor( R.color.home_bg_color))

        title_view.setTitleText(R.string.survey_add_image_question)
        // Back first closes an open bottom panel and only finishes the activity when no panel is
        // showing, matching onKeyDown.
        title_view.showBackBtn().setBackBtnPadding(R.string.back_20054_1).setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View?) {
                if (bottom_select_view.isPanelVisible()) {
                    bottom_select_view.refresh()
                } else {
                    finish()
                }
            }
        })
        title_view.setRightBtnPadding(R.string.ok_20054_2).setRightBtn(R.string.ok, View.OnClickListener {
            submit()
        })

        et_content.setPasteTextListener(PasteListener())
        // Each callback carries the full link set, so links and pending rows are rebuilt with
        // reset rather than appended. Example: states [4, 1, 2] give one pending row, plus the
        // analyzed link and a plain link titled with view_link. Containers in any other state are
        // ignored.
        et_content.setLinkChangeListener(object : AnalysisLinkEditText.LinkChangeListener {
            override fun onLinksChanged(links: List<LinkAnalyzer.LinkContainer>) {
                runOnUiThread {
                    val extrasLinks = ArrayList<Extras.ExtrasLink> ()
                    val analyzeLinks = ArrayList<String>()
                    // state 4: still being analyzed, 1: analyzed link, 2: plain url
                    for (container in links) {
                        if (container.state == 4) {
                            analyzeLinks.add(container.url)
                        } else if (container.state == 1 && container.link != null) {
                            extrasLinks.add(container.link!!)
                        } else if (container.state == 2) {
                            val link = Extras.ExtrasLink()
                            link.url = container.url
                            link.title = DensityUtils.getString(R.string.view_link)
                            extrasLinks.add(link)
                        }
                    }
                    renderLinks(extrasLinks, true)
                    renderAnalyzeLinks(analyzeLinks)
                }
            }
        })

        setupBottomView()

        // Bind data
        val question = intent.getSerializableExtra("question") as? Question
        if (question != null) {
            bindQuestion(question)
        }

        // The 500 ms delay lets the window settle before the clipboard is read and the dialog is
        // shown.
        ContentUtils.postDelayed2({
            showAnalysisDialog()
        }, 500L)
        // Registered here and removed in onDestroy so the tracker does not call back into a
        // destroyed activity.
        ForegroundTracker.getInstance().addForegroundCallback(this)
    }

    override fun onForeground() {
        ContentUtils.postDelayed2({
            showAnalysisDialog()
        }, 500L)
    }

    override fun onBackground() {

    }

    override fun onPause() {
        super.onPause()
        // Stops an unfinished recording when the activity leaves the screen.
        audioFunction?.stopRecording()
    }

    override fun onDestroy() {
        // Clearing the clipboard stops the same URL from triggering the paste dialog again after
        // this screen closes.
        ContentUtils.clearClipboard()
        ForegroundTracker.getInstance().removeForegroundCallback(this)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Mirrors the title back button: a hardware back press only closes the open panel and is
        // consumed by returning true.
        if (bottom_select_view.isPanelVisible() && event != null) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    bottom_select_view.refresh()
                    return true
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns early while a dialog is attached, and only prompts when the clipboard text is
     * non-empty and a web URL. On paste the text goes at the end of the field with a trailing
     * space, then the clipboard is cleared so onForeground does not offer it again.
     */
    private fun showAnalysisDialog() {
        if (linkDialog != null && linkDialog?.isAdded == true) return

        val clipboardText = ContentUtils.getClipboardText()
        if (StringUtils.isNotEmpty(clipboardText) && ContentUtils.isWebUrl(clipboardText)) {
            linkDialog = AnalysisLinkDialog.newInstance(object : AnalysisLinkDialog.TextPasteListener {
                override fun onTextPasted(text: String) {
                    if (et_content.visibility != View.VISIBLE) return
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
     * Images and links are appended with reset false into lists that start empty here. The id is
     * kept so buildQuestion returns the same id; it stays -1 for a new question.
     */
    private fun bindQuestion(question: Question) {
        if (StringUtils.isNotEmpty(question.content)) {
            et_content.setText(FaceUtils.toSpanned(question.content))
            et_content.setSelection(question.content.length)
        }
        if (question.images != null) {
            renderImages(question.images, false)
        }
        if (question.audio != null) {
            updateAudio(question.audio)
        }
        if (question.extras != null && question.extras.hasLinks()) {
            val links = ArrayList<Extras.ExtrasLink>()
            links.addAll(question.extras?.links!!)
            renderLinks(links, false)
        }
        cb_must_answer.isChecked = question.isMustAnswer
        this.questionId = question.id
    }

    /**
     * Rejects the submit only when text (whitespace counts as empty), images, audio id and links
     * are all empty.
     */
    private fun submit() {
        val content = et_content.text.toString()
        if (StringUtils.isEmpty(content.trim()) && images.isEmpty() && StringUtils.isEmpty(audio?.id) && links.isEmpty()) {
            ToastHelper.showToast(R.string.please_input_option_name)
            return
        }

        val trim = et_content.text.toString().trim()
        // Longer text is re-analyzed before finishing. For example, "hello" (5 characters) returns
        // at once, while "hello!" goes through analyzeAndFinish.
        if (StringUtils.isNotEmpty(trim) && trim.length > 5) {
            analyzeAndFinish(trim)
        } else {
            val intent = Intent()
            intent.putExtra("question", buildQuestion())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Replaces the live link listener with one that dismisses the progress dialog, takes the links
     * reported after setContent, and finishes. Entries still in state 4 are dropped. Plain URLs
     * (state 2) get no title here, unlike in the live listener. The reported set replaces links
     * completely.
     */
    private fun analyzeAndFinish(trim: String) {
        val progressDialog = CircleProgressDialog(this)
        progressDialog.show()

        et_content.setLinkChangeListener(object : AnalysisLinkEditText.LinkChangeListener {
            override fun onLinksChanged(links: List<LinkAnalyzer.LinkContainer>) {
                runOnUiThread {
                    progressDialog.dismiss()
                    val extrasLinks = ArrayList<Extras.ExtrasLink> ()
                    for (container in links) {
                        if (container.state == 1 && container.link != null) {
                            extrasLinks.add(container.link!!)
                        } else if (container.state == 2) {
                            val link = Extras.ExtrasLink()
                            link.url = container.url
                            extrasLinks.add(link)
                        }
                    }

                    this@SurveyQuestionImageActivity.links.clear()
                    this@SurveyQuestionImageActivity.links.addAll(extrasLinks)
                    val intent = Intent()
                    intent.putExtra("question", buildQuestion())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
        et_content.setContent(trim)
    }

    fun buildQuestion (): Question {
        val question = Question()
        question.content = et_content.text.toString().trim()
        question.images = images
        question.audio = this.audio
        // Extras is left null when there are no links rather than carrying an empty list.
        question.extras = if (links.size > 0) { val extras = Extras(); extras.links = links ; extras } else null
        question.type = QuestionType.IMAGE
        question.isMustAnswer = cb_must_answer.isChecked
        question.id = this.questionId
        return question
    }

    /**
     * The three functions must be added to the bottom view before their listeners are set and
     * before bindQuestion uses audioFunction.
     */
    private fun setupBottomView() {
        imageFunction = FaceFunction()
        albumFunction = ImageFunction()
        audioFunction = AudioFunction()

        bottom_select_view.addFunction(imageFunction!!)
        bottom_select_view.addFunction(albumFunction!!)
        bottom_select_view.addFunction(audioFunction!!)
        bottom_select_view.addEditTexts(et_content)

        albumFunction?.setImageListener(object : ImageFunction.ImageListener {
            override fun onImagesSelected(imgs: List<AlbumImage>?) {
                val selectedImages = ArrayList<Image> ()
                imgs?.forEach {
                    selectedImages.add(ContentUtils.toImage(it))
                }
                renderImages(selectedImages, false)
            }

            override fun getSelectedIndex(): Int {
                // Reports the remaining image slots, e.g. 3 images already chosen allows 6 more.
                return maxImages - images.size
            }
        })

        imageFunction?.setFaceSelectListener(object : FaceSelectListener {
            override fun onEmojiSelected(faceBean: EmojiInfo) {
                AddFaceBottomView.insertFace(et_content, faceBean.name)
            }

            override fun onDeleteClicked() {
                AddFaceBottomView.deleteFace(et_content)
            }
        })

        audioFunction?.setAudioListener(object : AudioFunction.AudioListener {
            override fun onAudioRecorded(audio: Audio?) {
                if (audio == null) return
                updateAudio(null)
            }

            // A saved recording becomes the question's audio and is shown in voice_view.
            override fun onRecordSaved(audio: Audio?) {
                if (audio == null) return
                updateAudio(audio)
            }
        })
    }

    /**
     * On the first call it lazily sets up the grid, decoration, adapter and listeners. With reset
     * the whole list is replaced and the adapter gets the full list. Without it the new images are
     * appended and the adapter gets only those. Example: 2 held plus 3 new, with reset false,
     * leaves 5 in images and passes 3 to the adapter. Visibility follows the adapter's data size.
     */
    private fun renderImages(newImages: List<Image>, reset: Boolean) {
        var adapter: SelectImageAdapter
        if (image_recyclerview.adapter == null) {
            image_recyclerview.layoutManager = GridLayoutManager(this, 4)
            image_recyclerview.addItemDecoration(GridSpacingDecoration(0, DensityUtils.dpToPx(this, 5f)))
            adapter = SelectImageAdapter()
            image_recyclerview.adapter = adapter
            adapter.setMaxCount(maxImages)
            adapter.setListener(object : SelectImageAdapter.OnImageActionListener {
                override fun onDeleteClick(image: Image) {
                    // The rest is re-rendered from a copy because reset clears images before
                    // adding, which would empty the list if it were passed directly.
                    images.remove(image)
                    val renderImages = ArrayList<Image>()
                    renderImages.addAll(images)

                    renderImages(renderImages, true)
                }

                override fun onAddClick() {
                    albumFunction?.clickAction?.onClick4(this@SurveyQuestionImageActivity)
                }

                // Request code 200 is matched in onActivityResult to take back the edited list;
                // the second AlbumImage argument is the inverse of isCompressed.
                override fun onImageClick(image: Image, pos: Int) {
                    val list = ArrayList<AlbumImage>()
                    for (image2 in images) {
                        list.add(AlbumImage(image2.original, !image2.isCompressed))
                    }
                    ImagePreviewPagerActivity.launch(this@SurveyQuestionImageActivity, list, pos, 200)
                }
            })
        }

        if (reset) {
            images.clear()
        }
        images.addAll(newImages)

        adapter = image_recyclerview.adapter as SelectImageAdapter
        adapter.setImages(if (reset) images else newImages, reset)
        image_recyclerview.visibility = if (adapter.getData().size > 0) View.VISIBLE else View.GONE
    }

    /**
     * The function's current audio is cleared before the new one is set, so a null voice leaves it
     * with none. The delete and click listeners are reattached on every call; deleting resets to
     * no audio.
     */
    private fun updateAudio (voice: Audio?) {
        audio = voice
        audioFunction?.setCurrentAudio(null)
        if (voice != null) {
            voice_view.setVoice(voice)
            audioFunction?.setCurrentAudio(voice)
        }
        voice_view.visibility = if (voice != null) View.VISIBLE else View.GONE
        voice_view.setDeleteListener(object : Callback<Audio> {
            override fun accept(t: Audio?) {
                updateAudio(null)
            }
        })
        voice_view.setOnClickListener(View.OnClickListener {
            audioFunction?.clickAction?.onClick4(this@SurveyQuestionImageActivity)
        })
    }

    /**
     * With reset the list and views are rebuilt from scratch. Every row after the first gets an 8
     * dp top margin, and the container hides when it has no children.
     */
    private fun renderLinks(links: List<Extras.ExtrasLink>, reset: Boolean) {
        if (reset) {
            this.links.clear()
            parent_link.removeAllViews()
        }
        this.links.addAll(links)
        links.forEachIndexed { _, link ->
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (parent_link.childCount > 0) {
                layoutParams.topMargin = DensityUtils.dpToPx(this, 8f)
            }
            val innerLinkView = createLinkView(link)
            parent_link.addView(innerLinkView, layoutParams)
        }
        parent_link.visibility = if (parent_link.childCount > 0) View.VISIBLE else View.GONE
    }

    private fun createLinkView (link: Extras.ExtrasLink): View {
        val innerLinkView = LinkView(this)
        innerLinkView.setLink(link)
        innerLinkView.setDeleteListener(object : Callback<Extras.ExtrasLink> {
            override fun accept(t: Extras.ExtrasLink?) {
                // Re-rendering from a copy is needed because renderLinks with reset clears
                // this.links before adding back.
                this@SurveyQuestionImageActivity.links.remove(t)
                this@SurveyQuestionImageActivity.renderLinks(ArrayList(this@SurveyQuestionImageActivity.links), true)
            }
        })
        innerLinkView.setOnClickListener(View.OnClickListener {
            ContentUtils.openLink(this@SurveyQuestionImageActivity, link)
        })
        innerLinkView.setReanalyzeListener(object : LinkView.LinkReanalyzeListener{
            override fun onReanalyze(extrasLink: Extras.ExtrasLink?) {
                // Sends the link's URL back to the edit text for analysis, or an empty string when
                // the link has no URL.
                et_content.analyze(extrasLink?.url ?: "")
            }

        })
        return innerLinkView
    }

    /**
     * Always rebuilt from scratch, so each listener callback shows exactly the URLs still pending.
     */
    private fun renderAnalyzeLinks(analyzeLinks: List<String>) {
        parent_analyze_link.removeAllViews()
        analyzeLinks.forEachIndexed { _, url ->
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (parent_analyze_link.childCount > 0) {
                layoutParams.topMargin = DensityUtils.dpToPx(this, 8f)
            }
            val innerLinkView = createAnalyzeLinkView(url)
            parent_analyze_link.addView(innerLinkView, layoutParams)
        }
        parent_analyze_link.visibility = if (parent_analyze_link.childCount > 0) View.VISIBLE else View.GONE
    }

    private fun createAnalyzeLinkView (link: String): View {
        val item = layoutInflater.inflate(R.layout.view_analyze_link, null)
        // Closing removes only the view; the pending URL stays in the edit text's analysis.
        item.findViewById<View>(R.id.iv_close).setOnClickListener {
            parent_analyze_link.removeView(item)
        }
        return item
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the album function first so album picks reach
        // onImagesSelected.
        albumFunction?.onActivityResult(requestCode, resultCode, data)

        // Request code 200 matches the preview launch; with result code 102 the returned list
        // replaces all current images.
        if (requestCode == 200 && resultCode == 102) {
            val list = data?.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
            if (list != null) {
                val images = ContentUtils.toImages2(list)
                renderImages(images, true)
            }
        }
    }
}
