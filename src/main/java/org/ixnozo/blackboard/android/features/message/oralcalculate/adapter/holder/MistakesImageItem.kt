/*
 * Binds one mistake picture row. It loads the question's image with a placeholder, shows the
 * selection box only when the item is expanded, hides the divider for a hidden item, and reports
 * taps with the item and its position.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.talroro.imageloader.ImageLoader
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.MistakesAdapter

/** A mistake's picture; in edit mode its box shows whether it is selected. */
class MistakesImageItem(itemView: View) : BaseViewHolder(itemView) {

    fun bind(item: MistakesAdapter.MistakesImageItem, onClick: ((MistakesAdapter.MistakesImageItem, Int) -> Unit)?) {
        val question = item.getQuestion()
        // The cropped image comes first. A null or empty crop URL falls back to the full image
        // URL, and a null question gives a null URL.
        val url = question?.cropOssImgUrl.takeUnless { it.isNullOrEmpty() } ?: question?.imgUrl
        val imageView = itemView.findViewById<ImageView>(R.id.iv_mistakes_img)
        ImageLoader.getInstance().loadWithPlaceholder(itemView.context, url, R.drawable.img_party_logo, imageView)
        val box = itemView.findViewById<CheckBox>(R.id.cb_mistakes_img)
        box.visibility = if (item.isExpanded) View.VISIBLE else View.GONE
        box.isChecked = item.isSelected
        itemView.findViewById<View>(R.id.v_mistakes_divider).visibility = if (item.isHidden) View.GONE else View.VISIBLE
        itemView.setOnClickListener { onClick?.invoke(item, adapterPosition) }
    }
}
