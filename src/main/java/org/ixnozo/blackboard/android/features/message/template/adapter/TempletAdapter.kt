/*
 * Binds Templet items into item_msg_template rows showing name, use count and avatar.
 * MsgTemplateActivity swaps in each group's templates through replaceTemplets.
 */
package org.ixnozo.blackboard.android.features.message.template.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.coremedia.widget.RoundedImageView
import com.ixravel.logic.model.template.Templet
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class TempletAdapter(
    templateTerms: List<Templet>
) : BaseQuickAdapter<Templet, BaseViewHolder>(R.layout.item_msg_template, templateTerms) {

    /**
     * setNewData replaces the whole list. The activity passes its own currentTemplets, which it
     * clears and refills before each call.
     */
    fun replaceTemplets(templateTerms: List<Templet>) {
        setNewData(templateTerms)
    }

    /**
     * A null templet leaves the name empty. The count badge is shown only when useCount is above
     * zero, and otherwise its text is an empty string.
     */
    override fun convert(holder: BaseViewHolder?, templet: Templet?) {
        holder?.getView<TextView>(R.id.tv_name)?.text = templet?.templetName

        // 使用次数
        holder?.setGone(R.id.tv_hot, (templet?.useCount ?: 0) > 0)
        holder?.setText(R.id.tv_hot, templet?.useCount?.toString() ?: "")

        // 图片
        ImageLoaderUtils.loadPartyLogo(mContext, templet?.avatar, holder?.getView<RoundedImageView>(R.id.iv_thumb))
    }

}
