/*
 * Shows the messages of one category, fed by three sources: first and next pages from the
 * presenter's LiveData, live changes pushed by MessageFacade, and bus events that refresh, mark
 * read or scroll single rows. All sources write into two lists, active `messages` and
 * `expiredMessages`, and updateMessageList always rebuilds the adapter's rows from them. Four
 * categories (punch card, topic, survey, activity) get a sectioned layout: a title, the active
 * rows, a second title, then the expired rows or an empty row. Other categories show only active
 * rows, or a full-screen empty state. `category` must be read from the arguments in onCreate
 * before any view setup, since every filter and layout choice keys on it.
 */
package org.ixnozo.blackboard.android.features.message.home.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.common.module.facade.session.LiveSessionState
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ixravel.commons.ListSorter
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageCategory
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.present.MessageFilter
import com.ixravel.logic.statistics.StatisticTracker
import io.reactivex.functions.Consumer
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.Transformer
import org.ixnozo.blackboard.android.features.main.fragment.PageFragment
import org.ixnozo.blackboard.android.features.message.common.helper.MessageUiFieldHelper
import org.ixnozo.blackboard.android.features.message.common.model.MessageOther
import org.ixnozo.blackboard.android.features.message.home.adapter.MessageAdapter as MultiTypeMsgAdapter
import org.ixnozo.blackboard.android.features.message.home.presenter.MessageCategoryStore
import org.ixnozo.blackboard.android.model.IConstant
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog
import org.ixnozo.blackboard.android.utils.ContentUtils

class MessageCategoryListFragment: PageFragment<MessageCategory>(){
    /**
     * Receives the page holder as its callback in initRecyclerView and exposes the first-page,
     * next-page and loading LiveData that observeData watches.
     */
    private val presenter = MessageCategoryStore()

    /**
     * Set only in onCreate from the "category" argument; any access before that throws because it
     * is lateinit.
     */
    private lateinit var category: MessageCategory.Category
    /**
     * Last page received, first or next; its isHasMore flag decides whether the end-of-list footer
     * is shown.
     */
    private var categoryDetail: MessageCategory? = null
    /**
     * Active messages. Rewritten in place by the page observers, by mergeMessages and by
     * updateMessageList's retain and expiry passes, and reassigned by applyRevokedMessageIds.
     */
    private var messages = ArrayList<Message>()
    /**
     * Messages shown under the second title in the sectioned layout; mergeMessages moves messages
     * here when isExpired holds.
     */
    private var expiredMessages = ArrayList<Message>()

    /**
     * Created empty on first use; rows are only ever set through replaceMessages in
     * updateMessageList, and the adapter is released in onDestroy.
     */
    private val multiTypeMsgAdapter by lazy {
        MultiTypeMsgAdapter(hostActivity, ArrayList(),null)
    }

    /**
     * Key used by removeDuplicates in sortMessages, so two entries with the same id count as
     * duplicates.
     */
    private object MessageIdMapper : Transformer<Message, String> {
        override fun transform(source: Message): String = source.id
    }

    /**
     * Newest first: for timestamps 100 and 200, compare(100, 200) returns 200.compareTo(100) > 0,
     * so the 200 message is placed ahead.
     */
    private object MessageTimestampDescComparator : Comparator<Message> {
        override fun compare(o1: Message, o2: Message): Int {
            return o2.timestamp.compareTo(o1.timestamp)
        }
    }

    /**
     * Same newest-first order, applied to the expired list in mergeMessages.
     */
    private object ExpiredMessageTimestampComparator : Comparator<Message> {
        override fun compare(o1: Message, o2: Message): Int {
            return o2.timestamp.compareTo(o1.timestamp)
        }
    }

    companion object {

        /**
         * Stores the category under "category", the key onCreate reads back; a fragment built
         * without this factory has no category.
         */
        fun newInstance(category: MessageCategory.Category): MessageCategoryListFragment {
            val args = android.os.Bundle()
            args.putSerializable("category", category)
            val fragment = MessageCategoryListFragment()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * A set loading flag on the shared session manager triggers one reload through onRetry, then
     * the flag is cleared so later resumes do not reload again.
     */
    override fun onResume() {
        super.onResume()
        if (LiveSessionState.manager.isLoading) {
            onRetry()
            LiveSessionState.manager.isLoading = false
        }
    }

    /**
     * Inflated without a parent; the base class takes the returned view as the page content.
     */
    override fun createContentView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.frag_message_category_list, null, false)
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Casting a missing argument (null) to the non-null type throws, so the fragment requires
        // the argument from newInstance.
        category = arguments?.getSerializable("category") as MessageCategory.Category
    }

    /**
     * Order matters: the adapter must be attached before listeners can notify it, and observers
     * are registered last, once the view they update exists.
     */
    override fun onLazyInitView(savedInstanceState: android.os.Bundle?) {
        super.onLazyInitView(savedInstanceState)
        initRecyclerView()
        refreshList()
        observeData()
    }

    /**
     * Only enables or disables pull-to-refresh; it does not start or stop a refresh, and does
     * nothing while there is no view.
     */
    fun setRefreshing(refreshing: Boolean) {
        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableRefresh(refreshing)
    }

    /**
     * Adapter released before the base class tears down the fragment.
     */
    override fun onDestroy() {
        multiTypeMsgAdapter.release()
        super.onDestroy()
    }

    /**
     * Sets up the list, turns on pull-to-refresh, load-more and an automatic refresh, and hands
     * the page holder to the presenter; change animations are then switched off so the single-row
     * notifyItemChanged calls from the bus redraw without a cross-fade.
     */
    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = multiTypeMsgAdapter
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(true) //是否启用下拉刷新功能
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true) //是否启用上拉加载功能
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()//自动刷新
        presenter.setCallback(pageHolder)

        (view!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    /**
     * Registers the pull and load-more listeners and four subscriptions; every subscription goes
     * through addDisposable, leaving its lifetime to the base class.
     */
    private fun refreshList() {
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                // Load-more is re-enabled because updateFooter turns it off once the last page was
                // shown; a reload starts paging over.
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
                presenter.reload(category)
                StatisticTracker.track("", null, null, null, getString(R.string.message_refresh_other_20041_44))
            }
        })

        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // Next page for the same category; results arrive through getNextPage in
                // observeData.
                presenter.loadPage(category)
            }
        })

        // Live message changes. Null event lists become empty lists; `tags` are handled as revoked
        // message ids and `ids` only decide whether the whole adapter is refreshed.
        addDisposable(MessageFacade.getInstance().observeMessageChanges().subscribe(object : ValueListener.ValueListenerBase<MessageFilter?>() {
            override fun onValue(event: MessageFilter?) {
                val newMessages = ArrayList<Message>()
                val eventMessages: List<Message> = event?.messages ?:ArrayList<Message>()
                newMessages.addAll(eventMessages)
                val revokedMessageIds = ArrayList<String>()
                revokedMessageIds.addAll(event?.tags ?: ArrayList<String>())
                val categoryMessageIds = ArrayList<String>()
                categoryMessageIds.addAll(event?.ids ?: ArrayList<String>())
                // Lists are only touched while the fragment is added. Revokes run before the
                // merge: the own-message placeholders get a new id, so the merge's removal by
                // revoked id drops only other senders' copies.
                if (event != null && isFragmentAdded()) {
                        filterNewsWeekly()
                        applyRevokedMessageIds(revokedMessageIds)
                        val mergeComplete = mergeMessages(newMessages, revokedMessageIds)
                        // mergeMessages reports a change whenever any revoked id was given or any
                        // message of this category arrived; only then are the lists re-sorted and
                        // the rows rebuilt.
                        if (mergeComplete) {
                            sortMessages()
                        }
                        // A full adapter refresh happens only for events carrying ids, even when
                        // no rows were rebuilt above.
                        if (categoryMessageIds.isNotEmpty()) {
                            multiTypeMsgAdapter.notifyDataSetChanged()
                        }
                }
            }
        }))

        // Refreshes the row at a posted adapter position; negative positions are ignored.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MESSAGE_REFRESH_ITEM_POSITION", Int::class.java).subscribe(object : Consumer<Int> {
            override fun accept(position: Int) {
                if (position >= 0) {
                    multiTypeMsgAdapter.notifyItemChanged(position)
                }
            }
        }))

        // Finds the row by equality with the posted message; a message not in the adapter is
        // ignored.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MESSAGE_REFRESH_ITEM", Message::class.java).subscribe(object :Consumer<Message?>{
            override fun accept(msg: Message?) {
                if(msg!=null && multiTypeMsgAdapter.data.contains(msg)) {
                    multiTypeMsgAdapter.notifyItemChanged(multiTypeMsgAdapter.data.indexOf(msg))
                }
            }
        }))

        // Marks the first row whose id matches as read by zeroing its unread count and refreshing
        // only that row; empty or null ids are skipped.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "NOTIFY_MAIN_FRAGMENT_ITEM_READ", String::class.java).subscribe(object : Consumer<String>{
            override fun accept(msgId: String?) {
                if(!TextUtils.isEmpty(msgId)){
                    val list = multiTypeMsgAdapter.data
                    for(i in 0 until list.size){
                        var message = list[i] as Message
                        if(message.id == msgId){
                            (list[i] as Message).unreadCount = 0
                            multiTypeMsgAdapter.notifyItemChanged(i)
                            break
                        }
                    }
                }
            }
        }))

        // The posted value is not used; any event scrolls the list to its first row.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MOVE_TO_TOP", String::class.java).subscribe(object : Consumer<String?>{
            override fun accept(value: String?) {
                view!!.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
            }
        }))
    }

    /**
     * Used after a merge: fills display fields, drops repeated ids, orders by the configured
     * comparator, which replaces the timestamp order mergeMessages left, then rebuilds the rows.
     */
    private fun sortMessages() {
        MessageUiFieldHelper.fillMessageUiFields(messages)
        ContentUtils.removeDuplicates(messages, MessageIdMapper)
        ListSorter.sort(messages, IConstant.Config.messageComparator)
        updateMessageList()
    }

    private fun observeData() {
        // A first page replaces both lists; the weekly filter and the punch status event run here,
        // and not on later pages.
        presenter.getFirstPage().observe(viewLifecycleOwner, Observer { data ->
            if (data != null) {
                categoryDetail = data
                messages.clear()
                expiredMessages.clear()
                messages.addAll(data.messagesOn ?: ArrayList())
                expiredMessages.addAll(data.messagesOff ?: ArrayList())

                filterNewsWeekly()
                updateMessageList()
                sendPunchStatusEvent()
            }
        })

        // Later pages are appended as they come, without dedup or the weekly filter.
        presenter.getNextPage().observe(viewLifecycleOwner, Observer { data ->
            if (data != null) {
                categoryDetail = data
                messages.addAll(data.messagesOn ?: ArrayList())
                expiredMessages.addAll(data.messagesOff ?: ArrayList())
                updateMessageList() }
        })

        // Any non-null loading value, true or false, ends both the refresh and load-more
        // indicators.
        presenter.getLoading().observe(viewLifecycleOwner, Observer { loading ->
            if (loading != null) {
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        })
    }

    /**
     * Rebuilds every adapter row. A sectioned category with two active and no expired messages
     * gives: processing title, msg1, msg2, over title, empty row.
     */
    private fun updateMessageList(){
        // Returns when the view is gone, e.g. a callback that arrives after the view was
        // destroyed.
        if (view?.findViewById<RecyclerView>(R.id.recyclerView) == null) {
            return
        }
        // Starts from the list state; showEmptyState may hide the list again below.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.emptyTv).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.actionTv).visibility = View.GONE

        val items = ArrayList<Message>()
        if(isTopMessageCategory()){
            val msgTitle: String = resources.getString(R.string.top_message_processing)
            items.add(MessageOther("MSG_TITLE", msgTitle))
        }

        // Punch cards keep three punch message types, broader than the single type
        // getCategoryMessageTypes returns for that category.
        if(category == MessageCategory.Category.PUNCHCARD) {
            MessageFacade.getInstance().retainCategories(messages, Message.Category.PUNCHCARD,
                Message.Category.SELECT_PUNCHCARD, Message.Category.BLANK_PUNCHCARD)
        } else {
            MessageFacade.getInstance().retainCategories(messages, *getCategoryMessageTypes(category))
        }

        // Sectioned categories drop expired entries from the active list here; they are not added
        // to expiredMessages at this point.
        if(isTopMessageCategory()) {
            var msgIterator = messages.iterator()
            while (msgIterator.hasNext()) {
                if (isExpired(msgIterator.next())) {
                    msgIterator.remove()
                }
            }
        }

        MessageUiFieldHelper.fillMessageUiFields(messages)
        // An empty sectioned list gets an inline empty row so both titles stay visible; other
        // categories switch to the full-screen empty state, while the adapter still receives the
        // empty rows.
        if (messages.isEmpty()) {
            if(isTopMessageCategory()){
                items.add(this.buildEmptyMessage())
            }else {
                this.showEmptyState()
            }
        } else {
            items.addAll(messages)
        }

        if(isTopMessageCategory()){
            val msgTitle: String = resources.getString(R.string.top_message_over)
            items.add(MessageOther("MSG_TITLE", msgTitle))
            if (expiredMessages.isEmpty()) {
                val expiredTitle: String = resources.getString(R.string.empty_content_tips)!!
                items.add(MessageOther("MSG_EMPTY_PAGE", expiredTitle))
            } else {
                items.addAll(expiredMessages)
            }
        }
        multiTypeMsgAdapter.replaceMessages(items)

        // Footer test: sectioned categories look at the expired list, the others at the active
        // list; both need a loaded page that reports no more data.
        if(isTopMessageCategory()){
            updateFooter(categoryDetail !=null && !categoryDetail!!.isHasMore && expiredMessages.isNotEmpty())
        }else {
            updateFooter(categoryDetail !=null && !categoryDetail!!.isHasMore && messages.isNotEmpty())
        }
    }

    /**
     * Acts only when the end is reached: load-more is turned off, and a footer view is inflated
     * and added only while the adapter has no rows. A false value changes nothing; a pull refresh
     * re-enables load-more.
     */
    private fun updateFooter(bottomShown: Boolean) {
        if (bottomShown) {
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
            if (multiTypeMsgAdapter.itemCount == 0) {
                val footerLayout = layoutInflater.inflate(R.layout.footer_view, view!!.findViewById<RecyclerView>(R.id.recyclerView).getParent() as ViewGroup, false);
                multiTypeMsgAdapter.addFooterView(footerLayout)
            } else {
                multiTypeMsgAdapter.setHeaderFooterEmpty(false, true)
            }
        }
    }

    /**
     * Full-screen empty state. A teacher on scores gets clickable tip text that opens an
     * ACTION_VIEW intent; a teacher on notices gets an action button that opens the send dialog
     * with 1; every other case gets the generic tip and document image.
     */
    private fun showEmptyState() {
        val teacher = Myself.get().isTeacher()
        var emptyMsg : String?
        var emptyDrawable : Drawable?
        when(category){
            MessageCategory.Category.SCORE -> {
                emptyMsg = resources.getString(if (teacher) R.string.empty_score_teacher_tips else R.string.empty_score_member_tips)
                emptyDrawable = SkinResources.getInstance().getDrawable2(R.drawable.img_80px_result)
                if(teacher) {
                    view!!.findViewById<TextView>(R.id.emptyTv).setTextColor(SkinResources.getInstance().getColor2(R.color.blue_btn_text_color))
                    view!!.findViewById<TextView>(R.id.emptyTv).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            EventDispatcher.onViewClick(v);
                            val uri = Uri.parse("ixnozo_blackboard:\\" + IConstant.SEND_ACHIEVEMENT)
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setData(uri)
                            startActivity(intent)
                        }
                    })
                }
            }
            MessageCategory.Category.NOTICE -> {
                emptyMsg = resources.getString(if (teacher) R.string.empty_notice_teacher_tips else R.string.empty_notice_member_tips)
                emptyDrawable = SkinResources.getInstance().getDrawable2(R.drawable.img_80px_ring)
                if(teacher) {
                    view!!.findViewById<TextView>(R.id.actionTv).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.actionTv).text = resources.getString(R.string.empty_add_notice)
                    view!!.findViewById<TextView>(R.id.actionTv).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View) {
                            EventDispatcher.onViewClick(v);
                            ReleaseMessageDialog.launchSend(this@MessageCategoryListFragment, 1)
                        }
                    })
                }
            }
            else ->{
                emptyMsg = resources.getString(R.string.empty_content_tips)!!
                emptyDrawable = SkinResources.getInstance().getDrawable2(R.drawable.img_80px_document)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView)!!.visibility = View.GONE
        view!!.findViewById<TextView>(R.id.emptyTv).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.emptyTv).setText(emptyMsg)

        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // minimum size first; a null drawable just clears the top image.
        if (emptyDrawable != null) {
            emptyDrawable.setBounds(0, 0, emptyDrawable.getMinimumWidth(), emptyDrawable.getMinimumHeight())
        }
        view!!.findViewById<TextView>(R.id.emptyTv).setCompoundDrawables(null, emptyDrawable, null, null)
    }

    /**
     * Inline empty row for the sectioned layout. Teachers get a category-specific tip, icon and
     * action opening the send dialog with a per-category number (3 with common punch mode, 2, 4,
     * 5, 7); non-teachers get the shared completed tip and assignment icon with no action.
     */
    private fun buildEmptyMessage(): MessageOther {
        val teacher = Myself.get().isTeacher()
        val emptyMsg: String
        var actionTxt: String? = null
        var clickListener: View.OnClickListener? = null
        var emptyResId = R.string.empty_task_complete_tips
        var iconId: Int? = null

        when (category) {
            MessageCategory.Category.PUNCHCARD -> {
                emptyMsg = resources.getString(if (teacher) R.string.empty_punch_teacher_tips else emptyResId)
                iconId = if (teacher) R.drawable.img_80px_clock_in else R.drawable.img_80px_assignment
                actionTxt = if (teacher) resources.getString(R.string.empty_add_punch) else null
                clickListener = if (teacher) object : View.OnClickListener {
                    override fun onClick(v: View) {
                        EventDispatcher.onViewClick(v);
                        ReleaseMessageDialog.launchSend(this@MessageCategoryListFragment, 3,
                            punchMode = PunchCard.PunchMode.COMMON)
                    }
                } else null
            }
            MessageCategory.Category.TOPIC -> {
                emptyMsg = resources.getString(if (teacher) R.string.empty_topic_teacher_tips else emptyResId)
                iconId = if (teacher) R.drawable.img_80px_discuss else R.drawable.img_80px_assignment
                actionTxt = if (teacher) resources.getString(R.string.empty_add_topic) else null
                clickListener = if (teacher) object : View.OnClickListener {
                    override fun onClick(v: View) {
                        EventDispatcher.onViewClick(v);
                        ReleaseMessageDialog.launchSend(this@MessageCategoryListFragment, 2)
                    }
                } else null
            }
            MessageCategory.Category.SURVEY -> {
                emptyMsg = resources.getString(if (teacher) R.string.empty_survey_teacher_tips else emptyResId)
                iconId = if (teacher) R.drawable.img_80px_investigate else R.drawable.img_80px_assignment
                actionTxt = if (teacher) resources.getString(R.string.empty_add_survey) else null
                clickListener = if (teacher) object : View.OnClickListener {
                    override fun onClick(v: View) {
                        EventDispatcher.onViewClick(v);
                        ReleaseMessageDialog.launchSend(this@MessageCategoryListFragment, 4)
                    }
                } else null
            }
            MessageCategory.Category.ACTIVITY -> {
                emptyMsg = resources.getString(if (teacher) R.string.empty_activity_teacher_tips else emptyResId)
                iconId = if (teacher) R.drawable.img_80px_exercise else R.drawable.img_80px_assignment
                actionTxt = if (teacher) resources.getString(R.string.empty_add_activity) else null
                clickListener = if (teacher) object : View.OnClickListener {
                    override fun onClick(v: View) {
                        EventDispatcher.onViewClick(v);
                        ReleaseMessageDialog.launchSend(this@MessageCategoryListFragment, 5)
                    }
                } else null
            }
            MessageCategory.Category.LIVE -> {
                emptyMsg = resources.getString(if (teacher) R.string.empty_live_teacher_tips else R.string.empty_live_complete_tips)
                iconId = if (teacher) R.drawable.img_80px_clock_in else R.drawable.img_80px_assignment
                actionTxt = if (teacher) resources.getString(R.string.empty_add_live) else null
                clickListener = if (teacher) object : View.OnClickListener {
                    override fun onClick(v: View) {
                        EventDispatcher.onViewClick(v);
                        ReleaseMessageDialog.launchSend(this@MessageCategoryListFragment, 7)
                    }
                } else null
            }
            else -> {
                emptyMsg = resources.getString(R.string.empty_content_tips)!!
                iconId = R.drawable.img_80px_document
                clickListener = null
                actionTxt = null
            }
        }

        // Every branch assigns iconId, so the non-null assertion holds.
        return MessageOther("MSG_EMPTY_PAGE", emptyMsg, iconId!!, actionTxt, clickListener)
    }

    /**
     * Exactly these four categories use the sectioned layout with titles and an expired section.
     */
    private fun isTopMessageCategory(): Boolean {
        return (category == MessageCategory.Category.PUNCHCARD ||
                category == MessageCategory.Category.TOPIC ||
                category == MessageCategory.Category.SURVEY ||
                category == MessageCategory.Category.ACTIVITY)
    }

    /**
     * Each revoked id is applied to both the active and the expired list.
     */
    private fun applyRevokedMessageIds(revokedIds: List<String>?) {
        if (revokedIds != null && revokedIds.isNotEmpty()) {
            for (id in revokedIds) {
                messages = revokeMessage(id, messages)
                expiredMessages = revokeMessage(id, expiredMessages)
            }
        }
    }

    // Only the current user's own messages are replaced by a revoke placeholder.
    private fun revokeMessage(messageId: String, source: ArrayList<Message>): ArrayList<Message> {
        for (i in 0 until source.size) {
            if (StringUtils.equalsNullSafe(source.get(i)!!.id, messageId)) {
                if (StringUtils.equalsNullSafe(source.get(i)!!.senderId, Myself.get().userId)) {
                    // The placeholder keeps the original timestamp so it sorts into the same
                    // place, and takes the id plus "_revoke" (e.g. "42" becomes "42_revoke"), so
                    // mergeMessages' removal by the revoked id does not drop it.
                    val messageOther = MessageOther("MSG_REVOKE", "")
                    messageOther.timestamp = source.get(i)!!.timestamp
                    messageOther.id = String.format("%s_revoke", source.get(i)!!.id)
                    source.set(i, messageOther)
                }
            }
        }
        // The same list instance, changed in place, is returned.
        return source
    }

    /**
     * Tells listeners whether punch-card messages are currently active; sent only after a first
     * page.
     */
    private fun sendPunchStatusEvent() {
        if(category == MessageCategory.Category.PUNCHCARD){
            RxBusUtils.postEvent("REFRESH_UNDERWAY_PUNCH_STATUS", messages!!.isNotEmpty())
        }
    }

    /**
     * Weekly news keeps at most one entry: the first not filtered by period. For [A filtered, B,
     * C] the list becomes [B]; if all are filtered it becomes empty.
     */
    private fun filterNewsWeekly() {
        if (category == MessageCategory.Category.NEWS_WEEKLY) {
            val items = ArrayList<Message>()
            for (item in messages!!) {
                if (!MessageFacade.getInstance().isFilteredByPeriod(item, Message.Category.NEWS_WEEKLY)) {
                    items.add(item)
                }
            }
            messages!!.clear()
            if (items.isNotEmpty()) {
                messages!!.add(items[0])
            }
        }
    }

    /**
     * Maps a list category to the message types it keeps; null or unlisted categories map to
     * UNKNOWN.
     */
    private fun getCategoryMessageTypes(category: MessageCategory.Category?): Array<Message.Category> {
        when (category) {
            MessageCategory.Category.NOTICE -> return arrayOf(
                    Message.Category.NOTICE_MESSAGE,
                    Message.Category.APPLETS_MESSAGE)
            MessageCategory.Category.PUNCHCARD -> return arrayOf(Message.Category.PUNCHCARD)
            MessageCategory.Category.TOPIC -> return arrayOf(Message.Category.TOPIC_MESSAGE)
            MessageCategory.Category.ACTIVITY -> return arrayOf(Message.Category.ACTIVITY)
            MessageCategory.Category.SURVEY -> return arrayOf(Message.Category.SURVEY)
            MessageCategory.Category.SCORE -> return arrayOf(Message.Category.SCORE_NOTICE)
            MessageCategory.Category.NEWS_WEEKLY -> return arrayOf(Message.Category.NEWS_WEEKLY)
            MessageCategory.Category.LIVE -> return arrayOf(Message.Category.LIVE_MESSAGE)
            else -> {}
        }
        return arrayOf(Message.Category.UNKNOWN)
    }

    /**
     * An expire time of zero or less means no expiry; otherwise the message is expired once that
     * time is past. Punch cards also count as expired when their forward-end flag is set.
     */
    private fun isExpired(message: Message): Boolean {
        var expired = message.getMessageExpireTime() > 0 && message.getMessageExpireTime() < System.currentTimeMillis()
        if (message.isPunchCard()) {
            return message.punchcard.isForwardEnd || expired
        }
        return expired
    }

    // Merges changed messages of this category, drops removed ids and re-splits into active and expired lists.
    @Synchronized
    fun mergeMessages(newMessages: List<Message>?, oldMessages: List<String>?): Boolean {
        // Works on one combined copy of both lists, under the fragment's monitor (@Synchronized),
        // so an update can move a message between active and expired.
        val messages = ArrayList<Message>()
        messages!!.addAll(this.messages)
        messages!!.addAll(this.expiredMessages)
        var isModified = false
        if (newMessages != null && newMessages!!.isNotEmpty()) {
            val unsavedMessages = ArrayList<Message>()
            for (message in newMessages!!) {
                // Changes belonging to another category are skipped.
                val category = MessageCategory.Category.getMessageCategory(message.category)
                if (category != this.category) {
                    continue
                }
                var found = false
                // A known id is replaced at its current position; unknown messages are collected
                // and appended after the loop.
                for (i in 0 until messages!!.size) {
                    if (messages!!.get(i)!!.id == message.id) {
                        messages!!.set(i, message)
                        found = true
                        isModified = true
                        break
                    }
                }
                if (!found) {
                    unsavedMessages.add(message)
                }
            }
            if (unsavedMessages.isNotEmpty()) {
                messages!!.addAll(unsavedMessages)
                isModified = true
            }
        }
        // Any non-empty id list marks the lists as modified, even when no id matches.
        if (oldMessages != null && oldMessages.isNotEmpty()) {
            val ids = ArrayList<String>()
            ids.addAll(oldMessages)
            val iterator = messages!!.iterator()
            while (iterator.hasNext()) {
                if (ids.contains(iterator.next().id)) {
                    iterator.remove()
                }
            }
            isModified = true
        }
        // Re-split by isExpired, each side newest first; e.g. an active message whose expire time
        // has passed ends up in expiredMessages.
        val onMessages = ArrayList<Message>()
        val offMessages = ArrayList<Message>()
        for (message in messages!!) {
            if (isExpired(message)) {
                offMessages.add(message)
            } else {
                onMessages.add(message)
            }
        }
        ListSorter.sort(onMessages, MessageTimestampDescComparator)
        ListSorter.sort(offMessages, ExpiredMessageTimestampComparator)
        // The fields are only overwritten when something changed; the returned flag decides
        // whether the caller runs sortMessages.
        if (isModified) {
            this.messages.clear()
            this.messages.addAll(onMessages)
            expiredMessages.clear()
            expiredMessages.addAll(offMessages)
        }
        return isModified
    }

    override fun onRetry() {
        super.onRetry()
        // Reloads the first page like a pull refresh, but without re-enabling load-more or sending
        // the tracking event.
        presenter.reload(category!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
