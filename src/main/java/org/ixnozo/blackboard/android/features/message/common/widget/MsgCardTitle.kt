/*
 * Builds a message card header from an inflated layout holding a title, a subject label and a
 * category icon. setTitle hides the subject and then sets the icon, so setSubject has to be called
 * after setTitle for the subject to show. Homework categories get no icon. The subject can be
 * restyled as spoken or expired.
 */
package org.ixnozo.blackboard.android.features.message.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.view.isVisible
import com.common.module.skin.SkinResources
import com.ixravel.logic.model.Message
import kotlinx.android.synthetic.main.layout_msg_card_title.view.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.CategoryIconMapper
import skin.support.widget.SkinCompatLinearLayout

class MsgCardTitle(context: Context, attrs :AttributeSet ?=null) : SkinCompatLinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_msg_card_title, this)
    }

    fun setTitle(category: Message.Category, title: String) {
        tv_title.text = title
        tv_subject.isVisible = false
        setType(category)
    }

    fun setType(category: Message.Category) {
        if (category == Message.Category.HOMEWORK_MESSAGE || category == Message.Category.HOMEWORK_AISPEECH_MESSAGE) {
            iv_type.isVisible = false
        } else {
            iv_type.isVisible = true
            iv_type.setImageDrawable(SkinResources.getInstance().getDrawable2(CategoryIconMapper.getCategoryIcon(category)))
        }
    }

    /**
     * An empty subject hides the label.
     */
    fun setSubject(subject: String) {
        tv_subject.text = subject
        tv_subject.isVisible = subject.isNotEmpty()
    }

    /**
     * The colors and background come through SkinResources, so they follow the active skin.
     */
    fun styleSubjectSpoken() {
        tv_subject.setTextColor(SkinResources.getInstance().getColor2(R.color.spoken_text_color))
        tv_subject.background = SkinResources.getInstance().getDrawable2(R.drawable.bg_spoken_card_subject)
    }

    /**
     * These come from plain resources, not SkinResources, unlike the spoken style.
     */
    fun styleSubjectExpired() {
        tv_subject.setTextColor(resources.getColor(R.color.spoken_text_color_expired))
        tv_subject.setBackgroundResource(R.drawable.bg_spoken_card_subject_expired)
    }

}
