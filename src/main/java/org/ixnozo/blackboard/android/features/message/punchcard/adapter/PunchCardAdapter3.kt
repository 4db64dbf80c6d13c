/*
 * Feeds a RecyclerView with one person's punch page. The page has a user row, a detail row, an
 * optional calendar grid of day cells and a result section built from the punch results. The
 * personal detail and the result page are cached in fields, and setPersonalDetail and
 * setResultList2 each rebuild the whole inherited items list from both, so the two can arrive in
 * either order. appendResultList then adds later pages in place. getItemViewType maps each item,
 * by its type or by a marker string, to a numeric view type that onCreateViewHolder,
 * onBindViewHolder and getSpanSize all switch on.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.User
import com.ixravel.logic.model.punch.PunchPersonalDetailData
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchResultListResponse
import com.ixravel.logic.model.punch.PunchTask
import kotlin.math.min
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchResultListHelper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentDataWrapper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentMoreSpace
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.AudioViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.CalendarExpandViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.CommentMoreViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.CommentReplyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PersonalDetailViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchCardDayViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchCardViewHolder2
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchUserHolder

/**
 * punchTitle goes to the user row together with allPunched, showResultDetail goes to the result
 * holders, calendarEditable goes to the day cells, and the callback goes to comment reply rows.
 */
class PunchCardAdapter3(
    private val user: User,
    private val punchTitle: String,
    private val showResultDetail: Boolean,
    private val calendarEditable: Boolean,
    private val punchCommentImageClickBack: (CommentDataWrapper) -> Unit
) : PunchCardAdapter() {
    /**
     * Holds the last detail passed to setPersonalDetail. setResultList2 and setCalendarExpanded
     * rebuild from it, and they skip the header and calendar while it is null.
     */
    private var personalDetailData: PunchPersonalDetailData? = null
    /**
     * This is true only when at least one day is punched and no day is unpunched. It is recomputed
     * on each rebuild and handed to the user row on bind.
     */
    private var allPunched: Boolean = false

    /**
     * These listeners are passed into view holders only when the holders are created, so a holder
     * that already exists keeps the listener it got. They need to be set before the list first
     * lays out.
     */
    private var userListenerRef: ItemClickListener<User>? = null
    private var taskListener: ItemClickListener<PunchTask>? = null
    private var expandListener: ItemClickListener<Boolean>? = null
    /**
     * Counts the rows in front of the calendar cells: the user row, the detail row and, when a
     * calendar list exists, its title, so it ends up as 2 or 3. Each day cell receives it on bind.
     */
    private var headerCount = 0

    fun setUserListener(listener: ItemClickListener<User>) {
        this.userListenerRef = listener
    }

    fun setTaskListener(listener: ItemClickListener<PunchTask>) {
        this.taskListener = listener
    }

    fun setExpandListener(listener: ItemClickListener<Boolean>) {
        this.expandListener = listener
    }

    fun setPersonalDetail(personalDetailData: PunchPersonalDetailData) {
        this.personalDetailData = personalDetailData
        // The cached result page is read first, so the result section can be rebuilt after the
        // clear below.
        val result = resultList

        // The count is reset because it is recomputed from the rows added below.
        headerCount = 0
        items.clear()
        punchResults.clear()

        allPunched =
            personalDetailData.punchedDays > 0 && personalDetailData.unPunchedDays == 0

        items.add(user)
        headerCount++

        items.add(personalDetailData)
        headerCount++

        personalDetailData.punchCalendar?.also { calendar ->
            calendar.calendarList?.also {
                items.add("PUNCH_CALENDAR_TITLE")
                headerCount++

                var tasks = ArrayList<PunchTask>()
                // While collapsed, only the first 12 entries are shown. The subList end is
                // clamped, so a shorter list is taken whole.
                tasks.addAll(it.subList(0, min(it.size, 12)))
                // pad the calendar grid to full rows of four
                val remainder = tasks.size % 4
                // For example, 10 entries leave a remainder of 2, so two blank PunchTask cells are
                // added to make 12. With 12 entries the remainder is 0 and no cells are added.
                if (remainder > 0) {
                    for (j in 1..(4 - remainder)) {
                        tasks.add(PunchTask())
                    }
                }
                items.addAll(tasks)
                // The expand row is added only when the calendar list has more than 12 entries. It
                // is based on the full list size, not on the trimmed and padded list.
                if (it.size > 12) {
                    items.add("PUNCH_CALENDAR_EXPAND")
                }
            }
        }



        // A stored page with no result views shows a title and an empty placeholder. If no page
        // has been stored yet, result is null, the else branch does nothing, and no result section
        // is added at all.
        if (result != null && result.resultViews.isNullOrEmpty()) {
            items.remove("PUNCH_RESULT_TITLE")
            items.remove("PUNCH_EMPTY")
            items.add("PUNCH_RESULT_TITLE")
            items.add("PUNCH_EMPTY")
        } else {
            result?.also { resultList ->
                resultList.resultViews?.also { results ->
                    punchResults.addAll(results)
                    items.add("PUNCH_RESULT_TITLE")
                    // The helper turns the result views into the rows placed under the title.
                    val resultItems = PunchResultListHelper.buildResultItems(results, 10)
                    items.addAll(resultItems)
                    hasMore = resultList.isHasMore

                    // The end row is added only when the page reports no further pages, so it
                    // always sits at the bottom of the list.
                    if (!hasMore) {
                        items.add("TYPE_PUNCH_RESULT_END")
                    }
                }
            }
        }

        // A full refresh is used because every row may have changed.
        notifyDataSetChanged()
    }

    fun setResultList2(punchResultList: PunchResultListResponse) {

        // The page is stored so that a later setPersonalDetail can rebuild the result section from
        // it.
        this.resultList = punchResultList

        val data = personalDetailData

        // headerCount is not touched here, so day cells keep the count from the last
        // setPersonalDetail call.
        items.clear()
        punchResults.clear()
        // Without cached detail, only the result section is built, and it starts at position 0.
        data?.also { personalDetailData ->
            allPunched =
                personalDetailData.punchedDays > 0 && personalDetailData.unPunchedDays == 0

            items.add(user)
            items.add(personalDetailData)

            personalDetailData.punchCalendar?.also { calendar ->
                calendar.calendarList?.also {
                    items.add("PUNCH_CALENDAR_TITLE")

                    var tasks = ArrayList<PunchTask>()
                    tasks.addAll(it.subList(0, min(it.size, 12)))
                    val remainder = tasks.size % 4
                    if (remainder > 0) {
                        for (j in 1..(4 - remainder)) {
                            tasks.add(PunchTask())
                        }
                    }
                    items.addAll(tasks)
                    if (it.size > 12) {
                        items.add("PUNCH_CALENDAR_EXPAND")
                    }
                }
            }
        }

        // The page here is never null, so an empty or null result list always shows the title and
        // the placeholder.
        if (punchResultList.resultViews.isNullOrEmpty()) {
            items.remove("PUNCH_RESULT_TITLE")
            items.remove("PUNCH_EMPTY")
            items.add("PUNCH_RESULT_TITLE")
            items.add("PUNCH_EMPTY")
        } else {
            punchResultList.resultViews?.also { results ->
                punchResults.addAll(results)
                items.add("PUNCH_RESULT_TITLE")
                val resultItems = PunchResultListHelper.buildResultItems(results, 10)
                items.addAll(resultItems)
                hasMore = punchResultList.isHasMore

                if (!hasMore) {
                    items.add("TYPE_PUNCH_RESULT_END")
                }
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Appending page by page keeps the rows that are already shown. A null or empty page leaves
     * items unchanged, but the adapter is still notified.
     */
    fun appendResultList(punchResultList: PunchResultListResponse) {
        punchResultList.resultViews?.also { results ->
            if (results.isNotEmpty()) {
                val resultItems = PunchResultListHelper.buildResultItems(results, 10)
                // The end row is removed first, so the new rows go after the last result. It is
                // added back only if this page is the last one. For example, a page that still has
                // more after it adds no end row, while the final page adds it at the bottom.
                items.remove("TYPE_PUNCH_RESULT_END")
                items.addAll(resultItems)
                hasMore = punchResultList.isHasMore
                if (!hasMore) {
                    items.add("TYPE_PUNCH_RESULT_END")
                }
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Marker strings are matched by equality. Comment wrappers without audio become reply rows
        // (1007), and those with audio become audio rows (1008). An item of any other type gets
        // -1, which falls through to the plain empty layout.
        val viewType = when (val obj = items[position]) {
            is User -> 1000
            is PunchPersonalDetailData -> 1001
            "PUNCH_CALENDAR_TITLE" -> 1002
            is PunchTask -> 1003
            "PUNCH_CALENDAR_EXPAND" -> 1004
            "PUNCH_RESULT_TITLE" -> 1005
            is PunchResult -> 1006
            is CommentDataWrapper -> if (obj.commentData.comment.audio == null) 1007 else 1008
            is CommentMoreSpace -> 1009
            "TYPE_PUNCH_RESULT_END" -> 1010
            "PUNCH_EMPTY" -> 2002
            else -> -1
        }
        return viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1000 -> {
                // The holder receives the user listener as it is at creation time.
                PunchUserHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_punch_user, parent, false), userListenerRef
                )
            }
            1001 -> {
                PersonalDetailViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_punch_count, parent, false)
                )
            }
            // Title, end and empty rows use EmptyViewHolder with fixed layouts, and
            // onBindViewHolder skips them.
            1002 -> {
                EmptyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_punch_calendar_title, parent, false)
                )
            }
            1004 -> {
                // The expand row gets the expand listener here and no data on bind.
                CalendarExpandViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_punch_calendar_expand, parent, false), expandListener
                )
            }
            1005 -> {
                EmptyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_punch_personal_result_title, parent, false)
                )
            }
            1003 -> {
                PunchCardDayViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_punch_calendar, parent, false), taskListener, calendarEditable
                )
            }
            1006 -> {
                // itemListener and the two listeners below, itemClickListener and headerListener,
                // are inherited. Result rows also receive showResultDetail when they are created.
                PunchCardViewHolder2(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_punch_result_content, parent, false),
                    itemListener, showResultDetail
                )
            }
            1009 -> {
                CommentMoreViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_punch_personal_comment_more, parent, false),
                    itemClickListener
                )
            }
            1007 -> {
                // Reply rows get headerListener here, and the image-click callback is passed to
                // them on each bind.
                CommentReplyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_growth_reply_view, parent, false), headerListener
                )
            }
            1008 -> {
                AudioViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_growth_audio_view, parent, false), headerListener
                )
            }
            1010 -> {
                EmptyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_result_end, parent, false)
                )
            }
            2002 -> {
                EmptyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_punch_card_empty, parent, false)
                )
            }
            else -> {
                EmptyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_empty, parent, false)
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only rows that carry data are bound. Rows 1002, 1004, 1005, 1010 and 2002 show their
        // layouts as inflated.
        when (getItemViewType(position)) {
            1000 -> {
                (holder as PunchUserHolder).bindData(
                    items[position] as User,
                    punchTitle,
                    allPunched
                )
            }
            1001 -> {
                (holder as PersonalDetailViewHolder).bind(items[position] as PunchPersonalDetailData)
            }
            1003 -> {
                (holder as PunchCardDayViewHolder).bind(items[position] as PunchTask, headerCount)
            }
            1006 -> {
                (holder as PunchCardViewHolder2).bind(items[position] as PunchResult)
            }
            1007 -> {
                (holder as CommentReplyViewHolder).bind(
                    items[position] as CommentDataWrapper,
                    punchCommentImageClickBack
                )
            }
            1008 -> {
                (holder as AudioViewHolder).bind(items[position] as CommentDataWrapper)
            }
            // hasMore is passed with the more row, so the row reflects the latest page that was
            // loaded.
            1009 -> {
                (holder as CommentMoreViewHolder).bind(
                    items[position] as CommentMoreSpace,
                    hasMore
                )
            }
        }
    }

    /**
     * Day cells take one span and all other rows take four. With four spans per row, four cells
     * fill one row, which is why the calendar is padded to a multiple of four.
     */
    fun getSpanSize(position: Int): Int {
        return when (getItemViewType(position)) {
            1003 -> 1
            else -> 4
        }
    }

    /**
     * Rebuilds only the calendar cells from the cached detail. It does nothing if no detail,
     * calendar or calendar list is present.
     */
    fun setCalendarExpanded(expanded: Boolean) {
        personalDetailData?.also { data ->
            data.punchCalendar?.also { calendar ->
                calendar.calendarList?.also {
                    var tasks = ArrayList<PunchTask>()
                    // For example, 14 entries expanded give 14 cells plus 2 blanks, while
                    // collapsed they give 12 cells with no blanks.
                    tasks.addAll(it.subList(0, if (expanded) it.size else min(it.size, 12)))
                    val remainder = tasks.size % 4
                    if (remainder > 0) {
                        for (j in 1..(4 - remainder)) {
                            tasks.add(PunchTask())
                        }
                    }

                    // The helper returns the list that replaces items, and the items setter
                    // notifies the adapter. The padded tasks are handed to it along with the
                    // current list.
                    items = PunchResultListHelper.replaceTasks(tasks, items)
                }
            }
        }
    }

    companion object {
    }
}
