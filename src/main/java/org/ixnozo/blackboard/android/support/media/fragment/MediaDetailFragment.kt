/*
 * Builds the full-screen player detail view and keeps it in step with the media session. On view
 * creation it seeds the seek bar from the shared ExoPlayer helper and the title, artwork and play
 * button from the session's current LiveData values. After that it follows two kinds of updates.
 * Session observers rebind metadata and playback state, and a MediaProgressHelper listener pushes
 * positions into the seek bar. Transport buttons send commands only while the session reports a
 * connection. After the first layout pass it sizes the blurred header, cover art and seek bar from
 * the screen dimensions.
 */
package org.ixnozo.blackboard.android.support.media.fragment

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinResources
import com.talroro.imageloader.ImageLoader
import com.ixravel.coremedia.audio.MediaDataSource
import com.ixravel.coremedia.audio.MediaExoPlayerHelper
import com.ixravel.coremedia.audio.MediaModelHelper
import com.ixravel.coremedia.audio.MediaSessionConnection
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.coremedia.widget.RoundedImageView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.model.MediaModel
import org.ixnozo.blackboard.android.support.media.helper.BlurImageHelper
import org.ixnozo.blackboard.android.support.media.helper.MediaProgressHelper
import org.ixnozo.blackboard.android.support.media.helper.PlaybackControls
import org.ixnozo.blackboard.android.ui.widget.MediaSeekBar
import org.ixnozo.blackboard.android.util.DateUtils
import org.ixnozo.blackboard.android.utils.NativeRouterUtils

/**
 * Holds only view-bound state. The session connection, the last observed metadata and the blur
 * helper are all filled in while the view is being set up.
 */
class MediaDetailFragment : Fragment() {

    /**
     * 图标高斯模糊
     */
    private var blurHelper: BlurImageHelper? = null

    /**
     * 媒体连接控制器
     */
    private lateinit var mediaSessionConnection: MediaSessionConnection

    /**
     * 当前 metadata
     */
    private var currentMetadata: MediaMetadataCompat? = null

    /**
     * 进度条帮助类
     */
    private val progressHelper = MediaProgressHelper()

    /**
     * 进度条监听
     */
    private val progressListener = ProgressListener()

    /**
     * Read once in initViews for the starting position and duration; later positions arrive
     * through progressListener instead.
     */
    private val exoPlayerHelper = MediaExoPlayerHelper.get()

    companion object {
        // The arguments bundle is empty, so every instance is identical and nothing is restored
        // from arguments.
        fun newInstance() = MediaDetailFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false: the container only supplies layout params, and the
        // fragment manager adds the view.
        return inflater.inflate(R.layout.frag_music_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initViews assigns the lateinit mediaSessionConnection that the listeners
        // and observers read, and it does so only when an activity is attached; otherwise the
        // first later access throws UninitializedPropertyAccessException.
        initViews()
        setupListeners()
        observeSessionData()
    }

    private fun initViews() {
        activity?.apply {
            mediaSessionConnection = MediaSessionConnection.get(this)
        }

        val blurryView = requireView().findViewById<ImageView>(R.id.blurryIv)
        val blurryBgView = requireView().findViewById<ImageView>(R.id.blurryBgIv)
        blurHelper = BlurImageHelper(blurryView, blurryBgView)

        val mediaSeekBar = requireView().findViewById<MediaSeekBar>(R.id.mediaSeekBar)
        // mutate() gives this seek bar its own drawable state, so the zero alpha that hides the
        // thumb does not spread to other views sharing the same drawable.
        mediaSeekBar.thumb.mutate().alpha = 0

        // 初始化进度条
        val position: Long = exoPlayerHelper.currentPosition
        val duration: Long = exoPlayerHelper.duration
        // A zero or negative duration is treated as no track: the bar is reset to 0 with a zeroed
        // label rather than set to a max of 0 or less.
        if (duration > 0) {
            updateProgressViews(position, duration)
        } else {
            requireView().findViewById<MediaSeekBar>(R.id.mediaSeekBar).apply {
                setProgress(0)
                mediaProgressText = "00:00 / 00:00"
            }
        }

        // 初始化信息
        val metadata: MediaMetadataCompat? = mediaSessionConnection.nowPlaying.value
        // These are snapshots and may be null before the session has reported anything.
        // currentMetadata is not set here; the nowPlaying observer sets it when LiveData delivers
        // its held value after the view lifecycle starts.
        val playbackState: PlaybackStateCompat? = mediaSessionConnection.playbackState.value
        if (metadata != null) {
            bindMetadata(metadata)
        }
        if (playbackState != null) {
            bindPlaybackState(playbackState)
        }

        requireView().findViewById<TextView>(R.id.titleTv).apply {
            typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
        }
    }

    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.downIv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)

                // Closes the whole hosting activity rather than popping this fragment.
                activity?.finish()
            }
        })

        requireView().findViewById<ImageView>(R.id.previousIv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)

                // Comparing with true treats a null isConnected value the same as disconnected, so
                // taps before the first report are ignored.
                if (mediaSessionConnection.isConnected.value == true) {
                    PlaybackControls.skipToPrevious(MainApplication.getAppInstance(), mediaSessionConnection)
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.playIv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)

                if (mediaSessionConnection.isConnected.value == true) {
                    PlaybackControls.togglePlayPause(mediaSessionConnection)
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.nextIv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)

                if (mediaSessionConnection.isConnected.value == true) {
                    PlaybackControls.skipToNext(MainApplication.getAppInstance(), mediaSessionConnection)
                }
            }
        })

        requireView().findViewById<TextView>(R.id.contributionTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)

                // Matches the playing item to the data source list by media id. If no item matches
                // or it is not a MediaModel, nothing opens; a null contentUrl is passed on as an
                // empty string.
                currentMetadata?.apply {
                    val currentMid = MediaModelHelper.getMediaId(this)
                    (activity as? BaseActivity)?.apply {
                        val target = MediaDataSource.get().mediaList.firstOrNull {
                            currentMid == MediaModelHelper.getMediaId(it)
                        }
                        if (target is MediaModel) {
                            NativeRouterUtils.openUrl(this, target.contentUrl ?: "", true)
                        }
                    }
                }
            }
        })

        requireView().findViewById<TextView>(R.id.playListTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)

                // Same lookup as the contribution button, but opens the item's xpUrl.
                currentMetadata?.apply {
                    val currentMid = MediaModelHelper.getMediaId(this)
                    (activity as? BaseActivity)?.apply {
                        val target = MediaDataSource.get().mediaList.firstOrNull {
                            currentMid == MediaModelHelper.getMediaId(it)
                        }
                        if (target is MediaModel) {
                            NativeRouterUtils.openUrl(this, target.xpUrl ?: "", true)
                        }
                    }
                }
            }
        })

        // 设置进度条监听
        progressHelper.addListener(hashCode().toString(), progressListener)
        // progressListener was registered just above under this fragment's hashCode string;
        // bindPlaybackState starts tracking with that same key.
        requireView().findViewById<MediaSeekBar>(R.id.mediaSeekBar).apply {
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Tracking is halted while the thumb is dragged and restarted in
                    // onStopTrackingTouch.
                    progressHelper.stopTracking()
                }

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    EventDispatcher.onSeekStop(this, seekBar)

                    progressHelper.startTracking(hashCode().toString())
                    if (seekBar != null) {
                        // Progress is on the scale set by updateProgressViews, where max is the
                        // duration, so the value sent is a position on the duration's scale. A
                        // null transportControls skips the seek.
                        mediaSessionConnection.transportControls?.seekTo(seekBar.progress.toLong())
                    }
                }
            })
        }

        // 监听布局完成
        requireView().findViewById<MediaSeekBar>(R.id.mediaSeekBar).apply {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first, so adjustLayout runs once, after the
                    // first measure pass, when the seek bar's measuredHeight is known.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    adjustLayout()
                }
            })
        }
    }

    /**
     * Worked example on a 1080x1920 screen: marginTop is 1267.2, so the three blur views get
     * height 1267. The icon is 464 wide (464.4) and 603 tall (603.72). A seek bar measured at 41
     * px uses 41/2 = 20 by integer division, giving a top margin of 1247.
     */
    private fun adjustLayout() {
        activity?.apply {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val screenHeight = displayMetrics.heightPixels
            val screenWidth = displayMetrics.widthPixels

            val marginTop = screenHeight * 0.66f
            requireView().findViewById<ImageView>(R.id.blurryBgIv).apply {
                layoutParams.height = marginTop.toInt()
            }

            requireView().findViewById<ImageView>(R.id.blurryIv).apply {
                layoutParams.height = marginTop.toInt()
            }

            requireView().findViewById<View>(R.id.blurryMaskView).apply {
                layoutParams.height = marginTop.toInt()
            }

            val iconSize = screenWidth * 0.43f
            requireView().findViewById<RoundedImageView>(R.id.iconIv).apply {
                layoutParams.width = iconSize.toInt()
            }
            requireView().findViewById<RoundedImageView>(R.id.iconIv).apply {
                layoutParams.height = (iconSize * 1.3f).toInt()
            }

            val seekBarHeight = requireView().findViewById<MediaSeekBar>(R.id.mediaSeekBar).measuredHeight
            requireView().findViewById<MediaSeekBar>(R.id.mediaSeekBar).apply {
                val lp = layoutParams
                if (lp is ConstraintLayout.LayoutParams) {
                    // Places the seek bar's vertical centre on the lower edge of the blurred
                    // header.
                    lp.setMargins(0 /* left */, (marginTop - seekBarHeight / 2).toInt() /* top */, 0 /* right */, 0 /* bottom */)
                    setLayoutParams(lp)
                }
            }

            // The heights and widths above were changed on the layout params objects directly,
            // which does not schedule a layout; this request applies them.
            requireView().findViewById<ConstraintLayout>(R.id.rootCl).requestLayout()
        }
    }

    private fun bindMetadata(metadata: MediaMetadataCompat) {
        // A missing title or icon URI becomes an empty string, so the title view is cleared
        // instead of keeping the previous text.
        val title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE) ?: ""
        val iconUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI) ?: ""

        requireView().findViewById<TextView>(R.id.titleTv).text = title
        // A blank URI loads the placeholder resource directly. The blur helper still receives the
        // URI, even when it is empty.
        if (iconUri.isNotBlank()) {
            ImageLoader.getInstance().loadWithPlaceholder(requireView().findViewById<RoundedImageView>(R.id.iconIv).context, iconUri, R.drawable.player_placeholder, requireView().findViewById<RoundedImageView>(R.id.iconIv))
        } else {
            ImageLoader.getInstance().loadResourceDirect(requireView().findViewById<RoundedImageView>(R.id.iconIv).context, R.drawable.player_placeholder, requireView().findViewById<RoundedImageView>(R.id.iconIv))
        }

        // 高斯模糊
        blurHelper?.loadIcon(iconUri)
    }

    private fun bindPlaybackState(playbackState: PlaybackStateCompat) {
        requireView().findViewById<ImageView>(R.id.playIv).apply {
            // BUFFERING is grouped with PLAYING, so the button shows the _1 drawable while the
            // player is loading as well as while it plays.
            setImageDrawable(if (playbackState.state == PlaybackStateCompat.STATE_PLAYING || playbackState.state == PlaybackStateCompat.STATE_BUFFERING) {
                SkinResources.getInstance().getDrawable2(R.drawable.icon_60px_blue_broadcast_1)
            } else {
                SkinResources.getInstance().getDrawable2(R.drawable.icon_60px_blue_broadcast)
            })
        }

        // Progress tracking follows the same PLAYING-or-BUFFERING rule as the icon; every other
        // state stops it.
        if (playbackState.state == PlaybackStateCompat.STATE_PLAYING || playbackState.state == PlaybackStateCompat.STATE_BUFFERING) {
            progressHelper.startTracking(hashCode().toString())
        } else {
            progressHelper.stopTracking()
        }

        // NONE and STOPPED reset the progress and label but leave max at the last duration.
        if (playbackState.state == PlaybackStateCompat.STATE_NONE || playbackState.state == PlaybackStateCompat.STATE_STOPPED) {
            requireView().findViewById<MediaSeekBar>(R.id.mediaSeekBar).apply {
                setProgress(0)
                mediaProgressText = "00:00 / 00:00"
            }
        }
    }

    private fun observeSessionData() {
        // Both observers are tied to viewLifecycleOwner, so they detach with the view. Null values
        // are skipped, leaving the last bound metadata and state on screen.
        mediaSessionConnection.nowPlaying.observe(viewLifecycleOwner, Observer<MediaMetadataCompat?> {
            if (it != null) {
                currentMetadata = it
                bindMetadata(it)
            }
        })

        mediaSessionConnection.playbackState.observe(viewLifecycleOwner, Observer<PlaybackStateCompat?> {
            if (it != null) {
                bindPlaybackState(it)
            }
        })
    }

    override fun onDestroy() {
        // Cancels pending blur work and drops every listener registered with progressHelper,
        // including progressListener.
        blurHelper?.cancelBlur()
        progressHelper.clearListeners()

        super.onDestroy()
    }

    /**
     * Position and duration read as lengths in mm:ss (DateUtils.formatDuration): no time zone
     * enters, and the minutes count on past 60.
     */
    private fun updateProgressViews(position: Long, duration: Long) {
        val positionTime = DateUtils.formatDuration(position)
        val durationTime = DateUtils.formatDuration(duration)
        requireView().findViewById<MediaSeekBar>(R.id.mediaSeekBar).mediaProgressText = "$positionTime / $durationTime"
        // max is assigned before progress because ProgressBar clamps progress to the current max;
        // the reverse order could cut a new position down to the old duration. toInt keeps only
        // the low 32 bits of each Long.
        requireView().findViewById<MediaSeekBar>(R.id.mediaSeekBar).max = duration.toInt()
        requireView().findViewById<MediaSeekBar>(R.id.mediaSeekBar).progress = position.toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This hook and the pause, resume, hidden and visibility hooks below only forward to
        // EventDispatcher after the framework call.
        EventDispatcher.onRestore(this, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        EventDispatcher.onFocusChange(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        EventDispatcher.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        EventDispatcher.onResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        EventDispatcher.onVisibilityChange(this, isVisibleToUser)
    }

    /**
     * An inner class, so it can reach the enclosing fragment's updateProgressViews. It ignores
     * isPlaying and state, and each callback rewrites the label, max and progress from position
     * and duration.
     */
    inner class ProgressListener : MediaProgressHelper.ProgressListener {
        override fun onProgress(isPlaying: Boolean, state: Int, position: Long, duration: Long) {
            updateProgressViews(position, duration)
        }
    }

}
