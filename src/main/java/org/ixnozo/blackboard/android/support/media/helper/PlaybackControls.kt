/*
 * Turns play, pause, seek and skip requests into MediaSessionConnection transport-control calls,
 * choosing the call from the session's current metadata and playback state. Track skipping finds
 * the current item by media ID in MediaDataSource.mediaList and shows a toast at either end. Item
 * skipping instead walks the grouped MediaItemsListDataSource.itemsListData and starts the first
 * entry of the neighbouring group. The play/pause helpers check isPlaybackFinished, so a paused
 * player sitting at its end restarts the current item instead of resuming.
 */
package org.ixnozo.blackboard.android.support.media.helper

import android.content.Context
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.Toast
import com.ixravel.coremedia.audio.MediaDataSource
import com.ixravel.coremedia.audio.MediaExoPlayerHelper
import com.ixravel.coremedia.audio.MediaItemsListDataSource
import com.ixravel.coremedia.audio.MediaModelHelper
import com.ixravel.coremedia.audio.MediaSessionConnection
import org.ixnozo.blackboard.android.R

object PlaybackControls {

    /**
     * These one-line helpers accept a null connection and do nothing when it or its transport
     * controls are null.
     */
    @JvmStatic
    fun setRepeatMode(mediaSessionConnection: MediaSessionConnection?, repeatMode: Int) {
        mediaSessionConnection?.transportControls?.setRepeatMode(repeatMode)
    }

    @JvmStatic
    fun stopPlayback(mediaSessionConnection: MediaSessionConnection?) {
        mediaSessionConnection?.transportControls?.stop()
    }

    @JvmStatic
    fun pausePlayback(mediaSessionConnection: MediaSessionConnection?) {
        mediaSessionConnection?.transportControls?.pause()
    }

    @JvmStatic
    fun seekTo(mediaSessionConnection: MediaSessionConnection?, position: Long) {
        mediaSessionConnection?.transportControls?.seekTo(position)
    }

    @JvmStatic
    fun playMediaId(mediaSessionConnection: MediaSessionConnection?, mediaId: String) {
        mediaSessionConnection?.transportControls?.playFromMediaId(mediaId, null)
    }

    /**
     * Same as skipToPreviousTrack with the boundary toast enabled.
     */
    @JvmStatic
    fun skipToPrevious(context: Context, mediaSessionConnection: MediaSessionConnection) {
        skipToPreviousTrack(context, mediaSessionConnection, true)
    }

    /**
     * If the playing item is not in mediaList, nothing happens and no toast is shown. Example with
     * three items: current at index 2 moves to index 1; current at index 0 only shows the toast.
     */
    @JvmStatic
    fun skipToPreviousTrack(context: Context, mediaSessionConnection: MediaSessionConnection, showToast: Boolean) {
        val metadata = mediaSessionConnection.nowNotNullPlaying.value
        val playbackState = mediaSessionConnection.playbackState.value
        metadata?.also { mediaItem ->
            val mediaId = MediaModelHelper.getMediaId(mediaItem)
            MediaDataSource.get().mediaList.apply {
                find {
                    mediaId == MediaModelHelper.getMediaId(it)
                }?.also {
                    indexOf(it).let { position ->
                        if (position > 0) {
                            val index = position - 1
                            // When nothing is playing, start the previous item directly
                            if (playbackState != null
                                && (playbackState.state == PlaybackStateCompat.STATE_STOPPED
                                        || playbackState.state == PlaybackStateCompat.STATE_NONE)
                                && index >= 0
                            ) {
                                mediaSessionConnection.transportControls?.playFromMediaId(
                                    MediaModelHelper.getMediaId(this[index]),
                                    null
                                )
                            } else {
                                // Otherwise the mediaList position is used as the session queue
                                // index; a paused player gets an explicit play() after the jump,
                                // and other states get no extra call.
                                mediaSessionConnection.transportControls?.skipToQueueItem(index.toLong())
                                if (playbackState != null && playbackState.state == PlaybackStateCompat.STATE_PAUSED) {
                                    mediaSessionConnection.transportControls?.play()
                                }
                            }
                            // Returning here skips the toast below, which is reached only when the
                            // current item is at position 0.
                            return
                        }
                        if (showToast) {
                            Toast.makeText(
                                context,
                                context.resources.getString(R.string.media_detail_previous_desc),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves to the previous group in itemsListData. The first value from getPositions(mediaId) is
     * taken as the current group's index, and the first entry of the group before it is played by
     * media ID, whatever the playback state. Example: at group 3 it plays itemsListData[2][0]. An
     * empty list or an empty previous group returns silently; a group index of 0 or below shows
     * the toast.
     */
    @JvmStatic
    fun skipToPreviousItem(context: Context, mediaSessionConnection: MediaSessionConnection, showToast: Boolean) {
        val metadata = mediaSessionConnection.nowNotNullPlaying.value
        metadata?.also { mediaItem ->
            val mediaId = MediaModelHelper.getMediaId(mediaItem)
            val itemsListData = MediaItemsListDataSource.get().itemsListData
            if (itemsListData.isEmpty()) return
            val position = MediaItemsListDataSource.get().getPositions(mediaId)[0]
            if (position > 0) {
                val index = position - 1
                itemsListData[index].also {
                    if (it.isEmpty()) return
                    if (index >= 0) {
                        mediaSessionConnection.transportControls?.playFromMediaId(
                            MediaModelHelper.getMediaId(
                                it[0]
                            ), null
                        )
                    }
                }
                return
            }
            if (showToast) {
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.media_detail_previous_desc),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Unlike togglePlayPause, this plays the given mediaId when no state is known, and also for
     * stopped, buffering and every other state that is neither playing nor paused. Only the paused
     * branch uses the current metadata, to restart the current item when it sits at its end, and
     * it does nothing if metadata is null.
     */
    @JvmStatic
    fun pausePlaybackOrPlay(mediaSessionConnection: MediaSessionConnection, mediaId: String) {
        val metadata = mediaSessionConnection.nowNotNullPlaying.value
        val playbackState = mediaSessionConnection.playbackState.value
        mediaSessionConnection.transportControls?.also {
            if (playbackState == null) {
                it.playFromMediaId(mediaId, null)
                return
            }
            if (playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                it.pause()
            } else if (playbackState.state == PlaybackStateCompat.STATE_PAUSED) {
                if (isPlaybackFinished()) {
                    metadata?.also { mediaItem ->
                        val playId = MediaModelHelper.getMediaId(mediaItem)
                        it.playFromMediaId(playId, null)
                    }
                } else {
                    it.play()
                }
            } else {
                it.playFromMediaId(mediaId, null)
            }
        }
    }

    /**
     * Does nothing while playback state is null. Buffering or playing pauses; stopped or none
     * restarts the current item; paused resumes, or restarts when isPlaybackFinished is true. Any
     * other state is ignored, and so is missing metadata outside the pause branch.
     */
    @JvmStatic
    fun togglePlayPause(mediaSessionConnection: MediaSessionConnection) {
        val metadata = mediaSessionConnection.nowNotNullPlaying.value
        val playbackState = mediaSessionConnection.playbackState.value
        playbackState?.also {
            when (it.state) {
                PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_PLAYING -> {
                    mediaSessionConnection.transportControls?.pause()
                }
                else -> {
                    metadata?.also { mediaItem ->
                        val mediaId = MediaModelHelper.getMediaId(mediaItem)
                        mediaSessionConnection.transportControls?.also { controls ->
                            if (playbackState.state == PlaybackStateCompat.STATE_STOPPED
                                || playbackState.state == PlaybackStateCompat.STATE_NONE
                            ) {
                                controls.playFromMediaId(mediaId, null)
                            } else if (playbackState.state == PlaybackStateCompat.STATE_PAUSED) {
                                if (isPlaybackFinished()) {
                                    controls.playFromMediaId(mediaId, null)
                                } else {
                                    controls.play()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as skipToNextTrack with the boundary toast enabled.
     */
    @JvmStatic
    fun skipToNext(context: Context, mediaSessionConnection: MediaSessionConnection) {
        skipToNextTrack(context, mediaSessionConnection, true)
    }

    /**
     * Mirrors skipToPreviousTrack, except that the playing branch calls skipToNext() on the
     * session rather than jumping to a computed queue index. With three items, current index 1
     * moves on and current index 2 (size - 1) shows the toast; an item missing from mediaList does
     * nothing.
     */
    @JvmStatic
    fun skipToNextTrack(context: Context, mediaSessionConnection: MediaSessionConnection, showToast: Boolean) {
        val metadata = mediaSessionConnection.nowNotNullPlaying.value
        val playbackState = mediaSessionConnection.playbackState.value
        metadata?.also { mediaItem ->
            val mediaId = MediaModelHelper.getMediaId(mediaItem)
            val mediaList = MediaDataSource.get().mediaList
            mediaList.find { mediaId == MediaModelHelper.getMediaId(it) }?.also {
                mediaList.indexOf(it).let { position ->
                    if (position < mediaList.size - 1) {
                        val index = position + 1
                        // When nothing is playing, start the next item directly
                        if (playbackState != null
                            && (playbackState.state == PlaybackStateCompat.STATE_STOPPED
                                    || playbackState.state == PlaybackStateCompat.STATE_NONE)
                            && index < mediaList.size
                        ) {
                            mediaSessionConnection.transportControls?.playFromMediaId(
                                MediaModelHelper.getMediaId(mediaList[index]), null
                            )
                        } else {
                            mediaSessionConnection.transportControls?.skipToNext()
                            if (playbackState != null && playbackState.state == PlaybackStateCompat.STATE_PAUSED) {
                                mediaSessionConnection.transportControls?.play()
                            }
                        }
                        return
                    }
                    if (showToast) {
                        Toast.makeText(
                            context,
                            context.resources.getString(R.string.media_detail_next_desc),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Plays the first entry of the group after the current one in itemsListData. A group index of
     * -1 or lower does nothing, the last group shows the toast, and an empty next group returns
     * silently. Example with 4 groups: position 2 plays itemsListData[3][0], and position 3 shows
     * the toast.
     */
    @JvmStatic
    fun skipToNextItem(context: Context, mediaSessionConnection: MediaSessionConnection, showToast: Boolean) {
        val metadata = mediaSessionConnection.nowNotNullPlaying.value
        metadata?.also { mediaItem ->
            val mediaId = MediaModelHelper.getMediaId(mediaItem)
            val itemsListData = MediaItemsListDataSource.get().itemsListData
            if (itemsListData.isEmpty()) return
            val position = MediaItemsListDataSource.get().getPositions(mediaId)[0]
            if (position > -1) {
                if (position < itemsListData.size - 1) {
                    val index = position + 1
                    itemsListData[index].also {
                        if (it.isEmpty()) return
                        if (index <= itemsListData.size - 1) {
                            mediaSessionConnection.transportControls?.playFromMediaId(
                                MediaModelHelper.getMediaId(it[0]), null
                            )
                        }
                    }
                } else {
                    if (showToast) {
                        Toast.makeText(
                            context,
                            context.resources.getString(R.string.media_detail_next_desc),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    // Compares position and duration in whole seconds
    @JvmStatic
    fun isPlaybackFinished(): Boolean {
        val exoPlayerHelper = MediaExoPlayerHelper.get()
        val current = (exoPlayerHelper.currentPosition / 1000f).toInt()
        val total = (exoPlayerHelper.duration / 1000f).toInt()
        // Both values are truncated, not rounded: 59400 ms against 59900 ms gives 59 and 59, which
        // counts as finished, while 58900 against 59000 gives 58 and 59.
        return current == total
    }

}
