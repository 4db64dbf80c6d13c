/*
 * Shows the live class audience list and keeps each user's online, microphone and raised-hand
 * state in step with several sources. The audience arrives from the host delegate; the first value
 * is taken as is and later values are merged into it. RTM peer-status callbacks, RTM mute and
 * hand-up messages, and engine join/offline events all change the shared LiveUser objects in
 * place. Every delayed step is a Runnable posted on one main-looper handler, and each schedule
 * removes the previous runnable of the same kind, so at most one of each is pending. The pending
 * flags let a runnable put itself off until earlier work has finished. onCreate reads the
 * arguments and registers the engine listener, onViewCreated starts the audience subscription and
 * attaches RTM listeners once chat is ready, and onDestroy cancels all runnables and unregisters.
 */
package org.ixnozo.blackboard.android.features.message.live.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.rx.RxBusUtils
import com.ixravel.commons.Logger2
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.LiveClassFacade
import com.ixravel.logic.model.liveclass.LiveClassAudience
import com.ixravel.logic.model.liveclass.LiveStatusList
import com.ixravel.logic.model.liveclass.LiveUser
import com.ixravel.logic.model.liveclass.RtmAudioAction
import com.ixravel.logic.model.liveclass.RtmHandupAction
import com.ixravel.logic.model.liveclass.RtmMessage
import com.ixravel.logic.model.liveclass.RtmTextContent
import io.reactivex.Observable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.android.synthetic.main.fragment_live_class_audience.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.fragment.PageFragment
import org.ixnozo.blackboard.android.features.message.live.LiveUserSorter
import org.ixnozo.blackboard.android.features.message.live.RtmLiveMessenger
import org.ixnozo.blackboard.android.features.message.live.adapter.AudienceAdapter
import org.ixnozo.blackboard.android.features.message.live.model.LiveChatMessage
import org.ixnozo.blackboard.android.features.message.live.rtc.RtmClient2
import org.ixnozo.blackboard.android.features.message.live.engine.RtmEventListener
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.RxSchedulers

/**
 * The host context must implement LiveActivityDelegate, because onCreate casts it without a check.
 */
class LiveClassAudienceFragment : PageFragment<String>(), AudienceCallback {

    /**
     * Kept even while there is no view, so that setupRecycler can apply it to adapter.expanded
     * later.
     */
    private var broadcastEnabled: Boolean = false
    /**
     * The anchor uid comes first, then every audience uid, all as strings; buildUidList rebuilds
     * it and pushOnlineUids hands it to the messenger as the peers to watch.
     */
    private var onlineUids: MutableList<String> = mutableListOf()

    private val rtmListener = RtmUserListener()
    private var audience: LiveClassAudience? = null
    private var adapter: AudienceAdapter = AudienceAdapter()
    /**
     * The one pending debounced list redraw; scheduleListUpdate replaces it on each call.
     */
    private var updateRunnable: Runnable? = null
    /**
     * Built once and reused; every later subscribe runs its create block again, so each emission
     * reads the current audience list.
     */
    private var listObservable: Observable<List<LiveUser>>? = null
    private var handsUpCallback: ((Boolean) -> Unit)? = null
    private var countListener: ((Int, Int) -> Unit)? = null
    private var visibilityListener: ((Boolean) -> Unit)? = null
    /**
     * True until the first RTM status map is applied; that first map is applied without comparing,
     * and later maps are applied only when hasStatusChanged finds a difference.
     */
    private var muteAllFlag = true
    /**
     * The first online-status callback is handled at once, and every later one is debounced
     * through RtmCallbackRunnable.
     */
    private var chatRefreshFlag = true
    /**
     * Set once chat is ready; together with visitedOnce it makes refreshAllStatus run once, from
     * whichever of chat-ready or first audience comes second.
     */
    private var fragmentVisible: Boolean = false
    private var visitedOnce: Boolean = false
    /**
     * True while an audience fetch is in flight; UserJoinRunnable re-arms instead of starting a
     * second fetch while it is set.
     */
    private var resolvePending = false
    private var joinPending = false
    /**
     * True while a status map is being applied; RtmCallbackRunnable re-posts itself instead of
     * applying while it is set.
     */
    private var statusPending = false
    /**
     * Set by each RTM status callback and cleared when RtmCallbackRunnable consumes it, so a
     * runnable with no new callback behind it does nothing.
     */
    private var rtmCallbackPending = false

    private var onlineStatusRunnable: Runnable? = null
    private var handsPollRunnable: Runnable? = null
    private var joinRunnable: Runnable? = null
    private var retryRunnable: Runnable? = null

    private lateinit var delegate: LiveActivityDelegate
    /**
     * Bound to the main looper, so every posted runnable touches views and the shared list on the
     * UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private var liveHouseName: String? = null

    private var liveUid: String? = null
    private var rtmMessageCallback: RtmLiveMessenger? = null

    // 当前用户的 uid，未知时为 "0"
    private var anchorUid: String = "0"
    /**
     * The latest peer map, stored even when the view is gone, so RtmCallbackRunnable can re-post
     * with the newest data.
     */
    private var lastStatusMap: MutableMap<String, Boolean>? = null
    /**
     * The user to move to index 0 on the next list build; it is written and read under the
     * fragment's monitor.
     */
    private var pendingSingleUpdate: LiveUser? = null

    /**
     * 用户状态回调是否正常，传递用户状态
     */
    private var rtmListenerCalled = AtomicBoolean(false)

    /**
     * 用户状态回调是否注入
     */
    private var rtmListenerInjected = AtomicBoolean(false)

    companion object {
        // The uid is stored as a string because every lookup compares it with uid.toString().
        fun newInstance(liveHouseName: String, liveUid: Int): LiveClassAudienceFragment {
            val audienceFragment = LiveClassAudienceFragment()
            audienceFragment.arguments = Bundle().apply {
                putString("key_live_house_name", liveHouseName)
                putString("key_live_uid", liveUid.toString())
            }
            return audienceFragment
        }
    }

    fun setHandsUpCallback(callback: ((Boolean) -> Unit)?) {
        handsUpCallback = callback
    }

    fun setVisibilityListener(listener: ((Boolean) -> Unit)?) {
        visibilityListener = listener
    }

    /**
     * Gives the RTM status poll interval from the audience size: 50 users gives 5000 ms, 150 gives
     * 10000 ms, and 0 or 200 or more gives -1, which startStatusPoll reads as no polling. With no
     * list loaded the result is 5000.
     */
    private fun computeRefreshDelay(): Long {
        var delay = 5000L
        audience?.list?.let { list ->
            if (list.size !in 1..99) {
                delay = if (list.size in 100..199) 10000L else -1L
            }
        }
        return delay
    }

    /**
     * Gives the join debounce delay: 1 to 99 users gives 2000 ms, 100 to 599 gives 5000 ms, and 0
     * or 600 or more gives 10 ms. With no list loaded the result is 5000.
     */
    private fun computeJoinDelay(): Long {
        var delay = 5000L
        audience?.list?.let { list ->
            if (list.size !in 1..99) {
                if (list.size !in 100..599) {
                    delay = 10L
                }
            } else {
                delay = 2000L
            }
        }
        return delay
    }

    /**
     * Gives the online-status debounce delay: 1 to 499 users gives 200 ms, 500 to 1000 gives 500
     * ms, and 0 or more than 1000 gives 1000 ms. With no list loaded the result is 500.
     */
    private fun computeOnlineCheckDelay(): Long {
        var delay = 500L
        audience?.list?.let { list ->
            if (list.size !in 1..499) {
                if (list.size !in 500..1000) {
                    delay = 1000L
                }
            } else {
                delay = 200L
            }
        }
        return delay
    }

    override fun createContentView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_live_class_audience, null, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If either argument is missing, onCreate returns before the delegate is set and before
        // the engine listener is registered.
        liveHouseName = arguments?.getString("key_live_house_name") ?: return
        liveUid = arguments?.getString("key_live_uid") ?: return
        delegate = context as LiveActivityDelegate
        // The listener is added to a shared singleton client, so onDestroy must remove it or the
        // client keeps calling into this fragment.
        RtmClient2.getInstance().addListener(rtmListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runnables are removed first so that none of them fires after teardown.
        cancelPendingCallbacks()
        RtmClient2.getInstance().removeListener(rtmListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs the delegate that onCreate assigned.
        subscribeStatus()

        (parentFragment as? LiveClassChildFragment)?.whenChatReady {
            rtmMessageCallback = it
            if (!fragmentVisible && visitedOnce) {
                refreshAllStatus()
            }
            fragmentVisible = true
            observeAudioMessages()
            observeHandsUpMessages()
        }
        // Pull-to-refresh passes false, so hands-up and whitelist are reloaded without removing
        // the RTM peers.
        refreshLayout.setOnRefreshListener { refreshData(false) }
        subscribeDiscussionState()
    }

    private fun subscribeDiscussionState() {
        // Each true emission marks a join as pending and restarts the join timer, so a burst of
        // events leads to one audience refetch; false is ignored.
        addDisposable(LiveClassFacade.getInstance().observeDiscussionState().subscribe(object : ValueListener.Simple<Boolean>() {
            override fun onValue(v: Boolean) {
                if (v) {
                    joinPending = true
                    scheduleJoinCheck()
                }
            }
        }))
    }

    private fun scheduleJoinCheck() {
        joinRunnable?.let { handler.removeCallbacks(it) }
        joinRunnable = UserJoinRunnable()
        handler.postDelayed(joinRunnable, computeJoinDelay())
    }

    /**
     * Locks the fragment's monitor, the same lock used by applyAudience's merge and by the list
     * build.
     */
    @Synchronized
    private fun subscribeStatus() {
        // Set before subscribing; it is cleared by applyAudience or by onError. A value that
        // arrives after the view is destroyed returns early and leaves it set.
        resolvePending = true
        addDisposable(delegate.getAudienceList().subscribe(object : ValueListener.Simple<LiveClassAudience>() {
            override fun onValue(value: LiveClassAudience) {
                if (isViewDestroyed) {
                    return
                }
                setLoading(false)
                // Copied into a CopyOnWriteArrayList so that iterating on one thread does not fail
                // while another thread modifies the list.
                value.list = CopyOnWriteArrayList(value.list)
                applyAudience(value)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                resolvePending = false
            }
        }))
    }

    /**
     * The first value becomes the audience and sets up the view. Later values are merged into the
     * existing list so that per-user state survives a refetch.
     */
    private fun applyAudience(value: LiveClassAudience) {
        if (audience == null) {
            audience = value
            // The anchor is taken out of the list so the list holds only audience members; the
            // anchor is tracked on its own.
            value.anchor?.let { anchor -> value.list.remove(anchor) }
            refreshMyStatus()
            if (audienceRecyclerView.adapter == null) {
                setupRecycler()
            }
            if (fragmentVisible && !visitedOnce) {
                refreshAllStatus()
            }
            visitedOnce = true
            updateUserList(value.list)
            buildUidList()
            pushOnlineUids()
        } else {
            value.anchor?.let { anchor -> value.list.remove(anchor) }
            val temp = mutableListOf<LiveUser>()
            // Existing LiveUser objects are kept when both token and uid match, so their online,
            // hand and mic flags stay. For example, local [A, B] and incoming [B', C] become [B,
            // C], with B being the local object, and A is dropped.
            value.list?.forEach { newUser ->
                val localUser = audience?.list?.find { it.token == newUser.token && it.uid == newUser.uid }
                if (localUser != null) {
                    temp.add(localUser)
                } else {
                    temp.add(newUser)
                }
            }
            // The list is cleared and refilled under the lock so that the sort in the list build
            // never sees a half-replaced list.
            synchronized(this) {
                audience?.list?.clear()
                audience?.list?.addAll(temp)
            }
            refreshMyStatus()
            buildUidList()
            pushOnlineUids()
            // The first value updates the adapter directly, while merges go through the debounced
            // redraw.
            scheduleListUpdate()
        }
        resolvePending = false
    }

    /**
     * Reloads the hands-up and speak-whitelist lists for the house. When loading is true it also
     * asks the messenger to stop watching the anchor and every audience uid.
     */
    fun refreshData(loading: Boolean) {
        val houseName = liveHouseName ?: return
        addDisposable(LiveClassFacade.getInstance().getHandsUpAndWhitelist(houseName).subscribe(object : ValueListener.Simple<LiveStatusList>() {
            override fun onValue(value: LiveStatusList) {
                val targetList = audience?.list
                // Every hand is cleared first, so any user missing from handsUpList ends up with
                // isHandsUp false.
                targetList?.forEach { user -> user.isHandsUp = false }
                val forbiddenWhiteList = value.forbiddenWhiteList
                val handsUpList = value.handsUpList
                // When the whitelist has entries, onSpeakForbidden gets false if liveUid is on it
                // and true otherwise; a null or empty whitelist triggers no call.
                if (forbiddenWhiteList != null && forbiddenWhiteList.isNotEmpty()) {
                    val myselfUid = forbiddenWhiteList.find { it.toString() == liveUid }
                    delegate.onSpeakForbidden(myselfUid == null)
                }

                if (handsUpList != null && handsUpList.isNotEmpty() && targetList != null) {
                    targetList.forEach { user -> user.isHandsUp = handsUpList.contains(user.uid) }
                }
                scheduleListUpdate()
                refreshLayout?.finishRefresh()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                refreshLayout?.finishRefresh()
            }
        }))

        if (loading) {
            audience?.anchor?.uid?.let { uid ->
                val uidList = mutableListOf<String>()
                uidList.add(uid.toString())
                audience?.list?.let { list ->
                    uidList.addAll(list.map { it.uid.toString() })
                }
                rtmMessageCallback?.removePeers(uidList)
            }
        }
    }

    /**
     * Sends the current user's own mic state and hand state, with self as both sender and target;
     * the anchor is looked up separately because it is not in the list.
     */
    fun applyMyStatus() {
        val myself = if (isAnchor()) {
            audience?.anchor
        } else {
            audience?.list?.find { it.uid.toString() == liveUid }
        }
        if (myself != null) {
            // isBroadcast is passed as cancel, so a broadcasting user sends "cancelMute" and a
            // silent one sends "mute".
            sendMuteCommand(myself, myself, myself.isBroadcast, false)
            sendHandsUp(myself.isHandsUp, myself, myself)
        }
    }

    /**
     * Starts with an empty list; updateUserList and the list build fill it in later.
     */
    private fun setupRecycler(users: List<LiveUser> = ArrayList()) {
        //RecyclerView的LayoutManager对象用于描述Item视图的布局。必须显式指定
        audienceRecyclerView.layoutManager = LinearLayoutManager(context)
        audienceRecyclerView.isNestedScrollingEnabled = true
        audienceRecyclerView.adapter = adapter
        adapter.setData(users, audience?.anchor, isAnchor(), activity)
        adapter.expanded = broadcastEnabled
        adapter.userClickListener = { data, _ -> toggleMicrophone(data) }
        // Acts only on the user's own row. It toggles the hand, redraws with that row on top,
        // notifies the delegate, and sends the hand action with the anchor record as sender and
        // this user's uid as receiver.
        adapter.userLongClickListener = { data, _ ->
            if (isMyself(data)) {
                data.switchRaiseHandStatus()
                scheduleListUpdate(data)
                delegate.onHandRaisedChanged(data.uid, data.isHandsUp)
                sendHandsUp(data.isHandsUp, audience?.anchor!!, data)
            }
        }
        adapter.inviteListener = { muteAll() }
        adapter.inviteAllListener = { clearAllHandsUp() }
        // Only changes adapter.showOnlineList; the list is not redrawn here.
        adapter.toggleListener = { muted -> adapter.showOnlineList = muted }
    }

    /**
     * Only the anchor can do this. Opening a closed mic waits for the delegate's callback and
     * sends "cancelMute" only on success. Closing an open mic tells the delegate with no callback
     * and then runs the callback at once with true, which sends "mute".
     */
    private fun toggleMicrophone(user: LiveUser) {
        if (!isAnchor()) return
        val openMicrophone = user.isOpenMicrophone
        val callback: (Boolean) -> Unit = { success ->
            if (success && !isViewDestroyed) {
                sendMuteCommand(audience?.anchor!!, user, !openMicrophone, true)
                user.switchMicrophoneStatus()
                scheduleListUpdate(user)
            }
        }
        if (!openMicrophone) {
            delegate.updateUserMic(user, openMicrophone, false, callback)
        } else {
            delegate.updateUserMic(user, openMicrophone, false, null)
            callback(true)
        }
    }

    /**
     * Sends a hand-down with no receiver uid; in observeHandsUpMessages, a message without a
     * receiver id clears every hand.
     */
    private fun clearAllHandsUp() {
        delegate.cancelMicRequest()
        clearHandsUp(audience?.anchor!!)
        audience?.list?.forEach { user ->
            user.isHandsUp = false
        }
        scheduleListUpdate()
    }

    /**
     * Sends "mute" with no target, which observeAudioMessages handles by turning broadcast off for
     * everyone; once the send reports back, a chat notice is posted on the bus.
     */
    private fun muteAll() {
        delegate.onAllMicForbidden(false)
        muteUser(audience?.anchor!!)
        audience?.list?.forEach { user ->
            user.closeMicrophone()
        }
        scheduleListUpdate()
    }

    /**
     * Identity is decided by token, not by uid.
     */
    private fun isMyself(user: LiveUser) = Myself.get().token == user.token

    private fun isAnchor() = Myself.get().token == audience?.anchor?.token

    /**
     * When the current user is not found, anchorUid falls back to "0", which turns off the
     * self-online override in injectRtmListener.
     */
    private fun refreshMyStatus() {
        if (isAnchor()) {
            audience?.anchor?.switchStatus2Online()
            anchorUid = audience?.anchor?.uid?.toString() ?: "0"
            return
        }
        val mine = audience?.list?.find { Myself.get().token == it.token }
        mine?.switchStatus2Online()
        anchorUid = mine?.uid?.toString() ?: "0"
    }

    /**
     * Also passes the current user's hand state to handsUpCallback; nothing is passed when liveUid
     * is not in the list.
     */
    fun updateUserList(users: List<LiveUser>) {
        adapter.setUsers(users)
        val me = audience?.list?.find { it.uid.toString() == liveUid }
        me?.let {
            handsUpCallback?.invoke(it.isHandsUp)
        }
    }

    /**
     * The debounced redraw runs even when the uid is unknown, in which case no row is moved to the
     * top.
     */
    fun onUserBroadcast(uid: String, broadcast: Boolean) {
        val user = audience?.list?.find { uid == it.uid.toString() }
        user?.let {
            it.isBroadcast = broadcast
            sendMuteCommand(it, it, broadcast, false)
        }
        scheduleListUpdate(user)
    }

    fun onHandsUpChanged(handsUp: Boolean, uId: String) {
        audience?.list?.let { list ->
            //当前举手用户
            list.find { uId == it.uid.toString() }?.also {
                it.isHandsUp = handsUp
                sendHandsUp(handsUp, it, it)
                delegate.onHandRaisedChanged(it.uid, handsUp)
                scheduleListUpdate(it)
            }
        }
    }

    fun setCountListener(listener: (Int, Int) -> Unit) {
        countListener = listener
    }

    /**
     * The uid list is built before the listener is attached and the peers are pushed, so the first
     * status request covers everyone; the retry timer then checks that callbacks really arrive.
     */
    private fun refreshAllStatus() {
        buildUidList()
        injectRtmListener()
        pushOnlineUids()
        startRetryTimer()
    }

    private fun startRetryTimer() {
        retryRunnable?.let { handler.removeCallbacks(it) }
        retryRunnable = RtmRetryRunnable()
        handler.postDelayed(retryRunnable, 5_000)
    }

    /**
     * An unchanged map clears statusPending inside hasStatusChanged. If there is no anchor,
     * applyRtmStatus does nothing and statusPending stays set.
     */
    private fun onRtmStatus(map: Map<String, Boolean>) {
        statusPending = true
        when {
            muteAllFlag -> {
                muteAllFlag = false
                applyRtmStatus(map)
            }
            hasStatusChanged(map) -> applyRtmStatus(map)
        }
    }

    private fun applyRtmStatus(map: Map<String, Boolean>) {
        audience?.let { audience ->
            audience.anchor?.let {
                applyUserStatus(it, map)
                audience.list?.forEach { liveUser -> applyUserStatus(liveUser, map) }
                scheduleListUpdate()
                statusPending = false
            }
        }
    }

    /**
     * Uids missing from the map keep their current state; a mapped value of false or null marks
     * the user offline.
     */
    private fun applyUserStatus(user: LiveUser, map: Map<String, Boolean>) {
        val uid = user.uid.toString()
        if (map.containsKey(uid)) {
            val status = map[uid]
            if (status != null && status) user.switchStatus2Online() else user.switchStatus2Offline()
        }
    }

    /**
     * A one-shot poll that each status callback re-arms, so polling goes on only while callbacks
     * keep coming. With 150 users the next push is 10 s away; with 250 users no poll is scheduled.
     */
    private fun startStatusPoll() {
        handsPollRunnable?.let { handler.removeCallbacks(it) }
        if (computeRefreshDelay() > 0) {
            handsPollRunnable = PollRunnable()
            handler.postDelayed(handsPollRunnable, computeRefreshDelay())
        }
    }

    /**
     * Without an anchor it returns early and the previous onlineUids stay in place.
     */
    private fun buildUidList() {
        val anchor = audience?.anchor ?: return
        val uids = mutableListOf<String>()
        uids.add(anchor.uid.toString())
        audience?.list?.let { list ->
            uids.addAll(list.map { it.uid.toString() })
        }
        onlineUids = uids
    }

    private fun pushOnlineUids() {
        rtmMessageCallback?.updatePeers(onlineUids)
    }

    /**
     * The injected flag is set only when the messenger exists, and RtmRetryRunnable checks it to
     * decide whether to inject again.
     */
    @Synchronized
    private fun injectRtmListener() {
        rtmMessageCallback?.let {
            if (!rtmListenerInjected.get()) rtmListenerInjected.set(true)
            it.addStatusListener { peers -> val map = peers.toMutableMap()
                if (!rtmListenerCalled.get()) rtmListenerCalled.set(true)
                // 自己始终按在线处理
                if (anchorUid != "0" && map.containsKey(anchorUid)) {
                    val sta = map[anchorUid]
                    if (sta != true) {
                        Logger2.logInfo("rtm state error:myself is offline")
                        map[anchorUid] = true
                    }
                }
                // Stored before the view check so that a pending RtmCallbackRunnable can re-post
                // with the newest map.
                lastStatusMap = map
                if (!isViewDestroyed) {
                    rtmCallbackPending = true
                    Logger2.logInfo("rtm回调更新在线状态")
                    onOnlineStatusChanged(map)
                    startStatusPoll()
                }
            }
        }
    }

    /**
     * With an empty or missing audience list the map is ignored. The first map is applied at once,
     * and later ones are debounced by audience size, with a newer map replacing the one still
     * pending.
     */
    private fun onOnlineStatusChanged(map: Map<String, Boolean>) {
        val size = audience?.list?.size ?: 0
        if (size <= 0) return
        if (!chatRefreshFlag) {
            scheduleRtmCallbackRunnable(map)
        } else {
            chatRefreshFlag = false
            onRtmStatus(map)
        }
    }

    private fun scheduleRtmCallbackRunnable(map: Map<String, Boolean>) {
        onlineStatusRunnable?.let { handler.removeCallbacks(it) }
        onlineStatusRunnable = RtmCallbackRunnable(map)
        handler.postDelayed(onlineStatusRunnable, computeOnlineCheckDelay())
    }

    private fun cancelPendingCallbacks() {
        handsPollRunnable?.let { handler.removeCallbacks(it); handsPollRunnable = null }
        onlineStatusRunnable?.let { handler.removeCallbacks(it); onlineStatusRunnable = null }
        joinRunnable?.let { handler.removeCallbacks(it); joinRunnable = null }
        retryRunnable?.let { handler.removeCallbacks(it); retryRunnable = null }
        updateRunnable?.let { handler.removeCallbacks(it); updateRunnable = null }
    }

    /**
     * Returns true at the first uid whose online flag differs; uids in the map that match no user
     * are skipped.
     */
    private fun hasStatusChanged(map: Map<String, Boolean>): Boolean {
        val anchorUid = audience?.anchor?.uid ?: false

        map.forEach { (uid, status) ->
            if (uid == anchorUid.toString()) {
                if (audience?.anchor?.isOnline != status) return true
            } else {
                val user = audience?.list?.find { item -> item.uid.toString() == uid }
                if (user != null && user.isOnline != status) return true
            }
        }
        statusPending = false
        return false
    }

    /**
     * A "mute" without a receiver turns broadcast off for everyone and reports all mics as
     * forbidden. A targeted "mute" or "cancelMute" changes one user and tells the delegate. Only a
     * "cancelMute" user is passed on to be moved to the top.
     */
    private fun observeAudioMessages() {
        rtmMessageCallback?.addMuteListener { message: RtmMessage<RtmAudioAction, RtmTextContent> ->
            if (!requireActivity().isFinishing && !isViewDestroyed) {
                var user: LiveUser? = null
                when (message.action?.type) {
                    "mute" -> {
                        if (message.receiver?.id == null) {
                            audience?.list?.forEach { it.isBroadcast = false }
                            delegate.onAllMicForbidden(true)
                        } else {
                            audience?.list?.find { it.uid.toString() == message.receiver.id }?.also { target ->
                                target.isBroadcast = false
                                delegate.updateUserMic(target, true, true, null)
                            }
                        }
                    }
                    "cancelMute" -> {
                        user = audience?.list?.find { it.uid.toString() == message.receiver.id }
                        user?.let {
                            it.isBroadcast = true
                            delegate.updateUserMic(it, false, true, null)
                        }
                    }
                }
                scheduleListUpdate(user)
            }
        }
    }

    /**
     * Any action type other than "handup" counts as hand down. Only a newly raised hand is moved
     * to the top. A message with no receiver clears every hand and notifies the delegate with a
     * null uid.
     */
    private fun observeHandsUpMessages() {
        rtmMessageCallback?.addHandupListener { message: RtmMessage<RtmHandupAction, RtmTextContent> ->
            if (!requireActivity().isFinishing && !isViewDestroyed) {
                val handsUp = when (message.action.type) {
                    "handup" -> true
                    "handoff" -> false
                    else -> false
                }
                var user: LiveUser? = null
                if (message.receiver != null && message.receiver?.id != null) {
                    val target = audience?.list?.find { it.uid.toString() == message.receiver?.id }
                    target?.isHandsUp = handsUp
                    if (handsUp) {
                        user = target
                    }
                    if (target != null) {
                        delegate.onHandRaisedChanged(target.uid, handsUp)
                    } else {
                        Logger2.logInfo("uId[${message.receiver?.id}] is not in the list ")
                    }
                } else {
                    audience?.list?.forEach { it.isHandsUp = false }
                    delegate.onHandRaisedChanged(null, false)
                }
                scheduleListUpdate(user)
            }
        }
    }

    /**
     * The action name depends on cancel: true sends "cancelMute" and false sends "mute"; the send
     * result is ignored.
     */
    private fun sendMuteCommand(sender: LiveUser, target: LiveUser, cancel: Boolean, onlyPeer: Boolean) {
        rtmMessageCallback?.sendAudioAction(if (cancel) "cancelMute" else "mute",
            sender, target.uid.toString()) { _: String, _: Boolean -> }
    }

    /**
     * The chat notice is posted once the send calls back, whatever the returned string and flag
     * are.
     */
    private fun muteUser(sender: LiveUser) {
        rtmMessageCallback?.sendAudioAction("mute", sender, null) { _: String, _: Boolean ->
            val chatMessage = LiveChatMessage()
            chatMessage.setType(2002)
            chatMessage.setMessage("老师要求全体禁言")
            RxBusUtils.postEvent("LIVE_ACTIVITY_CHAT_SEND", chatMessage)
        }
    }

    private fun sendHandsUp(handsUp: Boolean, sender: LiveUser, receiver: LiveUser?) {
        rtmMessageCallback?.sendHandupAction(handsUp, sender, receiver?.uid) { _: String, _: Boolean -> }
    }

    private fun clearHandsUp(receiver: LiveUser) {
        rtmMessageCallback?.sendHandupAction(false, receiver, null, null)
    }

    /**
     * The value is stored even after the view is destroyed, so that setupRecycler applies it
     * later; a redraw is scheduled only when adapter.expanded really changes.
     */
    fun setBroadcastEnabled(m1: Boolean) {
        broadcastEnabled = m1
        if (isViewDestroyed) return
        val lastState = adapter.expanded
        adapter.expanded = m1
        if (lastState != m1) {
            scheduleListUpdate()
        }
    }

    /**
     * Debounces redraws by 200 ms. Calls with user A and then user B inside that window produce
     * one redraw, with only B moved to the top.
     */
    private fun scheduleListUpdate(user: LiveUser? = null) {
        Logger2.logInfo("触发更新观众列表runnable")
        updateRunnable?.let { handler.removeCallbacks(it) }
        updateRunnable = UserUpdateRunnable(user)
        handler.postDelayed(updateRunnable, 200)
    }

    /**
     * pendingSingleUpdate is set under the lock before subscribing, and the create block reads it
     * under the same lock. The block moves that user to index 0 and then sorts the audience list
     * in place. An empty or missing list emits an empty list, which gives counts of 0 and 0.
     */
    private fun queueUserUpdateRunnable(b: LiveUser?) {
        Logger2.logInfo("更新观众列表-UpdateListRunnable")

        synchronized(this) {
            pendingSingleUpdate = b
            if (listObservable == null) {
                listObservable = Observable.create<List<LiveUser>> { emitter ->
                    val list = audience?.list ?: ArrayList()
                    synchronized(this@LiveClassAudienceFragment) {
                        // 最近变动的用户置顶
                        val top = pendingSingleUpdate
                        if (top != null && list.size > 0 && list.remove(top)) {
                            list.add(0, top)
                        }
                        LiveUserSorter.sortUsers(list, false)
                    }
                    emitter.onNext(list)
                    emitter.onComplete()
                }
            }
            listObservable?.compose(RxSchedulers.ioToMain())?.subscribe { list ->
                updateOnlineCount(list)
            }?.let { addDisposable(it) }
        }
    }

    /**
     * Reports the online count first and the total second, then hands the sorted list to the
     * adapter.
     */
    private fun updateOnlineCount(list: List<LiveUser>) {
        countListener?.invoke(countOnline(list), list.size)
        adapter.setUsers(list)
    }

    private fun countOnline(list: List<LiveUser>) =
        list.count { it.isOnline }

    /**
     * While an audience fetch is still in flight it re-arms instead of starting a second
     * subscription. Otherwise it clears joinPending and fetches again, and that result goes
     * through the merge branch of applyAudience.
     */
    private inner class UserJoinRunnable : Runnable {
        override fun run() {
            if (!isViewDestroyed && joinPending) {
                if (resolvePending) {
                    scheduleJoinCheck()
                    return
                }
                joinPending = false
                Logger2.logInfo("RunnableTask: user join handle ")
                subscribeStatus()
            }
        }
    }

    /**
     * Runs every 5 s until the listener is both injected and called. If it was never injected, it
     * injects and pushes the uids again. If it was injected but never called, it only pushes the
     * uids again.
     */
    private inner class RtmRetryRunnable : Runnable {
        override fun run() {
            if (isViewDestroyed) return
            if (rtmListenerInjected.get() && rtmListenerCalled.get()) {
                retryRunnable?.let { handler.removeCallbacks(it) }
                Logger2.logInfo("rtm inject and callback success，stop check")
            } else if (!rtmListenerInjected.get()) {
                injectRtmListener()
                pushOnlineUids()
                startRetryTimer()
                Logger2.logInfo("rtm inject failed,retry")
            } else if (!rtmListenerCalled.get()) {
                pushOnlineUids()
                startRetryTimer()
                Logger2.logInfo("rtm callback failed,retry")
            }
        }
    }

    /**
     * Pushing the uid list again makes the messenger report fresh statuses, and the callback that
     * follows re-arms this poll.
     */
    private inner class PollRunnable : Runnable {
        override fun run() {
            if (isViewDestroyed) return
            Logger2.logInfo("每隔 ${computeRefreshDelay()} s从rtm获取观众状态")
            pushOnlineUids()
        }
    }

    /**
     * Does nothing unless a status callback is waiting. While a status apply is still pending it
     * re-posts itself with lastStatusMap; otherwise it consumes the callback and applies the map
     * it captured.
     */
    private inner class RtmCallbackRunnable(val map: Map<String, Boolean>) : Runnable {
        override fun run() {
            if (isViewDestroyed || !rtmCallbackPending) return
            if (statusPending) {
                lastStatusMap?.let { scheduleRtmCallbackRunnable(it) }
                return
            }
            rtmCallbackPending = false
            Logger2.logInfo("RunnableTask: rtm callback handle ")
            onRtmStatus(map)
        }
    }

    /**
     * While the list is scrolling, the rebuild is put off by re-posting another 200 ms later, so
     * rows do not jump under the user's finger.
     */
    private inner class UserUpdateRunnable(val user: LiveUser?) : Runnable {
        override fun run() {
            if (isViewDestroyed) return
            audienceRecyclerView?.let { recyclerView ->
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    queueUserUpdateRunnable(user)
                } else {
                    scheduleListUpdate(user)
                }
            }
        }
    }

    /**
     * Users are matched by their Int uid. Each callback moves to the UI thread before touching the
     * list and checks the view again after the move, because the view may have been destroyed in
     * between. A join marks the user as broadcasting and going offline clears it.
     */
    private inner class RtmUserListener : RtmEventListener.RtmEventAdapter() {
        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
            if (isViewDestroyed) {
                return
            }
            Logger2.logInfo("onUserJoined :$uid")

            ContentUtils.runOnUiThread(Runnable {
                if (isViewDestroyed) return@Runnable
                audience?.list?.find { it.uid == uid }?.let { user ->
                    user.isBroadcast = true
                    scheduleListUpdate(user)
                }
            })
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            if (isViewDestroyed) {
                return
            }
            Logger2.logInfo("onUserOffline :$uid")

            ContentUtils.runOnUiThread(Runnable {
                if (isViewDestroyed) return@Runnable
                audience?.list?.find { it.uid == uid }?.let { user ->
                    user.isBroadcast = false
                    scheduleListUpdate(user)
                }
            })
        }
    }
}
