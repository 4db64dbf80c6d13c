/*
 * Bridges Weex page scripts to a shared media-session audio player. Commands such as play, pause,
 * resume, stop, next and last first call initMediaSessionConnection, which binds once to the
 * connection for a FragmentActivity context and observes its connection and playback-state
 * LiveData. play stores the requested list and item so they can be started later, when the
 * connection reports connected. Playback-state changes feed a subject that is debounced, turned
 * into a JSON state signal for the current item, and pushed on the main thread to the callback set
 * by registerStateSignal. getState returns a snapshot synchronously instead.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.commons.SafeJson
import com.ixravel.coremedia.audio.MediaDataSource
import com.ixravel.coremedia.audio.MediaModelHelper
import com.ixravel.coremedia.audio.MediaSessionConnection
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.subjects.PublishSubject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.ixnozo.blackboard.android.features.xp.model.WXAudioPlayerState
import org.ixnozo.blackboard.android.features.xp.model.WXAudioPlayerStateSignal
import org.ixnozo.blackboard.android.model.MediaModel
import org.ixnozo.blackboard.android.support.media.helper.PlaybackControls
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class WXAudioPlayerModule : WXModule() {

    /**
     * Reused object whose fields getState overwrites on each successful call.
     */
    private val wXAudioPlayerState = WXAudioPlayerState()
    /**
     * Set by stop and cleared by every initMediaSessionConnection call; it lets a STATE_NONE
     * signal reach the script only after the script itself stopped playback.
     */
    private var closeByUser: Boolean = false
    private var jsCallback: JSCallback? = null
    /**
     * Together with playMediaModel this holds the last play request; only play assigns them, so
     * each later connected=true event replays that same request.
     */
    private var mediaList: ArrayList<MediaModel>? = null
    private var playMediaModel: MediaModel? = null
    private var mediaSessionConnection: MediaSessionConnection? = null
    private val normalGSon = Gson()
    /**
     * Carries raw PlaybackStateCompat state ints from the playbackState observer into the signal
     * pipeline.
     */
    private val stateSignalSubject = PublishSubject.create<Int>()

    /**
     * debounce keeps only the last state of a burst once 250 ms pass without a new one, and
     * switchMap drops a lookup still in progress when a newer state arrives.
     */
    init {
        stateSignalSubject
                .debounce(SEARCH_TIME_OUT, TimeUnit.MILLISECONDS)
                .switchMap { playbackState ->
                    getStateSignalObservable(playbackState)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<String>(){
                    override fun onComplete() {

                    }

                    // invokeAndKeepAlive lets the same callback receive every later signal;
                    // nothing is sent until registerStateSignal has set one.
                    override fun onNext(stateJson: String) {
                        jsCallback?.invokeAndKeepAlive(stateJson)
                    }


                    override fun onError(e: Throwable) {

                    }
                })
    }

    /**
     * Resets closeByUser on every call, even when already connected. Only the first call with a
     * FragmentActivity context creates the connection and its observers, which are tied to that
     * activity's lifecycle; with any other context the field stays null and the commands' null
     * checks make them do nothing.
     */
    private fun initMediaSessionConnection() {
        closeByUser = false
        if (mediaSessionConnection == null) {
            val context = mWXSDKInstance.context
            if (context !is FragmentActivity) return
            mediaSessionConnection = MediaSessionConnection.get(context)

            // Replays the stored play request whenever the connection reports true, which covers
            // play being called before the session had connected.
            mediaSessionConnection!!.isConnected.observe(context, Observer { integer ->
                if (integer != null && integer) {
                    if (playMediaModel != null && mediaList != null) {
                        playMedia(playMediaModel!!, mediaList!!)
                    }
                }
            })

            mediaSessionConnection!!.playbackState.observe(context, Observer { playbackStateCompat ->
                if (playbackStateCompat != null) {
                    updateStateSignal(playbackStateCompat)
                }
            })
        }
    }

    private fun updateStateSignal(playbackStateCompat: PlaybackStateCompat) {
        stateSignalSubject.onNext(playbackStateCompat.state)
    }

    /**
     * Emits at most one JSON signal and then completes; if nothing is playing or MediaDataSource
     * does not know the media id, it emits nothing and the pipeline simply waits for the next
     * state.
     */
    private fun getStateSignalObservable(playbackState: Int): Observable<String> {
        return Observable.create<String> { emitter ->
            val nowPlaying = mediaSessionConnection?.nowPlaying?.value
            if (nowPlaying != null) {
                val nowPlayingId = MediaModelHelper.getMediaId(nowPlaying)

                val mediaModel = MediaDataSource.get().getMediaModel(nowPlayingId)
                if (mediaModel != null) {
                    // Script codes: 0 for playing or buffering, 1 for paused, 2 for none or
                    // stopped, and 3 for every other session state.
                    var playState = 3
                    when (playbackState) {
                        PlaybackStateCompat.STATE_NONE -> playState = 2
                        PlaybackStateCompat.STATE_STOPPED -> playState = 2
                        PlaybackStateCompat.STATE_PAUSED -> playState = 1
                        PlaybackStateCompat.STATE_PLAYING -> playState = 0
                        PlaybackStateCompat.STATE_BUFFERING -> playState = 0
                    }
                    // STATE_NONE goes out as code 2 only after stop set closeByUser; otherwise it
                    // is swallowed, so session resets the script did not ask for stay hidden from
                    // it.
                    if (playbackState == PlaybackStateCompat.STATE_NONE && !closeByUser) {
                        return@create
                    }
                    val signal = WXAudioPlayerStateSignal()
                    signal.state = playState
                    signal.data = MediaModel.get(mediaModel)
                    emitter.onNext(normalGSon.toJson(signal))
                    emitter.onComplete()
                }
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 事件注册
     *
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    fun registerStateSignal(jsCallback: JSCallback?) {
        // Replaces any earlier callback; passing null stops delivery of later signals.
        this.jsCallback = jsCallback
    }


    /**
     * 获取播放器状态
     *
     */
    @JSMethod(uiThread = true)
    fun getState(): String {
        // Returns "{}" unless a known model is playing, buffering or paused and MediaDataSource's
        // list is non-empty. state is true for playing or buffering and false for paused, and
        // index comes from indexOf, so it is -1 when the list lacks the model.
        initMediaSessionConnection()
        val nowPlaying = mediaSessionConnection?.nowPlaying?.value
        if (nowPlaying != null) {
            val nowPlayingId = MediaModelHelper.getMediaId(nowPlaying)
            val mediaModel = MediaDataSource.get().getMediaModel(nowPlayingId)
            if (mediaModel != null) {
                val state = mediaSessionConnection?.playbackState?.value
                if (state != null && (state.state == PlaybackStateCompat.STATE_BUFFERING || state.state == PlaybackStateCompat.STATE_PLAYING || state.state == PlaybackStateCompat.STATE_PAUSED)) {
                    val mediaList = MediaDataSource.get().mediaList
                    if (mediaList.isNotEmpty()) {
                        wXAudioPlayerState.index = mediaList.indexOf(mediaModel)
                        wXAudioPlayerState.state = state.state == PlaybackStateCompat.STATE_BUFFERING || state.state == PlaybackStateCompat.STATE_PLAYING
                        wXAudioPlayerState.unit = MediaModel.get(mediaModel)
                        wXAudioPlayerState.list = MediaModel.getList(MediaDataSource.get().mediaList)
                        return normalGSon.toJson(wXAudioPlayerState)
                    }
                }
            }
        }
        return "{}"
    }

    /**
     * 播放
     *
     * @param jsonString
     *
     *  params： {index: 0, data: [{}, {}]}
     */
    @JSMethod(uiThread = true)
    @Throws(JSONException::class)
    fun play(jsonString: String) {
        initMediaSessionConnection()
        val wrapObject = JSONObject(jsonString)
        // A missing index or data key makes the call return with no effect and no reply.
        if (!SafeJson.hasKey(wrapObject, INDEX) || !SafeJson.hasKey(wrapObject, DATA)) return
        val index = SafeJson.optIntOrZero(wrapObject, INDEX)
        val dataArray = SafeJson.optJsonArray(wrapObject, DATA)

        val mediaList = getMediaList(dataArray)
        if (mediaList.isEmpty()) return
        val mediaModel = mediaList[index]

        // Stored before the connection check so the isConnected observer can start playback once
        // the session connects.
        this.mediaList = mediaList
        this.playMediaModel = mediaModel

        // Plays at once only when the connection already reports true; otherwise the observer set
        // up in initMediaSessionConnection does it later.
        if (mediaSessionConnection?.isConnected?.value != null && mediaSessionConnection!!.isConnected.value!!) {
            playMedia(mediaModel, mediaList)
        }
    }

    /**
     * If the requested item is the current one and the session is playing, buffering or paused, it
     * only calls togglePlayPause, and only when the actions include ACTION_PLAY, or
     * ACTION_PLAY_PAUSE while paused; it never restarts that item. Otherwise it installs the whole
     * list and starts the item by its media id.
     */
    private fun playMedia(mediaModel: MediaModel, mediaList: ArrayList<MediaModel>) {
        val mediaSessionConnection = mediaSessionConnection ?: return
        mediaSessionConnection.showMediaNotification()
        val nowPlaying = mediaSessionConnection.nowPlaying.value
        // Built from both id and musicUrl so it can be compared with the id read from nowPlaying;
        // the same id with another URL counts as a different item.
        val playingModelId = MediaModelHelper.createMediaId(mediaModel.id, mediaModel.musicUrl)
        // Empty when nothing is loaded, so the comparison fails and the list is started fresh.
        val nowPlayingId = if (nowPlaying != null) MediaModelHelper.getMediaId(nowPlaying) else ""
        val transportControls = mediaSessionConnection.playbackState.value
        if (transportControls != null && (transportControls.state == PlaybackStateCompat.STATE_BUFFERING || transportControls.state == PlaybackStateCompat.STATE_PLAYING || transportControls.state == PlaybackStateCompat.STATE_PAUSED) && playingModelId == nowPlayingId) {
            val pbState = mediaSessionConnection.playbackState.value
            if (pbState?.actions != null && (pbState.actions and PlaybackStateCompat.ACTION_PLAY != 0L || pbState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L && pbState.state == PlaybackStateCompat.STATE_PAUSED)) {
                PlaybackControls.togglePlayPause(mediaSessionConnection)
            }
        } else {
            if (!TextUtils.isEmpty(playingModelId) && mediaList.isNotEmpty()) {
                // The list goes into MediaDataSource, the same source getState and the state
                // signal look models up in, before playback starts from the id.
                MediaDataSource.get().setData(mediaList)
                val transportControls1 = mediaSessionConnection.transportControls
                transportControls1?.playFromMediaId(playingModelId, null)
            }
        }
    }

    /**
     * 暂停
     *
     */
    @JSMethod(uiThread = true)
    fun pause() {
        initMediaSessionConnection()
        if (mediaSessionConnection != null) {
            val transportControls = mediaSessionConnection!!.transportControls
            transportControls?.pause()
        }
    }

    /**
     * 继续播放
     *
     */
    @JSMethod(uiThread = true)
    fun resume() {

        initMediaSessionConnection()
        // 继续播放
        if (mediaSessionConnection != null) {
            // Goes through the same toggle helper playMedia uses rather than calling
            // transportControls.play.
            PlaybackControls.togglePlayPause(mediaSessionConnection!!)
        }
    }

    /**
     * 停止播放
     *
     */
    @JSMethod(uiThread = true)
    fun stop() {
        initMediaSessionConnection()
        // Set after initMediaSessionConnection, which would otherwise clear it, so a STATE_NONE
        // arriving after this stop is reported to the script.
        closeByUser = true
        if (mediaSessionConnection != null) {
            val transportControls = mediaSessionConnection!!.transportControls
            transportControls?.stop()
        }


    }

    /**
     * 播放下一首
     *
     */
    @JSMethod(uiThread = true)
    fun next() {
        initMediaSessionConnection()
        // 播放下一首
        if (mediaSessionConnection != null) {
            // next and last both hand the context and connection to PlaybackControls and do
            // nothing when no connection exists.
            PlaybackControls.skipToNext(mWXSDKInstance.context, mediaSessionConnection!!)
        }
    }

    /**
     * 播放上一首
     */
    @JSMethod(uiThread = true)
    fun last() {
        initMediaSessionConnection()
        if (mediaSessionConnection != null) {
            PlaybackControls.skipToPrevious(mWXSDKInstance.context, mediaSessionConnection!!)
        }
    }

    /**
     * Builds one model per array element in the same order, so play's index refers to the same
     * position in the script's data.
     */
    private fun getMediaList(dataArray: JSONArray): ArrayList<MediaModel> {
        val mediaList = ArrayList<MediaModel>()
        val length = dataArray.length()
        for (i in 0 until length) {
            val itemObject = SafeJson.optJsonObject(dataArray, i)
            mediaList.add(getMediaModel(itemObject))
        }
        return mediaList
    }

    /**
     * Each field is read by its JSON key through SafeJson; duration and size are given 0 as their
     * explicit default.
     */
    private fun getMediaModel(dataObject: JSONObject): MediaModel {
        val model = MediaModel()

        model.id = SafeJson.optStringOrEmpty(dataObject, "id")
        model.title = SafeJson.optStringOrEmpty(dataObject, "title")
        model.picUrl = SafeJson.optStringOrEmpty(dataObject, "picUrl")
        model.musicUrl = SafeJson.optStringOrEmpty(dataObject, "musicUrl")
        model.contentUrl = SafeJson.optStringOrEmpty(dataObject, "contentUrl")
        model.xpUrl = SafeJson.optStringOrEmpty(dataObject, "xpUrl")

        model.duration = SafeJson.optLong2(dataObject, "duration", 0)
        model.size = SafeJson.optLong2(dataObject, "size", 0)

        model.isPlaying = SafeJson.optBoolean(dataObject, "isPlaying")
        model.isManager = SafeJson.optBoolean(dataObject, "isManager")

        return model
    }

    companion object {

        private val DATA = "data"
        private val INDEX = "index"
        /**
         * Debounce window, in milliseconds, for playback-state signals.
         */
        private val SEARCH_TIME_OUT = 250L
    }
}
