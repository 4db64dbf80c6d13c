/*
 * Binds one survey question into a list row, showing a numbered title with a must-answer star, a
 * type label, an image grid, a voice player and a link list. Subclasses choose the behaviour
 * through getMode and isCompact. In compact mode a one-shot pre-draw listener measures the full
 * title after layout and then collapses the row to a two-line preview with one attachment, or
 * restores the expanded state. That listener fires after bindSubject has finished, so its expand
 * or collapse overrides the visibilities set during binding. The toggle state survives rebinding
 * through Question.isExpanded.
 */
package org.ixnozo.blackboard.android.features.message.survey.adapter.holder

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.common.module.skin.SkinResources
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.survey.Question
import com.ixravel.logic.model.survey.QuestionType
import com.ixravel.logic.model.survey.SurveySubject

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.BiCallback
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView2
import org.ixnozo.blackboard.android.support.album.adapter.AlbumImageAdapter
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.widget.MyGridView
import org.ixnozo.blackboard.android.ui.widget.fileLink.LinkView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * Base provider for survey question rows; subclasses supply the mode and the compact flag, and
 * call bindSubject from their own convert step.
 */
abstract class SurveySubjectDelegate : BaseItemProvider<Any, BaseViewHolder>() {

    /**
     * Written by the pre-draw listener with the measured title line count; one field serves every
     * row this provider binds, so it only holds the last measurement.
     */
    private var lineCount: Int = 0

    private var audioPlayClick: ItemClickListener<Any>? = null

    private var subjectListener: BiCallback<Int, View>? = null

    /**
     * Does nothing for a null item; the numbering is 1-based, so position 0 yields a title
     * starting with "1. ".
     */
    open fun bindSubject(holder: BaseViewHolder, item: SurveySubject?, position: Int) {
        if (item != null) {
            val surveySubject = item as SurveySubject?
            // 紧凑模式下标题两行预览并可展开全文
            if (isCompact()) {
                // Runs before the attachments below are bound, but its listener only acts at the
                // next pre-draw, so it sees and then overrides their final visibility.
                setupExpandToggle(holder, item)
            }

            // 设置背景
            holder.setBackgroundColor(R.id.bg, SkinResources.getInstance().getColor2(R.color.com_base_bg_color))
            // 设置题目内容
            var title = (position + 1).toString() + ". " + surveySubject!!.content
            // Mode 4 always stars the title; modes 0 and 2 star only must-answer questions; any
            // other mode leaves the title unstarred and shows the separate must-answer label
            // instead; setGone shows a view when passed true.
            when (getMode()) {
                4 -> {
                    title = "* $title"
                    holder.setGone(R.id.ll_edit, false)
                    holder.setGone(R.id.tv_must_answer, false)
                }
                0 -> {
                    // 必答题加入星号标记
                    title = if (surveySubject.isMustAnswer) "* $title" else title
                    // 显示编辑栏并注册点击事件
                    holder.setGone(R.id.ll_edit, true)
                    holder.setGone(R.id.tv_must_answer, false)
                    // Only mode 0 registers clicks on the two edit icons, letting the adapter's
                    // child-click listener receive them.
                    holder.addOnClickListener(R.id.img_edit_must_answer).addOnClickListener(R.id.img_edit)
                }
                2 -> {
                    // 必答题加入星号标记
                    title = if (surveySubject.isMustAnswer) "* $title" else title
                    holder.setGone(R.id.ll_edit, false)
                    holder.setGone(R.id.tv_must_answer, false)
                }
                else -> {
                    holder.setGone(R.id.ll_edit, false)

                    // 必答题显示必答标签
                    holder.setGone(R.id.tv_must_answer, surveySubject.isMustAnswer)
                }
            }
            // 高亮开头的星号
            if (title.contains("*")) {
                // Colours only character 0, which is the star when one of the branches above
                // prefixed "* ".
                val pattern = StringHelper.buildContentSpan(title)
                pattern.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.func_tip_dot_color)),
                        0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.setText(R.id.tv_title, pattern)
            } else {
                holder.setText(R.id.tv_title, StringHelper.buildContentSpan(title))
            }

            // Stays empty for any type other than the four handled below, which leaves the type
            // label blank.
            var qesTpye: String? = ""
            when (surveySubject.type) {
                QuestionType.SINGLE -> qesTpye = "【" + mContext.getString(R.string.survey_single_selection) + "】"
                // For a multiple-choice question the limit maxOptionalNum is formatted into the
                // label, inside the same brackets as the type name.
                QuestionType.MULTIPLE -> qesTpye = "【" + mContext.getString(R.string.survey_multiple_selection) + String.format(mContext.getString(R.string.most_choose), surveySubject.maxOptionalNum) + "】"
                QuestionType.BLANK -> qesTpye = "【" + mContext.getString(R.string.survey_fill_up) + "】"
                QuestionType.IMAGE -> qesTpye = "【" + mContext.getString(R.string.survey_image_selection) + "】"
                else -> {}
            }
            holder.setText(R.id.tv_que_tpye, qesTpye)

            // 图片
            val mGvSubImages = holder.getView(R.id.gv_image) as MyGridView
            if (surveySubject.images != null && !surveySubject.images.isEmpty()) {
                bindImages(surveySubject, mGvSubImages)
            } else {
                mGvSubImages.visibility = View.GONE
            }

            // 语音
            var hasAudio = false
            val voiceView = holder.getView(R.id.voice_view) as VoiceView2
            // An audio object with an empty id counts as no audio, and the voice view is hidden.
            if (surveySubject.audio != null && !StringHelper.isEmpty(surveySubject.audio.id)) {
                hasAudio = true
                voiceView.setVoice(surveySubject.audio)
                voiceView.setOnClickListener(VoicePlayClickListener(voiceView))
                voiceView.setMoreListener { voiceView.playAudio() }
            }
            voiceView.visibility = if (hasAudio) View.VISIBLE else View.GONE

            // The link container is optional in the layout; rows whose layout lacks it skip link
            // binding.
            if (holder.getView<View>(R.id.parent_link) != null) {
                bindLinks(mContext, surveySubject, holder.getView(R.id.parent_link) as LinearLayout, holder.getView(R.id.tv_link_title) as TextView)
            }
        }
    }

    override fun onClick(helper: BaseViewHolder, item: Any?, position: Int) {

    }

    override fun onLongClick(helper: BaseViewHolder, item: Any?, position: Int): Boolean {
        return false
    }

    private fun bindImages(item: SurveySubject, gridView: MyGridView) {
        // The preview is capped at 3 images in compact mode and 9 otherwise; for 5 images in
        // compact mode the grid shows the first 3.
        val images = buildAlbumImages(item, if (isCompact()) 3 else 9)
        // Keeps the full original list so that the pager can page through every image, not just
        // the capped preview.
        val imgs = item.images as ArrayList<Image>

        gridView.visibility = View.VISIBLE
        gridView.setTag(R.layout.activity_main, item)
        gridView.setAdapter(AlbumImageAdapter(mContext, images, 1), true)
        gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                EventDispatcher.onItemViewClick(this, parent, view, position, id)
                // The grid entries are the first entries of the original list in the same order,
                // so the clicked position indexes the original list directly.
                openImagePager(imgs, position, mContext)
            }
        })
    }

    /**
     * Copies the first maxImgNum images, using each thumbnail when it is non-empty and falling
     * back to the original path otherwise; returns an empty list when the subject has no images.
     */
    private fun buildAlbumImages(item: SurveySubject, maxImgNum: Int): ArrayList<AlbumImage> {
        val localSave = false
        val images = ArrayList<AlbumImage>()
        val originImageList = item.images
        if (originImageList != null && !originImageList.isEmpty()) {
            for (i in originImageList.indices) {
                if (i < maxImgNum) {
                    val imgPath = if (StringUtils.isNotEmpty(originImageList[i].thumbnail))
                        originImageList[i].thumbnail
                    else
                        originImageList[i].original
                    images.add(AlbumImage(imgPath, localSave))
                }
            }
        }
        return images
    }

    private fun openImagePager(originList: ArrayList<Image>, position: Int, context: Context) {
        ImagePagerActivity.startAtWithOptions(context, originList, position, R.drawable.img_party_logo)
    }

    fun setAudioPlayClickListener(audioPlayClick: ItemClickListener<Any>) {
        this.audioPlayClick = audioPlayClick
    }

    fun setSubjectListener(subjectListener: BiCallback<Int, View>) {
        this.subjectListener = subjectListener
    }

    /**
     * Rebuilds the link views from scratch each bind, because removeAllViews clears the views left
     * from the previous item a recycled row showed.
     */
    private fun bindLinks(context: Context, subject: SurveySubject, llLinks: LinearLayout, tvLinkTitle: TextView) {
        if (subject.extras != null && subject.extras!!.links != null && subject.extras!!.links!!.size > 0) {
            llLinks.visibility = View.VISIBLE
            tvLinkTitle.visibility = View.VISIBLE
            llLinks.removeAllViews()

            for (link in subject.extras!!.links!!) {
                val linkView = createLinkView(context, link)
                llLinks.addView(linkView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
        } else {
            llLinks.visibility = View.GONE
            tvLinkTitle.visibility = View.GONE
        }
    }

    private fun createLinkView(context: Context, link: Extras.ExtrasLink): View {
        val linkView = LinkView(context)
        linkView.setLink(link)
        linkView.setOnClickListener(LinkClickListener(context, link))
        return linkView
    }

    /**
     * Resets the title to unlimited lines first so that the measured lineCount reflects the full
     * text rather than a previous two-line collapse.
     */
    private fun setupExpandToggle(helper: BaseViewHolder, subject: SurveySubject?) {
        // 处理展开/收起逻辑
        val tvContent = helper.getView(R.id.tv_title) as TextView
        val tvExpand = helper.getView(R.id.tv_expand) as TextView
        setTitleLines(tvContent, true)

        tvContent.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removes itself at once so the measurement and toggle set-up run only once per
                // bind.
                tvContent.viewTreeObserver.removeOnPreDrawListener(this)
                lineCount = tvContent.lineCount
                tvContent.visibility = if (lineCount > 0) View.VISIBLE else View.GONE
                // 有图片且数量大于3时也显示展开按钮
                val hasLongImages = subject!!.images != null && !subject.images.isEmpty() && subject.images.size > 3

                // The toggle appears when the subject has two or more kinds of content, the title
                // runs past 2 lines, or there are more than 3 images; for a 3-line title with no
                // attachments the toggle appears and the saved state is applied.
                if (hasMultipleAttachments(subject!!) || lineCount > 2 || hasLongImages) {
                    tvExpand.visibility = View.VISIBLE
                    // 根据当前状态显示内容
                    if (subject is Question) {
                        if (subject.isExpanded) {
                            expand(helper, subject)
                        } else {
                            collapse(helper, subject)
                        }
                    }
                } else {
                    // Short, single-content rows are still collapsed, which trims them to two
                    // lines and their single attachment.
                    collapse(helper, subject)
                    tvExpand.visibility = View.GONE
                    return false
                }

                tvExpand.setOnClickListener { v ->
                    EventDispatcher.onViewClick(v)
                    toggleExpand(helper, subject)
                }
                // Returning false cancels this frame so that the next draw uses the visibilities
                // and line limits just changed.
                return false // true表示继续绘制，false表示取消绘制
            }
        })
    }

    /**
     * Decides from the button's current text: the expand_true label is what collapse leaves, so a
     * click on it expands, and any other text collapses.
     */
    private fun toggleExpand(helper: BaseViewHolder, subject: SurveySubject?) {
        val tvExpand = helper.getView(R.id.tv_expand) as TextView
        if (tvExpand.text == mContext.getString(R.string.expand_true)) {
            expand(helper, subject)
        } else {
            collapse(helper, subject)
        }
    }

    private fun expand(helper: BaseViewHolder, subject: SurveySubject?) {
        // 展开全文及全部附加内容
        val tvContent = helper.getView(R.id.tv_title) as TextView
        setTitleLines(tvContent, true)
        // 显示语音视图
        val hasVoice = subject!!.audio != null && StringUtils.isNotEmpty(subject.audio.id)
        helper.setGone(R.id.voice_view, hasVoice)
        // 显示图片视图
        val mGvSubImages = helper.getView(R.id.gv_image) as MyGridView
        // refreshImages makes the grid visible unconditionally, so the setGone call after it is
        // what hides the grid again when there are no images.
        refreshImages(mGvSubImages, true, subject)
        val hasImages = subject.images != null && !subject.images.isEmpty()
        helper.setGone(R.id.gv_image, hasImages)
        // 显示链接视图
        val hasLinks = subject.extras != null && subject.extras.hasLinks()
        helper.setGone(R.id.parent_link, hasLinks)
        helper.setGone(R.id.tv_link_title, hasLinks)
        // 更新按钮状态
        val tvExpand = helper.getView(R.id.tv_expand) as TextView
        setExpandLabel(tvExpand, true)

        // Records the state on the model so a later rebind of this question restores the same
        // expanded or collapsed view.
        if (subject is Question) {
            subject.isExpanded = true
        }
    }

    private class LinkClickListener(private val context: Context, private val link: Extras.ExtrasLink) : View.OnClickListener {
        override fun onClick(v: View) {
            EventDispatcher.onViewClick(v)
            // Requires the context to be an Activity; any other context fails this cast when the
            // link is tapped.
            ContentUtils.openLink(context as Activity, link)
        }
    }

    private class VoicePlayClickListener(private val voiceView: VoiceView2) : View.OnClickListener {
        override fun onClick(v: View) {
            EventDispatcher.onViewClick(v)
            voiceView.bindAudioView()
        }
    }

    /**
     * Collapsing also sets end ellipsis, but expanding leaves the ellipsize setting unchanged and
     * only lifts the line limit.
     */
    private fun setTitleLines(tvContent: TextView, expand: Boolean) {
        if (expand) {
            tvContent.maxLines = Integer.MAX_VALUE
        } else {
            tvContent.maxLines = 2
            tvContent.ellipsize = TextUtils.TruncateAt.END
        }
    }

    private fun refreshImages(mGvSubImages: MyGridView, expand: Boolean, subject: SurveySubject) {
        // The grid is made visible even when its adapter is not an AlbumImageAdapter. In that
        // case the images are left unchanged.
        mGvSubImages.visibility = View.VISIBLE
        val imgAdapter = mGvSubImages.adapter
        if (imgAdapter != null && imgAdapter is AlbumImageAdapter) {
            // Rebuilds the grid with at most 9 images when expanding and 3 when collapsing,
            // reusing the existing adapter.
            val newImages = buildAlbumImages(subject, if (expand) 9 else 3)
            imgAdapter.updateImages(newImages)
        }
    }

    /**
     * Hides every attachment and then shows at most one: audio first, images second, links last.
     */
    private fun collapse(helper: BaseViewHolder, subject: SurveySubject?) {
        // 折叠为两行预览
        val tvContent = helper.getView(R.id.tv_title) as TextView
        // 折叠内容
        setTitleLines(tvContent, false)
        // 隐藏所有附加内容
        helper.setGone(R.id.voice_view, false)
        helper.setGone(R.id.gv_image, false)
        helper.setGone(R.id.parent_link, false)
        helper.setGone(R.id.tv_link_title, false)
        // 通过优先级显示最重要的附加内容

        // 得到音频，不然就图片，不然就链接
        val audio = subject!!.audio
        val image = subject.images

        if (audio != null && StringUtils.isNotEmpty(audio.id)) {
            // 优先级1：语音
            helper.setGone(R.id.voice_view, true)
        } else if (image != null && !image.isEmpty()) {
            // 优先级2：图片
            val mGvSubImages = helper.getView(R.id.gv_image) as MyGridView
            // Only the grid's contents are trimmed here; its visibility comes from refreshImages,
            // which overrides the setGone above.
            refreshImages(mGvSubImages, false, subject)
        } else if (subject.extras != null && subject.extras.hasLinks()) {
            // 优先级3：链接
            helper.setGone(R.id.parent_link, true)
        }

        // 更新按钮状态
        val tvExpand = helper.getView(R.id.tv_expand) as TextView
        setExpandLabel(tvExpand, false)

        if (subject is Question) {
            subject.isExpanded = false
        }
    }

    /**
     * Passing true sets the expand_false text with an up arrow, as expand does; passing false sets
     * expand_true with a down arrow, as collapse does.
     */
    private fun setExpandLabel(tvExpand: TextView, collapse: Boolean) {
        if (collapse) {
            tvExpand.text = mContext.getString(R.string.expand_false)
            tvExpand.setCompoundDrawablesWithIntrinsicBounds(null, null, SkinResources.getInstance().getDrawable2(R.drawable.icon_12px_arrow_up), null)
        } else {
            tvExpand.text = mContext.getString(R.string.expand_true)
            tvExpand.setCompoundDrawablesWithIntrinsicBounds(null, null, SkinResources.getInstance().getDrawable2(R.drawable.icon_12px_arrow_down), null)
        }
    }

    /**
     * Counts four kinds of content (text, audio with an id, images and links); text plus audio
     * gives 2 and returns true, and text alone gives 1 and returns false.
     */
    private fun hasMultipleAttachments(subject: SurveySubject): Boolean {
        var count = 0

        // 统计有内容的项
        if (StringUtils.isNotEmpty(subject.content)) count++
        if (subject.audio != null && StringUtils.isNotEmpty(subject.audio.id)) count++
        if (subject.images != null && !subject.images.isEmpty()) count++
        if (subject.extras != null && subject.extras.hasLinks()) count++

        return count > 1
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    open fun onSubjectBound(helper: BaseViewHolder?, subject: SurveySubject?, i: Int) {
    }

    /**
     * Hook for subclasses; the default returns false, which leaves the long press unconsumed.
     */
    open fun onSubjectLongClick(helper: BaseViewHolder?, subject: SurveySubject?, i: Int): Boolean {
        return false
    }

    /**
     * Selects the title and edit-bar rules in bindSubject; values 0, 2 and 4 have their own
     * branches and any other value uses the default branch.
     */
    abstract fun getMode(): Int
    /**
     * When true, binding caps the grid at 3 images and installs the two-line preview with the
     * expand toggle.
     */
    abstract fun isCompact() : Boolean

    companion object
}
