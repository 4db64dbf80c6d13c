/*
 * Flattens a mixed list into RecyclerView rows, choosing each row's type from the runtime class of
 * its element in dataList. Callers fill dataList, membersByClassroom and classroomsById through
 * the getters, which return the live collections, and set the flags with the setters. Binding
 * looks up members by classroom id, so a classroom row and its member rows read the same member
 * list. The listener given to setListener is handed to the holders when they are created.
 */
package org.ixnozo.blackboard.android.features.growth.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.RoomMember
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.callback.OnMemberSelectListener
import org.ixnozo.blackboard.android.features.growth.viewholder.ClassroomHolder
import org.ixnozo.blackboard.android.features.growth.viewholder.ExpansionHolder
import org.ixnozo.blackboard.android.features.growth.viewholder.MemberHolder
import org.ixnozo.blackboard.android.features.growth.viewholder.MyselfHolder
import org.ixnozo.blackboard.android.features.growth.viewholder.TitleHolder
import org.ixnozo.blackboard.android.model.ContactExpansion
import org.ixnozo.blackboard.android.model.ContactItem

/**
 * Contact list of the growth record's receivers: section titles, classrooms, their expanded
 * members, "show all" rows and the "only myself" row ("MySelf"). The delegate fills the list.
 */
class GrowthContactAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Elements are Strings (titles, or exactly "MySelf"), ContactItem, ContactExpansion or
     * RoomMember. Anything else is treated as a member row and must be a RoomMember.
     */
    private val dataList = ArrayList<Any>()
    /**
     * Keyed by classroom id: a classroom row looks up its id and a member row its roomId. A
     * missing key passes null to the holder.
     */
    private val membersByClassroom = HashMap<String, ArrayList<RoomMember>>()
    private val classroomsById = HashMap<String, Classroom>()
    /**
     * This is read only when a holder is created, so setListener must come before rows are first
     * shown. Holders made earlier keep the old value.
     */
    private var listener: OnMemberSelectListener? = null
    /**
     * This is read at bind time into the myself row, so a change shows only after that row is
     * rebound.
     */
    private var myselfSelected = false
    private var showMyself = false
    private var showClassrooms = false

    fun setListener(listener: OnMemberSelectListener) {
        this.listener = listener
    }

    fun getDataList(): ArrayList<Any> = dataList

    fun getMembersByClassroom(): HashMap<String, ArrayList<RoomMember>> = membersByClassroom

    fun getClassroomsById(): HashMap<String, Classroom> = classroomsById

    fun isMyselfSelected(): Boolean = myselfSelected

    fun setMyselfSelected(selected: Boolean) {
        myselfSelected = selected
    }

    fun isShowMyself(): Boolean = showMyself

    fun setShowMyself(show: Boolean) {
        showMyself = show
    }

    fun isShowClassrooms(): Boolean = showClassrooms

    fun setShowClassrooms(show: Boolean) {
        showClassrooms = show
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Order matters here. The "MySelf" marker is itself a String, so it must be tested before the
     * plain String check or it would render as a title. For example, ["Classes", "MySelf"] gives
     * TYPE_TITLE and then TYPE_MYSELF.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        return when {
            item == "MySelf" -> TYPE_MYSELF
            item is String -> TYPE_TITLE
            item is ContactItem -> TYPE_CLASSROOM
            item is ContactExpansion -> TYPE_EXPANSION
            else -> TYPE_MEMBER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_TITLE -> TitleHolder(inflater.inflate(R.layout.item_growth_contact2_title, parent, false))
            TYPE_CLASSROOM -> ClassroomHolder(inflater.inflate(R.layout.item_growth_contact2_classroom, parent, false), listener)
            TYPE_EXPANSION -> ExpansionHolder(inflater.inflate(R.layout.item_growth_contact2_expansion, parent, false), listener)
            TYPE_MYSELF -> MyselfHolder(inflater.inflate(R.layout.item_growth_contact2_myself, parent, false), listener)
            else -> MemberHolder(inflater.inflate(R.layout.item_growth_contact2_member, parent, false), listener)
        }
    }

    /**
     * Dispatch is on the holder class, which follows the view type chosen for the same position.
     * Each cast below therefore matches getItemViewType only while dataList is unchanged since the
     * last notify.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        when (holder) {
            is TitleHolder -> holder.bindTitle(item as String)
            is ClassroomHolder -> (item as ContactItem).let { holder.bind(it, membersByClassroom[it.id]) }
            is ExpansionHolder -> holder.bind(item as ContactExpansion)
            is MyselfHolder -> holder.bind(myselfSelected)
            is MemberHolder -> (item as RoomMember).let {
                // A member row gets its classroom's full member list and its Classroom, both
                // looked up by roomId. Either may be null if that map was not filled for the room.
                holder.bind(it, membersByClassroom[it.roomId], classroomsById[it.roomId])
            }
        }
    }

    /**
     * View type ids only need to differ from each other; they are used only inside this adapter.
     */
    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_CLASSROOM = 1
        private const val TYPE_EXPANSION = 2
        private const val TYPE_MEMBER = 3
        private const val TYPE_MYSELF = 4
    }
}
