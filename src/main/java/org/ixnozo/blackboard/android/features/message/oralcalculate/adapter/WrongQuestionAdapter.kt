/*
 * Lists users with their wrong answers. Each row shows the avatar, the name without its
 * relationship suffix, the wrong count and one cropped image per wrong question. updateImageViews
 * flattens the questions of every TalImgView into a single run of ImageViews in the row's
 * container: it reuses children left from an earlier bind, adds any missing ones and removes the
 * surplus. createQuestionImage sizes and loads each image and wires its click to whatever listener
 * is current at click time.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.commons.UrlAdapter
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.oralcalculation.ResultWrongQuestionView
import com.ixravel.logic.model.oralcalculation.TalImgView
import com.ixravel.logic.model.oralcalculation.WrongQuestion
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class WrongQuestionAdapter(exerciseList: List<ResultWrongQuestionView>) : BaseQuickAdapter<ResultWrongQuestionView, BaseViewHolder>(R.layout.item_user_wrong_question, exerciseList) {
    private var listener: OnWrongQuestionClickListener? = null


    fun setListener( listener: OnWrongQuestionClickListener?) {
        this.listener = listener
    }

    fun getListener() : OnWrongQuestionClickListener? {
        return listener
    }

    override fun convert(helper: BaseViewHolder?, item: ResultWrongQuestionView?) {
        ImageLoaderUtils.loadAvatar(helper?.itemView?.context, item?.user?.avatar, helper?.getView(R.id.iv_avatar))
        helper?.setText(R.id.tv_name, ContentUtils.stripRelationshipSuffix(item?.user?.displayName ?: ""))
        helper?.setText(R.id.tv_wrong_num, helper?.itemView?.context?.getString(R.string.oral_wrong_count, item?.wrongQuestionsNum ?: 0))
        if (item != null) {
            // For a non-null item, both the container and talImgViewList must be present, since
            // the !! operators throw otherwise.
            updateImageViews(helper?.getView<LinearLayout>(R.id.ll_wrong_container)!!, item.talImgViewList!!)
        }

    }

    private fun updateImageViews(questionContainer: LinearLayout, imgViews: List<TalImgView>) {
        // index is the child slot of the last question placed, counted across all TalImgViews; -1
        // means none has been placed yet.
        var index = -1
        for (talImage in imgViews) {
            val wrongQuestionList = talImage.wrongQuestionList
            if (wrongQuestionList != null) {
                for (quesiont in wrongQuestionList) {
                    index++
                    // Reuse existing image views before adding new ones
                    if (index < questionContainer.childCount) {
                        val view = questionContainer.getChildAt(index) as ImageView
                        createQuestionImage(questionContainer.context, view, index, talImage.imgUrl, quesiont)
                    } else {
                        questionContainer.addView(createQuestionImage(questionContainer.context, null,
                                index, talImage.imgUrl, quesiont))
                    }
                }
            }
        }
        // Drop image views left over from a previous bind
        val childCount = questionContainer.childCount
        // For example, with 5 children from the last bind and 3 questions now, index ends at 2, so
        // positions 4 and then 3 are removed, leaving 3. With no questions, index stays -1 and
        // every child is removed. Removing from the end keeps the lower positions valid.
        if (childCount - 1 > index) {
            var position = childCount - 1
            while (position >= index + 1) {
                questionContainer.removeViewAt(position)
                --position
            }
        }
    }

    private fun createQuestionImage(context: Context, view: ImageView?, index: Int,
                                    imgUrl: String, wrongQuestion: WrongQuestion): ImageView {
        val image = view ?: ImageView(context)
        val size = ContentUtils.computeThumbnailSize(context, wrongQuestion.questionWidth, wrongQuestion.questionHeight)
        var params = image.layoutParams as? LinearLayout.LayoutParams
        if (params == null) {
            params = LinearLayout.LayoutParams(0, 0)
        }
        params.width = size[0]
        params.height = size[1]
        // Only images after the first get the 8dp gap. A reused view always returns to its own
        // slot, so the first slot never picks one up.
        if (index > 0) {
            params.topMargin = ContentUtils.dpToPx(8f)
        }
        image.layoutParams = params
        // Loads only the question's region of the shared image, cropped by its left, top, width
        // and height.
        ImageLoaderUtils.loadPartyLogo(context, UrlAdapter.cropImage(imgUrl, wrongQuestion.leftX,
                wrongQuestion.topY, wrongQuestion.questionWidth, wrongQuestion.questionHeight), image)
        image.setOnClickListener { v: View? ->
            EventDispatcher.trackClick(v)
            // getListener is read on each click, so a listener set after binding still receives
            // the click.
            getListener()?.onClick(imgUrl, wrongQuestion)
        }
        return image
    }


    interface OnWrongQuestionClickListener {
        fun onClick(imagUrl: String, bean: WrongQuestion)
    }
}
