/*
 * Shows the detail screen for one activity message that arrives as a serialized argument: title
 * and expiry labels, remaining time, receipt and feedback counts, a participate button and an
 * embedded result list. onViewCreated reads the message, then initHeader binds the views,
 * subscribes to events and attaches the result fragment, after which the title bar and session
 * share values are set. The message field is shared state that the update listeners replace when a
 * newer copy arrives. The pull-to-refresh spinner, new-reply badge and finished count are driven
 * by callbacks from the child result fragment, while menu, share and navigation actions hand the
 * current message on to other activities and helpers.
 */
package org.ixnozo.blackboard.android.features.message.activity.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomMessageFacade
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.growth.GrowthGetListRequest
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.growth.GrowthRecord
import com.ixravel.logic.present.CommentDraft2
import com.ixravel.logic.present.MessageFilter

import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.frag_activity_detail.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ImageViewFactory
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.growth.support.MessageRoles
import org.ixnozo.blackboard.android.features.message.activity.activity.ActivitiesSettingsActivity
import org.ixnozo.blackboard.android.features.growth.activity.GrowthReplyActivity
import org.ixnozo.blackboard.android.features.message.common.activity.BaseMsgDetailActivity
import org.ixnozo.blackboard.android.features.message.common.helper.MessageActionHelper
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.notice.adapter.MessageDetailAdapter
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.features.message.notice.fragment.ListBottomSheetDialogFragment
import org.ixnozo.blackboard.android.features.message.partake.activity.PartakeMessageActivity
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.ShareBottomDialogFragment
import org.ixnozo.blackboard.android.features.message.receipt.activity.FeedbackConditionActivity
import org.ixnozo.blackboard.android.support.helper.AppBarStateHelper
import org.ixnozo.blackboard.android.support.share.ShareBean
import org.ixnozo.blackboard.android.support.share.ShareHelper
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.SessionCache
import org.ixnozo.blackboard.android.utils.SpanUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class ActivityDetailFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated before any other method runs, so reading it earlier throws;
     * MESSAGE_UPDATE events and the message-change listener later swap in updated copies.
     */
    private lateinit var message: Message

    /**
     * Created only when the message has an activity; otherwise it stays null and reload, quick
     * light-up and result forwarding do nothing through the safe calls.
     */
    private var resultFragment: ActivityResultFragment? = null

    /**
     * Badge count of new replies: set from the result fragment callback and raised by each
     * CommentDraft2 score, then clamped at zero when shown.
     */
    private var newMsgCount = 0
    /**
     * Result count shown in tv_finish_number: set from the result fragment callback and increased
     * by one for each SEND_ACTIVITY_RESULT_SUCCESS event.
     */
    private var finishNumber = 0

    /**
     * Short header title, put back in the title bar when the app bar returns to IDLE.
     */
    private var title = ""
    private val messageHelper = MessageActionHelper()
    /**
     * Last app bar state, compared with each new state so the title animations run only on a
     * change of state.
     */
    private var appBarState = "IDLE"

    private var noticeDelegate: NoticeDelegate = NoticeDelegate()
    private val adapter = MessageDetailAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.frag_activity_detail,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast fails if the argument is missing or not a Message; create() is the shown way to
        // supply it.
        message = arguments?.getSerializable("message") as Message
        setupShareInfo()
        // initHeader uses the views of frag_activity_detail, so it can only run after onCreateView
        // has inflated them.
        initHeader()
        setupTitleBar()
        setupShareInfo()
    }


    private fun initHeader() {
        // The title is the category's name without its first character: 晓活动 gives 活动.
        title = message.category.getName()?.substring(1, 3).toString()
        titleView.setTitleText(title)

        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(t: View) {
                hostActivity?.finish()
            }
        })
        bindViews()
        subscribeEvents()
        setupActivityActions()
        initImageList(message)
    }

    private fun initImageList(message: Message) {
        // With nested scrolling off, the list moves together with its scrolling parent instead of
        // scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.adapter = adapter
        // The child fragment manager ties the adapter's dialogs to this fragment's lifecycle.
        adapter.setFragmentManager(childFragmentManager)
        adapter.setMessage(message)

        // Creating, loading and paging the images are all delegated to noticeDelegate; bindImages
        // receives the tapped index together with the whole list.
        adapter.setImageListener(object : ImageViewFactory<Image> {
            override fun createImageView(context: Context): ImageView {
                return noticeDelegate.createImageView(context)
            }

            override fun bindImage(view: ImageView, item: Image, position: Int) {
                noticeDelegate.loadImage(view, item, position)
            }

            override fun bindImages(view: ImageView, index: Int, images: List<Image>) {
                noticeDelegate.showImagePager(view, index, images)
            }

        })
    }

    private fun bindViews() {
        initRefresh()
        updateExpireText()
        refreshList()
        updateTimeLeft()
        updateReceipts()
    }

    private fun initRefresh() {
        this.smartRefreshLayout.setEnableLoadMore(false)
        this.smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                reloadResultFragment()
            }
        })
    }

    private fun updateExpireText() {
        // A non-positive expiry means no limit; otherwise it is compared in epoch milliseconds, so
        // with an expiry of 1000 and a current time of 2000 the title gets the finish icon.
        if (message.messageExpireTime > 0) {
            if (System.currentTimeMillis() >= message.messageExpireTime) {

                titleTv.text = SpanUtils().appendImage(
                    SkinResources.get().getDrawable2(R.drawable.icon_details_finish),
                    2
                ).append(" ").append(buildTitle(message)).create()
                return
            }
        }
        titleTv.text = buildTitle(message)
    }

    private fun refreshList() {
        classroomNameTv.text = buildClassroomName(message)
        // With no sender the label keeps its previous text; the current user's own messages show
        // the "me" string instead of a name.
        message.sender?.let { sender ->

            senderNameTv.text = if (sender.id == Myself.get().userId) {
                senderNameTv.context.resources.getString(R.string.me)
            } else {
                sender.displayName
            }
        }
    }

    private fun updateTimeLeft() {
        // An expired message hides the label and returns early; a non-positive expiry falls
        // through to the no-limit text.
        if (message!!.messageExpireTime > 0) {
            if (message!!.messageExpireTime <= 0) {
                tv_msg_time_left.visibility = View.GONE
                return
            } else {
                if (System.currentTimeMillis() >= message!!.messageExpireTime) {
                    tv_msg_time_left.visibility = View.GONE
                    return
                }
            }
        }
        val expireTime = message!!.messageExpireTime
        if (expireTime <= 0) {
            tv_msg_time_left.text = getString(R.string.no_limit_time)
        } else {
            // DateUtils counts the days from now until expiry, and that count is put into the
            // msg_remain_time string.
            val remainingDays =
                DateUtils.countDaysBetween(System.currentTimeMillis(), expireTime)
            val remainText = getString(R.string.msg_remain_time, remainingDays)
            tv_msg_time_left.text = remainText
        }

    }

    private fun updateReceipts() {
        val receipt = message.receipt
        var eyeText = ""
        val activity = message.activity
        if (receipt != null) {
            // Both the eye and read labels show numerator/total taken from the receipt.
            eyeText = String.format("%d/%d", receipt.receipted, receipt.total)

        }
        eyeTv.text = eyeText

        if (activity != null && receipt != null) {
            eyeTv.text = String.format("%d/%d", receipt.receipted, receipt.total)
            readTv.text = String.format("%d/%d", receipt.feedbacked, receipt.total)

            val expireTime = activity.expireTime
            val myTime = System.currentTimeMillis()
            // 已过期，或 全部回执
            if (expireTime in 1..(myTime - 1) || receipt.receipted == receipt.total) {
                remindTv.text = getString(R.string.msg_today_statistic)
            }
            // 没过期，且未全部回执
            else {
                remindTv.text = getString(R.string.notice_remind)
            }

        } else {
            // When there is a receipt but no activity, this still forces eyeTv to 0/0, replacing
            // the text set above.
            eyeTv.text = "0/0"
            readTv.text = "0/0"
        }



        eyeTv.setOnClickListener {
            EventDispatcher.trackClick(it)
            // The eye count opens FeedbackConditionActivity with 0; the read count and the remind
            // text both open it with 1.
            FeedbackConditionActivity.start(hostActivity, message, 0)
        }

        // readTv is set again here from the receipt alone, so with a receipt but no activity it
        // shows feedbacked/total rather than the 0/0 set above.
        var text = "0/0"
        if (receipt != null) {
            text = String.format("%d/%d", receipt.feedbacked, receipt.total)
        }

        // Without a receipt this keeps the "0/0" fallback set above.
        readTv.setText(text)
        readTv.setOnClickListener {
            EventDispatcher.trackClick(it)
            FeedbackConditionActivity.start(hostActivity, message, 1)
        }

        remindTv.setOnClickListener {
            EventDispatcher.trackClick(it)
            FeedbackConditionActivity.start(hostActivity, message, 1)
        }

        // The setting entry is shown only for the user's own messages, matching the isFromMine
        // check in setupActivityActions.
        tv_msg_setting.setVisibility(if (message.isFromMine) View.VISIBLE else View.GONE)
        tv_msg_setting.setText(getString(R.string.activity_setting))

        tv_msg_setting.setOnClickListener {
            EventDispatcher.trackClick(it)
            // The local val activity holds message.activity, so this.activity is needed to reach
            // the fragment's host activity.
            ActivitiesSettingsActivity.start(this.activity, message)
        }
    }

    private fun setupActivityActions() {
        rl_activity_header.visibility = View.VISIBLE

        val roles = MessageRoles()
        tv_msg_setting.visibility = if (message.isFromMine) View.VISIBLE else View.GONE
        // Teacher controls and quick light-up show only when MessageRoles does not classify the
        // message as someone else's.
        ll_teacher_permission.visibility =
            if (roles.isOthersMessage(message)) View.GONE else View.VISIBLE
        tv_quick_light_up.visibility =
            if (roles.isOthersMessage(message)) View.GONE else View.VISIBLE
        updateParticipateState()

        submitBtn.setOnClickListener {
            EventDispatcher.trackClick(it)
            openPartakeMessage()
        }

        // This must follow updateParticipateState, which makes submitRoot visible for others'
        // messages; an expired activity hides it again.
        if (message.activity != null && message.activity!!.isExpired) {
            submitRoot.visibility = View.GONE
        }




        if (message.activity != null) {
            // 活动未公开且不是自己发的，只查询自己提交的结果
            val requestUserId =
                if (message.activity != null && (message.activity!!.isOpen || message.isFromMine)) null else Myself.get().userId
            val request = GrowthGetListRequest.createRequestByActivityUser(
                Myself.get().userId, message.id, requestUserId
            )

            resultFragment = ActivityResultFragment.newInstance(
                request, GrowthGetListRequest.RequestMode.ACTIVITY_QUERY,
                message
            )
            resultFragment?.setReadOnly(true)
            // commit() is scheduled rather than run immediately, so the listeners set below are
            // already attached when the child fragment starts.
            childFragmentManager
                .beginTransaction()
                .replace(
                    R.id.fl_result, resultFragment!!,
                    "ActivityResultFragment"
                )
                .commit()

            resultFragment?.setOnParticipateListener(object :
                ActivityResultFragment.OnParticipateListener {
                override fun onParticipate() {
                    openPartakeMessage()
                }
            })

            resultFragment?.setOnNewsNumAndResultNumListener(object :
                ActivityResultFragment.OnNewsNumAndResultNumListener {
                override fun onRefreshFinished() {
                    smartRefreshLayout.finishRefresh()
                }

                // A single callback updates both the new-reply badge and the finished count.
                override fun onNewsNumChanged(newNum: Int, resultNum: Int) {
                    newMsgCount = newNum
                    updateNewMsgView()
                    finishNumber = resultNum
                    updateFinishNumber()
                }

            })

            tv_quick_light_up.setOnClickListener {
                EventDispatcher.trackClick(it)
                resultFragment?.quickLightUp(message.id)
            }
        }
    }

    /**
     * Every subscription and listener is registered through addDisposable from BaseFragment.
     */
    private fun subscribeEvents() {
        addDisposable(
            RxBusUtils.getOrCreateSubject(
                this,
                "SEND_ACTIVITY_RESULT_SUCCESS", GrowthRecord::class.java
            )
                .subscribe(object : io.reactivex.functions.Consumer<GrowthRecord> {
                    override fun accept(t: GrowthRecord) {
                        // A successful submission marks the message as joined, refreshes the
                        // button and receipt labels, and adds one to the finished count; stream
                        // errors go to ErrorLogger.
                        message.isParticipate = true
                        updateParticipateState()
                        updateReceipts()
                        finishNumber++
                        updateFinishNumber()
                    }
                }, ErrorLogger))

        val activityFacade = ClassroomMessageFacade.getInstance()
        addDisposable(activityFacade
            .observeMessages()
            .addListener(object : ValueListener.ValueListenerBase<CommentDraft2?>() {
                override fun onValue(value: CommentDraft2?) {
                    if (value != null) {
                        // Null drafts are ignored, and a negative score can lower the count: from
                        // 2, a score of -3 gives -1, which updateNewMsgView clamps to 0 and hides
                        // the badge.
                        newMsgCount += value.score
                        updateNewMsgView()
                    }
                }
            }))

        addDisposable(RxBusUtils.getOrCreateSubject(
            this,
            "MESSAGE_UPDATE",
            Message::class.java
        ).subscribe(object : io.reactivex.functions.Consumer<Message> {
            override fun accept(t: Message?) {
                // Only the title, names and time left are redrawn here; receipts and participation
                // state keep their earlier values.
                message = t!!
                updateExpireText()
                refreshList()
                updateTimeLeft()
            }
        }))


        val facade = MessageFacade.getInstance()
        val disposable = facade.observeMessageChanges()
            .addListener(object : ValueListener.ValueListenerBase<MessageFilter?>() {
                override fun onValue(filter: MessageFilter?) {
                    val newMessage =
                        MessageListLoader.findMessageById(filter, message.id)
                    val containsOld =
                        MessageListLoader.containsId(filter, message.id)
                    // An updated copy found by id replaces the field without redrawing any view;
                    // if the filter holds the id but no message, the host activity is finished
                    // unless it is already finishing.
                    if (newMessage != null) {
                        message = newMessage
                    } else if (containsOld) {
                        val currentActivity = activity
                        if (currentActivity != null && !currentActivity.isFinishing()) {
                            currentActivity.finish()
                        }
                    }
                }
            })
        addDisposable(disposable)
    }

    private fun reloadResultFragment() {
        resultFragment?.reload()
    }

    private fun openPartakeMessage() {
        // Both the submit button and the result fragment's participate callback go through this
        // check, so nothing opens for a missing or expired activity.
        if (message.activity != null && !message.activity!!.isExpired) {
            PartakeMessageActivity.launch(context!!, message)
        }
    }


    private fun updateParticipateState() {
        val roles = MessageRoles()
        // Others' messages show a joined or not-joined text and button label chosen by
        // isParticipate; for the user's own message the whole submit area is hidden.
        if (roles.isOthersMessage(message)) {
            if (message.isParticipate) {
                participateStateTv.text = getString(R.string.had_participated_activity)
                submitBtn.text = getString(R.string.punch_participate_continue)
                submitRoot.visibility = View.VISIBLE
            } else {
                participateStateTv.text = getString(R.string.you_has_not_participate)
                submitBtn.text = getString(R.string.msg_go_to_participate)
                submitRoot.visibility = View.VISIBLE
            }
        } else {
            submitRoot.visibility = View.GONE
        }
    }


    private fun updateFinishNumber() {
        tv_finish_number.text =
            context!!.getString(R.string.activity_result_num, finishNumber)
    }

    private fun updateNewMsgView() {
        if (newMsgCount < 0) {
            newMsgCount = 0
        }
        new_msg_container.visibility = if (newMsgCount > 0) View.VISIBLE else View.GONE
        tv_msg_counter.text = newMsgCount.toString()
    }

    private fun setupTitleBar() {
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(t: View) {
                hostActivity?.finish()
            }
        })

        // The menu icon is always shown, while the share icon is added only when the message is
        // not someone else's.
        titleView.setRightIconBtn(R.drawable.icon_20px_more, View.OnClickListener {
            EventDispatcher.trackClick(it)
            openListSheet()
        })
        val roles = MessageRoles()
        if (!roles.isOthersMessage(message)) {
            titleView.setRightIconBtn1(
                SkinResources.get().getDrawable2(R.drawable.icon_20px_share),
                View.OnClickListener {
                    EventDispatcher.trackClick(it)
                    openShareSheet()
                })
        }


        moreTv.setOnClickListener {
            EventDispatcher.trackClick(it)
            openMsgDetail()
        }

        new_msg_container.setOnClickListener {
            EventDispatcher.trackClick(it)
            // Only the badge is hidden; newMsgCount is not reset, so the next positive update
            // shows it again.
            new_msg_container.visibility = View.GONE
            hostActivity?.startActivity(Intent(hostActivity, GrowthReplyActivity::class.java).putExtra("activityId", message.id))
        }
        // IDLE to COLLAPSED shows the full title on the left with an animation; COLLAPSED back to
        // IDLE restores the short title, while EXPANDED to IDLE changes nothing. Any other state
        // is simply recorded.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
                val state = AppBarStateHelper.resolveState(appBarLayout, offset)
                when (state) {
                    "COLLAPSED" -> {
                        if (state != appBarState) {
                            titleView.setLeftTitleText(buildTitle(message))
                            titleView.setLeftTitleTextAnimate()
                        }
                    }
                    "IDLE" -> {
                        if (state != appBarState && appBarState != "EXPANDED") {
                            titleView.setTitleText(title)
                            titleView.setTitleTextAnimate()
                        }
                    }
                }
                appBarState = state
            }
        })
    }

    private fun buildTitle(message: Message)
            : String {
        // A null or blank title is replaced by the activity_title string holding the creation date
        // in month-day format.
        if (message.messageTitle.isNullOrBlank()) {
            return getString(
                R.string.activity_title,
                DateUtils.formatDate(Date(message.createTime), DateUtils.monthDayFormat)
            )
        }

        return message.messageTitle
    }

    companion object {
        /**
         * Puts the message under the "message" key that onViewCreated reads back.
         */
        fun create(msg: Message): ActivityDetailFragment {
            val args = Bundle().apply {
                putSerializable("message", msg)
            }
            val fragment = ActivityDetailFragment().apply {
                arguments = args
            }
            return fragment
        }
    }

    private fun openMsgDetail() {
        val activity = hostActivity
        BaseMsgDetailActivity.launch(activity, message!!)
    }

    private fun buildClassroomName(message: Message): String {
        // A classroom name is returned as it is; without one the result is a space followed by the
        // sender label.
        var text = message.classroom?.name
        if (text != null) return text.plus("")
        text = "".plus(" ")
            .plus(StringHelper.getSenderLabel(message))
        return text
    }

    private fun openListSheet() {
        // The helper's menu actions are copied into an ArrayList for the sheet; tapping one runs
        // it with the chosen string and then closes the sheet.
        val actions = messageHelper.getMenuActions(message)
        val bottomSheetDialogFragment = ListBottomSheetDialogFragment.newInstance(
            ArrayList(actions),
            message
        )

        bottomSheetDialogFragment.setItemClickListener(object : ItemClickListener<String> {
            override fun onItemClick(itemView: View, position: Int, bean: String) {
                messageHelper.performMenuAction(hostActivity!!, message, bean)
                bottomSheetDialogFragment.dismiss()
            }

        })
        bottomSheetDialogFragment.show(
            childFragmentManager,
            "ListBottomSheetDialogFragment"
        )

    }

    override fun onDestroyView() {
        // Pending helper requests are cancelled before the view goes away.
        messageHelper.cancelRequests()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on to the child result fragment, which may have started the activity
        // that returned them.
        resultFragment?.onActivityResult(requestCode, resultCode, data)
    }

    private fun openShareSheet() {
        // The sheet is shown on the host activity's fragment manager, so the host must be a
        // BaseActivity or the cast throws.
        val mShareTargets = ShareHelper.shareTargets
        var shareBottomDialogFragment = ShareBottomDialogFragment.newInstance()
        shareBottomDialogFragment.setShares(mShareTargets)
        shareBottomDialogFragment.listener = (object : ItemClickListener<ShareBean> {
            override fun onItemClick(itemView: View, position: Int, bean: ShareBean) {
                val activity = hostActivity as Activity
                ShareHelper.shareActivity(activity, message, bean)
            }
        })
        shareBottomDialogFragment.show(
            (hostActivity as BaseActivity).supportFragmentManager,
            "ActivityDetailFragment"
        )

    }

    /**
     * primaryId is 1 for the user's own message and 2 otherwise; secondaryId is -1 unless an
     * observer is viewing someone else's message, which gives 4.
     */
    private fun setupShareInfo() {
        val isMyself = message.isFromMine
        val isHasObServer = message.isObserver
        SessionCache.getInstance().primaryId = if (isMyself) 1 else 2
        SessionCache.getInstance().secondaryId =
            if (isMyself || !isHasObServer) -1 else 4

        // The expiry is stored only for others' messages, as an empty string when there is no
        // activity.
        if (!message.isFromMine) {
            SessionCache.getInstance().putValue(
                "expireTime",
                if (message.activity == null) "" else message.activity!!.expireTime.toString() + ""
            )
        }
        var senderId = message.senderId
        // An empty senderId falls back to the sender object's id; if both are empty, an empty
        // string is stored.
        if (message.sender != null && StringUtils.isEmpty(senderId)) {
            senderId = message.sender!!.id
        }
        SessionCache.getInstance()
            .putValue(
                "activityCreateBy",
                if (StringUtils.isEmpty(senderId)) "" else senderId
            )
        SessionCache.getInstance()
            .putValue("activityId", message.id)
    }
}
