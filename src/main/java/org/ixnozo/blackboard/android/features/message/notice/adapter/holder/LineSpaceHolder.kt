/*
 * Styles the single line view in a spacer row. bind sets the line's colour from the item's skin
 * colour resource, converts leftMargin from dp to pixels for the left inset, and then requests
 * layout so the new margin is applied.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSmallSpace
import org.ixnozo.blackboard.android.utils.ContentUtils

class LineSpaceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(messageSmallSpace: MessageSmallSpace) {
        itemView.findViewById<View>(R.id.line).setBackgroundColor(SkinResources.getInstance().getColor(messageSmallSpace.color))
        (itemView.findViewById<View>(R.id.line).getLayoutParams() as FrameLayout.LayoutParams).leftMargin = ContentUtils.dpToPx(messageSmallSpace.leftMargin.toFloat());
        itemView.findViewById<View>(R.id.line).requestLayout()
    }
}
