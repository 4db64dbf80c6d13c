/*
 * Shows the feedback state of a homework message. Receipts arrive as arguments or through
 * updateReceipts, are split into two sections and turned into MessageReceiptItem rows, and are
 * handed to MessageReceiptAdapter along with pie-chart counts. While building rows, it resolves
 * each child's family members from the local classroom cache. Members that are missing or have no
 * mobile are fetched through ReceiptRepository and merged back by child name when classroomUsers
 * emits. Row and chart callbacks use that child-name map to call, chat, send voice or SMS notices,
 * or open a result or test-paper report. Arguments set by newInstance are read in onCreate, before
 * onViewCreated builds the list.
 */
package org.ixnozo.blackboard.android.features.message.homework.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.skin.SkinResources
import com.common.module.view.ToastUtils
import com.ixravel.commons.ListSorter
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.response.HomeworkReceiptResponse
import com.ixravel.logic.http.response.MessageReceiptDetailResponse
import com.ixravel.logic.http.response.MessageReceiptPersonalResponse
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.HomeworkResultMark
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.User
import com.ixravel.logic.model.homework.JyyTestPaperUrlRequest
import com.ixravel.logic.statistics.StatisticTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.text.Collator
import java.util.Comparator
import java.util.concurrent.TimeUnit
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity
import org.ixnozo.blackboard.android.features.classroom.fragment.MemberRemindSheetDialogFragment
import org.ixnozo.blackboard.android.features.message.common.helper.ReminderTextHelper
import org.ixnozo.blackboard.android.features.message.common.model.MemberRemind
import org.ixnozo.blackboard.android.features.message.common.model.MessageReceiptItem
import org.ixnozo.blackboard.android.features.message.common.model.MessageReceiptState
import org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkResultDetailActivity
import org.ixnozo.blackboard.android.features.message.homework.activity.TestPaperWebActivity
import org.ixnozo.blackboard.android.features.message.homework.adapter.MessageReceiptAdapter
import org.ixnozo.blackboard.android.features.message.homework.widget.HomeworkPieChartView
import org.ixnozo.blackboard.android.features.message.receipt.stats.MsgPieChartData
import org.ixnozo.blackboard.android.features.message.receipt.viewmodel.ReceiptRepository
import org.ixnozo.blackboard.android.ui.adapter.UserItemListener
import org.ixnozo.blackboard.android.ui.dialog.OutterLoadingDialog
import org.ixnozo.blackboard.android.ui.dialog.UserListDialog
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 作业反馈
 */
class HomeworkConditionFragment : BaseFragment() {

    /**
     * Created on first use only, so test-paper loads share one dialog, which both the success and
     * error paths of loadTestPaperReport dismiss.
     */
    private val loadingDialog: OutterLoadingDialog by lazy { OutterLoadingDialog(getContext()) }

    private lateinit var message: Message
    /**
     * Both receipts may be null. They are replaced as a pair by updateReceipts, and loadReceipts
     * builds rows only when messageReceipt is present.
     */
    private var messageReceipt: MessageReceiptDetailResponse? = null
    private var homeworkReceipt: HomeworkReceiptResponse? = null
    /**
     * True when the message is observed, or otherwise when the current user sent it. The adapter
     * receives this once, when it is first created.
     */
    private var isSenderOrObserver = false

    private lateinit var adapter: MessageReceiptAdapter
    /**
     * Recipients of the most recent showNotifyOptions call, read later by the throttled
     * noticeSubject subscriber.
     */
    private var pendingUserIds: List<String>? = null

    /**
     * Rows from sections whose unParticipate flag is false, sorted by ContentUtils.sortContacts.
     * The pie-chart listener shows this list when its flag is true.
     */
    private val listUnreadData = ArrayList<MessageReceiptItem>()
    /**
     * Rows from sections whose unParticipate flag is true, sorted by child name in refreshList.
     * This is the list the adapter shows by default.
     */
    private val listReadData = ArrayList<MessageReceiptItem>()
    /**
     * Receipts from unParticipate sections that are not the current user's own. Their family user
     * ids form the recipient list of the pie-chart notify action.
     */
    private val personalResponses = ArrayList<MessageReceiptPersonalResponse>()


    /**
     * Read once when the fragment is constructed and used only to decide isSenderOrObserver.
     */
    private val userId: String = Myself.get().getUserId()
    private val noticeSubject: PublishSubject<String> = PublishSubject.create()
    private val receiptState = ArrayList<MessageReceiptState>()
    private val receiptViewModel = ReceiptRepository()


    /**
     * Family members per child name. collectFamilyUsers seeds it with cached users that have a
     * mobile, and mapUsersByChildName appends users fetched later. A later receipt with the same
     * child name replaces the earlier entry.
     */
    private val usersByChildName: MutableMap<String, MutableList<User>> = HashMap()
    /**
     * Maps each fetched user id back to its child name, so fetched users can be filed under the
     * right entry of usersByChildName.
     */
    private val childNameByUserId: MutableMap<String, String> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // The cast fails if the message extra is absent. The receipt extras below are tested
            // with is, so a null put by newInstance simply leaves the field null.
            this.message = args.getSerializable("EXTRA_MESSAGE") as Message
            val messageReceipt = args.getSerializable("EXTRA_MESSAGE_RECEIPT")
            if (messageReceipt is MessageReceiptDetailResponse) {
                this.messageReceipt = messageReceipt
            }
            val homeworkReceipt = args.getSerializable("EXTRA_HOMEWORK_RECEIPT")
            if (homeworkReceipt is HomeworkReceiptResponse) {
                this.homeworkReceipt = homeworkReceipt
            }
            isSenderOrObserver = if (!message.isObserver) message.senderId == userId else true
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_feedback_condition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rows are built before the observers are attached. Because LiveData hands the latest
        // value to a new observer, classroom users requested during loadReceipts are still
        // delivered.
        loadReceipts()
        observeLiveData()
        subscribeNotice()

        // This only shows the empty-state layout over the list; the rows built above stay in
        // place.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            val emptyCl = view.findViewById<ConstraintLayout>(R.id.emptyCl)
            emptyCl.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.emptyContentTv).setCompoundDrawablesWithIntrinsicBounds(null, SkinResources.getInstance().getDrawable2(R.drawable.img_100px_no_network), null, null)
            view.findViewById<TextView>(R.id.emptyContentTv).text = resources.getString(R.string.network_error_content)
        }
    }


    private fun subscribeNotice() {
        // throttleFirst passes the first value in each 500 ms window and drops the rest, so rapid
        // repeats send one notice. Values other than NOTICE_VOICE and NOTICE_SMS are ignored.
        val subscribe = noticeSubject
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { s ->
                    val userIds = pendingUserIds
                    // Nothing is sent until showNotifyOptions has stored a non-empty recipient
                    // list.
                    if (userIds != null && !userIds.isEmpty()) {
                        if ("NOTICE_VOICE" == s) {
                            receiptViewModel.sendNotice(true, message, userIds)
                        } else if ("NOTICE_SMS" == s) {
                            receiptViewModel.sendNotice(false, message, userIds)
                        }
                    }
                }
        addDisposable(subscribe)
    }

    private fun loadReceipts() {
        // A network type of 0 is treated as no connection. The toast is only a warning; rows are
        // still built from the receipt already held.
        if (NetworkUtils.getNetworkType(context) == 0) {
            ToastUtils.show(R.string.network_unavailable)
        }
        if (messageReceipt != null) {
            val receiptItems = buildReceiptItems(messageReceipt!!, homeworkReceipt)
            applyReceiptSections(receiptItems)
        }
    }


    /**
     * Always returns two sections. The first holds homework personalResultStats, falling back to
     * the message's participate list when there is no homework receipt. The second holds
     * noParticipate.
     */
    private fun buildReceiptItems(messageReceipt: MessageReceiptDetailResponse,
                                  homeworkReceipt: HomeworkReceiptResponse?): ArrayList<MessageReceiptState> {
        val unParticipate = ArrayList<MessageReceiptState>()
        unParticipate.add(MessageReceiptState(5, true, false,
                homeworkReceipt?.personalResultStats ?: messageReceipt.participate))
        unParticipate.add(MessageReceiptState(0, false, true, messageReceipt.noParticipate))
        return unParticipate
    }

    private fun observeLiveData() {
        // Fires after loadClassroomUsers completes for the ids gathered in applyReceiptSections.
        receiptViewModel.classroomUsers.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                mapUsersByChildName(it)
            }
        })
        receiptViewModel.noticeResult.observe(viewLifecycleOwner, Observer { result ->
            if (result != null) {
                var message = result.message
                // A blank or null server message is replaced by the generic success text, so every
                // non-null result produces a toast.
                if (message == null || message.isBlank()) {
                    message = resources.getString(R.string.feedback_notice_send_success)
                }
                ToastUtils.show(message)
            }
        })
    }

    private fun mapUsersByChildName(classroomUsers: List<User>) {
        // Users whose id was never recorded as pending, or whose child has no entry yet, are
        // skipped.
        classroomUsers.forEach { item ->
            val childName = childNameByUserId[item.id]
            if (childName != null) {
                val users = usersByChildName[childName]
                if (users != null) {
                    users.add(item)
                    usersByChildName[childName] = users
                }
            }
        }
    }

    /**
     * Only the read list is sorted here, because applyReceiptSections has already sorted the
     * unread list with ContentUtils.
     */
    private fun refreshList() {
        sortLists(listReadData)

        // The adapter is left untouched when both lists are empty, so an empty result does not
        // clear rows shown earlier.
        if ((!listReadData.isEmpty() || !listUnreadData.isEmpty()) && messageReceipt != null) {
            setupAdapter()
        }
    }

    /**
     * Stores the recipients before opening the sheet so the noticeSubject path can reuse them. The
     * sheet choice is matched by its visible text against string resources.
     */
    private fun showNotifyOptions(name: String, userIds: List<String>) {
        this.pendingUserIds = userIds
        val dialogFragment = MemberRemindSheetDialogFragment.getInstance()
        dialogFragment.showNotifyOptions(ReminderTextHelper.buildRemindMessage(9, name))
        dialogFragment.setItemClickListener(object : ItemClickListener<MemberRemind> {
            override fun onItemClick(itemView: View, position: Int, bean: MemberRemind) {
                val content = bean.content
                if (content != null) {
                    val text = content.toString()
                    // The xiaodingdang_notification text sends with true, the same flag the
                    // subscriber uses for NOTICE_VOICE. The sms_notification text sends with
                    // false.
                    if (resources.getString(R.string.xiaodingdang_notification) == text) {
                        if (!userIds.isEmpty()) {
                            receiptViewModel.sendNotice(true, message, userIds)
                        }
                    } else if (resources.getString(R.string.sms_notification) == text) {
                        if (!userIds.isEmpty()) {
                            receiptViewModel.sendNotice(false, message, userIds)
                        }
                    }
                }
                // Any tap closes the sheet, including one whose content matches neither option.
                dialogFragment.dismissSheet()
            }
        })
        dialogFragment.showRemindDialog(requireContext(), childFragmentManager, "MemberRemindSheetDialogFragment")
    }

    private fun showPhoneCallDialog(childName: String, members: List<User>) {
        val dialogFragment = MemberRemindSheetDialogFragment.getInstance()

        dialogFragment.showMembersWithMobile(ReminderTextHelper.buildCallMessage(childName), members)
        dialogFragment.setItemClickListener(object : ItemClickListener<MemberRemind> {
            override fun onItemClick(itemView: View, position: Int, bean: MemberRemind) {
                // The tap position indexes members directly, so the sheet must list members in the
                // same order it was given them.
                val user = members[position]
                if (user.userType == User.UserType.ROBOT) {
                    ToastUtils.show(R.string.not_phone_robot)
                } else if (StringHelper.isNotBlank(user.mobile)) {
                    ContentUtils.callPhone(context, user.mobile)
                } else {
                    ToastUtils.show(R.string.not_phone_call)
                }
                dialogFragment.dismissSheet()
            }
        })
        dialogFragment.showRemindDialog(requireContext(), childFragmentManager, "MemberRemindSheetDialogFragment")
    }

    private fun startChat(childName: String, members: List<User>) {
        // With two or more members, a picker of abbreviated names is shown. A single member opens
        // chat at once, and an empty list does nothing.
        if (hasMultipleUsers(members)) {
            val adapter = UserNameBinder()
            val dialog = UserListDialog(requireContext(), 2, members, adapter)
            dialog.setTitleText(childName).setItemClickListener(object : UserItemListener<User> {
                override fun onItemClick(parent: ViewGroup, itemView: View, item: User, position: Int) {
                    PrivateChatRoomActivity.start(context, item)
                    dialog.dismiss()
                }

                override fun onItemLongClick(parent: ViewGroup, itemView: View, item: User, position: Int): Boolean {
                    return false
                }
            })
            dialog.show()
        } else if (members.isNotEmpty()) {
            PrivateChatRoomActivity.start(context, members[0])
        }
    }

    private fun hasMultipleUsers(users: List<User>): Boolean {
        return users.size > 1
    }


    /**
     * Needs the fragment's view, because it uses viewLifecycleOwner and requireView. The guard
     * creates the adapter and registers its listeners only once, while later calls re-attach it
     * and reset its data.
     */
    private fun setupAdapter() {

        if (!this::adapter.isInitialized) {
            adapter = MessageReceiptAdapter(isSenderOrObserver, message.classroomId)
            adapter.getCountData().observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    // Scrolls by the emitted count plus a fixed dimension converted to pixels, so
                    // the list moves a little past the reported distance.
                    val scroll = resources.getDimension(R.dimen.space_small_15).toInt()
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollBy(0, it + scroll)
                }
            })
            adapter.setDataListener(object : ItemClickListener<MsgPieChartData> {
                override fun onItemClick(itemView: View, position: Int, bean: MsgPieChartData) {
                    // Gathers every family user id of every personalResponses entry, with
                    // duplicates kept, as one recipient list for the notify sheet.
                    val userIds = ArrayList<String>()
                    personalResponses.forEach { info ->
                        info.familyInfo.forEach { item ->
                            userIds.add(item.userId)
                        }
                    }
                    showNotifyOptions(getString(R.string.all_not_do_homework_members), userIds)
                }
            })
            adapter.setItemListener(object : MessageReceiptAdapter.OnItemActionListener {
                override fun onItemExtraAction(itemView: View, position: Int, bean: MessageReceiptItem) {
                    val item = bean.receipt
                    // A report opens only for a receipt marked read that is either the current
                    // user's own or viewed by an observer.
                    if (item != null && bean.isRead && (item.isMe || message.isObserver)) {
                        val users = usersByChildName.get(bean.childName)

                        if (users != null) {
                            val userIds = ArrayList<String>(users.size)
                            users.forEach { item ->
                                userIds.add(item.id)
                            }
                            if (!userIds.isEmpty()) {
                                val homeworkView = message.homeworkView
                                if (homeworkView.homeworkType == Homework.Type.TESTPAPER) {
                                    StatisticTracker.track("", null, null, null, getString(R.string.view_student_report_20105_2))
                                    // Only the first family user of the child is used as the
                                    // report's sender id.
                                    loadTestPaperReport(userIds[0])
                                } else {
                                    HomeworkResultDetailActivity.start(requireActivity(), message.id, userIds[0])
                                }
                            }
                        }
                    }
                }

                override fun onItemClick(itemView: View, position: Int, bean: MessageReceiptItem) {
                    val childUsers = usersByChildName.get(bean.childName)
                    if (childUsers != null) {
                        showPhoneCallDialog(bean.childName, childUsers)
                    }
                }

                override fun onItemLongClick(itemView: View, position: Int, bean: MessageReceiptItem) {
                    val childUsers = usersByChildName.get(bean.childName)

                    if (childUsers != null) {
                        val userIds = ArrayList<String>()
                        childUsers.forEach { item ->
                            userIds.add(item.id)
                        }
                        showNotifyOptions(bean.childName, userIds)
                    }
                }

                override fun onItemAction(itemView: View, position: Int, bean: MessageReceiptItem) {
                    val childUsers = usersByChildName.get(bean.childName)
                    if (childUsers != null) {
                        startChat(bean.childName, childUsers)
                    }
                }
            })
            adapter.setPieChartListener(object : HomeworkPieChartView.ConditionChangedListener {
                override fun onConditionChanged(flag: Boolean) {
                    // Counts are taken at click time. For example, 3 unread and 5 read rows give
                    // MsgPieChartData(8, 3, 5). The flag then picks which list the adapter shows.
                    val receiptData = MsgPieChartData(8, listUnreadData.size, listReadData.size)
                    if (flag) {
                        adapter.setReceiptData(receiptData, homeworkReceipt, listUnreadData)
                    } else {
                        adapter.setReceiptData(receiptData, homeworkReceipt, listReadData)
                    }
                }
            })
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setAdapter(adapter)
        val receiptData = MsgPieChartData(8, listUnreadData.size, listReadData.size)
        // Each refresh resets the adapter to the read list, whichever list the pie chart last
        // selected.
        adapter.setReceiptData(receiptData, homeworkReceipt, listReadData)
    }

    /**
     * 按孩子名字排序列表
     *
     * @param lists List
     */
    private fun sortLists(vararg lists: List<MessageReceiptItem>) {
        val comp = ChildNameComparator
        for (list in lists) {
            // ChildNameComparator throws on a null element, because it dereferences both items
            // with !!.
            ListSorter.sort(list, comp)
        }
    }

    /**
     * Rebuilds all rows from scratch. A row goes to the read list when its section's unParticipate
     * flag is true, and to the unread list otherwise. Pending ids for every receipt are gathered
     * into one fetch.
     */
    private fun applyReceiptSections(sections: ArrayList<MessageReceiptState>) {
        receiptState.clear()
        receiptState.addAll(sections)
        listReadData.clear()
        listUnreadData.clear()
        // Built locally and copied into the field after the loop, so the pie-chart action never
        // sees a half-built list.
        val personalResponses = ArrayList<MessageReceiptPersonalResponse>()
        val classroom = message.classroom
        val classroomId = classroom?.id
        val pendingIds = ArrayList<String>()
        for (section in receiptState) {
            for (receipt in section.userList) {
                val item = MessageReceiptItem(
                        section.type,
                        section.remind,
                        receipt.getChildName(),
                        receipt.childUserId,
                        receipt,
                        homeworkReceipt?.markType ?: HomeworkResultMark.Type.INVALID,
                        receipt.score,
                        receipt.useTime,
                        receipt.isMarked())
                if (item.user == null) {
                    // A row without a user is filled from the classroom cache using its content
                    // field and the message's classroom id, which may be null.
                    item.user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(item.content, classroomId)
                }
                if (section.unParticipate) {
                    listReadData.add(item)
                } else {
                    listUnreadData.add(item)
                }
                if (section.unParticipate && !receipt.isMe) {
                    personalResponses.add(receipt)
                }
                collectFamilyUsers(classroomId, receipt, pendingIds)
            }
        }
        ContentUtils.sortContacts(listUnreadData)
        this.personalResponses.clear()
        this.personalResponses.addAll(personalResponses)
        // No request is made when every family member was found in the cache with a mobile.
        if (!pendingIds.isEmpty()) {
            receiptViewModel.loadClassroomUsers(classroomId, pendingIds)
        }
        refreshList()
    }

    /**
     * Public entry for fresh receipt data. It replaces both stored receipts and rebuilds the lists
     * and the adapter through the same path as the initial load.
     */
    fun updateReceipts(messageReceipt: MessageReceiptDetailResponse, homeworkReceipt: HomeworkReceiptResponse?) {
        this.messageReceipt = messageReceipt
        this.homeworkReceipt = homeworkReceipt
        applyReceiptSections(buildReceiptItems(messageReceipt, homeworkReceipt))
    }


    private fun collectFamilyUsers(classroomId: String?,
                                   receipt: MessageReceiptPersonalResponse,
                                   pendingUserIds: MutableList<String>) {
        val childName = receipt.getChildName()
        val users = ArrayList<User>()
        receipt.familyInfo.forEach { item ->
            val classroomUser = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(item.userId, classroomId)
            // A cached user is kept only if it has a mobile. Otherwise its id is queued for a
            // fetch and linked to the child name, so mapUsersByChildName can place it later.
            if (classroomUser == null || StringHelper.isEmpty(classroomUser.mobile)) {
                val userId = item.userId
                pendingUserIds.add(userId)
                childNameByUserId[userId] = receipt.getChildName()
            } else {
                users.add(classroomUser)
            }
        }
        // Written even when empty, so the child always has an entry that fetched users can be
        // appended to.
        usersByChildName[childName] = users
    }

    private fun loadTestPaperReport(senderId: String) {
        loadingDialog.show()
        val classroomId = message.classroomId
        // A missing test paper falls back to an empty id. The request is still sent.
        val testPaperId = message.homeworkView?.testPaper?.id ?: ""
        val messageId = message.id
        val jyyTestPaperUrlRequest = JyyTestPaperUrlRequest("StudentTestPaperReportUrl", testPaperId)
                .setClassId(classroomId).setHomeworkId(messageId).setSenderId(senderId)
        // The disposable is registered with the fragment, so the request is tied to the fragment's
        // disposables.
        addDisposable(HomeworkRepository.getInstance().fetchJyyTestPaperUrl(jyyTestPaperUrlRequest)
                .subscribe(object : ValueListener.Base<String>() {
                    override fun onValue(url: String?) {
                        openTestPaperReport(url)
                    }

                    fun openTestPaperReport(url: String?) {
                        loadingDialog.dismiss()
                        // A null or empty URL only closes the dialog; no page is opened.
                        if (StringUtils.isNotEmpty(url)) {
                            TestPaperWebActivity.start(this@HomeworkConditionFragment, url!!, false)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        loadingDialog.dismiss()
                        // The error is passed on to the base listener after the dialog is
                        // dismissed.
                        super.onError(throwable)
                    }
                }))
    }


    class UserNameBinder : UserListDialog.UserBinder<User> {
        override fun bindItem(v: TextView, body: User) {
            // Shows each picker entry's display name in abbreviated form.
            v.text = ContentUtils.abbreviate(body.displayName)
        }
    }

    object ChildNameComparator : Comparator<MessageReceiptItem?> {
        override fun compare(d1: MessageReceiptItem?, d2: MessageReceiptItem?): Int {
            // Uses a collator for the default locale, created on each comparison. Collation keys
            // order names by locale rules rather than by raw char codes.
            val collator = Collator.getInstance()
            if (!StringUtils.isEmpty(d1!!.childName) && !StringUtils.isEmpty(d2!!.childName)) {
                return collator.getCollationKey(d1.childName)
                        .compareTo(collator.getCollationKey(d2.childName))
            }
            // Empty names sort after non-empty ones, and two empty names compare as equal.
            return StringUtils.isEmpty(d1.childName).compareTo(StringUtils.isEmpty(d2!!.childName))
        }
    }

    companion object {


        @JvmStatic
        fun newInstance(message: Message, messageReceipt: MessageReceiptDetailResponse?, homeworkReceipt: HomeworkReceiptResponse?): HomeworkConditionFragment {
            val args = Bundle()
            args.putSerializable("EXTRA_MESSAGE", message)
            args.putSerializable("EXTRA_MESSAGE_RECEIPT", messageReceipt)
            args.putSerializable("EXTRA_HOMEWORK_RECEIPT", homeworkReceipt)
            val fragment = HomeworkConditionFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
