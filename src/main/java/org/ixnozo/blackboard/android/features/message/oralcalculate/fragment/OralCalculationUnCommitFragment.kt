/*
 * Shows message receipts as rows, one per sender, with phone, chat and notice reminders for each
 * row's family users. updateReceipts turns each receipt into a row and starts one user load per
 * family entry. FamilyUserCallback fills userIdToName and the per-child user lists, and the ids it
 * collects go to ReceiptRepository.loadClassroomUsers. mapUsersByName files that load's result
 * under the child's display name, which the row handlers use for lookup. setupViews must run
 * before updateReceipts, because message is lateinit and the view is dereferenced with !!.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.module.facade.base.ui.BaseFragment
import com.common.module.view.ToastHelper.ToastUtils
import com.ixravel.commons.ListSorter
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.http.response.MessageReceiptPersonalResponse
import com.ixravel.logic.loader.factory.UserLoaderFactory
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.User
import com.ixravel.logic.statistics.StatisticTracker

import io.reactivex.subjects.PublishSubject

import java.text.Collator
import java.util.Comparator
import java.util.Locale

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity
import org.ixnozo.blackboard.android.features.classroom.fragment.MemberRemindSheetDialogFragment
import org.ixnozo.blackboard.android.features.message.common.helper.ReminderTextHelper
import org.ixnozo.blackboard.android.features.message.common.model.MemberRemind
import org.ixnozo.blackboard.android.features.message.common.model.MessageReceiptItem
import org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkResultDetailActivity
import org.ixnozo.blackboard.android.features.message.homework.adapter.MessageReceiptAdapter
import org.ixnozo.blackboard.android.features.message.receipt.viewmodel.ReceiptRepository
import org.ixnozo.blackboard.android.ui.adapter.UserItemListener
import org.ixnozo.blackboard.android.ui.dialog.UserListDialog
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 口算闯关未交名单
 */
class OralCalculationUnCommitFragment : BaseFragment() {

    /**
     * Read from the "message" argument in setupViews; any access before that throws because it is
     * lateinit.
     */
    private lateinit var message: Message

    /**
     * True when the current user is an observer or the sender of the message; it drives the remind
     * button and is passed to the adapter.
     */
    private var showRemind: Boolean = false
    private var adapter: MessageReceiptAdapter? = null

    /**
     * Family users per child display name. loadFamilyUsers creates each list and mapUsersByName
     * only appends to existing ones. A later receipt with the same display name replaces the
     * earlier list.
     */
    private val usersByChildName = HashMap<String, MutableList<User>>()

    companion object {
        // Stores the message as a serializable argument under the same "message" key that
        // setupViews reads back.
        fun newInstance(message: Message): OralCalculationUnCommitFragment {
            val args = Bundle()
            args.putSerializable("message", message)
            val fragment = OralCalculationUnCommitFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val viewModel = ReceiptRepository()
    private val subject = PublishSubject.create<String>()
    /**
     * Family user id to child display name, written by FamilyUserCallback for users without a
     * mobile number and read by mapUsersByName; internal so the callback can write it.
     */
    internal val userIdToName = HashMap<String, String>()
    /**
     * Set to the id list last passed to showNotifySheet.
     */
    private var selectedMemberNames: List<String>? = null
    /**
     * Taken from Myself once at construction, so the current user must be available when the
     * fragment is created.
     */
    private val myUserId: String


    /**
     * Receipts from the latest updateReceipts call; the remind button reads their family entries.
     */
    private val receiptResponses = ArrayList<MessageReceiptPersonalResponse>()


    init {
        this.myUserId = Myself.get().userId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_oral_calculation_uncommit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
    }

    fun setupViews() {
        // A missing argument yields null, and the cast to the non-null Message type then throws.
        message = arguments?.getSerializable("message") as Message
        showRemind = message.isObserver || message.senderId == myUserId

        if (showRemind) {
            view!!.findViewById<TextView>(R.id.btn_remind).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.btn_remind).visibility = View.GONE
        }

        val classroomId = message.classroomId
        adapter = MessageReceiptAdapter(showRemind, classroomId)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        adapter?.getCountData()?.observe(viewLifecycleOwner, Observer { integer ->
            if (integer != null) {
                var i = integer
                // Adds a fixed spacing in pixels to the adapter's value before scrolling; for
                // example, 120 plus a dimension of 15.6 px truncated to 15 scrolls by 135.
                i = i + resources.getDimension(R.dimen.space_small_15).toInt()
                view!!.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollBy(0, i)
            }
        })

        adapter?.let {
            it.setItemListener(object : MessageReceiptAdapter.OnItemActionListener {
                override fun onItemExtraAction(itemView: View, i: Int, bean: MessageReceiptItem) {
                    val personalResponse = bean.receipt
                    // Opens only for a read row whose receipt exists and either belongs to the
                    // current user or is viewed by an observer.
                    val isShowStudentView: Boolean = (personalResponse != null) && bean.isRead && (personalResponse.isMe || message.isObserver)
                    if (isShowStudentView) {
                        val userList: MutableList<User>? = usersByChildName[bean.childName]
                        if (userList != null) {
                            val userIds = userList.map { user -> user.id }
                            if (userIds.isNotEmpty()) {
                                // Test papers only record a statistic event; other homework types
                                // open the result detail for the first family user id of that
                                // child.
                                if (message.homeworkView.homeworkType === Homework.Type.TESTPAPER) {
                                    StatisticTracker.track("", null, null, null, getString(R.string.view_student_report_20105_2))
                                } else {
                                    //pull学生查看二级界面
                                    HomeworkResultDetailActivity.start(requireActivity(), message.id, userIds[0])
                                }
                            }
                        }
                    }
                }

                override fun onItemClick(itemView: View, i: Int, bean: MessageReceiptItem) {
                    // Each row handler looks up the child's family users by display name and does
                    // nothing when no list exists for that name.
                    val userList: MutableList<User>? = usersByChildName[bean.childName]
                    if (userList != null) {
                        showReminderOptions(bean.childName, userList)
                    }
                }

                override fun onItemLongClick(itemView: View, i: Int, bean: MessageReceiptItem) {
                    val userList: MutableList<User>? = usersByChildName[bean.childName]
                    if (userList != null) {
                        val userIds = mutableListOf<String>()
                        for (user in userList) {
                            userIds.add(user.id)
                        }
                        showNotifySheet(bean.childName, userIds)
                    }
                }

                override fun onItemAction(itemView: View, i: Int, bean: MessageReceiptItem) {
                    val userList: MutableList<User>? = usersByChildName[bean.childName]
                    if (userList != null) {
                        startPrivateChat(bean.childName, userList)
                    }
                }
            })
        }
    }

    private fun observeViewModel() {
        // 观察用户列表变更
        viewModel.classroomUsers.observe(viewLifecycleOwner, Observer { users ->
            if (users != null) {
                // Each user is filed under a child's name only if userIdToName knows its id.
                mapUsersByName(users)
            }
        })

        // 观察通知结果
        viewModel.noticeResult.observe(viewLifecycleOwner, Observer { result ->
            result?.apply {
                // Uses the server's message when present, else the localized success text; null
                // results show nothing.
                var msg = result.message
                if (msg.isNullOrBlank()) msg = resources.getString(R.string.feedback_notice_send_success)
                ToastUtils.show(msg)
            }
        })

        view!!.findViewById<TextView>(R.id.btn_remind).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                //提醒未参与批改人员
                val unCommitMembers = mutableListOf<String>()
                // Collects the user id of every family entry across all stored receipts, in
                // receipt order; an id repeated across receipts is added each time.
                receiptResponses.forEach {
                    val userId = it.familyInfo
                    userId.forEach {
                        unCommitMembers.add(it.userId)
                    }
                }
                showNotifySheet(getString(R.string.all_not_participate_members), unCommitMembers)
            }
        })
    }

    /**
     * 提醒操作
     */
    private fun showReminderOptions(childName: String, userList: List<User>) {
        val memberRemindDialogFragment = MemberRemindSheetDialogFragment.getInstance()
        val memberList = ReminderTextHelper.buildCallMessage(childName)
        // The clicked index i is used directly as an index into userList, so the dialog's rows
        // must follow userList order.
        memberRemindDialogFragment.showMembersWithMobile(memberList, userList)

        memberRemindDialogFragment.setItemClickListener(object : ItemClickListener<MemberRemind> {
            override fun onItemClick(itemView: View, i: Int, bean: MemberRemind) {
                val user = userList.get(i)
                // Robots get a toast instead of a call, as do users with a blank mobile; the
                // dialog closes in every case.
                if (user.userType == User.UserType.ROBOT) {
                    ToastUtils.show(R.string.not_phone_robot)
                } else {
                    if (StringHelper.isNotBlank(user.mobile)) {
                        ContentUtils.callPhone(context, user.mobile)
                    } else {
                        ToastUtils.show(R.string.not_phone_call)
                    }
                }

                memberRemindDialogFragment.dismiss()
            }
        })
        memberRemindDialogFragment.showRemindDialog(requireContext(), childFragmentManager, "MemberRemindSheetDialogFragment")
    }

    /**
     * 提醒操作
     */
    private fun showNotifySheet(childName: String, userList: List<String>) {
        selectedMemberNames = userList
        val memberRemindDialogFragment = MemberRemindSheetDialogFragment.getInstance()
        memberRemindDialogFragment.showNotifyOptions(ReminderTextHelper.buildRemindMessage(9, childName))
        memberRemindDialogFragment.setItemClickListener(object : ItemClickListener<MemberRemind> {
            override fun onItemClick(itemView: View, i: Int, bean: MemberRemind) {
                bean.content?.let {
                    // The chosen option is recognized by comparing its text with localized
                    // strings. The first match sends a notice with true, the second with false,
                    // and any other option only closes the dialog. An empty id list sends nothing.
                    if (resources.getString(R.string.xiaodingdang_notification) == it.toString()) {
                        if (userList.isNotEmpty())
                            viewModel.sendNotice(true, message, userList)
                    } else if (resources.getString(R.string.sms_notification) == it.toString()) {
                        if (userList.isNotEmpty())
                            viewModel.sendNotice(false, message, userList)
                    }
                }

                memberRemindDialogFragment.dismiss()
            }
        })
        memberRemindDialogFragment.showRemindDialog(requireContext(), childFragmentManager, "MemberRemindSheetDialogFragment")
    }

    private fun startPrivateChat(childName: String, userList: List<User>) {
        if (userList.isEmpty()) {
            return
        }
        // More than one family user opens a picker titled with the child's name; a single user
        // opens the chat directly.
        if (hasMultipleUsers(userList)) {

            val userNameBinder = UserNameBinder()
            val dialog: UserListDialog<User> = UserListDialog(requireContext(), 2, userList, userNameBinder)
            dialog.setTitleText(childName)
                    .setItemClickListener(object : UserItemListener<User> {
                        override fun onItemClick(group: ViewGroup, view: View, user: User, position: Int) {
                            PrivateChatRoomActivity.start(context, user)
                            dialog.dismiss()
                        }

                        override fun onItemLongClick(group: ViewGroup, view: View, user: User, position: Int): Boolean {
                            return false
                        }
                    })
            dialog.show()
        } else {
            PrivateChatRoomActivity.start(context, userList.get(0))
        }
    }

    private fun hasMultipleUsers(userList: List<User>): Boolean {
        return userList.size > 1
    }

    /**
     * Appends each user to its child's list. Users whose id is not in userIdToName, or whose child
     * has no list yet, are skipped.
     */
    private fun mapUsersByName(users: List<User>) {
        for (user in users) {
            val childName = userIdToName[user.id]
            if (childName != null) {
                val userList = usersByChildName[childName]
                if (userList != null) {
                    userList.add(user)
                    usersByChildName[childName] = userList
                }
            }
        }
    }

    fun updateReceipts(receipts: ArrayList<MessageReceiptPersonalResponse>) {

        val items = ArrayList<MessageReceiptItem>()
        // Uses the classroom object's id, which may be null; setupViews uses message.classroomId
        // instead.
        val classroomId = if (message.classroom != null) message.classroom?.id else null
        val mobileUsers = ArrayList<String>()

        receipts.forEach {
            // The sender's display name becomes the row's child name, which later serves as the
            // key into usersByChildName.
            items.add(MessageReceiptItem(0, false, it.sender.displayName, it.sender.id, it))
            // Family callbacks may append ids to mobileUsers and write userIdToName while receipts
            // are walked.
            loadFamilyUsers(classroomId, it, mobileUsers)
        }
        receiptResponses.clear()
        receiptResponses.addAll(receipts)
        // 加载班级用户
        if (mobileUsers.isNotEmpty()) {
            viewModel.loadClassroomUsers(classroomId, mobileUsers)
        }

        // Sorts in place before the list is handed to the adapter.
        sortItems(items)
        adapter?.setDataList(items, "FROM_ORAL_CALCULATION")

        // An empty list hides the remind frame; otherwise the header is formatted with the count,
        // e.g. 3 for three receipts.
        if (receipts.size == 0) {
            view!!.findViewById<FrameLayout>(R.id.remindFl).visibility = View.GONE
        } else {
            view!!.findViewById<FrameLayout>(R.id.remindFl).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.unViewContentTv).text = getString(R.string.student_not_commit, receipts.size)
        }
    }

    /**
     * Orders rows by child name under the collator's locale rules.
     */
    private class ChineseNameComparator internal constructor(private val collator: Collator) : Comparator<MessageReceiptItem> {
        override fun compare(a: MessageReceiptItem, b: MessageReceiptItem): Int {
            return collator.compare(a.childName, b.childName)
        }
    }

    private class ChineseNameComparatorAlt internal constructor(private val collator: Collator) : Comparator<MessageReceiptItem> {
        override fun compare(a: MessageReceiptItem, b: MessageReceiptItem): Int {
            return collator.compare(a.childName, b.childName)
        }
    }

    /**
     * Splits rows by whether the first character of childName matches the pattern, sorts each part
     * with a China-locale collator and rewrites items in place. Rows with an empty name go to the
     * other part.
     */
    private fun sortItems(items: ArrayList<MessageReceiptItem>) {
        val collator = Collator.getInstance(Locale.CHINA)
        val matchedList = ArrayList<MessageReceiptItem>()
        val otherList = ArrayList<MessageReceiptItem>()

        for (i in items.indices) {
            val item = items[i]
            if (!TextUtils.isEmpty(item.childName)) {
                val s = item.childName.get(0).toString()
                if (s.matches("".toRegex())) {
                    matchedList.add(item)
                    continue
                }
            }
            otherList.add(item)
        }

        // 首字符匹配的条目排在其余条目之后
        ListSorter.sort(otherList, ChineseNameComparator(collator))
        ListSorter.sort(matchedList, ChineseNameComparatorAlt(collator))

        items.clear()
        items.addAll(otherList)
        items.addAll(matchedList)
    }


    /**
     * Creates one loader and callback per family entry, and all callbacks of this receipt share
     * userList. The same list is stored under the sender's display name right away, so users added
     * later by the callbacks or mapUsersByName show up in usersByChildName.
     */
    private fun loadFamilyUsers(classroomId: String?, personalResponse: MessageReceiptPersonalResponse, userIds: MutableList<String>) {
        //处理多孩子未参与批改的用户信息
        val userList = ArrayList<User>()
        val familyInfo = personalResponse.familyInfo
        for (familyResponse in familyInfo) {
            val callback = FamilyUserCallback(familyResponse, this, classroomId, userIds, personalResponse, userList)
            UserLoaderFactory.create(this, mutableListOf(familyResponse.userId), classroomId)
                    .load().observe(callback)
        }
        val childName = personalResponse.sender.displayName
        usersByChildName.put(childName, userList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
