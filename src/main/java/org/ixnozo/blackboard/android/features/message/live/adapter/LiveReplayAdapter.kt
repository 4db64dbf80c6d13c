/*
 * Binds each BackVideo to the replay item layout, filling one TextView with its duration formatted
 * by DateUtils.formatHms and another with its title.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.logic.model.liveclass.BackVideo

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.DateUtils

class LiveReplayAdapter(liveList: List<BackVideo>?) : BaseQuickAdapter<BackVideo, BaseViewHolder>(R.layout.item_live_class_replay, liveList) {

    private var onItemClick: ((BackVideo) -> Unit)? = null

    fun setOnItemClickListener(listener: ((BackVideo) -> Unit)?) {
        onItemClick = listener
    }

    /**
     * The holder parameter is nullable, so each view lookup and text update is skipped when it is
     * null.
     */
    override fun convert(holder: BaseViewHolder?, data: BackVideo) {
        holder?.getView<TextView>(R.id.liveClassReplayItemTimeCount)?.let {
            it.text = DateUtils.formatHms(data.duration)
        }
        holder?.getView<TextView>(R.id.liveClassReplayItemTitle)?.let {
            it.text = data.title
        }
    }
}
