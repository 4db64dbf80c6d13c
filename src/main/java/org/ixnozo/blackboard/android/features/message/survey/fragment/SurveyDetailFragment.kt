/*
 * Shows one survey message in detail: its title, sender, time left, receipt counts for observers
 * and senders, and an embedded SurveySubjectFragment that shows the questions and collects
 * answers. onActivityCreated reads the Message from the arguments, and setupTitle then binds the
 * views and fetches the SurveyV2. When the fetch returns, the fetched survey replaces
 * message.surveyV2, the child fragment is swapped in and the views are bound again. A
 * message-change subscription re-runs setupTitle for the same id, or finishes the activity.
 * Submitting posts the child's answers through MessageFacade, and request code 100 brings back
 * edits from the detail and setting screens.
 */
package org.ixnozo.blackboard.android.features.message.survey.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.rx.ViewClicks
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.function.Consumer
import com.ixravel.core.network.MessageContentUploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.AnswerSurveyRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.survey.AnswerSurvey
import com.ixravel.logic.model.survey.SurveyV2
import com.ixravel.logic.present.MessageFilter

import com.ixravel.core.function.Consumer as RxConsumer

import java.util.Date

import kotlinx.android.synthetic.main.frag_msg_home.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.activity.BaseMsgDetailActivity
import org.ixnozo.blackboard.android.features.message.common.helper.MessageActionHelper
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.notice.fragment.ListBottomSheetDialogFragment
import org.ixnozo.blackboard.android.features.message.receipt.activity.FeedbackConditionActivity
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveySettingActivity
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveySubjectFragment
import org.ixnozo.blackboard.android.features.message.survey.activity.SurveyV2ResultActivity
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.observer.ProgressDialogCallback
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.FaceUtils
import org.ixnozo.blackboard.android.utils.SpanUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 问卷详情
 */
class SurveyDetailFragment : BaseFragment() {

    companion object {

        /**
         * Puts the message into the arguments under "message", the key onActivityCreated reads
         * back with a non-null cast, so this factory is the expected way to create the fragment.
         */
        fun newInstance(message: Message): SurveyDetailFragment {
            val b = Bundle().apply {
                putSerializable("message", message)
            }
            return SurveyDetailFragment().apply {
                arguments = b
            }
        }
    }

    /**
     * Gives the bottom-sheet menu its actions and runs them; its pending requests are cancelled in
     * onDestroyView.
     */
    private val actionHelper = MessageActionHelper()
    /**
     * Assigned in onActivityCreated and later replaced by the change observer; its surveyV2 is
     * swapped for the fetched one once loading ends.
     */
    private lateinit var message: Message
    private var categoryName = ""
    /**
     * Stays null until the survey fetch returns, so submit clicks and forwarded activity results
     * do nothing before then.
     */
    private var subjectFragment: SurveySubjectFragment? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_msg_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        message = arguments?.getSerializable("message") as Message
        setupTitle()
        bindActions()
    }

    private fun setupTitle() {
        // Keeps only the characters at indexes 1 and 2 of the category name; for a name "ABCDE"
        // the title becomes "BC".
        categoryName = message.category.getName()?.substring(1, 3).toString()
        titleView.setTitleText(categoryName)
        titleView
                .showBackBtn()
                .setBackBtnOnClick(object : Consumer<View> {
                    override fun accept(value: View?) {
                        hostActivity?.finish()
                    }
                })

        // Binding and fetching both happen here, and setupTitle runs again on every matching
        // message change, so each change fetches the survey anew.
        bindViews()
        loadSurvey()
    }

    private fun bindViews() {
        bindTitleText()
        bindSenderInfo()
        refreshList()
        // 显示统计状态
        if (isObserverOrOwner(message) && !isPendingDelivery(message)) {
            bindReceiptSection()
        }
    }

    /**
     * 观察者或者创建者才可以看到
     */
    fun isObserverOrOwner(message: Message): Boolean {
        return message.isObserver || message.isFromMine
    }

    /**
     * 待发布
     */
    fun isPendingDelivery(message: Message): Boolean {
        // All three must hold: scheduled, a delivery time still in the future, and one later than
        // the timestamp. Example: deliveryTime = now + 1h and timestamp = now − 1min gives true.
        return message.isScheduled && message.deliveryTime - System.currentTimeMillis() > 0
                && message.deliveryTime > message.timestamp
    }

    private fun bindTitleText() {
        // An expire time of zero or less means no limit, so only a positive time already reached
        // marks the title with the finished icon.
        val isExpire = message.messageExpireTime > 0 && System.currentTimeMillis() >= message.messageExpireTime
        if (isExpire) {
            val span = SpanUtils()
                    .appendImage(SkinResources.getInstance().getDrawable2(R.drawable.icon_details_finish), 2)
                    .append(" ").append(buildTitle(message))
            titleTv.text = span.create()
        } else {
            titleTv.text = buildTitle(message)
        }
    }

    private fun bindSenderInfo() {
        classroomNameTv.text = getClassroomLabel(message)
        val sender = message.sender
        if (sender != null) {
            // When the sender is the logged-in user, the localized "me" string is shown instead of
            // the display name.
            val name = if (sender.id == Myself.get().userId) {
                senderNameTv.context.resources.getString(R.string.me)
            } else {
                sender.displayName
            }
            senderNameTv.text = name
        }
    }

    private fun refreshList() {
        val expireTime = message.messageExpireTime
        // Zero or negative means no limit, a time already passed shows an empty label, and
        // otherwise DateUtils.daysBetween gives the days left for the remaining-time string.
        tv_msg_time_left.text = when {
            expireTime <= 0 -> getString(R.string.no_limit_time)
            expireTime <= System.currentTimeMillis() -> ""
            else -> {
                val daysLeft = DateUtils.daysBetween(System.currentTimeMillis(), expireTime)
                getString(R.string.msg_remain_time, daysLeft)
            }
        }

    }

    private fun bindReceiptSection() {
        val feedbackable = message.receipt
        ll_teacher_permission.visibility = View.VISIBLE
        // Shown as "receipted/total", for example 12/30; with no receipt object both labels are
        // empty.
        eyeTv.text = if (feedbackable != null)
            String.format("%d/%d", feedbackable.receipted, feedbackable.total) else ""
        eyeTv.setOnClickListener {
            FeedbackConditionActivity.start(hostActivity, message, 0)
        }
        readTv.text = if (feedbackable != null) String.format("%d/%d", feedbackable.feedbacked, feedbackable.total) else ""
        readTv.setOnClickListener {
            FeedbackConditionActivity
                    .start(hostActivity, message, 1)
        }
        // A null receipt gives 0 == 0, so both checks count as complete and the remind label falls
        // through to the statistic text.
        val isFeedbackCheck = (feedbackable?.feedbacked
                ?: 0) == (feedbackable?.total ?: 0)
        val isReceiptChecked = (feedbackable?.receipted ?: 0) == (feedbackable?.total ?: 0)
        // The remind prompt appears only when the message has not expired and neither feedback nor
        // receipts are complete. Example: feedbacked 30/30 and receipted 12/30 makes
        // isFeedbackCheck true, which gives the statistic text.
        if (message.messageExpireTime > 0 && message.messageExpireTime <= System.currentTimeMillis()) {
            remindTv.text = getString(R.string.msg_today_statistic)
        } else if (!isFeedbackCheck && !isReceiptChecked) {
            remindTv.text = getString(R.string.notice_remind)
        } else {
            remindTv.text = getString(R.string.msg_today_statistic)
        }
        remindTv.setOnClickListener {
            FeedbackConditionActivity.start(hostActivity, message, 0)
        }
        // Expired messages and daily surveys return here, so tv_msg_setting keeps its layout state
        // and gets no click handler.
        if (message.messageExpireTime > 0 && message.messageExpireTime <= System.currentTimeMillis()) {
            return
        }
        if (message.surveyV2.isDaily) {
            return
        }
        tv_msg_setting.visibility = if (!message.isFromMine) View.GONE else View.VISIBLE
        tv_msg_setting.text = when (message.category) {
            Message.Category.SURVEY -> getString(R.string.survey_setting)
            else -> ""
        }
        tv_msg_setting.setOnClickListener {
            when (message.category) {
                // Request code 100 brings the edited message back to onActivityResult, which
                // copies its survey expiry time.
                Message.Category.SURVEY -> SurveySettingActivity.start(this, message, 100)
                else -> {
                }
            }
        }

    }


    private fun loadSurvey() {
        // 显示问卷部分
        parent_survey_title.visibility = View.VISIBLE
        // The result button is hidden when there is no survey, when it is not open, or when the
        // viewer is an observer or the sender.
        btn_view_survey_result.visibility =
                if (message.surveyV2 == null || message.surveyV2.isOpen == false
                        || isObserverOrSelf(message)
                )
                    View.GONE else View.VISIBLE
        btn_view_survey_result.setOnClickListener {
            openSurveyResult()
        }
        // Type 2 is passed to SurveySubjectFragment for observers and senders and 1 for members;
        // the same condition picks the full or the member fetch.
        val type = if (isObserverOrSelf(message)) {
            2
        } else {
            1
        }
        val result = if (isObserverOrSelf(message)) {
            MessageFacade.getInstance().fetchSurveyV2(message.surveyV2.id)
        } else {
            MessageFacade.getInstance().fetchSurveyV2Member(message.surveyV2.id)
        }
        // The loading dialog observes the same result, so it follows the fetch's progress.
        val dl = LoadingDialogCallback<SurveyV2>()
        result.addObserver(dl)
        // Registered with addLifecycleCallback so the subscription is bound to the fragment's
        // lifecycle.
        addLifecycleCallback(result.subscribe(object : ValueListener.ValueListenerBase<SurveyV2>() {
            override fun onValue(v: SurveyV2?) {
                val data = v as? SurveyV2 ?: return
                // Results that arrive after the fragment is detached are dropped before
                // childFragmentManager or the views are touched.
                if (!isAdded) return
                // The fetched survey takes the daily, anonymous and open flags from the message's
                // current survey before it replaces that survey.
                data.isDaily = message.surveyV2.isDaily
                data.isAnonymous = message.surveyV2.isAnonymous
                data.isOpen = message.surveyV2.isOpen
                message.surveyV2 = data
                subjectFragment = SurveySubjectFragment
                        .newInstance(type, data.replyList, data.isAnonymous, data.isAvailable,
                                false, message.classroomId)
                subjectFragment?.let {
                    it.setSurvey(data)
                    it.setMessage(message)
                }
                // replace drops any earlier subject fragment from a previous load, and
                // commitAllowingStateLoss avoids an exception if state has already been saved.
                childFragmentManager.beginTransaction().replace(R.id.fl_result, subjectFragment!!, SurveySubjectFragment::class.java.name).commitAllowingStateLoss()
                // show button
                bindSubmitButton(data, message.isParticipate)
                // Calls bindViews, not setupTitle, so the views are refreshed without starting
                // another fetch.
                bindViews()
            }
        }))

    }

    private fun openSurveyResult() {
        SurveyV2ResultActivity.start(requireContext(), message)
    }

    private fun bindActions() {
        // 返回
        titleView
                .showBackBtn()
                .setBackBtnOnClick(object : Consumer<View> {
                    override fun accept(value: View?) {
                        hostActivity?.finish()
                    }
                })
        titleView
                .setRightIconBtn(R.drawable.icon_20px_more) {
                    showMoreMenu()
                }
        // Opens the message detail with request code 100, the same code handled in
        // onActivityResult.
        moreTv.setOnClickListener {
            openMessageDetail()
        }
        // 监听消息变化
        addLifecycleCallback(MessageFacade.getInstance().observeMessageChanges().subscribe(object : ValueListener.ValueListenerBase<MessageFilter>() {
            override fun onValue(v: MessageFilter?) {
                val filter = v as MessageFilter
                // A filter holding a replacement for this id rebinds the screen. A filter that
                // contains the id with no message found for it finishes the activity, unless the
                // activity is already finishing.
                val newMessage = MessageListLoader.findMessageById(filter, message.id)
                val containsMessage = MessageListLoader.containsId(filter, message.id)
                if (isAdded && newMessage != null) {
                    message = newMessage
                    setupTitle()
                } else if (containsMessage) {
                    if (activity?.isFinishing == false) {
                        activity?.finish()
                    }
                }
            }
        }))

    }

    private fun bindSubmitButton(data: SurveyV2?, hasAnswered: Boolean) {
        // && binds tighter than ||, so the submit area stays hidden for observers and senders, and
        // for any message whose positive expire time has passed.
        if (isObserverOrSelf(message)
                || message.messageExpireTime > 0 && message.messageExpireTime <= System.currentTimeMillis()) {
            return
        }
        submitRoot.visibility = View.VISIBLE
        participateStateTv.text =
                if (hasAnswered) getString(R.string.you_has_participated) else getString(R.string.you_has_not_participate)
        submitBtn.text =
                getString(if (hasAnswered) R.string.continue_submit_result else R.string.submit_result)
        submitBtn.background = if (hasAnswered) {
            SkinResources.getInstance().getDrawable2(R.drawable.survey_participated_btn_bg)
        } else {
            SkinResources.getInstance().getDrawable2(R.drawable.bg_yellow_normal_button_selector)
        }
        // collectAnswers returning null stops the submit; a null survey sends an empty id.
        ViewClicks.setClickListener(submitBtn, RxConsumer<View> {
            subjectFragment?.collectAnswers()?.let {
                submitAnswers(data?.id ?: "", it)
            }
        })

    }

    private fun buildTitle(message: Message): CharSequence {
        var titleText: CharSequence = FaceUtils.toSpanned(message.messageTitle)
        // An empty title falls back to the survey title string with the creation date in month-day
        // format.
        if (StringUtils.isEmpty(titleText)) {
            titleText = getString(R.string.survey_title, DateUtils.format(Date(message.createTime), DateUtils.MONTH_DAY_FORMAT))
        }
        return titleText
    }

    private fun openMessageDetail() {
        BaseMsgDetailActivity.launchFromFragment(this, message, 100)
    }

    private fun getClassroomLabel(message: Message): String? {
        // Uses the classroom name when there is one, otherwise the sender label with a leading
        // space.
        return if (message.classroom?.name != null) {
            message.classroom?.name
        } else " " + StringHelper.getSenderLabel(message)
    }

    private fun showMoreMenu() {
        // Captures the current message so the menu acts on the message shown at opening, even if
        // the observer replaces the field meanwhile.
        val msg = message
        val actions = actionHelper.getMenuActions(msg)
        val fragment = ListBottomSheetDialogFragment
                .newInstance(ArrayList<String>(actions), msg)
        fragment.setItemClickListener(object : ItemClickListener<String> {
            override fun onItemClick(view: View, position: Int, item: String) {
                actionHelper.performMenuAction(hostActivity, msg, item)
                fragment.dismiss()
            }
        })
        fragment.show(childFragmentManager, "ListBottomSheetDialogFragment")
    }

    private fun isObserverOrSelf(message: Message): Boolean {
        return message.isObserver || message.isFromMine
    }

    override fun onDestroyView() {
        // Pending menu-action requests are cancelled before the view is torn down.
        actionHelper.cancelRequests()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the subject fragment first, whatever its request code.
        subjectFragment?.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                // Only the survey expiry time is copied from the returned message, and refreshList
                // then works out the remaining-time label again.
                val tmp = (data?.getSerializableExtra("message") as? Message)
                        ?: return
                if (tmp.surveyV2 != null) {
                    message.surveyV2.expiredTime = tmp.surveyV2.expiredTime
                    refreshList()
                }
            }
        }
    }

    /**
     * 提交
     */
    private fun submitAnswers(id: String, replies: ArrayList<AnswerSurvey>) {
        val answerSurvey = AnswerSurveyRequest().apply {
            this.replyList = replies
            this.messageId = message.id
        }
        // Checked before the request is sent; only uploads with files get the progress dialog.
        val hasFiles = MessageContentUploader.hasFilesToUpload(answerSurvey)
        val result = MessageFacade.getInstance().answerSurvey(answerSurvey, message.id, id)
        val ac = result.subscribe(object : ValueListener.ValueListenerBase<WithProgress<BooleanResponse>>() {
            override fun onValue(v: WithProgress<BooleanResponse>?) {
                val response = v as WithProgress<BooleanResponse>
                // The success toast is shown only when the response has data and the host, cast to
                // BaseActivity, has not been destroyed.
                if (response.data != null && activity != null && !(activity as BaseActivity).isActivityDestroyed) {
                    ToastHelper.ToastUtils.show(R.string.common_commit_success)
                }
            }
        })
        if (hasFiles) {
            // The progress dialog gets a RequestCanceller around the subscription's action, so
            // cancelling the dialog runs that action.
            result.addObserver(ProgressDialogCallback(hostContext, hasFiles, RequestCanceller(ac)))
        }
        addLifecycleCallback(ac)
    }

    /**
     * Adapts an Action into a Task for ProgressDialogCallback; with a null action, execute does
     * nothing.
     */
    private class RequestCanceller(val action: Action?) : Task {
        override fun execute() {
            action?.run()
        }
    }
}
