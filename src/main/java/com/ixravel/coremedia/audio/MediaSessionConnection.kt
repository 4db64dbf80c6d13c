/*
 * Runs the app's audio session inside the process: a MediaSessionCompat whose callback drives the
 * shared ExoPlayer, and a MediaControllerCompat on the same token whose callbacks feed the live
 * data. A play request sent through transportControls reaches SessionCallback, which builds the
 * queue, loads it into the player and starts it. The player's events then reach PlayerListener,
 * which rewrites the session's metadata and playback state; those changes come back through the
 * controller callback as nowPlaying and playbackState. The queue field's indexes match the
 * player's window indexes, and the current item lookup depends on that match.
 */
package com.ixravel.coremedia.audio

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.ixravel.coremedia.audio.model.BaseMediaModel
import com.ixravel.coremedia.audio.model.MediaPlayerState

/**
 * The app's audio session: a media session playing on [MediaExoPlayerHelper]'s player, and a
 * controller on it whose [transportControls] screens use. The playing item, the playback state,
 * the player's raw state and its discontinuity reasons are offered as live data.
 *
 * playFromMediaId plays the item of [MediaDataSource] with that id (its list is the queue), or
 * else the one of [MediaItemsListDataSource] (its groups, in order, are the queue).
 */
class MediaSessionConnection private constructor(context: Context) {

    /**
     * The application context is kept so that the process-wide instance does not hold on to a
     * screen's context.
     */
    private val appContext = context.applicationContext
    private val playerHelper = MediaExoPlayerHelper.get()
    private val session = MediaSessionCompat(appContext, "MediaSessionConnection")
    /**
     * Entry i is the player's window i; only onPlayFromMediaId replaces it.
     */
    private var queue: List<BaseMediaModel> = emptyList()

    val isConnected = MutableLiveData(true)
    val playbackState = MutableLiveData<PlaybackStateCompat>()
    val nowPlaying = MutableLiveData<MediaMetadataCompat>()

    /** The last item that played; unlike [nowPlaying] it never goes back to null. */
    val nowNotNullPlaying = MutableLiveData<MediaMetadataCompat>()
    val mediaPlayerStateLiveData = MutableLiveData<MediaPlayerState>()

    /** The player's position discontinuity reasons (0: it moved on to the next item by itself). */
    val mediaReasonLiveData = MutableLiveData<Int>()

    /**
     * Built on this session's own token, so transport controls call straight into SessionCallback,
     * and session changes come back through the callback registered in init.
     */
    val mediaController = MediaControllerCompat(appContext, session.sessionToken)

    val transportControls: MediaControllerCompat.TransportControls?
        get() = mediaController.transportControls

    val isNotificationStatusHide: Boolean
        get() = MediaCommand.get().isNotificationStatusHide

    init {
        session.setCallback(SessionCallback())
        session.isActive = true
        mediaController.registerCallback(object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                // postValue because controller callbacks may arrive off the main thread; several
                // posts before the main thread runs collapse to the last value.
                playbackState.postValue(state)
            }

            override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
                nowPlaying.postValue(metadata)
                // Null metadata still reaches nowPlaying but is skipped here, so this holds the
                // last real item.
                if (metadata != null) nowNotNullPlaying.postValue(metadata)
            }
        })
        // The helper attaches the listener to the player when it is built, so registering it
        // before any player exists is enough.
        playerHelper.addListener(PlayerListener())
    }

    fun showMediaNotification() {
        MediaCommand.get().isNotificationStatusHide = false
    }

    fun hideMediaNotification() {
        MediaCommand.get().isNotificationStatusHide = true
    }

    fun setMediaRepeatMode(repeatMode: Int) {
        transportControls?.setRepeatMode(repeatMode)
    }

    /**
     * Builds the shared player on first use, with the listener from init attached.
     */
    private fun player() = playerHelper.getPlayer(appContext)

    /**
     * Null when the queue is empty or the window index falls outside it, for example before
     * anything has been loaded.
     */
    private fun currentModel(): BaseMediaModel? = queue.getOrNull(player().currentWindowIndex)

    private fun updateMetadata() {
        val model = currentModel()
        // A null model clears the session's metadata, which reaches observers as a null
        // nowPlaying; duration is 0 until the player knows it.
        session.setMetadata(model?.let {
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, MediaModelHelper.getMediaId(it))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, it.mediaTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, it.mediaUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, it.mediaImageUrl)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playerHelper.duration)
                .build()
        })
    }

    private fun updatePlaybackState() {
        val player = player()
        val state = when (player.playbackState) {
            // While buffering, only playWhenReady decides between buffering and paused, so a
            // paused player that is loading still reads as paused.
            Player.STATE_BUFFERING -> if (player.playWhenReady) PlaybackStateCompat.STATE_BUFFERING else PlaybackStateCompat.STATE_PAUSED
            Player.STATE_READY -> if (player.playWhenReady) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
            // An item played to its end stays paused there; playing it again restarts it.
            Player.STATE_ENDED -> PlaybackStateCompat.STATE_PAUSED
            else -> if (queue.isEmpty()) PlaybackStateCompat.STATE_NONE else PlaybackStateCompat.STATE_STOPPED
        }
        // The active queue item id is the window index, the same id each QueueItem got in
        // onPlayFromMediaId; position is sampled now with speed 1.
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setActiveQueueItemId(player.currentWindowIndex.toLong())
                .setState(state, player.currentPosition, 1f)
                .build()
        )
    }

    private inner class PlayerListener : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            mediaPlayerStateLiveData.postValue(MediaPlayerState(playWhenReady, playbackState))
            updatePlaybackState()
            // Metadata is rebuilt on READY because the duration is known only from then on.
            if (playbackState == Player.STATE_READY) updateMetadata()
        }

        override fun onPositionDiscontinuity(reason: Int) {
            mediaReasonLiveData.postValue(reason)
            // A discontinuity includes moving to the next item by itself, so metadata is refreshed
            // first to name the new window, then the state.
            updateMetadata()
            updatePlaybackState()
        }
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {

        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // MediaDataSource wins: if it holds the id, its list becomes the queue even when the
            // grouped list also holds it.
            val single = MediaDataSource.get().mediaList
            // Groups are flattened in order so one index covers every item.
            val grouped = MediaItemsListDataSource.get().itemsListData.flatten()
            val list = if (single.any { MediaModelHelper.getMediaId(it) == mediaId }) single else grouped
            val index = list.indexOfFirst { MediaModelHelper.getMediaId(it) == mediaId }
            // An unknown id changes nothing, and whatever was playing keeps playing.
            if (index < 0) return
            // Copied so that later changes to the data sources cannot shift indexes under the
            // player.
            queue = ArrayList(list)
            // Each queue item's id is its list index, which onSkipToQueueItem passes to the player
            // as a window index.
            session.setQueue(queue.mapIndexed { i, model ->
                MediaSessionCompat.QueueItem(
                    android.support.v4.media.MediaDescriptionCompat.Builder()
                        .setMediaId(MediaModelHelper.getMediaId(model))
                        .setTitle(model.mediaTitle)
                        .build(), i.toLong()
                )
            })
            val player = player()
            player.setMediaItems(queue.map {
                MediaItem.Builder().setUri(Uri.parse(it.mediaUrl ?: "")).setMediaId(MediaModelHelper.getMediaId(it)).build()
            }, index, 0L)
            // Playback starts at the chosen index, at position 0, once prepared.
            player.prepare()
            player.playWhenReady = true
            // Called right away so the session names the new item before READY arrives; its
            // duration is still 0 here.
            updateMetadata()
        }

        override fun onPlay() {
            val player = player()
            // An ended item is sought back to its start so that play restarts it; STATE_ENDED is
            // published as paused.
            if (player.playbackState == Player.STATE_ENDED) player.seekTo(player.currentWindowIndex, 0L)
            player.playWhenReady = true
        }

        override fun onPause() {
            player().playWhenReady = false
        }

        override fun onStop() {
            player().stop()
            updatePlaybackState()
        }

        override fun onSeekTo(pos: Long) {
            player().seekTo(pos)
            updatePlaybackState()
        }

        override fun onSkipToNext() {
            val player = player()
            // hasNext follows the player's repeat mode, so at the last item with repeat off the
            // request is ignored.
            if (player.hasNext()) player.next()
        }

        override fun onSkipToPrevious() {
            val player = player()
            if (player.hasPrevious()) player.previous()
        }

        override fun onSkipToQueueItem(id: Long) {
            // Ids outside the queue are ignored.
            if (id in queue.indices) player().seekTo(id.toInt(), 0L)
        }

        override fun onSetRepeatMode(repeatMode: Int) {
            player().repeatMode = when (repeatMode) {
                PlaybackStateCompat.REPEAT_MODE_ONE -> Player.REPEAT_MODE_ONE
                // Group repeat has no player counterpart, so the whole list repeats.
                PlaybackStateCompat.REPEAT_MODE_ALL, PlaybackStateCompat.REPEAT_MODE_GROUP -> Player.REPEAT_MODE_ALL
                else -> Player.REPEAT_MODE_OFF
            }
            // The session reports the requested compat mode, not the mapped player mode.
            session.setRepeatMode(repeatMode)
        }
    }

    companion object {
        /**
         * Every published playback state carries this same set, whatever the player is doing.
         */
        private const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
            PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM or
            PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_SET_REPEAT_MODE

        @Volatile
        private var INSTANCE: MediaSessionConnection? = null

        @JvmStatic
        fun get(context: Context): MediaSessionConnection =
            INSTANCE ?: synchronized(this) {
                // Checked a second time under the lock so that only one instance is built; only
                // the first caller's context is used, and later contexts are ignored.
                INSTANCE ?: MediaSessionConnection(context).also { INSTANCE = it }
            }
    }
}
