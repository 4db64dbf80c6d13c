package org.ixnozo.blackboard.android.features.message.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.RelativeLayout
import org.ixnozo.blackboard.android.features.message.live.rtc.stats.StatsManager

/**
 * Shows the video of up to four users: one fills the container, more share it in a two-column
 * grid, the local user first. The local user is kept under uid 0, as in the statistics.
 */
class VideoGridContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val videos = LinkedHashMap<Int, SurfaceView>()
    private var statsManager: StatsManager? = null

    fun setStatsManager(manager: StatsManager?) {
        statsManager = manager
    }

    fun addVideoView(uid: Int, surface: SurfaceView, isLocal: Boolean) {
        val key = if (isLocal) 0 else uid
        if (videos.containsKey(key) || (!isLocal && videos.size >= MAX_USERS)) return
        (surface.parent as? ViewGroup)?.removeView(surface)
        if (isLocal) {
            val others = LinkedHashMap(videos)
            videos.clear()
            videos[key] = surface
            videos.putAll(others)
            // The local user comes first: a full grid gives up its last remote user.
            if (videos.size > MAX_USERS) {
                val last = videos.keys.last()
                videos.remove(last)
                statsManager?.removeUserStats(last)
            }
        } else {
            videos[key] = surface
        }
        statsManager?.addUserStats(key, isLocal)
        relayout()
    }

    /** Takes the user's video out of the grid. */
    fun setVideoVisibility(uid: Int, isLocal: Boolean) {
        val key = if (isLocal) 0 else uid
        videos.remove(key)
        statsManager?.removeUserStats(key)
        relayout()
    }

    private fun relayout() {
        removeAllViews()
        val count = videos.size
        if (count == 0) return
        val columns = if (count == 1) 1 else 2
        val rows = (count + columns - 1) / columns
        val cellWidth = width / columns
        val cellHeight = height / rows
        videos.values.forEachIndexed { index, view ->
            val params = if (count == 1) {
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            } else {
                LayoutParams(cellWidth, cellHeight).apply {
                    leftMargin = (index % columns) * cellWidth
                    topMargin = (index / columns) * cellHeight
                }
            }
            addView(view, params)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (videos.size > 1) post { relayout() }
    }

    private companion object {
        const val MAX_USERS = 4
    }
}
