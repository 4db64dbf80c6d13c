package org.ixnozo.blackboard.android.features.message.live.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.logic.model.liveclass.BackVideo
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.DateUtils

/**
 * Replays of a live class, one row each (item_live_class_replay): title and duration. The play
 * control of a row goes to the back-video listener; a tap elsewhere goes to the item listener.
 */
class BackVideoAdapter(videos: List<BackVideo>?) :
    BaseQuickAdapter<BackVideo, BaseViewHolder>(R.layout.item_live_class_replay, videos) {

    private var onBackVideoClick: ((BackVideo) -> Unit)? = null

    fun setOnBackVideoClick(listener: (BackVideo) -> Unit) {
        onBackVideoClick = listener
    }

    override fun convert(holder: BaseViewHolder, data: BackVideo) {
        holder.setText(R.id.liveClassReplayItemTitle, data.title)
        holder.setText(R.id.liveClassReplayItemTimeCount, DateUtils.formatHms(data.duration))
        holder.getView<View>(R.id.liveClassReplayItemPlay).setOnClickListener { onBackVideoClick?.invoke(data) }
    }
}
