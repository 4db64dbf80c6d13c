/*
 * Turns a user list, an optional anchor and two flags into a flat list of typed rows for the
 * audience panel, and draws each row with a holder chosen by its integer type. setData, setUsers
 * and the showOnlineList setter all lead to rebuildItems, which regenerates every row and calls
 * notifyDataSetChanged. The same type codes 3000–3006 are used in rebuildItems, onCreateViewHolder
 * and onBindViewHolder, so adding a row kind means changing all three. The listeners and expanded
 * are read only when a row is bound, so changing them shows up only after a rebind.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.commons.ListSorter
import com.ixravel.logic.model.liveclass.LiveUser

import java.text.Collator
import java.util.concurrent.CopyOnWriteArrayList

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.live.adapter.holder.AudienceControlHolder
import org.ixnozo.blackboard.android.features.message.live.adapter.holder.AudienceItemHolder
import org.ixnozo.blackboard.android.features.message.live.adapter.holder.DividerHolder
import org.ixnozo.blackboard.android.features.message.live.adapter.holder.HandsUpHolder
import org.ixnozo.blackboard.android.features.message.live.adapter.holder.LoadingHolder
import org.ixnozo.blackboard.android.features.message.live.adapter.holder.MuteAllHolder
import org.ixnozo.blackboard.android.features.message.live.adapter.holder.OnlineCountHolder
import org.ixnozo.blackboard.android.features.message.live.adapter.holder.SpaceHolder
import org.ixnozo.blackboard.android.features.message.live.model.AudienceItem
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 观众适配器
 */
class AudienceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 是否收起后展开
    var expanded: Boolean = false
    // == task ===============================
    var userClickListener: ((LiveUser, View) -> Unit)? = null
    /**
     * The click and long-click callbacks go to every audience row (3004); the two invite callbacks
     * go to the mute-all row (3003); all are passed as they are at bind time.
     */
    var userLongClickListener: ((LiveUser, View) -> Unit)? = null
    var inviteListener: (() -> Unit)? = null
    var inviteAllListener: (() -> Unit)? = null
    /**
     * Handed to the hands-up header row (3002) together with the hands-up count.
     */
    var toggleListener: ((Boolean) -> Unit)? = null
    // == data ===============================
    // 主播
    private var anchorUser: LiveUser? = null
    // 是否有举手列表
    private var showInteractive: Boolean = false
    // 在线列表
    var showOnlineList: Boolean = false
        set(value) {
            // Any assignment, even of the current value, triggers a full rebuild.
            field = value
            // == rebuild ======================
            rebuildItems()
        }
    // 上下文
    private var context: Context? = null
    // 列表
    private var items: MutableList<AudienceItem> = mutableListOf()
    /**
     * Filled from allUsers by sortHandsUpUsers. These copy-on-write lists let forEach iterate over
     * a snapshot taken when the loop starts.
     */
    private val handsUpUsers: CopyOnWriteArrayList<LiveUser> = CopyOnWriteArrayList()
    private val allUsers: CopyOnWriteArrayList<LiveUser> = CopyOnWriteArrayList()


    /**
     * Replaces only the users; anchor, showInteractive and context keep the values from the last
     * setData.
     */
    fun setUsers(list: List<LiveUser>) {
        this.allUsers.clear()
        this.allUsers.addAll(list)
        rebuildItems()
    }

    /**
     * Context is kept only to format the online count text; with a null context that row gets an
     * empty string.
     */
    fun setData(list: List<LiveUser>, anchor: LiveUser?, showInteractive: Boolean, context: Context?) {
        // == user =============================
        this.allUsers.clear()
        this.allUsers.addAll(list)
        // == anchor ===========================
        this.anchorUser = anchor
        // == showInteractive ==================
        this.showInteractive = showInteractive
        this.context = context
        // == data =============================
        rebuildItems()
    }

    private fun rebuildItems() {
        // Rows are collected in a local list first and swapped into items in one step at the end.
        val list: MutableList<AudienceItem> = mutableListOf()
        // == title: loading ===================
        AudienceItem().apply {
            type = 3000// type: loading
            list.add(this)
        }
        // == item: anchor =====================
        anchorUser?.let { user ->
            AudienceItem().apply {
                this.liveUser = user
                type = 3005// type: anchor
                list.add(this)
            }
        }
        // == title: button ====================
        AudienceItem().apply {
            type = 3003// type title: mute all
            list.add(this)
        }
        // When showInteractive is false, the hands-up header, users and line are all left out, and
        // handsUpUsers is not refreshed.
        if (showInteractive) {
            // == mhs ==========================
            sortHandsUpUsers()
            // == title: mhs ===================
            AudienceItem().apply {
                type = 3002// type: hands up
                list.add(this)
            }
            // == item: mhs ====================
            if (showOnlineList) {
                handsUpUsers.forEach { user ->
                    AudienceItem().apply {
                        this.liveUser = user
                        type = 3004// type audience
                        list.add(this)
                    }
                }
            }
            // == line =========================
            AudienceItem().apply {
                type = 3006// type: line
                list.add(this)
            }
        }
        // == text: audience ===================
        AudienceItem().apply {
            count = buildOnlineCountText()
            type = 3001// type: online count
            list.add(this)
        }
        // == item: audience ===================
        allUsers.forEach { user ->
            AudienceItem().apply {
                // This writes the stripped name back into the LiveUser object itself, so the list
                // given to setData sees the changed name too, and it runs again on each rebuild.
                user.name = StringHelper.removeRoleName(user.name)
                this.liveUser = user
                type = 3004// type: audience
                list.add(this)
            }
        }
        // == rebuild ==========================
        items.clear()
        items.addAll(list)
        // Every row is redrawn; there are no per-row change notifications.
        notifyDataSetChanged()
    }
    /**
     * Keeps only users who are both hands-up and online, then orders them by the default-locale
     * Collator's key for each name.
     */
    private fun sortHandsUpUsers() {
        handsUpUsers.clear()
        allUsers.forEach {
            if (it.isHandsUp && it.isOnline) {
                handsUpUsers.add(it)
            }
        }
        ListSorter.sort(handsUpUsers, Comparator<LiveUser> { o1, o2 ->
            val collator: Collator = Collator.getInstance()
            collator.getCollationKey(o1.name).compareTo(collator.getCollationKey(o2.name))
        })
    }
    /**
     * Returns an empty string when no context was given. Otherwise it fills the format string with
     * the online count first and the offline count second; for example, 3 online and 1 offline
     * passes 3 then 1.
     */
    private fun buildOnlineCountText(): String {
        var text = ""
        context?.let {
            text = String.format(it.getString(R.string.live_class_audience_online_count), countOnline(), countOffline())
        }
        return text
    }


    private fun countOnline(): Int {
        var count = 0
        allUsers.forEach {
            if (it.isOnline) count++
        }
        return count
    }

    /**
     * Counted with its own flag rather than as the total minus the online count, so online plus
     * offline need not equal the number of users.
     */
    private fun countOffline(): Int {
        var count = 0
        allUsers.forEach {
            if (it.isOffline) count++
        }
        return count
    }


    /**
     * Any type not listed falls back to the error layout with a DividerHolder; onBindViewHolder
     * uses the same fallback, so the casts match.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            // loading title
            3000 -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_audience_text, parent, false).also {
                    holder = LoadingHolder(it)
                }
            // audience title
            3001 -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_audience_text_icon, parent, false).also {
                    holder = OnlineCountHolder(it)
                }
            // interaction
            3002 -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_audience_one_btn, parent, false).also {
                    holder = HandsUpHolder(it)
                }
            // == mute all
            3003 -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_audience_two_btn, parent, false).also {
                    holder = MuteAllHolder(it)
                }
            // audience item list
            3004 -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_audience_user, parent, false).also {
                    holder = AudienceControlHolder(it)
                }
            // anchor
            3005 -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_audience_anchor, parent, false).also {
                    holder = AudienceItemHolder(it)
                }
            // space
            3006 -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_audience_line, parent, false).also {
                    holder = SpaceHolder(it)
                }
            // error
            else -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_audience_error, parent, false).also {
                    holder = DividerHolder(it)
                }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The hands-up row is bound with the size of handsUpUsers rather than a row's data; the
        // mute-all row also receives showInteractive.
        when (getItemViewType(position)) {
            3000 -> (holder as LoadingHolder).bind()
            3001 -> (holder as OnlineCountHolder).bind(items[position], expanded)
            3002 -> (holder as HandsUpHolder).updateHandsUp(handsUpUsers.size, toggleListener, expanded)
            3003 -> (holder as MuteAllHolder).updateMuteAll(showInteractive, inviteListener, inviteAllListener, expanded)
            3004 -> (holder as AudienceControlHolder).bind(items[position], expanded, userClickListener, userLongClickListener)
            3005 -> (holder as AudienceItemHolder).bind(items[position], expanded)
            3006 -> (holder as SpaceHolder).bind()
            else -> (holder as DividerHolder).bind()
        }
    }

    /**
     * The view type is the type stored on the row by rebuildItems.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    companion object
}
