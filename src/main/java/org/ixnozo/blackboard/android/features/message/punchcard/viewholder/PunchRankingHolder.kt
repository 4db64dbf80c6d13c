/*
 * Shows one family's row in a punch ranking: avatar, child name, makeup badge, punched and
 * remaining days, a progress bar with a percent label, and a full-attendance icon. bind stores the
 * data that the row click handler later hands to the listener, so bind must run before any click.
 * The skinned progress drawable is set once per holder in init rather than on every bind.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomUserFacade
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.model.PunchRankingData
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class PunchRankingHolder(itemView: View, listener: ItemClickListener<PunchRankingData>?) :
        RecyclerView.ViewHolder(itemView) {
    /**
     * This is written by bind and read by the click handler, and reading it before the first bind
     * throws because the lateinit property is still uninitialised.
     */
    private lateinit var punchRankingData: PunchRankingData

    init {
        listener?.let {
            itemView.setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                it.onItemClick(v, adapterPosition, punchRankingData)
            }
        }
        itemView.findViewById<ProgressBar>(R.id.progressBar).progressDrawable = SkinResources.getInstance().getDrawable2(R.drawable.bg_punch_ranking_progress)
    }

    fun bind(bean: PunchRankingData) {
        punchRankingData = bean
        // With a null family the whole body is skipped and every view keeps its current contents.
        // Otherwise the avatar comes from the user looked up by avatarUserId, and the avatar_bg
        // drawable is used when no user is found.
        bean.family?.let { family ->
            ClassroomUserFacade.getInstance().getUserById(family.avatarUserId)?.also { user ->
                ImageLoaderUtils.loadAvatar(itemView.context, user.avatar, itemView.findViewById<AvatarImageView>(R.id.avatarImageView))
            } ?: ImageLoaderUtils.setDrawableResource(R.drawable.avatar_bg, itemView.findViewById<AvatarImageView>(R.id.avatarImageView))

            itemView.findViewById<TextView>(R.id.nameTv).text = family.childName

            itemView.findViewById<ImageView>(R.id.makeupIv).visibility = if (family.isReplenish) View.VISIBLE else View.GONE

            itemView.findViewById<TextView>(R.id.contentTv).text = itemView.resources.getString(R.string.punch_days_info, bean.punchedDays, bean.remainingDays)

            // The value is converted with toInt and capped at 100, so 120 shows as 100%, and the
            // same number drives both the bar and the label.
            val progress = bean.punchedProgress.toInt().coerceAtMost(100)
            itemView.findViewById<ProgressBar>(R.id.progressBar).progress = progress
            itemView.findViewById<TextView>(R.id.progressTv).text = "$progress%"

            if (bean.isFullAttendance) {
                val rightDrawable = SkinResources.getInstance().getDrawable2(R.drawable.icon_full)
                rightDrawable.setBounds(0, 0, rightDrawable.minimumWidth, rightDrawable.minimumHeight)
                itemView.findViewById<TextView>(R.id.nameTv).setCompoundDrawables(null, null, rightDrawable, null)
            } else {
                // Clearing the drawables removes a full-attendance icon left from an earlier bind
                // of this recycled view.
                itemView.findViewById<TextView>(R.id.nameTv).setCompoundDrawables(null, null, null, null)
            }
        }

    }

    companion object
}
