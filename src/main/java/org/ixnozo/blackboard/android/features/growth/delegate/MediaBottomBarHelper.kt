package org.ixnozo.blackboard.android.features.growth.delegate

import android.app.Activity
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.common.module.skin.SkinResources
import com.talroro.imageloader.ImageLoader
import com.ixravel.coremedia.audio.MediaCommand
import com.ixravel.coremedia.audio.MediaSessionConnection
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.media.activity.MediaDetailActivity
import org.ixnozo.blackboard.android.support.media.helper.PlaybackControls
import org.ixnozo.blackboard.android.ui.widget.RectSoundView

/**
 * Manages the mini-player ("播放器") bottom bar.
 *
 * Provides stateless functions for updating the media bottom bar UI,
 * handling scroll-based visibility, opening the detail activity,
 * toggling play/pause, and closing the bottom bar.
 */
class MediaBottomBarHelper {

    /**
     * Open the MediaDetailActivity.
     */
    fun openMediaDetail(activity: Activity) {
        MediaDetailActivity.launch(activity)
    }

    /**
     * Hide the bottom bar.
     *
     * @param mediaBottomCl The ConstraintLayout being hidden.
     */
    fun hide(mediaBottomCl: View) {
        mediaBottomCl.visibility = View.INVISIBLE
    }

    /**
     * Toggle play / pause on the current media connection.
     */
    fun releaseConnection(mediaSessionConnection: MediaSessionConnection) {
        PlaybackControls.togglePlayPause(mediaSessionConnection)
    }

    /**
     * Update the mini-player bottom bar UI from new metadata / playback state.
     *
     * @param metadata The current media metadata.
     * @param state    The current playback state.
     * @param mediaBottomCl   The bottom bar ConstraintLayout.
     * @param titleView       TextView for media title.
     * @param iconView        ImageView for media icon.
     * @param closeView       ImageView for close button.
     * @param playView        ImageView for play/pause button.
     * @param rectSoundView   RectSoundView animation view.
     * @param closeSpaceView  Spacer view shown in place of the close button while playing.
     */
    fun updateBottomBar(
        metadata: MediaMetadataCompat?,
        state: PlaybackStateCompat?,
        mediaBottomCl: View,
        titleView: TextView,
        iconView: ImageView,
        closeView: ImageView,
        playView: ImageView,
        rectSoundView: RectSoundView,
        closeSpaceView: View
    ) {
        // A hidden notification status takes priority over the playback state and keeps the bar
        // hidden.
        if (MediaCommand.get().isNotificationStatusHide) {
            mediaBottomCl.visibility = View.INVISIBLE
            return
        }

        // A null state still shows the bar; only known non-active states hide it.
        if (state == null
            || state.state == PlaybackStateCompat.STATE_BUFFERING
            || state.state == PlaybackStateCompat.STATE_PLAYING
            || state.state == PlaybackStateCompat.STATE_PAUSED) {
            if (mediaBottomCl.visibility != View.VISIBLE) {
                mediaBottomCl.visibility = View.VISIBLE
                // Elevation is set only on the change to visible, not on every update.
                ViewCompat.setElevation(mediaBottomCl, mediaBottomCl.resources.getDimension(R.dimen.space_small_6))
            }
        } else {
            mediaBottomCl.visibility = View.INVISIBLE
        }

        metadata?.let {
            val title = it.getString(MediaMetadataCompat.METADATA_KEY_TITLE) ?: ""
            val cover = it.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI) ?: ""
            titleView.text = title
            // A blank cover URI falls back to the placeholder directly instead of trying to load
            // it.
            if (cover.isNotBlank()) {
                ImageLoader.getInstance()
                    .loadWithPlaceholder(iconView.context, cover, R.drawable.player_placeholder, iconView)
            } else {
                ImageLoader.getInstance()
                    .loadResourceDirect(iconView.context, R.drawable.player_placeholder, iconView)
            }
        }

        state?.let {
            val isPlay = (it.state == PlaybackStateCompat.STATE_PLAYING ||
                it.state == PlaybackStateCompat.STATE_BUFFERING)
            closeView.visibility = if (isPlay) View.GONE else View.VISIBLE
            // The spacer takes the close button's place while playing, so the layout width stays
            // the same.
            closeSpaceView.visibility = if (isPlay) View.VISIBLE else View.GONE

            if (isPlay) {
                playView.visibility = View.INVISIBLE
                rectSoundView.visibility = View.VISIBLE
                // While playing or buffering, the animated sound view replaces the play button.
                rectSoundView.start()
            } else {
                playView.visibility = View.VISIBLE
                playView.setImageDrawable(SkinResources.getInstance().getDrawable(R.drawable.icon_32px_gray_broadcast_1))
                rectSoundView.visibility = View.GONE
                rectSoundView.stop()
            }
        }
    }

    /**
     * Handle scroll-based visibility toggle.
     *
     * @param mediaBottomCl   The bottom bar ConstraintLayout.
     * @param dy        Vertical scroll delta.
     */
    fun updateOnScroll(mediaBottomCl: View, dy: Int) {
        if (MediaCommand.get().isNotificationStatusHide) {
            mediaBottomCl.visibility = View.INVISIBLE
            return
        }
        val touchSlop = ViewConfiguration.get(mediaBottomCl.context).scaledTouchSlop
        // Scroll deltas within the system touch slop are ignored, so small jitters do not toggle
        // the bar.
        if (Math.abs(dy) > touchSlop) {
            if (dy > 0) {
                // positive delta → hide
                if (mediaBottomCl.visibility != View.INVISIBLE) {
                    mediaBottomCl.visibility = View.INVISIBLE
                }
            } else {
                // negative delta → fade in
                if (mediaBottomCl.visibility != View.VISIBLE) {
                    mediaBottomCl.visibility = View.VISIBLE
                    // Alpha is reset to 0 before the fade so each show starts fully transparent
                    // and reaches 1 after 200 ms.
                    mediaBottomCl.alpha = 0f
                    mediaBottomCl.animate().setDuration(200L).alpha(1f).start()
                }
            }
        }
    }

    companion object
}
