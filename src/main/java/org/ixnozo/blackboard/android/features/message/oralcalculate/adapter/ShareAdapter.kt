/*
 * Binds share targets into rows showing an image, a title and an accessibility description, and
 * forwards each row tap to an optional listener together with its item.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.support.share.ShareBean

class ShareAdapter : EmptyStateAdapter<ShareBean>(R.layout.oral_share_item_layout) {
    private var listener: OnShareClickListener? = null
    fun setListener(listener: OnShareClickListener?) {
        this.listener = listener
    }

    /**
     * A null holder binds nothing, while a null item still binds with empty image and text, and a
     * tap then passes null to the listener.
     */
    override fun convert(helper: BaseViewHolder?, item: ShareBean?) {
        if (helper == null) {
            return
        } else {
            val image: ImageView = helper.getView(R.id.iv_share_image)
            image.setImageDrawable(item?.backgroundDrawable)
            val shareName: TextView = helper.getView(R.id.tv_title)
            shareName.text = item?.text
            if (item != null) {
                // The description is set only when the item has a platform.
                item.platform?.let { AccessibilityHelper.setGroupShareDescription(helper.itemView, it) }
            }
            helper.itemView.setOnClickListener {

                EventDispatcher.onViewClick(it)

                listener?.onShareClick(item)
            }
        }
    }

    interface OnShareClickListener {
        fun onShareClick(shareBean: ShareBean?)
    }
}
