/*
 * Shows a live class's detail and audience pages in a tabbed ViewPager, and adds a discussion page
 * once the class is within 30 minutes of its start time. onViewCreated reads the serialized
 * details from the arguments; when they are present it wires the start button, builds the pager
 * and requests an RTM token so that a messenger can be created. A polling timer checks the start
 * window every 3 seconds. It shows the start button for the sender, or adds the chat page and
 * fires onAutoStart for everyone else, and stops once the window is reached. Callers of
 * whenChatReady are queued until the messenger exists, and onDestroyView releases it.
 */
package org.ixnozo.blackboard.android.features.message.live.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.common.module.view.ToastUtils
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.LiveClassFacade
import com.ixravel.logic.model.liveclass.LiveClassDetails
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_live_class_child.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.extensions.clicked
import org.ixnozo.blackboard.android.features.main.fragment.PageFragment
import org.ixnozo.blackboard.android.features.message.live.LiveChannelInfo
import org.ixnozo.blackboard.android.features.message.live.RtmLiveMessenger
import org.ixnozo.blackboard.android.features.message.live.widget.LiveClassStartButton

class LiveClassChildFragment : PageFragment<String>(), AudienceCallback {

    /**
     * Read by the navigator adapter's getCount and getTitleView. setUpPager and updatePages switch
     * it between two and three entries together with pageFragments, so changing one without the
     * other puts tabs and pages out of line.
     */
    private var tabTitles = arrayOf("资料", "观众")
    private var details: LiveClassDetails? = null
    // 资料、观众对应的Fragment
    private var detailDataFragment: LiveClassDetailDataFragment? = null
    private var audienceFragment: LiveClassAudienceFragment? = null
    private var chatFragment: LiveClassChatFragment? = null
    private var chatTitleView: ColorTransitionPagerTitleView? = null
    // 讨论、资料、观众页对应的Fragment
    private val pageFragments = arrayListOf<Fragment>()
    /**
     * Set in bindDetails before setUpPager reads it to choose the navigator mode.
     */
    private var isSender = false
    var isTop = false
    private var navigator: CommonNavigator? = null
    private var liveHouseName: String? = null
    private var liveId: String = ""

    /**
     * Stays null until initChat receives a token; pendingCallbacks holds whenChatReady callbacks
     * queued before that.
     */
    private var rtmClient:RtmLiveMessenger? = null
    private val pendingCallbacks = mutableListOf<(RtmLiveMessenger) -> Unit>()
    /**
     * This value and audienceMicListener are handed to the audience fragment inside bindDetails,
     * so a host must assign them before the view is created for them to take effect.
     */
    var visibilityListener: ((Boolean)->Unit)? = null
    var audienceMicListener: ((Boolean)->Unit)? = null
    /**
     * Passed to the chat fragment at the moment updatePages creates it.
     */
    var audienceExceeded = false

    /**
     * Host hooks for recording, invoked from the start button's click handler; onAutoStart fires
     * from the polling timer.
     */
    var onStartRecord:(()->Unit)? = null
    var onResumeRecord:(()->Unit)? = null
    var onPauseRecord:(()->Unit)? = null
    var onAutoStart:(()->Unit)? = null

    override fun createContentView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_live_class_child, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keys match those written by newInstance; without details the view stays empty and
        // nothing else is set up.
        val details = arguments?.getSerializable("detailsData") as? LiveClassDetails
        val isTop = arguments?.getBoolean("isTop") ?: false
        liveId = arguments?.getString("liveId") ?: ""
        if (details != null) {
            this.details = details
            initView()
            bindDetails(details, isTop)
        }
    }

    fun initView(){
        // bindDetails runs straight after this and sets liveHouseName, so the initialising toast
        // appears only if the details carry no house name.
        liveClassStartBtn.clicked {
            if (liveHouseName == null) {
                ToastUtils.show("直播间初始化中")
                return@clicked
            }

            // Toggles on recordStatus: "pause" resumes the timer, "start" pauses it, and any other
            // value starts a fresh recording with the counter reset to second 0.
            when (liveClassStartBtn.recordStatus) {
                "pause" -> {
                    liveClassStartBtn.startTimer()
                    onResumeRecord?.invoke()
                }
                "start" -> {
                    liveClassStartBtn.stopTimer()
                    onPauseRecord?.invoke()
                }
                else -> {
                    onStartRecord?.invoke()
                    ToastUtils.show("开始直播")
                    liveClassStartBtn.second = 0
                    liveClassStartBtn.startTimer()
                }
            }
        }

    }
    // 每3秒检测一次开始时间
    private fun scheduleAutoStart() {
        // Assigned after subscribe so the lambda can dispose of its own subscription; the first
        // tick comes one second later, by which time the variable is set.
        var timer: Disposable? = null
        // First tick after 1 second, then every 3 seconds. Results are observed on the main thread
        // because the handler touches views.
        val disposable = Observable.interval(1, 3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateAudienceStatus()
                if (isSender) {
                    if (isStartingSoon()) {
                        liveClassStartBtn.visibility = View.VISIBLE
                    }
                } else {
                    if (isStartingSoon()) {
                        updatePages(true)
                        onAutoStart?.invoke()
                    }
                }
                // Once inside the window the timer ends itself, so the non-sender branch adds the
                // chat page and fires onAutoStart a single time.
                if (isStartingSoon()) {
                    timer?.dispose()
                }
            }
        timer = disposable
        addDisposable(disposable)
    }

    /**
     * Acts only on the size transitions 2→3 and 3→2, so repeated calls do nothing. Example: [data,
     * audience] becomes [chat, data, audience] when starting, and the reverse when not. Without a
     * house name the titles and pages stay at two, but the adapter is still rebuilt.
     */
    private fun updatePages(isStarting: Boolean){
        if (viewPager == null) return
        if (isStarting) {
            if (pageFragments.size == 2) {
                val name = liveHouseName
                if (name != null) {
                    tabTitles = arrayOf("讨论", "资料", "观众")
                    chatFragment = LiveClassChatFragment.newInstance(false, name, liveId, audienceExceeded)
                    chatFragment?.let { pageFragments.add(0, it) }
                }
                // A fresh adapter is installed, then both the tab navigator and the pager are
                // notified so that tab titles are rebuilt from the new tabTitles.
                val adapter = FragmentListAdapter(childFragmentManager, pageFragments)
                viewPager.adapter = adapter
                navigator?.adapter?.notifyDataSetChanged()
                viewPager.adapter?.notifyDataSetChanged()
            }
        } else {
            if (!isStarting && pageFragments.size == 3) {
                tabTitles = arrayOf("资料", "观众")
                pageFragments.removeAt(0)
                chatFragment = null
                val adapter = FragmentListAdapter(childFragmentManager, pageFragments)
                viewPager.adapter = adapter
                navigator?.adapter?.notifyDataSetChanged()
                viewPager.adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun bindDetails(details:LiveClassDetails, isTop: Boolean){
        setLoading(false)
        // The start button guard and chat-page creation in updatePages both depend on this value.
        liveHouseName = details.liveHouseName
        detailDataFragment = LiveClassDetailDataFragment.newInstance(details, isTop)
        // Audience counts reported by the child fragment flow into setAudienceTitle.
        audienceFragment = LiveClassAudienceFragment.newInstance(details.liveHouseName, details.getuId())
            .also { it.setCountListener{count, speaker -> setAudienceTitle(count, speaker)} }
            .also { it.setVisibilityListener(visibilityListener) }
            .also { it.setHandsUpCallback(audienceMicListener) }
        // The sender is matched against the current user's id. Only the sender sees the start
        // button and always gets the chat page.
        isSender = details.senderId == Myself.get().userId

        // Must run before updatePages, which expects the two base pages to be in place.
        setUpPager()
        // The sender gets the chat page at once and keeps polling only to reveal the start button.
        // A non-sender gets it immediately only when already inside the window, and otherwise
        // polls for it.
        if(isSender){
            updatePages(true)
            scheduleAutoStart()
        } else {
            liveClassStartBtn.visibility = View.GONE
            updatePages(isStartingSoon())
            if (!isStartingSoon()) {
                scheduleAutoStart()
            }
        }
        updateAudienceStatus()
        initChat(details)
    }

    private fun updateAudienceStatus(){
        // Broadcasting in the audience list is enabled only inside the start window, and the timer
        // refreshes this on each tick.
        audienceFragment?.setBroadcastEnabled(isStartingSoon())
    }

    private fun setUpPager(){
        // Resets to the two base pages so the pager always starts from a known layout.
        pageFragments.clear()
        tabTitles = arrayOf("资料", "观众")
        detailDataFragment?.let { pageFragments.add(it) }
        audienceFragment?.let { pageFragments.add(it) }
        val adapter = FragmentListAdapter(childFragmentManager, pageFragments)
        // A limit of 3 keeps every page alive once the chat page is added.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = adapter
        navigator = CommonNavigator(context)
        navigator?.isSkimOver = true
        if (!isSender) {
            // Only non-senders get adjust mode for their tabs.
            navigator?.setAdjustMode(true)
        }

        navigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.com_button_neighbor_color)
                simplePagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.com_title_color)
                // Called again after each notifyDataSetChanged, so titles always reflect the
                // current tabTitles.
                simplePagerTitleView.text = tabTitles[index]
                simplePagerTitleView.textSize = 16f
                simplePagerTitleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                // Index 2 exists only in the three-tab layout, where it is the audience tab. Until
                // then chatTitleView stays null and setAudienceTitle does nothing.
                if (index == 2) {
                    chatTitleView = simplePagerTitleView
                }
                if (simplePagerTitleView.text == "讨论") {
                    // Pressing the discussion tab scrolls the chat to the latest message.
                    // Returning false lets the click listener still switch pages.
                    simplePagerTitleView.setOnTouchListener { _, event ->
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            chatFragment?.scrollToLatest()
                        }
                        false
                    }
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(ContextCompat.getColor(context, R.color.vi_main_color))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
        }
        magicIndicator.navigator = navigator
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun initChat(details:LiveClassDetails){
        // Requests an RTM token for the house name and the user's uid as a string.
        addDisposable(LiveClassFacade.getInstance().getAgoraToken(liveHouseName, "RTM", details.getuId().toString())
            .subscribe(object : ValueListenerBase<String>() {
                override fun onValue(token: String) {
                    // Builds the messenger, then runs the callbacks queued by whenChatReady before
                    // it existed.
                    val info = LiveChannelInfo(details.getuId().toString(), token, liveHouseName!!)
                    rtmClient = RtmLiveMessenger(requireContext(), info)
                    pendingCallbacks.forEach {
                        it(rtmClient!!)
                    }
                    rtmClient?.addNetworkListener {
                        // Network notices sent by other users produce a toast; those sent by this
                        // user are ignored.
                        if (!TextUtils.equals(it.sender?.id, details.getuId().toString())) {
                            ToastUtils.show(R.string.live_class_network_toast)
                        }
                    }
                }
            }))
    }

    private fun setAudienceTitle(count:Int, speakNow:Int){
        // The count is shown only inside the start window and otherwise as 0, while the speaker
        // count passes through unchanged.
        chatTitleView?.text = getString(R.string.live_class_tab_audience_anchor, if(isStartingSoon()) count else 0, speakNow)
    }

    private fun isStartingSoon():Boolean{
        val details = details
        // True when the start is less than 30 minutes (1,800,000 ms) away, and also for any start
        // in the past. Example: a start 20 minutes ahead gives 1,200,000 < 1,800,000, so true;
        // null details give false.
        return details != null && ((details.startTime - System.currentTimeMillis()) < 30 * 60 * 1000)
    }

    fun getChatCount(): Int {
        // The chat page exists only at index 0 in the three-page layout; otherwise the result is
        // 0.
        val child = pageFragments.getOrNull(0)
        return if (pageFragments.size > 0 && child is LiveClassChatFragment) {
            child.firstVisiblePosition()
        } else {0}
    }

    fun setTop(position: Int) {
        val child = pageFragments.getOrNull(0)
        // Ignored when the fragment is detached or the chat page is absent.
        if (isAdded && child is LiveClassChatFragment) {
            child.scrollToPosition(position)
        }
    }

    fun setLoadingStatus(loadingStatus: Int) {
        val child = pageFragments.getOrNull(0)
        if (isAdded && pageFragments.size > 0 && child is LiveClassChatFragment) {
            // Pushes the host's loading state into the chat page's state LiveData.
            child.pageHolder.stateLiveData.value = loadingStatus
        }
    }
    override fun setAudienceEnabled(enabled: Boolean) {
        audienceFragment?.setAudienceEnabled()
    }
    override fun refreshAudience() {
        audienceFragment?.applyMyStatus()
    }
    override fun updateAudienceSpeaker(arrangeSpeak: Boolean, uid: String) {
        audienceFragment?.updateAudienceSpeaker(arrangeSpeak, uid)
    }
    override fun updateAudienceMember(uid: String, isBroadcast: Boolean){
        // Skipped once the view is gone, because the audience fragment belongs to that view.
        if (!isViewDestroyed) {
            audienceFragment?.updateAudienceMember(uid, isBroadcast)
        }
    }

    /**
     * Runs the callback now if the messenger exists, otherwise queues it for initChat.
     */
    fun whenChatReady(callback: (RtmLiveMessenger) -> Unit) {
        if (rtmClient == null) {
            pendingCallbacks.add(callback)
        } else {
            callback(rtmClient!!)
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // The messenger lives as long as the view; after this, whenChatReady queues callbacks
        // again.
        rtmClient?.release()
        rtmClient = null
    }
    companion object{
        /**
         * Argument keys must match those read in onViewCreated.
         */
        fun newInstance(details:LiveClassDetails, isTop: Boolean, liveId: String): LiveClassChildFragment{
            return LiveClassChildFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("detailsData", details)
                    putBoolean("isTop", isTop)
                    putString("liveId", liveId)
                }
            }
        }
    }
}
