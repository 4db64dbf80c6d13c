/*
 * Shows the replay of a finished live class. It reads a live id and a top flag from the intent,
 * loads the class details through LiveClassFacade with a loading dialog, and then hands them to a
 * child fragment and to the ReplayLiveView player. The loaded details are kept in liveDetail,
 * which setupReplay and onBackVideoSelected both read for the whiteboard uuid and token they pass
 * to the player. The child fragment reports video picks back through BackVideoSelectListener.
 * Orientation toggling, full-screen flags and action bar visibility are driven by view clicks and
 * blank-area touches, and the player is resized after each switch.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.module.facade.base.ui.BaseActivity
import com.ding.statusbarlib.e
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.LiveClassFacade
import com.ixravel.logic.model.liveclass.BackVideo
import com.ixravel.logic.model.liveclass.LiveClassDetails
import com.ixravel.logic.model.liveclass.LiveStatus
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.features.message.live.fragment.LiveClassReplayChildFragment
import org.ixnozo.blackboard.android.features.message.live.widget.ReplayLiveView

/**
 * 视频直播回放
 */
class ReplayLiveActivity : BaseActivity(), LiveClassReplayChildFragment.BackVideoSelectListener {

    /**
     * Set only in the details callback and null until then; every reader checks it before use.
     */
    private var liveDetail: LiveClassDetails? = null

    /**
     * Copied from the intent (default false) and passed on to the replay fragment.
     */
    private var isTop: Boolean = false

    override fun onPrepareData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_replay_live)

        val liveId = intent.getStringExtra("INTENT_LIVE_ID")
        val isTop = intent.getBooleanExtra("intent_is_top", false)
        this.isTop = isTop

        // Details arrive asynchronously, so the click and touch handlers wired below can run
        // before liveDetail is set.
        addDisposable(
            LiveClassFacade.getInstance().getLiveClassDetails(liveId)
                .addObserver(LoadingDialogCallback())
                .subscribe(
                    object : ValueListener.ValueListenerBase<LiveClassDetails>() {
                        override fun onValue(value: LiveClassDetails) {
                            liveDetail = value

                            // For a finished class with neither a backUrl nor any back videos, the
                            // stub is inflated to show the no-replay hint, the orientation switch
                            // is hidden and the class title is shown. A null backVideos list fails
                            // the == true check, so the hint is skipped in that case.
                            if (liveDetail?.status == LiveStatus.AFTER.code) {
                                if (StringUtils.isEmpty(liveDetail?.backUrl) && liveDetail?.backVideos?.isEmpty() == true) {
                                    findViewById<ViewStub>(R.id.live_pre_vs).inflate().findViewById<TextView>(R.id.tv_hint)?.text =
                                        getString(R.string.live_has_no_back)
                                    findViewById<ImageView>(R.id.iv_switch_orientation).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_live_title).text = liveDetail?.title
                                }
                            }

                            // setupReplay still runs after the hint case; with no back videos it
                            // only loads the fragment.
                            if (liveDetail != null) {
                                setupReplay()
                            }
                        }
                    }
                )
        )

        findViewById<ReplayLiveView>(R.id.replay_live_view).setTouchBlankListener(object : ReplayLiveView.TouchBlankListener {
            override fun onBlankTouch() {
                toggleActionBar()
            }
        })

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // In landscape, back first returns to portrait by clicking the switch button, so a
            // second press is needed to finish.
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                findViewById<ImageView>(R.id.iv_switch_orientation)?.performClick()
            } else {
                finish()
            }
        }

        findViewById<ImageView>(R.id.iv_switch_orientation).setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            changeScreen(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        e.a(this, -0x1, true)
    }

    override fun onPause() {
        super.onPause()
        if (findViewById<ReplayLiveView>(R.id.replay_live_view).isPlaying()) {
            findViewById<ReplayLiveView>(R.id.replay_live_view).pause()
        }
    }

    override fun onDestroy() {
        findViewById<ReplayLiveView>(R.id.replay_live_view)?.reset()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // 横屏时让fl_top_container占满全屏高度
        val layoutParams = findViewById<FrameLayout>(R.id.fl_top_container).layoutParams
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT
        } else {
            layoutParams.height = 0
        }

        // The params are assigned back so the container is laid out again with the new height.
        findViewById<FrameLayout>(R.id.fl_top_container).layoutParams = layoutParams
    }

    /**
     * Nothing happens without a whiteboard. With one, the replay fragment goes into liveContainer,
     * and if back videos exist the first one (index 0 of, say, three) is set up on the player and
     * its title shown, without calling play.
     */
    private fun setupReplay() {
        val whiteBoard = liveDetail?.whiteBoard
        if (whiteBoard != null) {
            loadRootFragment(R.id.liveContainer, LiveClassReplayChildFragment.newInstance(liveDetail!!, isTop))

            if ((liveDetail?.backVideos?.size ?: 0) > 0) {
                findViewById<ReplayLiveView>(R.id.replay_live_view).setupBackVideo(liveDetail!!.backVideos[0], whiteBoard.uuid, whiteBoard.token)
                findViewById<TextView>(R.id.tv_live_title).text = liveDetail!!.backVideos[0].title
            }
        }
    }

    /**
     * The branch is chosen from the currently requested orientation, and activated is true exactly
     * while landscape is requested.
     */
    private fun changeScreen(view: View) {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            findViewById<ImageView>(R.id.iv_switch_orientation).isActivated = false
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            findViewById<ImageView>(R.id.iv_switch_orientation).isActivated = true
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        // Resizing is posted so it runs after the orientation and window flag changes made above
        // rather than within the same call.
        this@ReplayLiveActivity.findViewById<ReplayLiveView>(R.id.replay_live_view).post {
            this@ReplayLiveActivity.findViewById<ReplayLiveView>(R.id.replay_live_view).refreshPlayerSize()
        }
    }

    /**
     * Both views are toggled together, keyed off the action bar's state; the action bar uses
     * INVISIBLE and keeps its space, while the controller uses GONE.
     */
    private fun toggleActionBar() {
        if (findViewById<RelativeLayout>(R.id.rl_actionbar).visibility == View.VISIBLE) {
            findViewById<RelativeLayout>(R.id.rl_actionbar).visibility = View.INVISIBLE
            findViewById<ReplayLiveView>(R.id.replay_live_view).setControllerVisibility(View.GONE)
        } else {
            findViewById<RelativeLayout>(R.id.rl_actionbar).visibility = View.VISIBLE
            findViewById<ReplayLiveView>(R.id.replay_live_view).setControllerVisibility(View.VISIBLE)
        }
    }

    /**
     * Unlike setupReplay, a picked video starts playing at once; nothing happens if the details or
     * the whiteboard are missing.
     */
    override fun onBackVideoSelected(backVideo: BackVideo) {
        val whiteBoard = liveDetail?.whiteBoard
        if (whiteBoard != null) {
            findViewById<ReplayLiveView>(R.id.replay_live_view).setupBackVideo(backVideo, whiteBoard.uuid, whiteBoard.token)
            findViewById<ReplayLiveView>(R.id.replay_live_view).play()
            findViewById<TextView>(R.id.tv_live_title).text = backVideo.title
        }
    }

    companion object Starter {

        /**
         * These extra keys must match the ones read in onPrepareData.
         */
        fun launch(activity: Activity, liveId: String, isTop: Boolean) {
            val starter = Intent(activity, ReplayLiveActivity::class.java)
            starter.putExtra("INTENT_LIVE_ID", liveId)
            starter.putExtra("intent_is_top", isTop)
            activity.startActivity(starter)
        }
    }
}
