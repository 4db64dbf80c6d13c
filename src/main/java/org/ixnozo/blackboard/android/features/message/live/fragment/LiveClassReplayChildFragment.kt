/*
 * Shows the replay section of a live-class detail page. It reads a LiveClassDetails object and an
 * isTop flag from the fragment arguments, embeds a LiveClassDetailDataFragment in a container, and
 * fills a horizontal list with the class's back videos. The adapter's back-video click plays that
 * video's url through VideoPlayer2, while an item click reports the BackVideo to the host context
 * when it implements BackVideoSelectListener. Views are looked up through an id cache that only
 * works once the fragment's view exists, and the cache is cleared when that view is destroyed.
 */
package org.ixnozo.blackboard.android.features.message.live.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.Video
import com.ixravel.logic.model.liveclass.BackVideo
import com.ixravel.logic.model.liveclass.LiveClassDetails
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.fragment.PageFragment
import org.ixnozo.blackboard.android.features.message.live.adapter.BackVideoAdapter
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2
import org.ixnozo.blackboard.android.ui.widget.decoration.DividerItemDecoration

class LiveClassReplayChildFragment: PageFragment<String>() {

    companion object {

        /**
         * The "detailsData" and "isTop" keys must match the ones read back in onViewCreated, and
         * putSerializable requires LiveClassDetails to be Serializable.
         */
        fun newInstance(detailsData: LiveClassDetails, isTop: Boolean): LiveClassReplayChildFragment {
            return LiveClassReplayChildFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("detailsData", detailsData)
                    putBoolean("isTop", isTop)
                }
            }
        }
    }

    interface BackVideoSelectListener {
        fun onBackVideoSelected(backVideo: BackVideo)
    }

    private var detailDataFragment: LiveClassDetailDataFragment? = null

    /**
     * This is set only when the attaching context implements the interface; otherwise item clicks
     * reach the safe call below and do nothing.
     */
    private var listener: BackVideoSelectListener? = null

    override fun createContentView(inflater: LayoutInflater) =
        inflater.inflate(R.layout.fragment_live_class_replay_child, null, false)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BackVideoSelectListener) {
            listener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setLoading(false)

        // A missing argument or one of the wrong type gives null, so nothing is shown; without
        // arguments, isTop falls back to false.
        val data: LiveClassDetails? = arguments?.getSerializable("detailsData") as? LiveClassDetails
        val isTop: Boolean = arguments?.getBoolean("isTop") ?: false

        if (data != null) {
            showDetails(data, isTop)
        }
    }

    private fun showDetails(data: LiveClassDetails, isTop: Boolean) {

        detailDataFragment = LiveClassDetailDataFragment.newInstance(data, isTop)
        loadRootFragment(R.id.liveClassReplayContainer, detailDataFragment)

        (findCachedView(R.id.liveClassReplayList) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(hostContext, LinearLayoutManager.HORIZONTAL, false)
            isNestedScrollingEnabled = true
            addItemDecoration(
                DividerItemDecoration(
                    com.app.hubert.guide.util.ScreenUtils.dp2px(hostContext, 20),
                    Color.WHITE,
                    0
                )
            )
            val adapter = BackVideoAdapter(data.backVideos).apply {
                setOnBackVideoClick { video ->
                    VideoPlayer2.getInstance().play(this@LiveClassReplayChildFragment.hostActivity, Video().apply {
                        playUrl = video.url
                    })
                }
            }
            this.adapter  = adapter

            // The position indexes the adapter's items, and the cast assumes every item is a
            // BackVideo.
            adapter.setOnItemClickListener { adapter, view, position ->
                listener?.onBackVideoSelected(adapter.getItem(position) as BackVideo)
            }
        }

        // The label and the group are updated only when backVideos is non-null; otherwise they
        // keep their state from the layout.
        data.backVideos?.let { v ->
            (findCachedView(R.id.liveClassReplayLabel) as TextView).text = "直播回放(${v.count()})"

            val group = findCachedView(R.id.liveClassReplayGroup) as Group

            // The replay list is only shown when there is more than one video
            if (v.isNullOrEmpty() || v.count() == 1) {
                group.visibility = View.GONE
            } else {
                group.visibility = View.VISIBLE
            }
        }
    }

    private var cachedViews: HashMap<Int, View>? = null

    /**
     * On a miss, this searches the current root view and stores the result, even a null one; a
     * stored null still counts as a miss, so the next call searches again. Before the view exists,
     * it returns null without caching, and the callers' casts would then throw.
     */
    fun findCachedView(id: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        var view = cachedViews!![id]
        if (view == null) {
            view = this.view?.let {
                val res = it.findViewById<View>(id)
                cachedViews!![id] = res
                res
            }
        }
        return view
    }

    fun clearViewCache() {
        cachedViews?.clear()
    }

    /**
     * The cached views belong to the destroyed view hierarchy, so a recreated view must not be
     * served these stale references.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
