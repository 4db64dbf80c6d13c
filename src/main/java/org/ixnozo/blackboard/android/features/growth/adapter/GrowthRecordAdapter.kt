/*
 * Shows growth records and their comments in one mixed RecyclerView list built on
 * BaseQuickAdapter. Callers pass records to updateRecords, refreshRecords or replaceRecord, which
 * keep a copy in growthRecordList and rebuild the flat item list off the main thread with
 * GrowthRecordUtils. On the main thread the result replaces the adapter's data, and the code then
 * adds a banner at the top, an end marker and a custom item before notifying. getDefItemViewType
 * turns each item's class or marker string into a numeric type, onCreateDefViewHolder picks a
 * layout and holder for that type, and convert binds it. Listeners and message are read when
 * holders are created or bound, so they should be set before the list is first shown.
 */
package org.ixnozo.blackboard.android.features.growth.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.AppExecutors
import com.common.module.view.LabelTextViewGroup
import com.ixravel.commons.Logger2
import com.ixravel.logic.http.response.growth.GrowthHistoryResponse
import com.ixravel.logic.model.AppraisalView
import com.ixravel.logic.model.AppraisalViews
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.growth.GrowthRecord
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.growth.viewholder.GrowthRecordWrapper
import org.ixnozo.blackboard.android.features.growth.viewholder.CommentViewHolder
import org.ixnozo.blackboard.android.features.growth.viewholder.MoreViewHolder
import org.ixnozo.blackboard.android.features.growth.viewholder.ContentViewHolder
import org.ixnozo.blackboard.android.features.growth.viewholder.AppraisalResultViewHolder
import org.ixnozo.blackboard.android.features.growth.viewholder.EvaluationHeaderViewHolder
import org.ixnozo.blackboard.android.features.growth.viewholder.GrowthRecordViewHolder
import org.ixnozo.blackboard.android.features.growth.viewholder.GrowthRecordViewHolder2
import org.ixnozo.blackboard.android.features.growth.viewholder.GrowthRecordViewHolder3
import org.ixnozo.blackboard.android.features.growth.viewholder.GrowthRecordViewHolder4
import org.ixnozo.blackboard.android.features.growth.viewholder.NoticeViewHolder
import org.ixnozo.blackboard.android.features.growth.callback.OnCommentActionListener
import org.ixnozo.blackboard.android.features.growth.callback.OnItemOperationListener
import org.ixnozo.blackboard.android.features.growth.callback.OnMessageActionListener
import org.ixnozo.blackboard.android.features.growth.callback.OnViewItemListener
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthRecordHolder
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthCommentHolder
import org.ixnozo.blackboard.android.features.growth.presenter.NewGrowthBanner
import org.ixnozo.blackboard.android.features.growth.support.GrowthRecordUtils
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder

/**
 * growthCommentImageClickBack is passed to every plain comment holder on bind, and type is the
 * comment type used for rebuilds and for the function holder.
 */
class GrowthRecordAdapter(private val growthCommentImageClickBack: (GrowthCommentHolder) -> Unit, private val type: String): BaseQuickAdapter<Any, BaseViewHolder>(ArrayList()){

    /**
     * Stays null until messageOf is called; it is used in list building and by the record,
     * evaluation header and function holders.
     */
    private var message: Message? = null
    private var recordListener: OnMessageActionListener<GrowthRecord>? = null
    private var labelListener: LabelTextViewGroup.LabelListener? = null
    private var noticeListener: OnViewItemListener<GrowthRecord>? = null
    private var audioListener: OnCommentActionListener<GrowthCommentHolder>? = null
    private var replyListener: OnItemOperationListener<GrowthCommentHolder>? = null
    private var moreListener: ItemClickListener<GrowthRecordHolder>? = null

    /**
     * showAvatar and showPraise are pushed into the record holders on every bind, so a change
     * shows up at the next rebind.
     */
    private var showAvatar: Boolean = false
    private var showPraise: Boolean = false
    /**
     * Chooses which GrowthRecordUtils builder the next rebuild uses.
     */
    var isEmptyShown: Boolean = false

    private var loadDisposable: Disposable? = null
    private var emptyView: View? = null

    /**
     * Source records on the main thread; rebuilds get a copy, so later edits here don't race the
     * background build.
     */
    private val growthRecordList = ArrayList<GrowthRecord>()
    /**
     * Banner item that is pinned to position 0 whenever its bannerList is non-empty.
     */
    private val replyState = NewGrowthBanner()

    /**
     * Starts true, so no end marker is added until a caller reports there are no more pages.
     */
    private var hasMore = true
    private var topIndex = -1
    private var classroomId = ""

    /**
     * A null list is ignored completely, so hasMore, the records and classroomId all keep their
     * old values.
     */
    fun updateRecords(records: List<GrowthRecord>?, hasMore: Boolean) {
        records?.let {
            this.hasMore = hasMore
            growthRecordList.clear()
            growthRecordList.addAll(records)
            loadGrowthItems(ArrayList(growthRecordList), type)
            // With an empty list, classroomId keeps its previous value.
            if (growthRecordList.size > 0) {
                classroomId = growthRecordList[0].classroomId
            }
        }
    }

    /**
     * Same as updateRecords but keeps the current hasMore, for redraws that don't load a page.
     */
    fun refreshRecords(records: List<GrowthRecord>?) {
        updateRecords(records, hasMore)
    }

    // Builds the flat item list on a background scheduler and publishes it on the main thread.
    private fun loadGrowthItems(records: List<GrowthRecord>, commentType: String) {
        // Each call overwrites loadDisposable, so disposeLoading only reaches the latest build.
        loadDisposable = Flowable.create(FlowableOnSubscribe<Any> { emitter ->
            if(isEmptyShown){
                // When isEmptyShown is true, buildListItems is called with Int.MAX_VALUE as its
                // numeric argument; otherwise the default builder is used.
                emitter.onNext(GrowthRecordUtils.buildListItems(records, Int.MAX_VALUE, commentType, message))
            } else {
                emitter.onNext(GrowthRecordUtils.buildListItemsDefault(records, commentType, message))
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(AppExecutors.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Any> { items ->
                    data.clear()
                    // The builder's result is cast to List<Any> with no check, so a builder that
                    // emits anything else fails at this cast.
                    data.addAll(items as List<Any>)
                    // The banner is removed before it is inserted, so it appears once at index 0
                    // however many rebuilds happen.
                    if(replyState.bannerList?.isNotEmpty() == true) {
                        data.remove(replyState)
                        data.add(0, replyState)
                    }
                    // The end marker is added only when nothing more can load and the list has
                    // items. For example, a final page with 3 items ends with "GROWTH_RESULT_END",
                    // and an empty list gets no marker.
                    if (!hasMore && data.isNotEmpty()) {
                        data.add("GROWTH_RESULT_END")
                    }
                    // Runs after the banner and end marker are placed, so topIndex counts
                    // positions in the finished list.
                    refreshCustomItem()
                    notifyDataSetChanged()
                }, ErrorConsumer)
    }

    /**
     * position here is already a data index. Any item that matches no case, such as an unknown
     * string or a record of another recordType, gets 999 and is drawn as a NoticeViewHolder.
     */
    override fun getDefItemViewType(position: Int): Int {
        val data = getItem(position)
        var itemType = 999
        if (data is GrowthRecord) {
            when (data.recordType) {
                // A COMMON record with a growthRecordLink becomes 1008, the share-link layout.
                // Without one it becomes 1000, the normal body.
                GrowthHistoryResponse.RecordType.COMMON -> itemType = if (data.growthRecordLink != null) 1008 else 1000
                GrowthHistoryResponse.RecordType.OFFICIAL -> itemType = 1001
            }
        } else if (data is GrowthCommentHolder) {
            // A comment with audio becomes 1002 (audio holder); otherwise it becomes 1003 (text
            // reply holder).
            itemType = if (data.comment.audio != null) 1002 else 1003
        } else if (data is String) {
            if ("TYPE_SPACE" == data) {
                itemType = 1005
            } else if ("GROWTH_RESULT_END" == data) {
                itemType = 1006
            }else if("GROWTH_CUSTOM" == data){
                itemType = 1007
            } else if("GROWTH_TOP_SHELL" == data){
                itemType = 1011
            } else if("GROWTH_DOWN_SHELL"  == data){
                itemType = 1012
            } else if("DIVIDER" == data){
                itemType =1014
            }
        } else if(data is GrowthRecordHolder){
            itemType = 1004
        }else if (data is AppraisalView) {
            itemType = 1010
        } else if (data is GrowthRecordWrapper) {
            itemType = 1013
        } else if (data is AppraisalViews) {
            itemType = 1009
        }
        return itemType
    }

    /**
     * Listeners are handed to holders here, at creation time. Holders made before a setter is
     * called keep the old listener.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return when (viewType) {
            1000 -> GrowthRecordViewHolder3(LayoutInflater.from(parent?.context).inflate(R.layout.item_growth_new_body, parent, false), recordListener, labelListener)
            1001 -> GrowthRecordViewHolder4(LayoutInflater.from(parent?.context).inflate(R.layout.item_new_growth_notice, parent, false), noticeListener)
            1002 -> CommentViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_growth_audio_view, parent, false), audioListener)
            1003 -> ContentViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_growth_reply_view, parent, false), replyListener)
            1004 -> MoreViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_new_growth_reply_more, parent, false), moreListener)
            1005 -> EmptyViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_new_growth_space, parent, false))
            1006 -> EmptyViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_result_end, parent, false))
            // A custom emptyView, if set, is used as is rather than inflated.
            1007 -> EmptyViewHolder(emptyView ?: LayoutInflater.from(parent?.context).inflate(R.layout.item_empty, parent, false))
            1008 -> GrowthRecordViewHolder2(LayoutInflater.from(parent?.context).inflate(R.layout.item_growth_share_link, parent, false), recordListener)
            // The header gets the message's classroomId when one is set and not null; otherwise it
            // gets the id taken from the first loaded record.
            1009 -> EvaluationHeaderViewHolder( LayoutInflater.from(parent?.context).inflate(R.layout.item_homework_evaluation_detail_title, parent, false) ,message?.classroomId?:classroomId)
            1010 -> AppraisalResultViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_homework_evaluation_detail_content, parent, false))
            1011 ->EmptyViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_message_detail_homework_setting_top_shell, parent, false))
            1012 ->EmptyViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_message_detail_homework_setting_down_shell, parent, false))
            1013 ->GrowthRecordViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_growth_function, parent, false), recordListener, labelListener,message,type)
            1014 ->EmptyViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_message_detail_homework_blank, parent, false))
            else -> NoticeViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_text_notice, parent, false))
        }
    }

    /**
     * The index is found again from the holder's adapter position minus the header count, and the
     * item is read from data. Types with no case below, such as spacers, shells, the end marker
     * and 999, have fixed layouts that need no binding.
     */
    override fun convert(holder: BaseViewHolder?, item: Any?) {
        val index = (holder?.adapterPosition ?: 0) - headerLayoutCount
        when (getDefItemViewType(index)) {
            1000 -> {
                val growthRecord = data[index] as GrowthRecord
                (holder as GrowthRecordViewHolder3).setSelectMode(showAvatar)
                holder.setExpanded(showPraise)
                holder.bind(growthRecord,message)
            }
            1002 -> {
                val comment = data[index] as GrowthCommentHolder
                (holder as CommentViewHolder).bindComment(comment)
            }
            1003 -> {
                val content = data[index] as GrowthCommentHolder
                (holder as ContentViewHolder).bindContent(content, growthCommentImageClickBack)
            }
            1004 -> {
                val more = data[index] as GrowthRecordHolder
                (holder as MoreViewHolder).bindMore(more)
            }
            1001 -> {
                val growthRecord = data[index] as GrowthRecord
                (holder as GrowthRecordViewHolder4).bind(growthRecord)
            }
            1009 -> {
                (holder as EvaluationHeaderViewHolder).bindAppraisalViews(data[index] as AppraisalViews)
            }
            1010 -> {
                val appraisal = data[index] as AppraisalView
                (holder as AppraisalResultViewHolder).bindAppraisal(appraisal)
            }
            1008 -> {
                val growthRecord = data[index] as GrowthRecord
                (holder as GrowthRecordViewHolder2).selected = showAvatar
                holder.expanded = showPraise
                holder.bind(growthRecord)
            }
            1013 -> {
                val growthRecord = data[index] as GrowthRecordWrapper
                (holder as GrowthRecordViewHolder).bind(growthRecord.record)
            }
        }
    }

    /**
     * Stops delivery of a pending rebuild, so data is not replaced and no notify happens after the
     * host has gone.
     */
    fun disposeLoading() {
        loadDisposable?.dispose()
    }

    // Keeps the custom view item at its fixed position after the list is rebuilt.
    private fun refreshCustomItem() {
        // Runs only when both emptyView is set and topIndex is non-negative. The marker is removed
        // first so it ends up once, at topIndex.
        if (emptyView != null && topIndex >= 0) {
            data.remove("GROWTH_CUSTOM")
            data.add(topIndex, "GROWTH_CUSTOM")
        }
    }

    fun setPraiseEnabled(enabled: Boolean) {
        showPraise = enabled
    }

    fun setRecordListener(listener: OnMessageActionListener<GrowthRecord>) {
        recordListener = listener
    }

    fun setLabelListener(listener: LabelTextViewGroup.LabelListener) {
        labelListener = listener
    }

    fun setNoticeListener(listenerOn: OnViewItemListener<GrowthRecord>) {
        noticeListener = listenerOn
    }

    fun setAudioListener(listenerOn: OnCommentActionListener<GrowthCommentHolder>) {
        audioListener = listenerOn
    }

    fun setReplyListener(listener: OnItemOperationListener<GrowthCommentHolder>) {
        replyListener = listener
    }

    fun setMoreListener(listener: ItemClickListener<GrowthRecordHolder>) {
        moreListener = listener
    }

    /**
     * Returns the adapter's live list. Changes made through it are not shown until the caller
     * notifies the adapter.
     */
    fun getDataItems(): MutableList<Any>{
        return data
    }

    /**
     * Returns growthRecordList itself, so it reflects later updates and replacements.
     */
    fun getRecords(): List<GrowthRecord> {
        return growthRecordList
    }

    /**
     * Only stores the message. It takes effect at the next rebuild, bind or holder creation.
     */
    fun messageOf(message: Message){
        this.message = message
    }

    companion object {

        /**
         * Having an error consumer means a failed build is logged instead of reaching RxJava's
         * global error handler.
         */
        private val ErrorConsumer: Consumer<Throwable> = Consumer { Logger2.logStackTrace(it)  }
    }

    /**
     * The type parameter here hides the constructor's type, so the rebuild uses the caller's
     * comment type.
     */
    fun replaceRecord(growthRecord: GrowthRecord, type: String){
        for(index in 0 until growthRecordList.size){
            // Every record with a matching recordId is replaced. If none match, the list is still
            // rebuilt unchanged, and hasMore keeps its value.
            if(growthRecordList[index].recordId == growthRecord.recordId){
                growthRecordList[index] = growthRecord
            }
        }
        loadGrowthItems(ArrayList(growthRecordList), type)
    }
}
