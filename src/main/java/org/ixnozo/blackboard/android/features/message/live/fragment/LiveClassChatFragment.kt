/*
 * Shows a live class chat list and, outside landscape mode, the message input and the anchor's
 * discussion toggle. onViewCreated reads the factory arguments and builds the list. Outside
 * landscape mode it then subscribes to the host's audience stream. Each audience emission records
 * the current user, refreshes the discussion state, attaches the parent's RTM messenger and
 * re-subscribes to the send bus. Outgoing text passes an anti-spam check and then the messenger,
 * and the local copy is appended only in the messenger callback. addMessage appends every message,
 * reposts it on the bus outside landscape mode, and refreshes the list immediately or through a
 * 200 ms throttle for audiences over 200.
 */
package org.ixnozo.blackboard.android.features.message.live.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dreamtobe.kpswitch.util.KeyboardUtil
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.AntiSpamFacade
import com.ixravel.logic.facade.LiveClassFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.LiveDiscussionStateResponse
import com.ixravel.logic.model.antispam.AntiSpamCheckText
import com.ixravel.logic.model.liveclass.LiveClassAudience
import com.ixravel.logic.model.liveclass.LiveUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.fragment.PageFragment
import org.ixnozo.blackboard.android.features.message.live.RtmLiveMessenger
import org.ixnozo.blackboard.android.features.message.live.adapter.LiveChatAdapter
import org.ixnozo.blackboard.android.features.message.live.model.LiveChatMessage
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.StringHelper
import org.ixnozo.blackboard.android.view.ViewClickHelper

class LiveClassChatFragment : PageFragment<String>() {
    companion object Factory {
        /**
         * Stores the four values under the keys that onViewCreated reads back, so those keys must
         * stay identical in both places.
         */
        fun newInstance(
            isLand: Boolean,
            liveHouseName: String,
            liveId: String,
            audienceExceeded: Boolean
        ): LiveClassChatFragment {
            val fragment:LiveClassChatFragment = LiveClassChatFragment()
            val bundle:Bundle = Bundle()
            bundle.putBoolean("isLand", isLand)
            bundle.putString("liveHouseName", liveHouseName)
            bundle.putString("liveId", liveId)
            bundle.putBoolean("audienceExceeded", audienceExceeded)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created in setupChatList; before that, addMessage and scrollToLatest do nothing with it.
     */
    private var adapter: LiveChatAdapter? = null
    /**
     * Assigned only when the parent's whenChatReady supplies a different instance; while it is
     * null, sending and toggling do nothing.
     */
    private var rtmMessenger: RtmLiveMessenger? = null
    /**
     * Set by casting the host context in subscribeAudience, so a host that does not implement
     * LiveActivityDelegate makes that cast throw.
     */
    private lateinit var delegate: LiveActivityDelegate

    /**
     * Replaced on every audience emission; sendText refuses to send while it is null, and
     * addMessage uses its list size to choose throttled refreshing.
     */
    private var audience: LiveClassAudience? = null
    /**
     * Set to the anchor when this user is the anchor, otherwise to the first list entry whose
     * token matches; once set, later emissions keep it.
     */
    private var myUser: LiveUser? = null
    /**
     * Kept so that each new audience emission disposes the previous bus subscription, leaving one
     * active subscription.
     */
    private var sendSubscription: Disposable? = null

    private var isLand = false
    private var audienceExceeded = false
    /**
     * Handed to the adapter once; this fragment never writes to it directly.
     */
    private val messages: ArrayList<LiveChatMessage> = ArrayList<LiveChatMessage>()


     /**
      * Returns the first completely visible index, or 0 when the view is gone, the layout manager
      * is not linear, or no item is fully visible.
      */
     fun firstVisiblePosition(): Int {
       return  (view?.findViewById<RecyclerView>(R.id.rl_chat_list)?.layoutManager as? LinearLayoutManager)?.let {
           val position:Int = it.findFirstCompletelyVisibleItemPosition()
            if (position == RecyclerView.NO_POSITION){
                0
            }else{
                position
            }
        } ?: 0

    }

    fun scrollToPosition(position:Int){
        // Ignored while the fragment is not attached.
        if (isAdded){
            view?.findViewById<RecyclerView>(R.id.rl_chat_list)?.scrollToPosition(position)
        }
    }

    override fun createContentView(inflater: LayoutInflater): View = inflater.inflate(R.layout.fragment_live_class_chat, null, false)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to portrait, empty strings and no exceeded audience; an
        // empty liveId makes fetchDiscussionState skip its request.
        isLand = arguments?.getBoolean("isLand") ?: false
        liveHouseName = arguments?.getString("liveHouseName") ?: ""
        liveId = arguments?.getString("liveId") ?: ""
        audienceExceeded = arguments?.getBoolean("audienceExceeded") ?: false
        setLoading(false)
        setupChatList()
    }

    private fun setupChatList(){
        requireView().findViewById<RecyclerView>(R.id.rl_chat_list).layoutManager = LinearLayoutManager(hostContext)
        requireView().findViewById<RecyclerView>(R.id.rl_chat_list).isNestedScrollingEnabled = true
        adapter = LiveChatAdapter()
        requireView().findViewById<RecyclerView>(R.id.rl_chat_list).adapter = adapter
        adapter?.setMessages(this.messages)

        // Landscape mode hides the input and alert and never subscribes to the audience, so it
        // shows only messages that other code passes to addMessage.
        if (isLand){
            requireView().findViewById<LinearLayout>(R.id.ll_chat_layout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_close_chat_alert).visibility = View.GONE
        }

        if (!isLand){
            setCloseChatAlert()
            setupClickListeners()
            subscribeAudience()
        }
    }

    /**
     * Listens on LIVE_ACTIVITY_CHAT_SEND. With a network connection, type 2001 text goes through
     * checkAndSend and any other type is only appended. Without a connection, a toast appears and
     * the message is dropped.
     */
    private fun observeSendMessages(){
        val subscription = RxBusUtils.getOrCreateSubject(this, "LIVE_ACTIVITY_CHAT_SEND",
            LiveChatMessage::class.java).subscribe{
                if (NetworkUtils.isNetworkAvailable()){
                    if (it.type == 2001){
                        checkAndSend(it.message)
                    }else{
                        addMessage(it)
                    }
                }else{
                    ToastHelper.ToastUtils.show(R.string.network_unavailable)
                }
        }
        // Disposes the earlier subscription before replacing it; addDisposable also registers the
        // new one for the fragment's shared cleanup.
        sendSubscription?.dispose()
        sendSubscription = subscription
        addDisposable(subscription)
    }

    private fun setCloseChatAlert(){
        // Uses the exceeded-audience wording when the audienceExceeded argument was set.
        val alert = if (audienceExceeded) getString(R.string.live_chat_close_chat_for_exceeded)
            else getString(R.string.live_chat_close_chat)
        if (requireView().findViewById<TextView>(R.id.tv_close_chat_alert) != null){
            requireView().findViewById<TextView>(R.id.tv_close_chat_alert).text = alert
        }
    }

    private fun setupClickListeners(){
        requireView().findViewById<RecyclerView>(R.id.rl_chat_list).setOnTouchListener{ _, event ->
            if (event.action == MotionEvent.ACTION_DOWN){
              hideKeyboard()
            }
            false
        }

       ViewClickHelper.setClickListener(requireView().findViewById<RelativeLayout>(R.id.btn_chat_state)){
           if (NetworkUtils.isNetworkAvailable()){
               // Requests the opposite of chatOpen; the field itself changes only after the server
               // reports success.
               toggleDiscussion(!chatOpen)
           }else{
               ToastHelper.ToastUtils.show(R.string.network_unavailable)
           }
       }

        ViewClickHelper.setClickListener(requireView().findViewById<TextView>(R.id.btn_chat_send)){
            if (NetworkUtils.isNetworkAvailable()){
                val text = requireView().findViewById<EditText>(R.id.et_chat_message)
                val content = text.text.toString()
                if (StringUtils.isNotEmpty(content)){
                    // Clears the input before the anti-spam check returns, so the text is not kept
                    // if checking or sending fails.
                    text.text.clear()
                    checkAndSend(content)
                }else{
                    ToastHelper.ToastUtils.show("请输入发送内容！")
                }
            }else{
                ToastHelper.ToastUtils.show(R.string.network_unavailable)
            }
        }
    }

    private fun fetchDiscussionState(){
        // Skipped when liveId is empty; a result that arrives after detaching or after view
        // destruction is dropped, because updateChatState calls requireView.
        if (StringUtils.isNotEmpty(liveId)){
            LiveClassFacade.getInstance()
                .getDiscussionStatus(liveId)
                .subscribe(object :ValueListenerBase<LiveDiscussionStateResponse>(){
                    override fun onValue(value: LiveDiscussionStateResponse) {
                        if (isFragmentAdded() && !isViewDestroyed){
                            // Stores the server's closed flag, which matches the field's meaning,
                            // and applies it to the UI.
                            chatOpen = value.isCloseDiscussion
                            updateChatState(chatOpen)
                        }
                    }
                })
        }
    }

    /**
     * Sends the requested value under liveHouseName. On success it updates chatOpen and broadcasts
     * through the messenger. The icon, the panels and the notice update only in the messenger
     * callback, whose success flag is not checked. Without myUser or a messenger, only chatOpen
     * changes.
     */
    private fun toggleDiscussion(open:Boolean){
        addDisposable(LiveClassFacade.getInstance()
            .updateDiscussionState(liveHouseName, open)
            .subscribe(object : ValueListenerBase<BooleanResponse>(){
                override fun onValue(value: BooleanResponse) {
                    if (value.isSuccessful && isFragmentAdded()){
                        chatOpen = open
                        if (myUser != null && rtmMessenger != null){
                            rtmMessenger?.sendTopicAction(!chatOpen, myUser!!){ message, success ->
                                val msg = LiveChatMessage().apply {
                                    type = 2002
                                    // The notice text follows the updated chatOpen; type 2002
                                    // marks the notices this fragment builds itself.
                                    this.message = if (!chatOpen) "老师开启讨论" else "老师关闭讨论"
                                }
                                updateChatState(chatOpen)
                                addMessage(msg)
                            }
                        }
                    }
                }
            }))
    }

    private fun checkAndSend(text:String){
        // A loading dialog is shown during the check. Passing text is sent unchanged; otherwise
        // each risk substring is replaced in turn, so "hi bad" with the risk "bad" is sent as "hi
        // **".
        addDisposable(AntiSpamFacade.getInstance()
            .checkText(text)
            .addObserver(LoadingDialogCallback())
            .subscribe(object : ValueListenerBase<AntiSpamCheckText>(){
                override fun onValue(value: AntiSpamCheckText) {
                    if (value.isPass){
                        sendText(text)
                    }else{
                        var t:String = text
                        value.risks.forEach{ risk ->
                            t = t.replace(risk, "**")
                        }
                        sendText(t)
                    }
                }
            }))
    }

    private fun sendText(text:String){
        // Checks the network again, because the anti-spam request may have taken time.
        if (!NetworkUtils.isNetworkAvailable()){
            ToastHelper.ToastUtils.show(R.string.network_unavailable)
            return
        }

        if (audience == null){
            ToastHelper.ToastUtils.show(R.string.live_class_users_null_alert)
            return
        }


        val user = myUser
        // Does nothing when myUser or the messenger is missing. The local copy is added only in
        // the send callback, whose two arguments are ignored.
        if (user != null && rtmMessenger != null){
            rtmMessenger?.sendTextMessage(user, text){ _, _ ->
                val name:String = user.name
                // The anchor's own messages get a prefix; other names go through
                // StringHelper.removeRoleName.
                val displayName:String = if (isAnchor()){
                    "授课人—${name}"
                }else{
                    StringHelper.removeRoleName(user.name)
                }

                val msg = LiveChatMessage()
                // Uses the device clock at callback time, while messages received through the
                // topic listener carry the sender's timestamp.
                msg.time = System.currentTimeMillis()
                msg.name = displayName

                msg.message = text
                msg.type = 2001
                msg.avatar = user.avatar
                addMessage(msg)
            }
        }

    }

    /**
     * Appends the message to the adapter, and outside landscape mode also reposts it on
     * LIVE_ACTIVITY_CHAT_LIST_UPDATE.
     */
    fun addMessage(msg:LiveChatMessage){
        if (!isLand){
            RxBusUtils.postEvent("LIVE_ACTIVITY_CHAT_LIST_UPDATE", msg)
        }

        adapter?.addMessage(msg)
        // large audiences refresh the list through the throttled subject
        if ((audience?.list?.size ?: 0) > 200){
            throttleSubject.onNext(0)
        }else{
            scrollToLatest()
        }
    }

    /**
     * Refreshes the whole list, then scrolls to the last index; it uses requireView, so it must
     * run while the view exists.
     */
    fun scrollToLatest(){
        adapter?.notifyDataSetChanged()
        adapter?.let{
            requireView().findViewById<RecyclerView>(R.id.rl_chat_list).scrollToPosition(it.getItemCount() - 1)
        }
    }

    private fun subscribeAudience(){
        delegate = context as LiveActivityDelegate
        addDisposable(delegate.getAudienceList()
            .subscribe(object :ValueListenerBase<LiveClassAudience>(){
                override fun onValue(value: LiveClassAudience) {
                    // Emissions are ignored once the activity is finishing or the fragment is
                    // detached; exceptions from handleAudience are logged rather than passed on.
                    if (hostActivity.isFinishing || !isFragmentAdded()){
                        return
                    }
                    try {
                        handleAudience(value)
                    }catch (e:Exception){
                        Logger2.logStackTrace(e)
                    }
                }
            }))
    }

    /**
     * Filled by uid from every audience emission, and a later emission overwrites an entry with
     * the same uid.
     */
    private val userMap:HashMap<Int, LiveUser> = hashMapOf()
    // true while the discussion is closed
    private var chatOpen = true
    /**
     * Used as the key for toggling the discussion, while liveId is used to fetch its state.
     */
    private var liveHouseName = ""
    private var liveId = ""

    /**
     * The audience must be stored first, because isAnchor, updateChatButtonVisibility and later
     * sends all read this.audience.
     */
    private fun handleAudience(audience: LiveClassAudience){
        this.audience = audience
        setLoading(false)
        if (isAnchor()){
            myUser = audience.anchor
        }
        audience.list.forEach{
            userMap[it.uid] = it
            if (isSelf(it) && myUser == null){
                myUser = it
            }
        }
        updateChatButtonVisibility()
        fetchDiscussionState()

        (parentFragment as? LiveClassChildFragment)?.whenChatReady{ messenger ->
            if (rtmMessenger !== messenger){
                rtmMessenger = messenger
                observeRtmEvents()
            }
        }
        // Subscribes to the send bus when an audience arrives, replacing any earlier subscription,
        // after the audience is known,
        // so sendText can pass its audience check.
        observeSendMessages()
    }

    private fun isSelf(user: LiveUser): Boolean{
        // A user counts as self when its token matches the signed-in token.
        return Myself.get().token == user.token
    }

    private fun isAnchor():Boolean{
        return Myself.get().token == audience?.anchor?.token
    }

    private fun isAnchorId(id:String):Boolean{
        // Compares the string id with the string form of the anchor's uid.
        return id == audience?.anchor?.uid.toString()
    }

    private fun isMyId(id:String):Boolean{
        return id == myUser?.uid.toString()
    }

    /**
     * Only the anchor sees the discussion toggle button.
     */
    private fun updateChatButtonVisibility(){
        if (isAnchor()){
          requireView().findViewById<RelativeLayout>(R.id.btn_chat_state).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.btn_chat_state).visibility = View.GONE
        }
    }

    /**
     * The anchor only swaps the toggle icon. Other users get LIVE_ACTIVITY_CHAT_STATE_CHANGED
     * carrying the open state (the negation of isClosed), and the input and the closed alert swap
     * visibility.
     */
    private fun updateChatState(isClosed:Boolean){
        if (isAnchor()){
            if (!isClosed){
                requireView().findViewById<ImageView>(R.id.img_chat_state).setImageDrawable(
                    SkinResources.getProvider().getDrawable2(R.drawable.icon_24px_live_talk_on))
            }else if (isClosed){
                requireView().findViewById<ImageView>(R.id.img_chat_state).setImageDrawable(
                    SkinResources.getProvider().getDrawable2(R.drawable.icon_24px_live_talk_off))
            }
        }else{
            RxBusUtils.postEvent("LIVE_ACTIVITY_CHAT_STATE_CHANGED", !isClosed)

            if (!isClosed){
                requireView().findViewById<LinearLayout>(R.id.ll_chat_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_close_chat_alert).visibility = View.GONE
            }else if (isClosed){
                requireView().findViewById<LinearLayout>(R.id.ll_chat_layout).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_close_chat_alert).visibility = View.VISIBLE
            }
        }
    }

    private fun observeRtmEvents(){
        // baned true builds the same notice as a successful open in toggleDiscussion and shows the
        // chat as open; false does the reverse.
        rtmMessenger?.addPeerStatusListener{ baned, _ ->
            val msg = LiveChatMessage().apply {
                type = 2002
                this.message = if (baned) "老师开启讨论" else "老师关闭讨论"
            }
            updateChatState(!baned)
            addMessage(msg)
        }

        // Only mutes without a receiver id, which apply to the whole audience, add a notice;
        // targeted mutes add nothing here.
        rtmMessenger?.addMuteListener {
            val msg = LiveChatMessage().apply {
                type = 2002
                if (it.receiver?.id == null){
                    this.message = "老师要求全体禁言"
                    addMessage(this)
                }
            }
        }

        // Senders matching the anchor uid get a prefix. Messages from this user's own uid get type
        // 2001, matching locally sent text, and all others get 2000.
        rtmMessenger?.addTopicListener {
            val name:String = it.sender.name
            val displayName:String = if (isAnchorId(it.sender.id)){
                "授课人-${name}"
            }else{
               StringHelper.removeRoleName(it.sender.name)
            }
            val msg = LiveChatMessage().apply {
                // An empty sender avatar falls back to a lookup in the current audience.
                avatar = if (TextUtils.isEmpty(it.sender.avatar)) getAvatarOf(it.sender.id) else it.sender.avatar
                time = it.timestamp.toLong()
                this.name = displayName
                this.message = it.message.text
                type = if (isMyId(it.sender.id)) 2001 else 2000
            }
            addMessage(msg)
        }
    }

    /**
     * Scans the audience list for the first uid equal to the parsed id; returns an empty string
     * when there is no audience, no match or no avatar.
     */
    private fun getAvatarOf(id:String):String{
        val audience:LiveClassAudience? = audience
        if (audience != null){
            audience.list?.forEach{
                if (it.uid == id.toInt()){
                    return it.avatar ?: ""
                }
            }

        }
        return ""
    }
    fun hideKeyboard(){
        // Does nothing once the view is gone; clearing focus first keeps the input from keeping
        // the keyboard focus.
        view?.findViewById<EditText>(R.id.et_chat_message)?.let{
            it.clearFocus()
            KeyboardUtil.hideKeyboard(it)
        }
    }

    /**
     * Created lazily on the first throttled addMessage. throttleLast passes only the last event of
     * each 200 ms window, and the result is delivered on the main thread before scrollToLatest
     * runs.
     */
    private val throttleSubject:PublishSubject<Int> by lazy {
        PublishSubject.create<Int>().apply{
            addDisposable(throttleLast(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    scrollToLatest()
                }))
        }
    }

    /**
     * Only delegates to the superclass; disposables registered through addDisposable are left to
     * that shared cleanup.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
