/*
 * Shows homework messages as two sections of one pull-to-refresh list: an in-progress category
 * (PROCESSING for students, THREE_DAY_IN for teachers) and a collapsible history category (FINISH
 * or THREE_DAY_BEFORE). HomeworkMessageStore does the loading, and its first-page and next-page
 * LiveData fill messages or moreMessages. Which list a page goes into depends on the category
 * field when the page arrives, and timeStamp carries the paging cursor between requests. Every
 * data change ends in refreshList2, which rebuilds the whole adapter list with titles,
 * placeholders and the expand toggle. Message-change and RxBus events patch the lists or redraw
 * single rows in place.
 */
package org.ixnozo.blackboard.android.features.message.home.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher as ClickTracker
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.response.HomeworkMessageResponse
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.homework.HomeworkMessageCategoryType
import com.ixravel.logic.present.MessageFilter
import com.ixravel.logic.statistics.StatisticTracker
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.fragment.PageFragment
import org.ixnozo.blackboard.android.features.message.common.helper.MessageUiFieldHelper
import org.ixnozo.blackboard.android.features.message.common.model.MessageOther
import org.ixnozo.blackboard.android.features.message.home.adapter.MessageAdapter as MultiTypeMsgAdapter
import org.ixnozo.blackboard.android.features.message.home.presenter.HomeworkMessageStore
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog

/**
 * The lists, flags and category below are shared by the refresh listeners, the LiveData observers
 * and the list builder, so a change to one path has to keep the others consistent.
 */
class HomeworkCategoryListFragment : PageFragment<HomeworkMessageResponse>() {

    /**
     * Created on first access, so hostActivity is only read once the fragment is in use. It starts
     * empty, and refreshList2 replaces its whole data set each time.
     */
    private val multiTypeMsgAdapter by lazy { MultiTypeMsgAdapter(hostActivity, arrayListOf(), null) }

    private val viewModel = HomeworkMessageStore()

    private var response: HomeworkMessageResponse? = null

    /**
     * True while the history section is expanded. It decides whether history rows are shown and
     * whether load-more stays on once the in-progress category is exhausted.
     */
    private var isMore = false

    /**
     * Cursor passed to loadPage. It holds the lastTimestamp of the latest response that still had
     * more pages, and 0 after a last page or after resetPaging.
     */
    private var timeStamp = 0L

    /**
     * Rows of the in-progress category: a first page replaces them and each next page appends to
     * them.
     */
    private var messages = arrayListOf<Message>()

    /**
     * Rows of the history category, filled the same way as messages.
     */
    private var moreMessages = arrayListOf<Message>()

    /**
     * Read once at construction. It must stay declared above category, because defaultCategory
     * reads it and Kotlin initializes properties in declaration order.
     */
    private val isTeacher = Myself.get().isTeacher

    /**
     * Category of the next request. When a response arrives, this field also decides which list
     * the response belongs to.
     */
    private var category = defaultCategory()

    /**
     * Whether the in-progress category has further pages. Once false, load-more moves to history
     * and the toggle row appears.
     */
    private var hasMore = true

    /**
     * Whether the history category has further pages.
     */
    private var hasMoreHistory = true


    override fun createContentView(inflater: LayoutInflater) =
        inflater.inflate(R.layout.frag_message_category_list, null, false)

    /**
     * Order matters: the views and adapter are set up first, then the listeners and bus
     * subscriptions, then the LiveData observers.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        initRecyclerView()
        refreshList()
        observeData()
    }

    /**
     * Does nothing before the view exists, because view is null then.
     */
    fun setRefreshEnabled(enabled: Boolean) {
        val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        refreshLayout?.setEnableRefresh(enabled)
    }

    /**
     * Releases the adapter before the base class finishes destroying the fragment.
     */
    override fun onDestroy() {
        multiTypeMsgAdapter.release()
        super.onDestroy()
    }

    private fun initRecyclerView() {
        val mLayoutManager = LinearLayoutManager(hostActivity)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = multiTypeMsgAdapter

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()

        viewModel.setCallback(pageHolder)

        // 不用动画
        val animator = requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator
        // Without change animations, the frequent notifyItemChanged calls below redraw a row in
        // place instead of cross-fading it.
        animator.supportsChangeAnimations = false
    }


    /**
     * 刷新与加载更多
     */
    private fun refreshList() {

        // Pull-to-refresh starts over from the default category. Paging state and history are
        // reset and the first page is requested again, and messages is replaced when that page
        // arrives.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(OnRefreshListener {
            resetPaging()
            viewModel.load(category)
            StatisticTracker.trackEvent(
                "",
                null,
                null,
                null,
                getString(R.string.message_refresh_homework_20041_43)
            )
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(OnLoadMoreListener {
            // Once the in-progress category has no more pages, load-more requests go to the
            // history category with the current timeStamp.
            if (!hasMore) {
                category = collapsedCategory()
            }
            viewModel.loadPage(category, timeStamp)
        })

        addDisposable(MessageFacade.getInstance().observeMessageChanges().subscribe(object :
            ValueListener.ValueListenerBase<MessageFilter?>() {
            override fun onValue(messageFilter: MessageFilter?) {
                // Events are dropped once the fragment is no longer added, since the handling
                // below touches its views and lists.
                if (messageFilter == null || !isFragmentAdded()) {
                    return
                }

                //  撤回或通知
                val tagList = arrayListOf<Message>()
                tagList.addAll(messageFilter.messages ?: arrayListOf())
                val revokeList = arrayListOf<String>()
                revokeList.addAll(messageFilter.tags ?: arrayListOf())
                val refreshIdList = arrayListOf<String>()
                refreshIdList.addAll(messageFilter.ids ?: arrayListOf())
                // Revocations are applied first, so the merge works on lists in which the revoked
                // originals are already replaced by placeholders.
                applyTags(revokeList)

                // On a reported change, the merge result's added list becomes messages and its
                // removed list becomes moreMessages, and then the adapter list is rebuilt.
                val updateData = MessageFacade.getInstance().mergeHomeworkMessages(
                    tagList,
                    revokeList,
                    messages,
                    moreMessages
                )
                if (updateData.isChanged) {
                    messages.clear()
                    messages.addAll(updateData.added)
                    moreMessages.clear()
                    moreMessages.addAll(updateData.removed)
                    refreshList2()
                }

                // 消息状态
                if (refreshIdList.isNotEmpty()) {
                    // Ids alone only mark a status change, so every row is redrawn without
                    // rebuilding the lists.
                    multiTypeMsgAdapter.notifyDataSetChanged()
                }
            }
        }))

        // 刷新item 进行更新
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MESSAGE_REFRESH_ITEM_POSITION", Int::class.java)
            .subscribe { position ->
                if (position >= 0) {
                    multiTypeMsgAdapter.notifyItemChanged(position)
                }
            })

        // 刷新item
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MESSAGE_REFRESH_ITEM", Message::class.java)
            .subscribe {
                if (it != null) {
                    // Finds the row by equality in the adapter's data, which also holds title and
                    // placeholder rows, and redraws only that row. A message that is not shown is
                    // ignored.
                    if (multiTypeMsgAdapter.data.contains(it)) {
                        val refreshPosition = multiTypeMsgAdapter.data.indexOf(it)
                        multiTypeMsgAdapter.notifyItemChanged(refreshPosition)
                    }
                }
            })

        // 刷新item的id
        addDisposable(RxBusUtils.getOrCreateSubject(this, "NOTIFY_MAIN_FRAGMENT_ITEM_READ", String::class.java)
            .subscribe {
                // Clears the unread count of the first row whose id matches and redraws that row.
                // Empty or unknown ids change nothing.
                if (!TextUtils.isEmpty(it)) {
                    val list = multiTypeMsgAdapter.data
                    for (i in 0 until list.size) {
                        val message = list[i]
                        if (message.getId() == it) {
                            message.unreadCount = 0
                            multiTypeMsgAdapter.notifyItemChanged(i)
                            break
                        }
                    }
                }
            })

        // Scrolls smoothly back to the first row whenever MOVE_TO_TOP fires. The string payload is
        // not read.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MOVE_TO_TOP", String::class.java)
            .subscribe {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
            })
    }


    /**
     * Both page observers file a response by the category held at arrival, update that list's
     * more-flag and cursor, and end in refreshList2. The loading observer only stops the spinners.
     */
    private fun observeData() {
        // 观察数据
        viewModel.getFirstPage().observe(this, Observer {
            if (it != null) {
                response = it
                val isCurrentList = isInProgressCategory(category)
                if (isCurrentList) {
                    messages.clear()
                    messages.addAll(it.messages ?: arrayListOf())
                    hasMore = it.isHasMore
                    // With the in-progress category exhausted and history collapsed, load-more is
                    // turned off. setExpanded turns it on again.
                    if (!hasMore && !isMore) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                    }
                    // timeStamp still holds its value from before this response, so after
                    // resetPaging it is 0. In that case an in-progress first page without further
                    // pages triggers the history first page at once, but only if history may have
                    // rows and none are loaded yet.
                    if (!hasMore && timeStamp == 0L && hasMoreHistory && moreMessages.isEmpty()) {
                        category = collapsedCategory()
                        viewModel.load(category)
                    }
                } else {
                    moreMessages.clear()
                    moreMessages.addAll(it.messages ?: arrayListOf())
                    hasMoreHistory = it.isHasMore
                }
                // Example: a page with isHasMore true and lastTimestamp 1700 makes the next
                // loadPage start at 1700. A last page sets the cursor to 0.
                timeStamp = if (it.isHasMore) it.lastTimestamp else 0
                refreshList2()
            }
        })

        // Same filing as the first page, except that rows are appended and the history first-page
        // fetch is not triggered.
        viewModel.getNextPage().observe(this, Observer {
            if (it != null) {
                response = it
                val isCurrentList = isInProgressCategory(category)
                if (isCurrentList) {
                    messages.addAll(it.messages ?: arrayListOf())
                    hasMore = it.isHasMore
                    if (!hasMore && !isMore) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                    }
                } else {
                    moreMessages.addAll(it.messages ?: arrayListOf())
                    hasMoreHistory = it.isHasMore
                }
                timeStamp = if (it.isHasMore) {
                    it.lastTimestamp
                } else {
                    0
                }
                refreshList2()
            }
        })

        // Any non-null loading value, true or false, ends both the refresh and the load-more
        // spinners.
        viewModel.getLoading().observe(this, Observer<Boolean?> {
            if (it != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        })
    }


    private fun refreshList2() {
        // Returns early once the view is gone, since a response can arrive after it.
        if (view?.findViewById<RecyclerView>(R.id.recyclerView) == null) {
            return
        }
        // Switches back to list mode first, because an earlier showEmptyState call may have hidden
        // the list.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.emptyTv).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.actionTv).visibility = View.GONE

        // The full-screen empty state appears only when both categories are empty. Otherwise an
        // empty section is shown as a placeholder row.
        if (messages.isEmpty() && moreMessages.isEmpty()) {
            showEmptyState()
            return
        }

        // 处理 messages 内容
        MessageUiFieldHelper.fillMessageUiFields(messages)
        MessageUiFieldHelper.fillMessageUiFields(moreMessages)

        // 处理 更多 内容
        val lastMessages = ArrayList<Message>()
        // 标题
        if (!isTeacher) {
            // Students see a title row above the in-progress rows, and teachers get none.
            val message = MessageOther("MSG_TITLE", getString(R.string.homework_not_complete))
            lastMessages.add(message)
        }
        // 第一页 消息
        if (messages.isEmpty()) {
            // When only history has rows, this placeholder stands in for the empty in-progress
            // section.
            val message = buildEmptyMessage()
            lastMessages.add(message)
        } else {
            lastMessages.addAll(messages)
        }
        // 展示更多
        if (!hasMore) {
            // The toggle row appears only after the in-progress category runs out. Its arrow
            // points down when expanded and left when collapsed, and a tap flips isMore through
            // setExpanded.
            val title = if (isTeacher) {
                getString(R.string.homework_more_than_three_days)
            } else {
                getString(R.string.homework_completed)
            }
            val icon = if (isMore) {
                R.drawable.icon_16px_homework_down
            } else {
                R.drawable.icon_16px_homework_left
            }

            val message = MessageOther("MSG_TITLE", title, icon, isMore, View.OnClickListener {
                ClickTracker.trackClick(it)
                setExpanded(!isMore)
            })
            lastMessages.add(message)
        }
        // History rows are listed only while expanded, with an empty tip row if none are loaded.
        if (isMore) {
            if (moreMessages.isEmpty()) {
                val empty = MessageOther("MSG_EMPTY_PAGE", getString(R.string.empty_content_tips))
                lastMessages.add(empty)
            } else {
                lastMessages.addAll(moreMessages)
            }
        }
        multiTypeMsgAdapter.setNewData(lastMessages)
        // Example: with both more-flags false and rows in both lists, the end footer is shown. If
        // either list is empty, no footer is added.
        val lastPage = !hasMore && !hasMoreHistory
        val showFooter = lastPage && moreMessages.isNotEmpty() && messages.isNotEmpty()
        updateFooter(showFooter)
    }

    /**
     * Expanding with no history loaded requests its first page and lets the first-page observer
     * rebuild the list. Otherwise the list is rebuilt at once. Load-more follows the expanded
     * state.
     */
    private fun setExpanded(expanded: Boolean) {
        isMore = expanded
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(isMore)
        if (isMore && moreMessages.isEmpty()) {
            category = collapsedCategory()
            viewModel.load(category)
        } else {
            refreshList2()
        }
    }

    /**
     * Acts only when the footer should show: load-more is turned off and the footer view is added
     * once. Later calls use setHeaderFooterEmpty(false, true) instead of adding another footer,
     * and false changes nothing.
     */
    private fun updateFooter(showFooter: Boolean) {
        if (showFooter) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
            if (multiTypeMsgAdapter.footerLayoutCount == 0) {
                val viewFooter =
                    layoutInflater.inflate(R.layout.footer_view, requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
                multiTypeMsgAdapter.addFooterView(viewFooter)
            } else {
                multiTypeMsgAdapter.setHeaderFooterEmpty(false, true)
            }
        }
    }

    private fun showEmptyState() {
        val text = if (isTeacher) {
            getString(R.string.empty_homework_teacher_tips)
        } else {
            getString(R.string.empty_homework_member_tips)
        }
        val emptyDrawable = SkinResources.get().getDrawable2(R.drawable.img_80px_result)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.emptyTv).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.emptyTv).text = text
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to its
        // minimum size first.
        emptyDrawable.setBounds(0, 0, emptyDrawable.minimumWidth, emptyDrawable.minimumHeight)
        requireView().findViewById<TextView>(R.id.emptyTv).setCompoundDrawables(null, emptyDrawable, null, null)
        // Only teachers get the action button, which opens the send dialog for a common homework.
        if (isTeacher) {
            requireView().findViewById<TextView>(R.id.actionTv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.actionTv).setText(R.string.empty_add_homework)
            requireView().findViewById<TextView>(R.id.actionTv).setOnClickListener {
                ClickTracker.trackClick(it)
                ReleaseMessageDialog.launchSend(
                    this as Fragment, 6, homeworkType = Homework.Type.COMMON
                )
            }
        }
    }

    /**
     * Builds the placeholder row for an empty in-progress section. Teachers get the result image
     * and an add-homework button that opens the same send dialog as the empty state, while
     * students get a tip with the assignment image and no button.
     */
    private fun buildEmptyMessage(): MessageOther {
        val desc = getString(if (isTeacher) R.string.empty_homework_teacher_tips else R.string.empty_homework_complete_tips)
        val emptyIcon = if (isTeacher) R.drawable.img_80px_result else R.drawable.img_80px_assignment
        val button = if (isTeacher) getString(R.string.empty_add_homework) else null
        val listener = if (isTeacher) View.OnClickListener {
            ClickTracker.trackClick(it)
            ReleaseMessageDialog.launchSend(
                this as Fragment, 6, homeworkType = Homework.Type.COMMON
            )
        } else {
            null
        }
        return MessageOther("MSG_EMPTY_PAGE", desc, emptyIcon, button, listener)
    }


    /**
     * Null or empty tag lists change nothing. Otherwise both lists are run through
     * markMessageRevoked for each tag.
     */
    private fun applyTags(tags: List<String>?) {
        if (tags.isNullOrEmpty()) {
            return
        }

        for (tag in tags) {
            messages = markMessageRevoked(tag, messages)
            moreMessages = markMessageRevoked(tag, moreMessages)
        }
    }

    /**
     * Replaces, in place, each message whose id equals tag and whose sender is the current user
     * with a revoke row that keeps the original create time and expiry. Example: the user's own
     * message with id "42" becomes a row with id "42_revoke", and another sender's message with
     * that id is left as is. Returns the same list it was given.
     */
    private fun markMessageRevoked(
        tag: String, messages: ArrayList<Message>
    ): ArrayList<Message> {
        for (i in messages.indices) {
            val item = messages[i]
            if (StringUtils.equalsNullSafe(item.id, tag) && StringUtils.equalsNullSafe(messages[i].senderId, Myself.get().userId)) {
                val revokeMessage = MessageOther("MSG_REVOKE", "")
                revokeMessage.createTime = messages[i].createTime
                revokeMessage.setExpireTime(messages[i].messageExpireTime)
                revokeMessage.id = String.format("%s_revoke", messages[i].id)
                messages[i] = revokeMessage
            }
        }
        return messages
    }

    /**
     * Category loaded first after a reset, chosen by role.
     */
    private fun defaultCategory() = if (isTeacher) {
        HomeworkMessageCategoryType.THREE_DAY_IN
    } else {
        HomeworkMessageCategoryType.PROCESSING
    }

    /**
     * History category that load-more and expanding switch to, chosen by role.
     */
    private fun collapsedCategory() = if (isTeacher) {
        HomeworkMessageCategoryType.THREE_DAY_BEFORE
    } else {
        HomeworkMessageCategoryType.FINISH
    }

    /**
     * True for either in-progress value, so one check serves both roles without reading isTeacher.
     */
    private fun isInProgressCategory(target: HomeworkMessageCategoryType): Boolean {
        return target == HomeworkMessageCategoryType.THREE_DAY_IN || target == HomeworkMessageCategoryType.PROCESSING
    }

    /**
     * Returns to the first-page state: default category, history collapsed and cleared, both
     * more-flags true and cursor 0. messages is kept until the new first page replaces it.
     */
    private fun resetPaging() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        category = defaultCategory()
        isMore = false
        hasMore = true
        hasMoreHistory = true
        timeStamp = 0L
        moreMessages.clear()
    }


    /**
     * Reloads the first page the same way as pull-to-refresh, without the tracking event.
     */
    override fun onRetry() {
        super.onRetry()
        resetPaging()
        viewModel.load(category)
    }


    companion object Factory {

        /**
         * Returns a new instance with no arguments, so all state starts from its field defaults.
         */
        fun create() = HomeworkCategoryListFragment()

    }

}
