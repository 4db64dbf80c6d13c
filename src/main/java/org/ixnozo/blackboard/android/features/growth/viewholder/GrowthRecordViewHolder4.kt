/*
 * Binds one GrowthRecord to a list item showing the creator's name and avatar, the content, the
 * time and the read and praise counts. Click listeners are set once when the holder is
 * constructed. They report the record from the growthRecord field, which bind replaces on each
 * reuse, so they always refer to the most recently bound record.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.graphics.Typeface
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.growth.GrowthRecord
import java.util.Date
import kotlinx.android.synthetic.main.item_inflate_growth_class_v2.view.*
import org.ixnozo.blackboard.android.features.growth.callback.OnViewItemListener
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.StringHelper

// 成长记录条目
class GrowthRecordViewHolder4(itemView: View, listener: OnViewItemListener<GrowthRecord>?) : BaseViewHolder(itemView) {
    /**
     * Set only by bind; a click before the first bind would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var growthRecord: GrowthRecord
    private val numberTypeFace: Typeface = AndroidUtilities.getNumberTypeFace()

    init {
        // With a null listener no click handlers are attached. layout_share reports to
        // onItemLongClick and root reports to onItemClick, each with the current adapterPosition.
        listener?.also { itemListener ->
            itemView.layout_share.setOnClickListener { view ->
                EventDispatcher.onViewClick(view)
                itemListener.onItemLongClick(view, adapterPosition, growthRecord)
            }
            itemView.root.setOnClickListener { view ->
                EventDispatcher.onViewClick(view)
                itemListener.onItemClick(view, adapterPosition, growthRecord)
            }
        }
    }

    companion object

    fun bind(bean: GrowthRecord) {
        growthRecord = bean
        var name = ""
        var avatarUrl = ""

        // When creatorInfo is null, both the name and the avatar URL stay empty strings.
        growthRecord.creatorInfo?.also {
            name = it.realname
            avatarUrl = it.avatar
        }

        itemView.tv_name.text = name
        ImageLoaderUtils.loadAvatar(itemView.context, avatarUrl, itemView.iv_avatar)
        itemView.tv_recorded_name.text = growthRecord.content
        val time = growthRecord.createTime
        // Date(long) reads createTime as milliseconds since the epoch.
        val timeString = DateUtils.formatHourMinute(Date(time))
        itemView.tv_time.text = timeString

        // The same creator avatar URL is loaded into iv_notice through loadPartyLogo.
        ImageLoaderUtils.loadPartyLogo(itemView.context, avatarUrl, itemView.iv_notice)

        itemView.tv_notice.text = growthRecord.content

        val praisedInt = growthRecord.praiseNum
        var praisedIntStr = praisedInt.toString()
        // For example, 1000 praises show "999+", while 999 shows "999".
        if (praisedInt > 999) {
            praisedIntStr = "999+"
        }
        val readCount = growthRecord.readNum
        // readNum is converted to Float for StringHelper.formatNumber and shown in the number
        // typeface.
        itemView.tv_see_number.text = StringHelper.formatNumber(readCount.toFloat())
        itemView.tv_see_number.typeface = numberTypeFace
        itemView.tv_favorite.text = praisedIntStr
    }
}
