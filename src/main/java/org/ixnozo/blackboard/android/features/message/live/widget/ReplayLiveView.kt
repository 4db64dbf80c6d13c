/*
 * Plays a recorded class by running a video through BackVideoController alongside a whiteboard
 * replay from the WhiteSdk Player, keeping the two in step. setupBackVideo must run first: it
 * builds the video controller, listens to its state and starts creating the whiteboard player
 * asynchronously. After that, play, pause and resume forward to both sources. The shared flags
 * playing, idle and autoPlay decide what the play button does and whether starting has to wait for
 * the player to be created. While the video plays, a runnable that reposts itself keeps the time
 * bar and the progress text current.
 */
package org.ixnozo.blackboard.android.features.message.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TimeBar
import com.herewhite.sdk.Logger
import com.herewhite.sdk.Player
import com.herewhite.sdk.WhiteSdk
import com.herewhite.sdk.WhiteSdkConfiguration
import com.herewhite.sdk.WhiteboardView
import com.herewhite.sdk.domain.DeviceType
import com.herewhite.sdk.domain.PlayerConfiguration
import com.herewhite.sdk.domain.PlayerPhase
import com.herewhite.sdk.domain.Promise
import com.herewhite.sdk.domain.SDKError
import com.ixravel.logic.model.liveclass.BackVideo
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.extensions.onThrottledClick
import org.ixnozo.blackboard.android.features.message.live.player.BackVideoController
import org.ixnozo.blackboard.android.utils.DateUtils

class ReplayLiveView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private lateinit var whiteSdk: WhiteSdk
    private var backVideo: BackVideo? = null
    private var roomUuid = ""
    private var roomToken = ""

    /**
     * Starts true and is cleared by play(). reset() and playback state 4 set it back, so the next
     * tap calls play(), which starts again from the beginning, instead of resume().
     */
    private var idle = true
    private var videoController: BackVideoController? = null
    private var player: Player? = null
    /**
     * Runs refreshProgress only while the video reports playing, and refreshProgress is what
     * reposts this runnable. The loop therefore stops on its own once the video stops.
     */
    private val progressRunnable = Runnable {
        if (videoController?.isPlaying() == true) {
            refreshProgress()
        }
    }
    private var playerReady = false
    private var buffering = false
    private var playing = false
    private var scrubbing = false
    /**
     * Set when createPlayer settles, whether it succeeds or fails. Until then play() only prepares
     * the video and marks playing, and the promise callback does the actual start.
     */
    private var autoPlay = false


    init {
        LayoutInflater.from(context).inflate(R.layout.view_replay_live, this, true)

        whiteSdk =
            WhiteSdk(
                findViewById(R.id.whiteboard_view),
                context,
                WhiteSdkConfiguration(DeviceType.touch, 10.0, 0.1)
            )

        findViewById<View>(R.id.switch_touch_view).onThrottledClick {
            swapViews()
        }
        // A tap pauses while playing, restarts from the beginning when idle, and otherwise resumes
        // from the current position.
        findViewById<ImageView>(R.id.btn_play).setOnClickListener {
            if (playing) {
                pause()
            } else if (idle) {
                play()
            } else {
                resume()
            }
        }
        findViewById<DefaultTimeBar>(R.id.exo_progress).addListener(object :
            TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {
                scrubbing = true
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) {}
            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                scrubbing = false
                if (!canceled) {
                    // Both sources move by the same offset instead of the same absolute time. For
                    // example, with the video at 30000 ms and the thumb dropped at 45000, differ
                    // is 15000 and the whiteboard schedule time advances by 15000.
                    val differ = position - (videoController?.currentPosition() ?: 0L)
                    videoController?.seekTo(position)
                    player?.seekToScheduleTime((player?.playerTimeInfo?.scheduleTime ?: 0L) + differ)
                    // The whiteboard can be left paused after a seek, so it is restarted when the
                    // view still counts as playing.
                    if (playing && player?.playerPhase == PlayerPhase.pause) {
                        player?.play()
                    }
                }
            }
        })
        val clickListener = OnClickListener {
            touchBlankListener?.onBlankTouch()
        }
        findViewById<View>(R.id.blank_view_1).setOnClickListener(clickListener)
        findViewById<View>(R.id.blank_view_2).setOnClickListener(clickListener)
        findViewById<PlayerView>(R.id.player_view).isClickable = true
        findViewById<WhiteboardView>(R.id.whiteboard_view).isClickable = false
    }

    fun refreshPlayerSize() {
        player?.refreshViewSize()
    }

    fun setTouchBlankListener(listener: TouchBlankListener) {
        this.touchBlankListener = listener
    }

    private var touchBlankListener: TouchBlankListener? = null

    private fun swapViews() {
        // Whichever view is child 0 of the small container moves to the large one. Both containers
        // are emptied first because Android's addView throws if the child still has a parent.
        val isPlayerInSmall =
            findViewById<FrameLayout>(R.id.small_container).getChildAt(0) ==
                    findViewById<PlayerView>(R.id.player_view)
        findViewById<FrameLayout>(R.id.large_container).removeAllViews()
        findViewById<FrameLayout>(R.id.small_container).removeAllViews()
        if (isPlayerInSmall) {
            findViewById<FrameLayout>(R.id.large_container)
                .addView(
                    findViewById(R.id.player_view),
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
            findViewById<FrameLayout>(R.id.small_container)
                .addView(
                    findViewById(R.id.whiteboard_view),
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
        } else {
            findViewById<FrameLayout>(R.id.large_container)
                .addView(
                    findViewById(R.id.whiteboard_view),
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
            findViewById<FrameLayout>(R.id.small_container)
                .addView(
                    findViewById(R.id.player_view),
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
        }
    }

    fun setupBackVideo(backVideo: BackVideo, uuid: String, roomToken: String) {
        // Tears down any earlier session, so a second call does not leave an old controller or
        // player running.
        if (playing || videoController != null) {
            reset()
        }
        this.backVideo = backVideo
        this.roomUuid = uuid
        this.roomToken = roomToken
        findViewById<TextView>(R.id.tv_progress).text =
            resources.getString(
                R.string.live_video_progress,
                "00:00:00",
                DateUtils.formatHms(this@ReplayLiveView.backVideo?.duration ?: 0L)
            )
        findViewById<DefaultTimeBar>(R.id.exo_progress).setDuration(backVideo.duration)
        videoController = BackVideoController(context)
        videoController?.setSource(this.backVideo?.url ?: "", false)
        videoController?.bindView(findViewById(R.id.player_view))
        // Only states 2, 3 and 4 are handled. Any other value leaves the view unchanged.
        videoController?.setOnStateChangedListener { playWhenReady, position, playbackState ->
            when (playbackState) {
                2 -> {
                    if (videoController?.currentPosition() == videoController?.duration()) {
                        playerReady = true
                    }
                }
                3 -> {
                    if (buffering) {
                        buffering = false
                    }
                    if (playerReady) {
                        playerReady = false
                    }
                }
                // Returns the view to idle with the play icon showing. It pins the bar and the
                // text to the full duration, stops the progress loop and pauses the whiteboard, so
                // the next tap restarts both from zero.
                4 -> {
                    idle = true
                    playing = false
                    findViewById<ImageView>(R.id.btn_play)
                        .setImageResource(R.drawable.icon_18_media_play)

                    findViewById<DefaultTimeBar>(R.id.exo_progress).setPosition(
                        this@ReplayLiveView.backVideo?.duration ?: 0L
                    )
                    val progress =
                        DateUtils.formatHms(this@ReplayLiveView.backVideo?.duration ?: 0L)
                    findViewById<TextView>(R.id.tv_progress).text =
                        resources.getString(R.string.live_video_progress, progress, progress)
                    removeCallbacks(progressRunnable)
                    player?.pause()
                }
            }
        }
        // The whiteboard replay window starts at the video's recordTime and lasts as long as the
        // video, which keeps both timelines on the same span.
        val configuration = PlayerConfiguration(this.roomUuid, this.roomToken)
        configuration.setBeginTimestamp(backVideo.recordTime)
        configuration.setDuration(backVideo.duration)
        // Creation finishes later. Until then player is null, so any whiteboard calls made through
        // it do nothing.
        whiteSdk.createPlayer(
            configuration,
            ReplayPlayerListener(),
            object : Promise<com.herewhite.sdk.Player?> {

                override fun then(player: com.herewhite.sdk.Player?) {
                    this@ReplayLiveView.player = player
                    autoPlay = true
                    // Catches a play() that arrived before the player existed, which left playing
                    // true but started nothing.
                    if (playing) {
                        videoController?.start()
                        this@ReplayLiveView.player?.play()
                        refreshProgress()
                    }
                }

                // On failure player stays null, so the video plays alone and every whiteboard call
                // is skipped.
                override fun catchEx(t: SDKError) {
                    Logger.error("白板回放", t)
                    autoPlay = true
                    if (playing) {
                        videoController?.start()
                        refreshProgress()
                    }
                }
            })
    }

    /**
     * Does nothing until setupBackVideo has stored a video. The whiteboard always rewinds to
     * schedule time 0 here, because play() is the path for starting over.
     */
    fun play() {
        backVideo?.let {
            findViewById<ImageView>(R.id.btn_play)
                .setImageResource(R.drawable.icon_18_media_pause)
            videoController?.prepare()
            player?.seekToScheduleTime(0L)
            if (autoPlay) {
                videoController?.start()
                player?.play()
                refreshProgress()
            }
            playing = true
            idle = false
        }
    }

    fun isPlaying(): Boolean {
        return playing
    }

    /**
     * Removing the pending runnable stops the progress loop straight away instead of letting it
     * run one more tick.
     */
    fun pause() {
        playing = false
        findViewById<ImageView>(R.id.btn_play)
            .setImageResource(R.drawable.icon_18_media_play)
        videoController?.pause()
        player?.pause()
        removeCallbacks(progressRunnable)
    }

    /**
     * Unlike play(), resume() neither prepares nor rewinds. It continues from wherever the
     * controller and the whiteboard stopped.
     */
    fun resume() {
        playing = true
        findViewById<ImageView>(R.id.btn_play)
            .setImageResource(R.drawable.icon_18_media_pause)
        videoController?.resume()
        player?.play()
        refreshProgress()
    }

    /**
     * Clearing autoPlay makes the next play() wait for the new player's promise again. backVideo,
     * uuid and token are kept.
     */
    fun reset() {
        autoPlay = false
        playing = false
        idle = true
        videoController?.release()
        player?.stop()
        videoController = null
        player = null
    }

    fun setControllerVisibility(visibility: Int) {
        findViewById<LinearLayout>(R.id.progress_controller).visibility = visibility
    }

    /**
     * Each tick reads the video position, not the whiteboard's, and schedules the next tick 200 ms
     * later, which gives about five updates per second while playing.
     */
    private fun refreshProgress() {
        if (videoController?.isPlaying() == true) {
            findViewById<DefaultTimeBar>(R.id.exo_progress)
                .setPosition(videoController?.currentPosition() ?: 0L)
            val progress = DateUtils.formatHms(videoController?.currentPosition() ?: 0L)
            val duration = DateUtils.formatHms(backVideo?.duration ?: 0L)
            findViewById<TextView>(R.id.tv_progress)
                .text =
                resources.getString(
                    R.string.live_video_progress,
                    progress,
                    duration
                )
            postDelayed(progressRunnable, 200)
        }
    }

    /**
     * Called when either blank view is tapped, so the host can react to taps outside the video and
     * the board.
     */
    interface TouchBlankListener {

        fun onBlankTouch()
    }
}
