/*
 * Binds AiSpeechTemplate items into item_msg_template rows showing the title, use count and
 * picture; the list is given at construction.
 */
package org.ixnozo.blackboard.android.features.message.template.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.coremedia.widget.RoundedImageView
import com.ixravel.logic.model.template.AiSpeechTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class AiSpeechTemplateAdapter(
    templateTerms: List<AiSpeechTemplate>
) : BaseQuickAdapter<AiSpeechTemplate, BaseViewHolder>(R.layout.item_msg_template, templateTerms) {

    /**
     * A null template leaves the title empty and passes a null picture to the loader. The count
     * badge is shown only when useCount is above zero.
     */
    override fun convert(holder: BaseViewHolder?, template: AiSpeechTemplate?) {
        holder?.getView<TextView>(R.id.tv_name)?.text = template?.title

        // 使用次数
        holder?.setGone(R.id.tv_hot, (template?.useCount ?: 0) > 0)
        // A null count shows an empty string, although the badge is already gone in that case.
        holder?.setText(R.id.tv_hot, template?.useCount?.toString() ?: "")

        // 图片
        ImageLoaderUtils.loadPartyLogo(mContext, template?.picture, holder?.getView<RoundedImageView>(R.id.iv_thumb))
    }

}
