/*
 * Wraps one RTM client session for the live channel described by LiveChannelInfo. The stages run
 * in order: login2 logs in, createChannelOnLogin creates the channel once login reports true,
 * joinOrWaitForLogin joins it, and queryMembersOrWait queries members once the join has succeeded.
 * Each stage signals the next through Rx: a per-login Observable, the connectionResult Observable
 * fed by createChannel2, and the loginSubject ReplaySubject fed by join results. SDK callbacks are
 * handed to ContentUtils.runOnUiThread before listeners or onStatusChanged run. Peer and channel
 * messages share one listener list, and member events and query results reach memberListeners as
 * userId-to-online maps.
 */
package org.ixnozo.blackboard.android.features.message.live

import android.content.Context
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.commons.DeviceDependence
import com.ixravel.commons.Logger2
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import io.agora.rtm.SendMessageOptions
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.subjects.ReplaySubject
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 封装声网 RTM 的登录、频道加入/离开与频道消息收发
 */
class RtmManager(val context: Context, val rtmParams: LiveChannelInfo) {

    /**
     * Each call to login2 replaces this with a new cold Observable, and createChannelOnLogin
     * subscribes to whichever one is current, so it must be called after login2.
     */
    private var loginResult: Observable<Boolean>? = null

    /**
     * This is set only when connectionResult is subscribed. A later subscription replaces the
     * earlier emitter. If createChannel2 runs before any subscription exists, its result goes to
     * no one.
     */
    private var channelEmitter: ObservableEmitter<Boolean>? = null

    /**
     * This is written only in the join callbacks, and queryMembersOrWait reads it to choose
     * between querying now and waiting on loginSubject.
     */
    private var joined = false

    /**
     * This receives each stage's outcome with its RtmStatus. It is called from the posted
     * callbacks, except in createChannel2, where it runs on whatever thread called that method.
     */
    var onStatusChanged: ((status: RtmStatus, success: Boolean) -> Unit)? = null
    var onChannelMessageSent: ((content: String, success: Boolean) -> Unit)? = null

    private var channel: RtmChannel? = null
    /**
     * Maps here carry userId to online flag: single-entry maps come from join and leave events,
     * and multi-entry maps come from queryMemberList.
     */
    val memberListeners = mutableListOf<(members: Map<String, Boolean>) -> Unit>()

    private val messageListeners = mutableListOf<((message: RtmMessage, peerId: String) -> Unit)>()
    /**
     * Despite the parameter names, these listeners receive the client's connection state code and
     * reason from onConnectionStateChanged.
     */
    private val memberCountListeners = mutableListOf<(members: Int, reason: Int) -> Unit>()
    /**
     * This cold Observable emits nothing by itself; subscribing only stores its emitter in
     * channelEmitter.
     */
    private val connectionResult = Observable.create<Boolean> {
        channelEmitter = it
    }
    /**
     * Every join result is replayed to late subscribers, so queryMembersOrWait still sees a
     * success that happened before it subscribed. If several true values are replayed, the query
     * runs once for each.
     */
    private val loginSubject = ReplaySubject.create<Boolean>()

    /**
     * These options are built on the first send and reused for every channel message.
     */
    private val sendMessageOptions: SendMessageOptions by lazy {
        SendMessageOptions().apply {
            enableOfflineMessaging = true
        }
    }

    /**
     * The client is created on first access, normally in login2, using the app id from the server
     * config. This listener covers peer messages and connection state, not channel events.
     */
    private val rtmClient: RtmClient by lazy {
        RtmClient.createInstance(
            context,
            DeviceDependence.current.serverConfig.agoraAppId,
            object : RtmClientListener {
            override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
                // A null message or sender is dropped. Peer messages reach the same listeners as
                // channel messages, with the sender's id as peerId.
                if (message != null && peerId != null) {
                    ContentUtils.runOnUiThread{
                        messageListeners.forEach {
                            it.invoke(message, peerId)
                        }
                    }
                }
            }

            override fun onConnectionStateChanged(stateInt: Int, reason: Int) {
                Logger2.logInfo("onConnectionStateChanged[${rtmParams.channelName}}] [state: $stateInt][reason: $reason] ")
                ContentUtils.runOnUiThread{
                    memberCountListeners.forEach {
                        it.invoke(stateInt, reason)
                    }
                }
            }

            override fun onPeersOnlineStatusChanged(status: MutableMap<String, Int>?) {

            }

            override fun onTokenExpired() {

            }
        })
    }

    fun login2(){
        // 订阅 loginResult 时才拿到发射器，登录回调经它通知结果
        var loginEmitter: ObservableEmitter<Boolean>? = null
        loginResult = Observable.create<Boolean> {
            loginEmitter = it
        }
        Logger2.logInfo("登录rtm  \nrtmToken:${rtmParams.userToken} \nuid:${rtmParams.userId} \nchannelName:${rtmParams.channelName}")
        // Login starts at once. A subscriber added after the callback has run therefore gets no
        // value, because loginEmitter was still null when the result arrived.
        rtmClient.login(rtmParams.userToken, rtmParams.userId, object : ResultCallback<Void> {
            override fun onSuccess(aVoid: Void?) {
                ContentUtils.runOnUiThread{
                    onStatusChanged?.invoke(RtmStatus.LOGIN, true)
                    // Both branches complete after one value, so a subscriber sees exactly one
                    // true or false per login.
                    loginEmitter?.onNext(true)
                    loginEmitter?.onComplete()
                }
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                ContentUtils.runOnUiThread{
                    onStatusChanged?.invoke(RtmStatus.LOGIN, false)
                    loginEmitter?.onNext(false)
                    loginEmitter?.onComplete()
                }
            }
        })
    }

    fun createChannelOnLogin() {
        // The subscription is made only when context is a BaseActivity, which then owns its
        // disposal. With any other context, or before login2, nothing happens.
        loginResult?.let {
            (context as? BaseActivity)?.addDisposable(it.subscribe {
                // A false login result leaves the channel uncreated, and nothing retries.
                if (it) {
                    createChannel2()
                }
            })
        }
    }

    fun joinOrWaitForLogin() {
        // If a channel already exists, it is joined directly. Otherwise the call waits for
        // createChannel2 to report through connectionResult, which again happens only when context
        // is a BaseActivity.
        if (channel != null) {
            joinChannel()
        } else {
            (context as? BaseActivity)?.addDisposable(connectionResult.subscribe {
                if (it) {
                    joinChannel()
                }
            })
        }
    }

    fun leaveChannel() {
        // Leave the current channel.
        channel?.let { channel ->
            channel.leave(
                object : ResultCallback<Void> {
                    override fun onSuccess(void: Void?) {
                        ContentUtils.runOnUiThread{
                            // This uses the channel captured by let, because the field has already
                            // been cleared; release happens on both outcomes.
                            channel.release()
                            onStatusChanged?.invoke(RtmStatus.LEAVE, true)
                        }
                    }

                    override fun onFailure(errorInfo: ErrorInfo?) {
                        ContentUtils.runOnUiThread{
                            channel.release()
                            onStatusChanged?.invoke(RtmStatus.LEAVE, false)
                        }
                    }
                })

            // Release happens once the leave callback arrives. The channel field is cleared
            // right away so later calls do not use the leaving channel.
            this@RtmManager.channel = null
        }
    }

    fun logout2() {
        // Only the outcome is reported here; listeners and the channel are left as they are.
        rtmClient.logout(object : ResultCallback<Void> {
            override fun onSuccess(void: Void?) {
                ContentUtils.runOnUiThread{
                    onStatusChanged?.invoke(RtmStatus.LOGOUT, true)
                }
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                ContentUtils.runOnUiThread{
                    onStatusChanged?.invoke(RtmStatus.LOGOUT, false)
                }
            }
        })

    }

    fun sendChannelMessage(message: String) {
        Logger2.logDebug(" == RTM ==  发送频道消息[${rtmParams.channelName}]: $message")
        // The message is created even when there is no channel. With channel null the send is
        // skipped, and neither callback fires.
        val rtmMessage = rtmClient.createMessage(message)
        channel?.sendMessage(rtmMessage,  sendMessageOptions,object : ResultCallback<Void>{
            override fun onSuccess(aVoid: Void?) {
                ContentUtils.runOnUiThread{
                    onStatusChanged?.invoke(RtmStatus.SEND_CHANNEL_MESSAGE, true)
                    // The original text is passed back with the outcome.
                    onChannelMessageSent?.invoke(message, true)
                }
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                ContentUtils.runOnUiThread{
                    onStatusChanged?.invoke(RtmStatus.SEND_CHANNEL_MESSAGE, false)
                    onChannelMessageSent?.invoke(message, false)
                }
            }
        })
    }

    fun queryMembersOrWait(peerIds: MutableList<String>) {
        // Example: if this is called before the join finishes, it subscribes to loginSubject and
        // runs queryMembersNow when the join reports true. A false result skips the query.
        if (joined){
            queryMembersNow(peerIds)
        }else{
            (context as? BaseActivity)?.addDisposable(loginSubject.subscribe {
                if (it) {
                    queryMembersNow(peerIds)
                }
            })
        }
    }

    /**
     * Listeners added here are invoked for both peer messages and channel messages.
     */
    fun addMessageListener(received: (message: RtmMessage, peerId: String) -> Unit) {
        messageListeners.add(received)
    }

    fun clearMessageListeners() {
        messageListeners.clear()
    }

    /**
     * Listeners added here receive connection state changes, not the channel's member count.
     */
    fun addMemberCountListener(listener: (members: Int, reason: Int) -> Unit) {
        memberCountListeners.add(listener)
    }

    fun clearMemberCountListeners() {
        memberCountListeners.clear()
    }

    private fun queryMembersNow(peerIds: MutableList<String>) {
        queryMemberList(peerIds)
    }

    private fun createChannel2() {
        // The try covers createChannel throwing: any exception reports false to both the emitter
        // and onStatusChanged.
        try {
            this.channel = rtmClient.createChannel(rtmParams.channelName, object : RtmChannelListener {
                // Member count and attribute changes are only logged; no listener hears them.
                override fun onMemberCountUpdated(memberCount: Int) { //检测到房间人数变化
                    Logger2.logDebug(" == RTM ==  检测到房间人数变化 $memberCount")
                }

                override fun onAttributesUpdated(attributeList: MutableList<RtmChannelAttribute>?) { //收到频道属性配置变更
                    Logger2.logDebug(" == RTM ==  收到频道属性配置变更")
                }

                override fun onMessageReceived(message: RtmMessage?, fromMember: RtmChannelMember?) { //频道内收到消息
                    if (message != null && fromMember != null) {
                        Logger2.logDebug(" == RTM ==  收到频道消息${message.getText()}")
                        ContentUtils.runOnUiThread{
                            messageListeners.forEach {
                                it.invoke(message, fromMember.userId)
                            }
                        }
                    }
                }

                override fun onMemberJoined(member: RtmChannelMember?) { //检测到用户加入
                    if (member != null) {
                        Logger2.logDebug(" == RTM ==  检测到用户加入 ${member.userId} ${member.channelId}")
                        // Events whose channelId differs from the current channel's id are
                        // dropped. After leaveChannel the field is null, so the comparison is
                        // against null.
                        if (member.channelId != this@RtmManager.channel?.id){
                            return
                        }
                        // Example: user u1 joining gives memberListeners {u1: true}, and leaving
                        // gives {u1: false}.
                        val users = mutableMapOf(member.userId to true)
                        ContentUtils.runOnUiThread{
                            memberListeners.forEach {
                                it.invoke(users)
                            }
                        }
                    }
                }

                override fun onMemberLeft(member: RtmChannelMember?) { //检测到用户离开
                    if (member != null) {
                        Logger2.logDebug(" == RTM ==  检测到用户离开 ${member.userId} ${member.channelId}")
                        if (member.channelId != this@RtmManager.channel?.id){
                            return
                        }
                        val users = mutableMapOf(member.userId to false)
                        ContentUtils.runOnUiThread{
                            memberListeners.forEach {
                                it.invoke(users)
                            }
                        }
                    }
                }
            })

            // On success, onStatusChanged runs before the emitter, so a waiting join starts after
            // the status listeners. The catch branch uses the opposite order.
            onStatusChanged?.invoke(RtmStatus.CREATE_CHANNEL, this.channel != null)
            channelEmitter?.onNext(this.channel != null)
            // Completing ends the stream for the current subscriber, so each subscription sees one
            // create result.
            channelEmitter?.onComplete()
        } catch (exception: Exception) {
            channelEmitter?.onNext(false)
            channelEmitter?.onComplete()
            onStatusChanged?.invoke(RtmStatus.CREATE_CHANNEL, false)
        }
    }

    private fun joinChannel() {
        // Join the channel.
        channel?.let {
            // A join is attempted only when a channel exists. With none, neither callback runs and
            // loginSubject receives nothing.
            it.join(object : ResultCallback<Void> {
                override fun onSuccess(aVoid: Void?) {
                    ContentUtils.runOnUiThread{
                        // joined is set before onStatusChanged and loginSubject fire, so a
                        // queryMembersOrWait call made from either sees the channel as joined and
                        // queries directly.
                        joined = true
                        onStatusChanged?.invoke(RtmStatus.JOIN_CHANNEL, true)
                        loginSubject.onNext(true)
                    }
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    ContentUtils.runOnUiThread{
                        joined = false
                        onStatusChanged?.invoke(RtmStatus.JOIN_CHANNEL, false)
                        loginSubject.onNext(false)
                    }
                }
            })
        }
    }

    /**
     * Every returned member is reported online and every requested id not among them offline, all
     * in one map. Example: userIds [a, b, c] and members [a, x] give {a: true, x: true, b: false,
     * c: false}. The caller's list is modified inside the posted block, leaving [b, c].
     */
    fun queryMemberList(userIds: MutableList<String>){
        Logger2.logInfo("==start queryMemberList==")
        // With no channel, nothing is requested and no status is reported.
        channel?.apply {
            getMembers(object : ResultCallback<List<RtmChannelMember>> {
                override fun onSuccess(members: List<RtmChannelMember>?) {
                    Logger2.logInfo("==queryMemberList success==")
                    // A null member list is reported as a failed query.
                    members?.apply {
                        ContentUtils.runOnUiThread{
                            val users2 = mutableMapOf<String, Boolean>()
                            this.forEach{
                                users2[it.userId] = true
                                userIds.remove(it.userId)
                            }
                            userIds.forEach{
                                users2[it] = false
                            }
                            memberListeners.forEach {
                                it.invoke(users2)
                            }
                            onStatusChanged?.invoke(RtmStatus.SUBSCRIBE_PEERS_ONLINE_STATUS, true)
                        }

                    } ?: kotlin.run {
                        ContentUtils.runOnUiThread{
                            onStatusChanged?.invoke(RtmStatus.SUBSCRIBE_PEERS_ONLINE_STATUS, false)
                        }
                    }
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    ContentUtils.runOnUiThread{
                        onStatusChanged?.invoke(RtmStatus.SUBSCRIBE_PEERS_ONLINE_STATUS, false)
                    }
                }
            })
        }
    }

    companion object {

    }
}
