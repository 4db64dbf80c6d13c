/*
 * Shows a class member's view of one punch card message. It reads the Message from the fragment
 * arguments and fills the header, a top-area child fragment, a tabbed result pager and a notice
 * list. It also sets a bottom button whose label later decides which punch screen opens.
 * onViewCreated wires everything in a fixed order: the header creates topAreaFragment and
 * setupTabs fixes punchMode before the observers and subscriptions start using them. View-model
 * LiveData and event-bus subscriptions then keep shareInfo, unreadCount and message current. A
 * message-change event swaps in the new Message and re-renders the punch status, top area and
 * pages.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.RelativeGuide
import com.common.module.rx.RxBusUtils
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.facade.service.impl.BottomDialogService
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.dialog.BottomDialog
import com.common.module.view.dialog.BottomDialogListener
import com.google.android.material.appbar.AppBarLayout
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchReceipt
import com.ixravel.logic.model.punch.PunchTaskShareInfo
import com.ixravel.logic.present.MessageFilter
import com.ixravel.logic.present.PunchCommentDraft
import kotlinx.android.synthetic.main.frag_punch_card_home_member.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ImageViewFactory
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.notice.adapter.MessageDetailAdapter
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.features.message.partake.activity.PartakeMessageActivity
import org.ixnozo.blackboard.android.features.message.partake.activity.PartakeSurveyPunchActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardCalendarActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchNoticeMsgActivity
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchCardResultPagerAdapter
import org.ixnozo.blackboard.android.features.message.punchcard.album.NewMessageBanner
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchCardActions
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchCardSubmitter
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchDialogHelper
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchStatusChecker
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchStatusHelper
import org.ixnozo.blackboard.android.features.message.punchcard.viewmodel.compose.PunchCardViewModel
import org.ixnozo.blackboard.android.support.helper.AppBarStateHelper
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.SpanUtils

class PunchCardHomeMemberFragment : BaseFragment() {
    /**
     * Created in setupTabs and stays null until then, so every use goes through a safe call.
     */
    private var pagerAdapter: PunchCardResultPagerAdapter? = null
    /**
     * Only created in bindHeaderInfo when a message exists, so count and status pushes are dropped
     * while it is null.
     */
    private var topAreaFragment: PunchCardHomeMemberTopAreaFragment? = null
    /**
     * Filled once in onCreate from the string array; its size is both the navigator's tab count
     * and the pager adapter's titles.
     */
    private val tabTitles = ArrayList<String>()
    /**
     * Replaced by message-change events in subscribeEvents, so later clicks and dialogs work on
     * the newest copy.
     */
    private var message: Message? = null
    /**
     * Whole days passed, computed once in bindHeaderInfo and passed to the share dialog in the
     * NEEDLESS branch of handlePunchMode.
     */
    private var currentDay: Int = 0
    private val stateHelper = PunchCardSubmitter()
    private val punchHelper = PunchCardActions()
    /**
     * Maps each tab index to its title view so the selection callbacks can switch that title
     * between bold and normal.
     */
    private val tabTitleViews = SparseArray<SimplePagerTitleView>()
    /**
     * Last app bar state seen by the offset listener; it starts as "IDLE" so the first IDLE
     * callback changes no title.
     */
    private var scrollState = "IDLE"
    private val viewModel = PunchCardViewModel()
    /**
     * Latest share info from the view model; dispatchPendingPunch does nothing until it is set.
     */
    private var shareInfo: PunchTaskShareInfo? = null
    /**
     * Set from the message, the view model and the unread bus event, and increased by matching
     * punch event scores; every change redraws the banner.
     */
    private var unreadCount: Int = 0
    /**
     * Status key set in setupTabs; handlePunchMode and onMoreClicked choose their dialog from it.
     */
    private var punchMode: String = "NORMAL"
    /**
     * Cleared by the today's-habits menu item and set again on a message change; it is handed to
     * each punch dialog shown by the helpers.
     */
    private var refreshEnabled: Boolean = true
    private val noticeDelegate = NoticeDelegate()
    private val noticeAdapter = MessageDetailAdapter()

    companion object {
        // Stores the message under "MESSAGE", the same key onCreate reads back.
        fun newInstance(message: Message) = PunchCardHomeMemberFragment().apply {
            val args = Bundle()
            args.putSerializable("MESSAGE", message)
            arguments = args
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = arguments?.getSerializable("MESSAGE") as Message
        // Clearing first means the titles are never appended twice.
        tabTitles.clear()
        resources.getStringArray(R.array.punch_card_home_member_tab).let {
            tabTitles.addAll(it.toList())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.frag_punch_card_home_member, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindHeaderInfo runs before observeViewModel and subscribeEvents so topAreaFragment
        // exists when counts arrive, and setupTabs sets punchMode before any dialog reads it.
        setupTitleBar()
        bindHeaderInfo()
        setupTabs()
        showGuide()
        refreshList()
        bindClickListeners()
        observeViewModel()
        subscribeEvents()
        message?.let {
            // The punch id is given to the view model before any load is requested for the same
            // card.
            viewModel.setPunchId(it.punchcard.id)
            viewModel.loadShareInfo(it.punchcard.id)
            // Replenishing is only offered while the punch card has not expired and ended
            if (it.messageExpireTime <= 0 || it.messageExpireTime >= System.currentTimeMillis() || !it.punchcard.isForwardEnd) {
                // This point is reached when the expire time is zero or negative, still in the
                // future, or the card has not reached its forward end; only an expired card that
                // has ended is skipped. A replenishDays of zero also skips the request.
                if (it.punchcard.replenishDays > 0) {
                    viewModel.loadReplenish(it.punchcard.id)
                }
            }
            setupNoticeList(it)
        }
    }

    private fun setupNoticeList(message: Message) {
        // The list takes no part in nested scrolling, so it scrolls with the surrounding layout
        // rather than on its own.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = noticeAdapter
        noticeAdapter.setFragmentManager(childFragmentManager)
        noticeAdapter.setMessage(message)
        // Image work is forwarded to noticeDelegate: it creates the view, binds one image, or
        // opens a pager over all images from the tapped position.
        noticeAdapter.setImageListener(object : ImageViewFactory<Image> {
            override fun createImageView(context: Context): ImageView {
                return noticeDelegate.createImageView(context)
            }

            override fun bindImage(imageView: ImageView, data: Image, position: Int) {
                noticeDelegate.loadImage(imageView, data, position)
            }

            override fun bindImages(imageView: ImageView, position: Int, datas: MutableList<Image>) {
                noticeDelegate.showImagePager(imageView, position, datas)
            }
        })
    }

    private fun observeViewModel() {
        // The first share info load only stores the info and updates the top-area counts; it opens
        // no dialog.
        viewModel.observeShareInfo().observe(viewLifecycleOwner, Observer { info ->
            info?.let {
                shareInfo = it
                topAreaFragment?.updateCounts(it.punchedCount, it.punchedDays)
            }
        })
        // An updated share info also triggers the dialog that matches punchMode.
        viewModel.observeShareInfoUpdate().observe(viewLifecycleOwner, Observer { info ->
            info?.let {
                shareInfo = it
                topAreaFragment?.updateCounts(it.punchedCount, it.punchedDays)
                dispatchPendingPunch()
            }
        })
        // Dialog events are dropped while no message is held.
        viewModel.observeDialogEvent().observe(viewLifecycleOwner, Observer { info ->
            val msg = message ?: return@Observer
            if (info != null) {
                PunchDialogHelper.showSharedPunchDialog(hostActivity, info, msg, refreshEnabled)
            }
        })
        // A null unread value is ignored, so the banner keeps its last count.
        viewModel.observeUnreadCount().observe(viewLifecycleOwner, Observer { unread ->
            unread ?: return@Observer
            unreadCount = unread.count
            NewMessageBanner.showNewMessageTip(unreadCount, new_msg_container, tv_msg_counter, tv_msg_tip)
        })
        // The replenish entry is only shown on success; the PUNCH_REPLENISH_SUCCESS bus event
        // hides it again.
        viewModel.observeReplenish().observe(viewLifecycleOwner, Observer { resp ->
            resp ?: return@Observer
            if (resp.isSuccessful) {
                replenishView.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Needs both share info and a message and silently returns otherwise.
     */
    private fun dispatchPendingPunch() {
        val info = shareInfo ?: return
        val msg = message ?: return
        handlePunchMode(info, msg)
    }

    private fun handlePunchMode(info: PunchTaskShareInfo, msg: Message) {
        // NEEDLESS opens the share dialog for currentDay; HALFWAY and END show the same punch card
        // dialog; LAST_DAY shows the completion dialog; any other key, such as the initial
        // "NORMAL", asks the view model to share the punch result.
        when (punchMode) {
            "NEEDLESS" -> punchHelper.showShareDialog(childFragmentManager, msg, currentDay, activity)
            "HALFWAY" -> PunchDialogHelper.showPunchCardDialog(hostActivity, info, msg, refreshEnabled)
            "END" -> PunchDialogHelper.showPunchCardDialog(hostActivity, info, msg, refreshEnabled)
            "LAST_DAY" -> PunchDialogHelper.showCompleteDialog(info, msg, childFragmentManager)
            else -> viewModel.sharePunchResult(msg.punchcard.id)
        }
    }

    private fun showGuide() {
        // 8dp in pixels, used as highlight padding and in the third mask's margin shift.
        val padding = DensityUtils.dpToPx(hostContext, 8f)

        val meMask = RelativeGuide(R.layout.layout_guide_punch_card_member_mask_one, Gravity.BOTTOM)
        val punchedMask = RelativeGuide(R.layout.layout_guide_punch_card_member_mask_two, Gravity.BOTTOM)
        // The third mask aligns its right side with the calendar view: with calendarTv 300px wide,
        // a measured mask width of 200px and padding 24px, leftMargin grows by 76px.
        val detailMask = object : RelativeGuide(R.layout.layout_guide_punch_card_member_mask_three, Gravity.BOTTOM) {
            override fun offsetMargin(marginInfo: MarginInfo, viewGroup: ViewGroup, view: View) {
                super.offsetMargin(marginInfo, viewGroup, view)
                val size = ContentUtils.measureViewSize(view)
                marginInfo.leftMargin += calendarTv.measuredWidth - size[0] - padding
            }
        }

        // The label together with alwaysShow(false) lets the guide library show these three pages
        // only once. They highlight the more area, the content area and the calendar in turn, and
        // a tap anywhere dismisses each page.
        NewbieGuide.with(this)
                .setLabel("PUNCH_CARD_HOME_MEMBER_GUIDE_LABEL")
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(moreCl, HighLight.Shape.ROUND_RECTANGLE, padding, 0, meMask)
                        .setEverywhereCancelable(true))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(punchCardContentFl, HighLight.Shape.ROUND_RECTANGLE, padding, padding, punchedMask)
                        .setEverywhereCancelable(true))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(calendarTv, HighLight.Shape.ROUND_RECTANGLE, padding, padding, detailMask)
                        .setEverywhereCancelable(true))
                .show()
    }

    private fun subscribeEvents() {
        // Only events whose commentId equals this card's id count; each adds its score, so 3
        // unread plus a score of 2 shows 5.
        addDisposable(PunchCardFacade.getInstance().observePunchEvents().subscribe(object : ValueListenerBase<PunchCommentDraft>() {
            override fun onValue(value: PunchCommentDraft) {
                val msg = message
                if (msg?.punchcard != null && value.commentId == msg.punchcard.id) {
                    unreadCount += value.score
                    NewMessageBanner.showNewMessageTip(unreadCount, new_msg_container, tv_msg_counter, tv_msg_tip)
                }
            }
        }))

        // This bus event replaces the count instead of adding to it.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUNCH_UNREAD_COUNT", Int::class.java).subscribe { unread ->
            unreadCount = unread
            NewMessageBanner.showNewMessageTip(unreadCount, new_msg_container, tv_msg_counter, tv_msg_tip)
        })

        // Null or disabled filters are ignored, and the current message is looked up by id, using
        // "" when none is held. A match replaces the message, re-renders the status, top area and
        // all pages, re-enables refresh and requests today's habits share.
        addDisposable(MessageFacade.getInstance().observeMessageChanges().subscribe(object : ValueListenerBase<MessageFilter>() {
            override fun onValue(value: MessageFilter?) {
                if (value == null || !value.isEnabled) return
                val target = MessageListLoader.findMessageById(value, message?.id ?: "")
                if (target == null) return
                message = target
                updatePunchStatus(target)
                topAreaFragment?.updateMessage(target)
                pagerAdapter?.refreshAll()
                pagerAdapter?.refreshClassroom()
                refreshEnabled = true
                viewModel.shareTodayHabits(target.punchcard.id)
            }
        }))

        // Hides the replenish entry shown by a successful replenish response.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUNCH_REPLENISH_SUCCESS", String::class.java).subscribe {
            replenishView.visibility = View.GONE
        })
    }
    /**
     * Only shows the end dialog, and only when the card has reached its forward end.
     */
    private fun refreshList() {
        val msg = message
        if (msg != null && msg.punchcard != null && msg.punchcard.isForwardEnd) {
            PunchDialogHelper.showEndDialog(hostActivity, msg.punchcard.id, childFragmentManager)
        }
    }

    private fun bindHeaderInfo() {
        // The setting entry is always hidden in the member view.
        punchCardSettingTv.visibility = View.GONE

        if (message != null) {
            unreadCount = message!!.unreadCount
            NewMessageBanner.showNewMessageTip(unreadCount, new_msg_container, tv_msg_counter, tv_msg_tip)

            classroomNameTv.text = PunchCardActions.getClassroomName(message!!)
            titleTv.text = PunchCardActions.getPunchcardTitle(message!!)
            punchCardTimeTv.text = PunchCardActions.getFrequencyText(message!!)
            senderNameTv.text = PunchCardActions.getSenderName(message!!)
            overTimeTv.text = PunchCardActions.getRemainTimeText(message!!)
            currentDay = PunchStatusHelper.getPassNatureDay(message!!)

            // The top-area fragment is placed into topFl under a fixed tag and receives its own
            // copy of the message reference.
            topAreaFragment = PunchCardHomeMemberTopAreaFragment.newInstance(message!!)
            childFragmentManager.beginTransaction()
                    .replace(R.id.topFl, topAreaFragment!!, "PunchCardHomeMemberTopAreaFragment")
                    .commit()

            // Runs after topAreaFragment exists so renderPunchStatus can pass the status to it.
            updatePunchStatus(message!!)
        }
    }

    private fun setupTitleBar() {
        titleView.setTitleText(PunchCardActions.getCategoryTitleRes(message))
        titleView!!.showBackBtn()!!.setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View) {
                hostActivity?.finish()
            }
        })
    }

    private fun setupTabs() {
        // The status key is read once here; later message changes do not update punchMode.
        val mode = PunchStatusHelper.getPunchStatusKey(message)
        punchMode = mode
        pagerAdapter = PunchCardResultPagerAdapter(childFragmentManager, tabTitles, message)
        viewPager.adapter = pagerAdapter

        ViewCompat.setElevation(bottomPunchView, resources.getDimension(R.dimen.space_small_8))

        magicIndicator.setBackgroundColor(SkinResources.getProvider().getColor2(R.color.home_card_bg_color))
        val commonNavigator = CommonNavigator(hostActivity)
        // Adjust mode spreads the tab titles across the full navigator width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            // The line indicator wraps its title's width, with rounded ends and a horizontal
            // offset, in the skin's main color.
            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(SkinResources.getProvider().getColor2(R.color.vi_main_color))
                indicator.roundRadius = resources.getDimension(R.dimen.space_small_4).toFloat()
                indicator.xOffset = resources.getDimension(R.dimen.space_small_8).toFloat()
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // Selection only changes the font weight, because normal and selected colors below
                // are the same.
                val titleView = object : ColorTransitionPagerTitleView(context) {
                    override fun onSelected(index: Int, totalCount: Int) {
                        super.onSelected(index, totalCount)
                        tabTitleViews[index]?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        super.onDeselected(index, totalCount)
                        tabTitleViews[index]?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                }
                // Registered before returning so onSelected and onDeselected can find this view by
                // index.
                tabTitleViews.put(index, titleView)
                titleView.normalColor = SkinResources.getProvider().getColor2(R.color.com_title_color)
                titleView.selectedColor = SkinResources.getProvider().getColor2(R.color.com_title_color)
                titleView.text = tabTitles[index]
                // A title tap moves the pager; ViewPagerHelper.bind keeps the indicator in step
                // with swipes.
                titleView.setOnClickListener { viewPager.currentItem = index }
                return titleView
            }
        }
        magicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun bindClickListeners() {
        // The back button closes the host activity.
        titleView.showBackBtn()!!.setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View) {
                hostActivity?.finish()
            }
        })
        // The more icon opens the actions list; the share icon goes through onMoreClicked.
        titleView.setRightIconBtn(SkinResources.getProvider().getDrawable2(R.drawable.icon_20px_more), View.OnClickListener {
            punchHelper.showListDialog(hostActivity, childFragmentManager, message)
        })
        titleView.setRightIconBtn1(SkinResources.getProvider().getDrawable2(R.drawable.icon_20px_share), View.OnClickListener {
            onMoreClicked()
        })
        moreTv.setOnClickListener {
            PunchCardActions.openDetail(hostActivity, message)
        }
        // The banner hides on tap even without a punch card, but the notice screen opens only when
        // one exists, with the admin flag and classroom id.
        new_msg_container.setOnClickListener {
            val msg = message
            if (msg != null) {
                new_msg_container.visibility = View.GONE
                if (msg.punchcard != null) {
                    PunchNoticeMsgActivity.start(hostActivity, msg.punchcard.id, MessagePermissions.isClassroomAdmin(msg), msg.classroomId)
                }
            }
        }
        calendarTv.setOnClickListener {
            if (message != null) {
                PunchCardCalendarActivity.start(hostActivity, message!!)
            }
        }
        // The action is chosen by comparing the current label with the strings set in
        // renderPunchStatus; any other label does nothing.
        bottomPunchTv.setOnClickListener {
            val text = bottomPunchTv.text
            if (text == resources.getString(R.string.punch_card_to_punch)) {
                startPunchByMode(false)
            } else if (text == resources.getString(R.string.continue_participate)) {
                openPartakeMessageByFlag(false)
            } else if (text == resources.getString(R.string.punch_view_result)) {
                openSurveyPunchByFlag(false)
            }
        }
        replenishView.setOnClickListener {
            startPunchByMode(true)
        }
        // The title only changes on transitions: a move to IDLE from a state other than EXPANDED
        // restores the category title, and a move to COLLAPSED shows the card title on the left.
        // For example, COLLAPSED to IDLE restores it while EXPANDED to IDLE does not.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, state: Int) {
                val currentState = AppBarStateHelper.resolveState(appBarLayout, state)
                when (currentState) {
                    "IDLE" -> if (currentState != scrollState && scrollState != "EXPANDED") {
                        titleView?.setTitleText(PunchCardActions.getCategoryTitleRes(message))
                        titleView?.setTitleTextAnimate()
                    }
                    "COLLAPSED" -> if (currentState != scrollState) {
                        val msg = message
                        if (msg != null) {
                            titleView?.setLeftTitleText(PunchCardActions.getPunchcardTitle(msg))
                            titleView?.setLeftTitleTextAnimate()
                        }
                    }
                    else -> {

                    }
                }
                // Stored on every callback so each transition is handled once.
                scrollState = currentState
            }
        })
    }

    /**
     * Fast-punch cards open the survey punch screen and all others open the partake screen;
     * replenish is passed to both.
     */
    private fun startPunchByMode(replenish: Boolean) {
        if (message != null && message!!.punchcard != null && message!!.punchcard.isFastPunch) {
            openSurveyPunchByFlag(replenish)
        } else {
            openPartakeMessageByFlag(replenish)
        }
    }

    private fun openPartakeMessageByFlag(replenish: Boolean) {
        if (hostActivity != null && message != null) {
            PartakeMessageActivity.launch(hostActivity!!, message!!, replenish)
        }
    }

    private fun openSurveyPunchByFlag(replenish: Boolean) {
        if (hostActivity != null && message != null) {
            PartakeSurveyPunchActivity.launch(hostActivity!!, message!!, -1, replenish)
        }
    }

    /**
     * NEEDLESS and LAST_DAY go straight to the share dialog with a freshly computed day; other
     * modes get the share menu.
     */
    private fun onMoreClicked() {
        if (punchMode == "NEEDLESS" || punchMode == "LAST_DAY") {
            val day = PunchStatusHelper.getPassNatureDay(message)
            punchHelper.showShareDialog(childFragmentManager, message, day, activity)
        } else {
            showMoreDialog()
        }
    }

    private fun showMoreDialog() {
        // The first two entries of the string array label the two share items, so the array needs
        // at least two.
        val contentArrayList = resources.getStringArray(R.array.punch_card_detail_more_list).toList()
        BottomDialogService.peekInstance().createDialog(hostActivity)
                .addItem(contentArrayList[0], BottomDialogListener {
                    it.dismiss()
                    val day = PunchStatusHelper.getPassNatureDay(message)
                    punchHelper.showShareDialog(childFragmentManager, message, day, activity)
                }, R.string.share_personal_habits_report_20097_9)
                .addItem(contentArrayList[1], BottomDialogListener {
                    it.dismiss()
                    // refreshEnabled is cleared before the request so the dialog shown for this
                    // share gets false; a message change sets it back.
                    refreshEnabled = false
                    viewModel.shareTodayHabits(message!!.punchcard.id)
                }, R.string.share_today_habits_report_20097_11)
                .addItem(R.string.common_cancel, DialogDismissListener())
                .setCancelable(true)
                .show(childFragmentManager, "PunchCardHomeMemberMoreShareBottomDialog")
    }

    /**
     * Used for the cancel item; it only dismisses the dialog.
     */
    private class DialogDismissListener : BottomDialogListener {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    private fun updatePunchStatus(message: Message) {
        // The receipt status comes from the message alone, so it is re-run whenever a new message
        // arrives.
        renderPunchStatus(PunchStatusChecker.getReceiptStatus(message))
    }

    /**
     * Punched shows "view result" for fast-punch cards and "continue participate" otherwise; these
     * labels drive the bottom button click. UnPunch shows the "to punch" label. OverPunch prefixes
     * the title with a finish icon and hides the remaining time. Other statuses change nothing
     * locally.
     */
    private fun renderPunchStatus(status: PunchReceipt.PunchReceiptStatus) {
        when (status) {
            PunchReceipt.PunchReceiptStatus.Punched -> {
                bottomPunchView.visibility = View.VISIBLE
                bottomPunchTv.text = resources.getString(if (message?.punchcard?.isFastPunch == true) R.string.punch_view_result else R.string.continue_participate)
                descTv.text = resources.getString(R.string.punch_card_status_punched_today)
                if (message?.punchcard?.isFastPunch == true) {
                    bottomPunchTv.background = SkinResources.getProvider().getDrawable2(R.drawable.shape_punch_card_home_end_bg)
                    bottomPunchTv.setTextColor(SkinResources.getProvider().getColor2(R.color.com_title_color))
                } else {
                    bottomPunchTv.background = SkinResources.getProvider().getDrawable2(R.drawable.shape_punch_card_to_punch)
                    bottomPunchTv.setTextColor(SkinResources.getProvider().getColor2(R.color.btn_yellow_text_color))
                }
            }
            PunchReceipt.PunchReceiptStatus.UnPunch -> {
                bottomPunchView.visibility = View.VISIBLE
                bottomPunchTv.text = resources.getString(R.string.punch_card_to_punch)
                bottomPunchTv.background = SkinResources.getProvider().getDrawable2(R.drawable.shape_punch_card_to_punch)
                bottomPunchTv.setTextColor(SkinResources.getProvider().getColor2(R.color.btn_yellow_text_color))
                descTv.text = resources.getString(R.string.punch_card_today_not_punch)
            }
            PunchReceipt.PunchReceiptStatus.OverPunch -> {
                // Returning here also skips the top-area status update below.
                val msg = message ?: return
                titleTv.text = SpanUtils().appendImage(SkinResources.getProvider().getDrawable2(R.drawable.icon_details_finish), 2)
                        .append(" ")
                        .append(PunchCardActions.getPunchcardTitle(msg))
                        .build()
                overTimeTv.visibility = View.GONE
            }
            else -> {

            }
        }
        // The top area receives every status, including ones not drawn here.
        topAreaFragment?.setStatus(status)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results are forwarded to the pager adapter for its pages.
        pagerAdapter?.dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        // Helpers and the view model are released before the view is torn down.
        stateHelper.cancel()
        punchHelper.clear()
        viewModel.clear()
        super.onDestroyView()
    }
}
