/*
 * Shows who has and has not responded to one message, as a pie chart plus a sorted list of
 * children, and lets the viewer call, remind or chat with each child's family members. The
 * arguments give the message, an optional receipt and an integer type. Types 0, 1, 4 and 8 split
 * the receipt's personal responses into unfinished and finished items for ReadMsgReceiptAdapter,
 * type 2 splits them into non-participating and participating users for FeedbackReceiptAdapter,
 * and updateSpeakReceipt splits silent from speaking users. Each path fills userListsByChildName
 * from local classroom data, asks ReceiptRepository for the family members it could not resolve,
 * and appends them when its LiveData delivers, so row gestures only see users resolved so far.
 * Reminders go through MemberRemindSheetDialogFragment and end in ReceiptRepository.sendNotice.
 */
package org.ixnozo.blackboard.android.features.message.receipt.fragment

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
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.growth.GrowthGetListRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.MessageReceiptDetailResponse
import com.ixravel.logic.http.response.MessageReceiptPersonalResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.User
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import java.text.Collator
import java.util.concurrent.TimeUnit
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity
import org.ixnozo.blackboard.android.features.classroom.fragment.MemberRemindSheetDialogFragment
import org.ixnozo.blackboard.android.features.growth.activity.SearchGrowthActivity
import org.ixnozo.blackboard.android.features.message.common.helper.ReminderTextHelper
import org.ixnozo.blackboard.android.features.message.common.model.MemberRemind
import org.ixnozo.blackboard.android.features.message.common.model.MessageReceiptItem
import org.ixnozo.blackboard.android.features.message.common.model.MessageReceiptState
import org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkResultDetailActivity
import org.ixnozo.blackboard.android.features.message.receipt.adapter.FeedbackReceiptAdapter
import org.ixnozo.blackboard.android.features.message.receipt.adapter.ReadMsgReceiptAdapter
import org.ixnozo.blackboard.android.features.message.receipt.stats.MsgPieChartData
import org.ixnozo.blackboard.android.features.message.receipt.viewmodel.ReceiptRepository
import org.ixnozo.blackboard.android.model.FeedbackUser
import org.ixnozo.blackboard.android.ui.adapter.UserItemListener
import org.ixnozo.blackboard.android.ui.dialog.UserListDialog
import org.ixnozo.blackboard.android.ui.widget.PieChartView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * Holds the message, its latest receipt and every derived list as mutable state. Each populate
 * call clears and refills the lists before building an adapter, and the adapters are handed these
 * same list objects.
 */
class FeedbackConditionFragment : BaseFragment() {

    /**
     * Family user ids for the throttled notice path, set by showRemindSheet each time a remind
     * sheet opens; null until then.
     */
    private var pendingIds: List<String>? = null
    private lateinit var message: Message
    /**
     * Latest receipt, taken from the arguments or from the update methods; adapter setup is
     * skipped while this is null.
     */
    private var messageReceipt: MessageReceiptDetailResponse? = null
    /**
     * Selects the populate path, the pie-chart type, the remind text and what a row hold opens; it
     * is read from the arguments in onCreate and never reassigned.
     */
    private var fragmentType = 0
    /**
     * Passed to both adapters; true for an observer, and otherwise only when the current user sent
     * the message.
     */
    private var isSelfSent = false
    private var receiptAdapter: ReadMsgReceiptAdapter? = null
    private var feedbackAdapter: FeedbackReceiptAdapter? = null
    private var unSpeakCount = 0
    private val myUserId: String = Myself.get().userId
    /**
     * Not-done responses that are not the viewer's own; their family user ids form the remind-all
     * recipient list.
     */
    private val personalResponses = ArrayList<MessageReceiptPersonalResponse>()
    private val feedbackUsers = ArrayList<FeedbackUser>()
    private val noParticipateUsers = ArrayList<FeedbackUser>()
    private val participateUsers = ArrayList<FeedbackUser>()
    /**
     * Items from groups whose unParticipate flag is set go here and all others go to
     * finishedItems; both are refilled on every populateItems and handed to the adapter by
     * reference.
     */
    private val unfinishedItems = ArrayList<MessageReceiptItem>()
    private val finishedItems = ArrayList<MessageReceiptItem>()
    private val allItems = ArrayList<MessageReceiptItem>()
    private val responseGroups = ArrayList<MessageReceiptState>()
    private val receiptViewModel = ReceiptRepository()
    private val silentUsers = ArrayList<FeedbackUser>()
    private val speakingUsers = ArrayList<FeedbackUser>()
    private val allSortedUsers = ArrayList<FeedbackUser>()
    /**
     * Built by updateSpeakReceipt and keyed by child name, so two responses sharing a name leave
     * only the later one.
     */
    private val usersByChildName = HashMap<String, FeedbackUser>()
    /**
     * Per child name, the family members found locally with a mobile number, plus users the
     * repository later returns for that child; every row gesture reads this map.
     */
    private val userListsByChildName = HashMap<String, MutableList<User>>()
    /**
     * Maps each family user id that could not be resolved locally to its child's name, so
     * asynchronous results can be filed under the right child; entries are added but never
     * removed.
     */
    private val childNameByUserId = HashMap<String, String>()
    /**
     * Actions pushed into this subject are throttled and turned into notices in
     * subscribeNoticeClicks.
     */
    private val noticeSubject: PublishSubject<String> = PublishSubject.create()

    /**
     * Row binder for the chat picker in showChatSheet; each row shows the user's display name run
     * through ContentUtils.abbreviate.
     */
    private class DisplayNameBinder : UserListDialog.UserBinder<User> {
        override fun bindItem(view: TextView, t: User) {
            view.text = ContentUtils.abbreviate(t.displayName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the method returns early and leaves message uninitialized, so any
        // later read of it throws; instances should come from newInstance.
        val args = arguments ?: return
        message = args.getSerializable("extra_message") as Message
        // The receipt is optional: the two-argument newInstance never stores one, and a missing or
        // non-matching value leaves messageReceipt null.
        val receipt = args.getSerializable("extra_message_receipt")
        if (receipt is MessageReceiptDetailResponse) {
            messageReceipt = receipt
        }
        fragmentType = args.getInt("extra_fragment_type")
        // An observer always counts as self-sent; otherwise the sender id is compared with the
        // current user's id.
        isSelfSent = if (!message.isObserver) message.senderId == myUserId else true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frag_feedback_condition, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Data is applied before the observers are registered, but loads started here report
        // through LiveData observed with viewLifecycleOwner, which delivers the latest value once
        // that lifecycle is started.
        applyInitialData()
        observeViewModel()
        subscribeNoticeClicks()
        // With no network, the empty layout is made visible with the no-network image and message;
        // any list set up above is left in place.
        if (!NetworkUtils.isNetworkAvailable(this.hostActivity)) {
            requireView().findViewById<ConstraintLayout>(R.id.emptyCl).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.emptyContentTv).setCompoundDrawablesWithIntrinsicBounds(null, SkinResources.getInstance().getDrawable2(R.drawable.img_100px_no_network), null, null)
            requireView().findViewById<TextView>(R.id.emptyContentTv).text = this.resources.getString(R.string.network_error_content)
        }
    }

    /**
     * throttleFirst passes the first action and drops any others that arrive within the next 500
     * ms, so a double tap sends one notice; delivery happens on the main thread.
     */
    private fun subscribeNoticeClicks() {
        addDisposable(
            noticeSubject.throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<String> {
                    @Throws(Exception::class)
                    override fun accept(action: String) {
                        val ids = pendingIds
                        // Null or empty pending ids mean no remind sheet has supplied recipients,
                        // so nothing is sent.
                        if (ids.isNullOrEmpty()) return

                        // NOTICE_VOICE sends with true and NOTICE_SMS with false; any other string
                        // is ignored.
                        if ("NOTICE_VOICE" == action) {
                            receiptViewModel.sendNotice(true, message, ids)
                        } else if ("NOTICE_SMS" == action) {
                            receiptViewModel.sendNotice(false, message, ids)
                        }
                    }
                })
        )
    }

    private fun applyInitialData() {
        // When getNetworkType returns 0, only a toast is shown; population still continues below.
        if (NetworkUtils.getNetworkType(hostContext) == 0) {
            ToastUtils.show(R.string.network_unavailable)
        }
        // With no receipt nothing is populated, and the list waits for one of the update methods.
        val receipt = messageReceipt ?: return
        // Types 0, 1, 4 and 8 go through grouped items and type 2 through feedback users; any
        // other type populates nothing here.
        when (fragmentType) {
            0, 1 -> populateItems(buildGroups(fragmentType, receipt))
            2 -> populateFeedbackUsers(receipt)
            4, 8 -> populateItems(buildGroups(fragmentType, receipt))
        }
    }

    /**
     * Counts come only from the current list sizes and never from the receipt argument, so they
     * reflect the last populate. Example: type 1 with 3 finished and 5 unfinished items gives
     * MsgPieChartData(1, 3, 5). An unknown type uses type 0 with the same sizes.
     */
    private fun buildStatusCounts(type: Int, receipt: MessageReceiptDetailResponse): MsgPieChartData =
        when (type) {
            0 ->
                MsgPieChartData(0, finishedItems.size, unfinishedItems.size)
            1 ->
                MsgPieChartData(1, finishedItems.size, unfinishedItems.size)
            2 ->
                MsgPieChartData(2, participateUsers.size, noParticipateUsers.size)
            4 ->
                MsgPieChartData(4, finishedItems.size, unfinishedItems.size)
            8 ->
                MsgPieChartData(8, finishedItems.size, unfinishedItems.size)
            else ->
                MsgPieChartData(0, finishedItems.size, unfinishedItems.size)
        }

    /**
     * Each type yields exactly two groups built from two of the receipt's response lists; type 2
     * and any other type fall to the else pair, which is the same as type 0.
     */
    private fun buildGroups(type: Int, messageReceipt: MessageReceiptDetailResponse): ArrayList<MessageReceiptState> {
        val groups = ArrayList<MessageReceiptState>()
        when (type) {
            0 -> {
                groups.add(MessageReceiptState(0, false, true, messageReceipt.unReceipted))
                groups.add(MessageReceiptState(1, true, false, messageReceipt.receipted))
            }
            1 -> {
                groups.add(MessageReceiptState(2, false, false, messageReceipt.feedback))
                groups.add(MessageReceiptState(0, true, true, messageReceipt.unFeedback))
            }
            4, 8 -> {
                groups.add(MessageReceiptState(5, true, false, messageReceipt.participate))
                groups.add(MessageReceiptState(0, false, true, messageReceipt.noParticipate))
            }
            else -> {
                groups.add(MessageReceiptState(0, false, true, messageReceipt.unReceipted))
                groups.add(MessageReceiptState(1, true, false, messageReceipt.receipted))
            }
        }
        return groups
    }

    /**
     * All three user streams feed the same grouping step, so results from any of the three
     * repository loads are filed by child name in the same way.
     */
    private fun observeViewModel() {

        receiptViewModel.classroomUsers.observe(viewLifecycleOwner, object : Observer<List<User>> {
            override fun onChanged(users: List<User>?) {
                if (users != null) {
                    groupUsersByChild(users)
                }
            }
        })
        receiptViewModel.noticeUsers.observe(viewLifecycleOwner, object : Observer<List<User>> {
            override fun onChanged(users: List<User>?) {
                if (users != null) {
                    groupUsersByChild(users)
                }
            }
        })
        receiptViewModel.unparticipatedUsers.observe(viewLifecycleOwner, object : Observer<List<User>> {
            override fun onChanged(users: List<User>?) {
                if (users != null) {
                    groupUsersByChild(users)
                }
            }
        })
        // After a notice, shows the server's message, or a default success text when that message
        // is null or blank.
        receiptViewModel.noticeResult.observe(viewLifecycleOwner, object : Observer<BooleanResponse> {
            override fun onChanged(response: BooleanResponse?) {
                if (response != null) {
                    var msg = response.message
                    if (msg.isNullOrBlank()) {
                        msg = resources.getString(R.string.feedback_notice_send_success)
                    }
                    ToastUtils.show(msg)
                }
            }
        })
    }

    /**
     * Users whose id has no entry in childNameByUserId, or whose child has no list yet, are
     * dropped. Users are appended without checking whether they are already in the list.
     */
    private fun groupUsersByChild(users: List<User>) {
        for (user in users) {
            val childName = childNameByUserId[user.id] ?: continue
            userListsByChildName[childName]?.let {
                it.add(user)
                userListsByChildName[childName] = it
            }
        }
    }

    /**
     * After sorting, allItems holds unfinished items first and finished items after them. The
     * adapter is set up only when at least one item exists and a receipt is stored.
     */
    private fun mergeReceiptItems() {
        sortByName(unfinishedItems, finishedItems)
        allItems.clear()
        allItems.addAll(unfinishedItems)
        allItems.addAll(finishedItems)
        if (allItems.isNotEmpty()) {
            messageReceipt?.let { setupAdapter(it) }
        }
    }

    // ── Actions ────────────────────────────────────────────────────────────

    private fun showRemindSheet(toastMessage: String, ids: List<String>) {
        // Maps the fragment type to the type used for the remind text: 1→3, 2→1, 3→2, 4→5, 8→9,
        // and anything else →4.
        val msgType = when (fragmentType) {
            1 -> 3
            2 -> 1
            3 -> 2
            4 -> 5
            8 -> 9
            else -> 4
        }
        // Stored so the throttled notice path can reach these same ids.
        pendingIds = ids
        val sheet = MemberRemindSheetDialogFragment.getInstance()
        sheet.showNotifyOptions(ReminderTextHelper.buildRemindMessage(msgType, toastMessage))
        sheet.setItemClickListener(object : ItemClickListener<MemberRemind> {
            override fun onItemClick(itemView: View, position: Int, bean: MemberRemind) {
                bean.content?.let {
                    // The clicked option is matched by its text against the two notification
                    // strings. The first sends with true and the second with false, an empty id
                    // list sends nothing, and any other option just closes the sheet.
                    if (resources.getString(R.string.xiaodingdang_notification) == it.toString()) {
                        if (ids.isNotEmpty()) {
                            receiptViewModel.sendNotice(true, message, ids)
                        }
                    } else if (resources.getString(R.string.sms_notification) == it.toString()) {
                        if (ids.isNotEmpty()) {
                            receiptViewModel.sendNotice(false, message, ids)
                        }
                    }
                }
                sheet.dismiss()
            }
        })
        sheet.showRemindDialog(hostContext, childFragmentManager, "MemberRemindSheetDialogFragment")
    }

    private fun showCallSheet(toastMessage: String, users: List<User>) {
        val sheet = MemberRemindSheetDialogFragment.getInstance()
        sheet.showMembersWithMobile(ReminderTextHelper.buildCallMessage(toastMessage), users)
        sheet.setItemClickListener(object : ItemClickListener<MemberRemind> {
            override fun onItemClick(itemView: View, position: Int, bean: MemberRemind) {
                // The clicked position indexes users directly, so the sheet must list the members
                // in the same order as the list passed in.
                val user = users[position]
                // Robot users get a toast instead of a call; other users are called only when
                // their mobile is not blank.
                if (user.userType == User.UserType.ROBOT) {
                    ToastUtils.show(R.string.not_phone_robot)
                } else if (StringHelper.isNotBlank(user.mobile)) {
                    ContentUtils.callPhone(hostContext, user.mobile)
                } else {
                    ToastUtils.show(R.string.not_phone_call)
                }
                sheet.dismiss()
            }
        })
        sheet.showRemindDialog(hostContext, childFragmentManager, "MemberRemindSheetDialogFragment")
    }

    private fun showChatSheet(toastMessage: String, users: List<User>) {
        // With more than one user a picker opens. Otherwise the only user's chat opens directly,
        // and an empty list opens nothing.
        if (hasMultipleUsers(users)) {
            val binder = DisplayNameBinder()
            val dialog = UserListDialog<User>(hostContext, 2, users, binder)
            dialog.setTitleText(toastMessage)
                .setItemClickListener(object : UserItemListener<User> {
                    override fun onItemClick(parent: ViewGroup, view: View, user: User, position: Int) {
                        // Opening a chat also closes the picker.
                        PrivateChatRoomActivity.start(hostContext, user)
                        dialog.dismiss()
                    }

                    override fun onItemLongClick(parent: ViewGroup, view: View, user: User, position: Int): Boolean = false
                })
            dialog.show()
        } else if (users.isNotEmpty()) {
            PrivateChatRoomActivity.start(hostContext, users[0])
        }
    }

    /**
     * True only for two or more users, so a single user skips the picker.
     */
    private fun hasMultipleUsers(users: List<User>) = users.size > 1

    // ── Adapter setup ──────────────────────────────────────────────────────

    private fun setupAdapter(receipt: MessageReceiptDetailResponse) {
        // The adapter and all its listeners are made only once, on the first call; later calls
        // just reattach it and reload data. The pie-chart listener keeps the receipt from that
        // first call, but buildStatusCounts reads only list sizes, so its counts still follow
        // later populates.
        if (receiptAdapter == null) {
            receiptAdapter = ReadMsgReceiptAdapter(isSelfSent, message.classroomId, message.sender?.id)
            // An emitted offset scrolls the list by that amount plus a small padding dimension; a
            // null value is ignored.
            receiptAdapter!!.unreadCount.observe(viewLifecycleOwner, object : Observer<Int> {
                override fun onChanged(offset: Int?) {
                    if (offset != null) {
                        val padding = resources.getDimension(R.dimen.space_small_15).toInt()
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollBy(0, offset + padding)
                    }
                }
            })
            receiptAdapter!!.setListener(object : ItemClickListener<MsgPieChartData> {
                override fun onItemClick(itemView: View, position: Int, bean: MsgPieChartData) {
                    // Remind-all recipients are every family user id of the stored not-done
                    // responses that are not the viewer's own. For example, two responses with two
                    // and one family members give three ids.
                    val ids = ArrayList<String>()
                    for (response in personalResponses) {
                        for (family in response.familyInfo) ids.add(family.userId)
                    }
                    // Types 1 and 8 have their own headings; every other type uses the
                    // not-participate heading.
                    val message = getString(when (fragmentType) {
                        1 -> R.string.all_not_feedback_members
                        8 -> R.string.all_not_do_homework_members
                        else -> R.string.all_not_participate_members
                    })
                    showRemindSheet(message, ids)
                }
            })
            receiptAdapter!!.setClickListener(object : ReadMsgReceiptAdapter.ReadMsgClickListener {
                override fun onItemClick(itemView: View, position: Int, bean: MessageReceiptItem) {
                    // A single click opens the call sheet, a long click opens the remind sheet and
                    // a double click opens the chat, each for the users filed under the row's
                    // child name; a name with no list does nothing.
                    userListsByChildName[bean.childName]?.let { showCallSheet(bean.childName, it) }
                }

                override fun onItemLongClick(itemView: View, position: Int, bean: MessageReceiptItem) {
                    userListsByChildName[bean.childName]?.let { users ->
                        val ids = ArrayList<String>()
                        for (user in users) ids.add(user.id)
                        showRemindSheet(bean.childName, ids)
                    }
                }

                override fun onItemDoubleClick(itemView: View, position: Int, bean: MessageReceiptItem) {
                    userListsByChildName[bean.childName]?.let { showChatSheet(bean.childName, it) }
                }

                override fun onItemSwipe(itemView: View, position: Int, bean: MessageReceiptItem) = Unit

                override fun onItemHold(itemView: View, position: Int, bean: MessageReceiptItem) {
                    // A hold acts only on an item that has a receipt and is read, and only when
                    // that receipt is the viewer's own or the viewer is an observer.
                    val resp = bean.receipt ?: return
                    if (!bean.isRead) return
                    if (!resp.isMe && !message.isObserver) return

                    userListsByChildName[bean.childName]?.let { users ->
                        val members = ArrayList<String>(users.size)
                        for (user in users) members.add(user.id)

                        // Type 4 opens a growth-record search over all members, type 8 opens the
                        // homework result of the first member only, and other types do nothing.
                        if (fragmentType == 4) {
                            val request = GrowthGetListRequest.createRequestByActivityUser(message.id, members)
                            request.setNeedMergeApi(true)
                            SearchGrowthActivity.startSearch(
                                activity, request,
                                hostContext.resources.getString(R.string.recode_list_title),
                                GrowthGetListRequest.RequestMode.ACTIVITY_JOINER,
                                message.isObserver)
                        } else if (fragmentType == 8 && members.isNotEmpty()) {
                            HomeworkResultDetailActivity.start(hostActivity, message.id, members[0])
                        }
                    }
                }
            })
            receiptAdapter!!.setPieChartListener(object : PieChartView.ConditionChangedListener {
                override fun onConditionChanged(isReceipted: Boolean) {
                    val counts = buildStatusCounts(fragmentType, receipt)
                    if (isReceipted) {
                        receiptAdapter?.setData(counts, finishedItems)
                    } else {
                        receiptAdapter?.setData(counts, unfinishedItems)
                    }
                }
            })
        }
        // Each call reattaches the adapter and shows the unfinished side first.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = receiptAdapter
        val counts = buildStatusCounts(fragmentType, receipt)
        receiptAdapter?.setData(counts, unfinishedItems)
    }

    // ── Public API ─────────────────────────────────────────────────────────

    fun updateReceipt(messageReceipt: MessageReceiptDetailResponse) {
        // Stores the receipt and rebuilds the grouped items. The view must exist, because
        // setupAdapter calls requireView and uses viewLifecycleOwner, and both throw before
        // onViewCreated or after the view is destroyed.
        this.messageReceipt = messageReceipt
        populateItems(buildGroups(fragmentType, messageReceipt))
    }

    // ── Data population ────────────────────────────────────────────────────

    private fun sortByName(vararg lists: List<MessageReceiptItem>) {
        // Each list goes to ListSorter with NameComparator; callers pass the fragment's own
        // ArrayLists.
        for (list in lists) ListSorter.sort(list, NameComparator)
    }

    private fun populateItems(groups: ArrayList<MessageReceiptState>) {
        responseGroups.clear()
        responseGroups.addAll(groups)
        unfinishedItems.clear()
        finishedItems.clear()

        // Collected locally and copied into personalResponses only after the loop, so the
        // remind-all list is replaced in one step.
        val personals = ArrayList<MessageReceiptPersonalResponse>()
        // Null when the message has no classroom; the local lookups then receive a null classroom
        // id.
        val classroomId = if (message.classroom != null) message.classroom?.id else null
        val childIds = ArrayList<String>()

        for (state in responseGroups) {
            for (resp in state.userList) {
                val item = MessageReceiptItem(state.type, state.remind, resp.childName, resp.childUserId, resp)
                // Only an item with no user is looked up locally, by its content and the
                // classroom.
                if (item.user == null) {
                    item.user = ClassroomUserFacade.getInstance()
                        .getUserByIdAndClassroom(item.content, classroomId)
                }
                if (state.unParticipate) {
                    unfinishedItems.add(item)
                } else {
                    finishedItems.add(item)
                }
                // Only not-done responses that are not the viewer's own become remind-all
                // recipients; the viewer's own item is still listed.
                if (state.unParticipate && !resp.isMe) {
                    personals.add(resp)
                }
                // Also replaces this child's phone list and gathers the unresolved family ids for
                // the remote load.
                collectFamilyUsers(classroomId, resp, childIds)
            }
        }

        personalResponses.clear()
        personalResponses.addAll(personals)

        // The repository is asked only when some family member could not be resolved locally; its
        // result arrives later through classroomUsers.
        if (childIds.isNotEmpty()) {
            receiptViewModel.loadClassroomUsers(classroomId, childIds)
        }

        // Sorting and adapter setup run last, once both lists are complete.
        mergeReceiptItems()
    }

    /**
     * Follows the same collection steps as populateItems, but produces FeedbackUser lists for the
     * type 2 adapter and loads missing users through loadNoticeUsers.
     */
    private fun populateFeedbackUsers(messageReceipt: MessageReceiptDetailResponse) {
        personalResponses.clear()
        val personals = ArrayList<MessageReceiptPersonalResponse>()
        // Remind-all recipients come from the non-participating responses, excluding the viewer's
        // own.
        for (resp in messageReceipt.noParticipate) {
            if (!resp.isMe) personals.add(resp)
        }
        personalResponses.addAll(personals)
        noParticipateUsers.clear()
        participateUsers.clear()

        val classroomId = if (message.classroom != null) message.classroom?.id else null
        val childIds = ArrayList<String>()

        for (personalResponse in messageReceipt.noParticipate) {
            val user = FeedbackUser()
            user.childName = personalResponse.childName
            user.childUserId = personalResponse.childUserId
            user.personalResponse = personalResponse
            noParticipateUsers.add(user)
            collectFamilyUsers(classroomId, personalResponse, childIds)
        }
        for (personalResponse in messageReceipt.participate) {
            val user = FeedbackUser()
            user.childName = personalResponse.childName
            user.childUserId = personalResponse.childUserId
            user.personalResponse = personalResponse
            participateUsers.add(user)
            collectFamilyUsers(classroomId, personalResponse, childIds)
        }

        if (childIds.isNotEmpty()) {
            receiptViewModel.loadNoticeUsers(classroomId, childIds)
        }

        setFeedbackUsers(noParticipateUsers, participateUsers)
    }

    private fun sortByChildName(vararg lists: List<FeedbackUser>) {
        for (list in lists) ListSorter.sort(list, FeedbackUserNameComparator)
    }

    /**
     * Sorting is done on the passed lists themselves, which are the same fields the adapter shows.
     * feedbackUsers holds non-participants first, and the adapter is built only when that list is
     * non-empty and a receipt is stored.
     */
    private fun setFeedbackUsers(noParticipated: List<FeedbackUser>, participated: List<FeedbackUser>) {
        sortByChildName(noParticipated, participated)
        feedbackUsers.clear()
        feedbackUsers.addAll(0, noParticipated)
        if (participated.isNotEmpty()) {
            feedbackUsers.addAll(participated)
        }
        if (feedbackUsers.isNotEmpty()) {
            messageReceipt?.let { setupFeedbackAdapter(it) }
        }
    }

    /**
     * Unlike setupAdapter, every call builds a new adapter with fresh listeners and observers and
     * attaches it at once.
     */
    private fun setupFeedbackAdapter(receipt: MessageReceiptDetailResponse) {
        val classroomId = message.classroomId
        feedbackAdapter = FeedbackReceiptAdapter(classroomId, isSelfSent, true, true, 2).apply {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = this
            getUnreadCountData().observe(viewLifecycleOwner, object : Observer<Int> {
                override fun onChanged(offset: Int?) {
                    if (offset != null) {
                        val padding = resources.getDimension(R.dimen.space_small_15).toInt()
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollBy(0, offset + padding)
                    }
                }
            })
            setListener(object : ItemClickListener<MsgPieChartData> {
                override fun onItemClick(itemView: View, position: Int, bean: MsgPieChartData) {
                    val ids = ArrayList<String>()
                    for (response in personalResponses) {
                        for (family in response.familyInfo) ids.add(family.userId)
                    }
                    showRemindSheet(getString(R.string.all_not_participate_members), ids)
                }
            })
            setClickListener(object : FeedbackReceiptAdapter.FeedbackClickListener {
                override fun onItemClick(itemView: View, position: Int, bean: FeedbackUser) {
                    userListsByChildName[bean.childName]?.let { showCallSheet(bean.childName, it) }
                }

                override fun onItemLongClick(itemView: View, position: Int, bean: FeedbackUser) {
                    userListsByChildName[bean.childName]?.let { users ->
                        val ids = ArrayList<String>()
                        for (user in users) ids.add(user.id)
                        showRemindSheet(bean.childName, ids)
                    }
                }

                override fun onItemDoubleClick(itemView: View, position: Int, bean: FeedbackUser) {
                    userListsByChildName[bean.childName]?.let { showChatSheet(bean.childName, it) }
                }
            })
            setPieChartListener(object : PieChartView.ConditionChangedListener {
                override fun onConditionChanged(isParticipated: Boolean) {
                    // The third setData argument is the inverse of the chart side: false with
                    // participants and true with non-participants, which matches the initial call
                    // below.
                    val counts = MsgPieChartData(2, participateUsers.size, noParticipateUsers.size)
                    if (isParticipated) {
                        feedbackAdapter?.setData(counts, participateUsers, !isParticipated)
                    } else {
                        feedbackAdapter?.setData(counts, noParticipateUsers, !isParticipated)
                    }
                }
            })
            // Starts on the non-participating side; the counts are participants first, then
            // non-participants, so 4 and 6 give MsgPieChartData(2, 4, 6).
            setData(MsgPieChartData(2, participateUsers.size, noParticipateUsers.size), noParticipateUsers, true)
        }
    }

    /**
     * Stores the receipt and rebuilds grouped items for the current type; for a type 2 fragment
     * this goes through the else pair of buildGroups, not the feedback-user path.
     */
    fun onReceiptUpdated(messageReceipt: MessageReceiptDetailResponse) {
        this.messageReceipt = messageReceipt
        populateItems(buildGroups(fragmentType, messageReceipt))
    }

    /**
     * Runs exactly the same steps as onReceiptUpdated and updateReceipt.
     */
    fun onReceiptChanged(messageReceipt: MessageReceiptDetailResponse) {
        this.messageReceipt = messageReceipt
        populateItems(buildGroups(fragmentType, messageReceipt))
    }

    /**
     * The feedback-user path for type 2. When any user exists it also needs the view, because the
     * new adapter is attached to the recycler view right away.
     */
    fun onFeedbackReceiptUpdated(messageReceipt: MessageReceiptDetailResponse) {
        this.messageReceipt = messageReceipt
        populateFeedbackUsers(messageReceipt)
    }

    /**
     * Builds one FeedbackUser per response, keyed by child name: silent responses get a count of 0
     * and speaking ones get their server count, and a speaking entry replaces a silent one with
     * the same name. Only silent responses other than the viewer's own become remind-all
     * recipients.
     */
    fun updateSpeakReceipt(classroomId: String, value: MessageReceiptDetailResponse) {
        usersByChildName.clear()
        val unparticipatedIds = ArrayList<String>()
        personalResponses.clear()

        for (personalResponse in value.unSpeakGroup) {
            val user = FeedbackUser()
            user.childName = personalResponse.childName
            user.childUserId = personalResponse.childUserId
            user.totalSpeakCount = 0
            user.personalResponse = personalResponse
            usersByChildName[personalResponse.childName] = user
            collectFamilyUsers(classroomId, personalResponse, unparticipatedIds)
            if (!personalResponse.isMe) personalResponses.add(personalResponse)
        }
        for (personalResponse in value.speakGroup) {
            val user = FeedbackUser()
            user.childName = personalResponse.childName
            user.childUserId = personalResponse.childUserId
            user.personalResponse = personalResponse
            user.totalSpeakCount = personalResponse.totalSpeakCount
            usersByChildName[personalResponse.childName] = user
            collectFamilyUsers(classroomId, personalResponse, unparticipatedIds)
        }
        // Unresolved family ids from both groups are fetched through loadUnparticipatedUsers.
        if (unparticipatedIds.isNotEmpty()) {
            receiptViewModel.loadUnparticipatedUsers(classroomId, unparticipatedIds)
        }
        // Records the silent group's size as received, before any name collisions in the map.
        unSpeakCount = value.unSpeakGroup.size
        splitBySpeakCount(usersByChildName)
    }

    /**
     * The split goes by count, not by source group, so a speakGroup entry whose count is 0 lands
     * in silentUsers. For example, counts 0, 2 and 5 give one silent user and two speaking users.
     * Sorting is needed because HashMap iteration order is arbitrary.
     */
    private fun splitBySpeakCount(users: Map<String, FeedbackUser>) {
        silentUsers.clear()
        speakingUsers.clear()
        for (entry in users.entries) {
            val user = entry.value
            if (user.totalSpeakCount > 0) {
                speakingUsers.add(user)
            } else {
                silentUsers.add(user)
            }
        }
        sortByChildName(silentUsers, speakingUsers)
        allSortedUsers.clear()
        allSortedUsers.addAll(silentUsers)
        allSortedUsers.addAll(speakingUsers)
        // An empty map leaves the current adapter untouched.
        if (allSortedUsers.isNotEmpty()) refreshList()
    }

    /**
     * A family member stays in the phone list only when it is found locally with a non-empty
     * mobile; otherwise its id is queued for a remote load and mapped to the child name. The
     * child's list is then replaced, which overwrites a list from an earlier response with the
     * same child name and discards users appended by earlier loads.
     */
    private fun collectFamilyUsers(classroomId: String?, personalResponse: MessageReceiptPersonalResponse, unparticipatedIds: MutableList<String>) {
        val known = ArrayList<User>()
        for (family in personalResponse.familyInfo) {
            val member = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(family.userId, classroomId)
            if (member != null && !StringHelper.isEmpty(member.mobile)) {
                known.add(member)
            } else {
                unparticipatedIds.add(family.userId)
                childNameByUserId[family.userId] = personalResponse.childName
            }
        }
        userListsByChildName[personalResponse.childName] = known
    }

    /**
     * Builds a new adapter for the speak view on each call. It starts on the silent side, with the
     * selected position set to the number of remind-all responses.
     */
    private fun refreshList() {
        val classroomId = message.classroomId
        feedbackAdapter = FeedbackReceiptAdapter(classroomId, isSelfSent, true, false, true, 3).apply {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = this
            getUnreadCountData().observe(viewLifecycleOwner, object : Observer<Int> {
                override fun onChanged(offset: Int?) {
                    if (offset != null) {
                        val padding = resources.getDimension(R.dimen.space_small_15).toInt()
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollBy(0, offset + padding)
                    }
                }
            })
            setListener(object : ItemClickListener<MsgPieChartData> {
                override fun onItemClick(itemView: View, position: Int, bean: MsgPieChartData) {
                    val ids = ArrayList<String>()
                    for (response in personalResponses) {
                        for (family in response.familyInfo) ids.add(family.userId)
                    }
                    showRemindSheet(getString(R.string.all_not_participate_members), ids)
                }
            })
            setClickListener(object : FeedbackReceiptAdapter.FeedbackClickListener {
                override fun onItemClick(itemView: View, position: Int, bean: FeedbackUser) {
                    userListsByChildName[bean.childName]?.let { showCallSheet(bean.childName, it) }
                }

                override fun onItemLongClick(itemView: View, position: Int, bean: FeedbackUser) {
                    userListsByChildName[bean.childName]?.let { users ->
                        val ids = ArrayList<String>()
                        for (user in users) ids.add(user.id)
                        showRemindSheet(bean.childName, ids)
                    }
                }

                override fun onItemDoubleClick(itemView: View, position: Int, bean: FeedbackUser) {
                    userListsByChildName[bean.childName]?.let { showChatSheet(bean.childName, it) }
                }
            })
            setPieChartListener(object : PieChartView.ConditionChangedListener {
                override fun onConditionChanged(isSpeaking: Boolean) {
                    // The counts are speaking first, then silent, so 7 speaking and 3 silent give
                    // MsgPieChartData(3, 7, 3); the selected position is set again before each
                    // switch.
                    val counts = MsgPieChartData(3, speakingUsers.size, silentUsers.size)
                    feedbackAdapter?.setSelectedPosition(personalResponses.size)
                    if (isSpeaking) {
                        feedbackAdapter?.setData(counts, speakingUsers, isSpeaking)
                    } else {
                        feedbackAdapter?.setData(counts, silentUsers, isSpeaking)
                    }
                }
            })
            val counts = MsgPieChartData(3, speakingUsers.size, silentUsers.size)
            setSelectedPosition(personalResponses.size)
            setData(counts, silentUsers, false)
        }
    }

    /**
     * A new default-locale Collator is made for each comparison. Empty names sort after non-empty
     * ones, and two empty names compare as equal.
     */
    private object NameComparator : Comparator<MessageReceiptItem> {
        override fun compare(o1: MessageReceiptItem, o2: MessageReceiptItem): Int {
            val collator = Collator.getInstance()
            return if (!StringUtils.isEmpty(o1.childName) && !StringUtils.isEmpty(o2.childName)) {
                // Collation keys compare names by the default locale's collation rules rather than
                // by raw character codes.
                collator.getCollationKey(o1.childName).compareTo(collator.getCollationKey(o2.childName))
            } else StringUtils.isEmpty(o1.childName).compareTo(StringUtils.isEmpty(o2.childName))
        }
    }

    /**
     * Applies the same ordering rule as NameComparator to FeedbackUser child names. With o1 empty
     * and o2 non-empty, true.compareTo(false) gives 1, so o1 sorts after o2.
     */
    private object FeedbackUserNameComparator : Comparator<FeedbackUser> {
        override fun compare(o1: FeedbackUser, o2: FeedbackUser): Int {
            val collator = Collator.getInstance()
            return if (!StringUtils.isEmpty(o1.childName) && !StringUtils.isEmpty(o2.childName)) {
                collator.getCollationKey(o1.childName).compareTo(collator.getCollationKey(o2.childName))
            } else StringUtils.isEmpty(o1.childName).compareTo(StringUtils.isEmpty(o2.childName))
        }
    }

    /**
     * Both factories store the message and type under the keys that onCreate reads.
     */
    companion object {
        /**
         * With no receipt, the fragment shows nothing until an update method supplies one.
         */
        @JvmStatic
        fun newInstance(message: Message, fragmentType: Int): FeedbackConditionFragment {
            val args = Bundle().apply {
                putSerializable("extra_message", message)
                putInt("extra_fragment_type", fragmentType)
            }
            return FeedbackConditionFragment().apply { arguments = args }
        }

        /**
         * The receipt may be null; it is stored as given, and onCreate then treats it as absent.
         */
        @JvmStatic
        fun newInstance(message: Message, messageReceipt: MessageReceiptDetailResponse?, fragmentType: Int): FeedbackConditionFragment {
            val args = Bundle().apply {
                putSerializable("extra_message", message)
                putSerializable("extra_message_receipt", messageReceipt)
                putInt("extra_fragment_type", fragmentType)
            }
            return FeedbackConditionFragment().apply { arguments = args }
        }
    }
}
