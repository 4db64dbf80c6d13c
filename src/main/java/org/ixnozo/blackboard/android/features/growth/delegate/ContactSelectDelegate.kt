/*
 * Keeps a contact picker's selection state in step with the adapter's flat row list. refreshItems
 * rebuilds that list from the presenter's two classroom sections, showing at most three rows plus
 * an expansion row per section unless its show-all flag is set. It then re-inserts member rows for
 * items whose id is still a key of the adapter's classroom-id-to-members map. The toggle methods
 * change that map, the items' isSelected flags and the list in place, then notify the adapter.
 * restoreState loads a stashed array back into the map, and buildResultIntent splits the map's
 * members by role and stashes them under a derived key.
 */
package org.ixnozo.blackboard.android.features.growth.delegate

import android.content.Context
import android.content.Intent
import com.google.common.collect.Lists
import com.ixravel.commons.ListSorter
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.RoomMember
import com.ixravel.logic.model.User
import java.text.Collator
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.Transformer
import org.ixnozo.blackboard.android.features.growth.adapter.GrowthContactAdapter2
import org.ixnozo.blackboard.android.features.growth.mvp.presenter.ContactListPresenter
import org.ixnozo.blackboard.android.model.ContactExpansion
import org.ixnozo.blackboard.android.model.ContactItem
import org.ixnozo.blackboard.android.support.ParamStore
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * Selection-state logic for the growth contact selection list.
 *
 * Handles section expansion, contact/member/classroom-member toggling,
 * data refresh, state restoration and building the result intent.
 *
 * @param context Activity context for resource access and preferences.
 * @param adapter The contact selection adapter whose state is mutated.
 * @param presenter Data presenter providing canSpeakData / joinData.
 */
class ContactSelectDelegate(
    private val context: Context,
    private val adapter: GrowthContactAdapter2,
    private val presenter: ContactListPresenter
) {

    // ---- Refresh / data mutations ----

    /**
     * Rebuild the adapter data list from presenter data.
     * Sections with more than three items are truncated unless expanded.
     */
    fun refreshItems() {
        val canSpeakData = presenter.canSpeakData
        val joinData = presenter.joinData
        // Every section starts unselected after a rebuild; items still in the selection map are
        // marked selected again below, with their member rows re-inserted.
        deselectAll(canSpeakData, joinData)

        // The adapter's own list is cleared and refilled in place, so every row position held from
        // before this call is stale afterwards.
        val dataList = adapter.getDataList()
        val selectedClassrooms = ArrayList<Classroom>()
        dataList.clear()

        if (canSpeakData != null) {
            dataList.add(context.getString(R.string.growth_can_send_class))
            // Example: five classes in a collapsed section give the header, the first three
            // classes and ContactExpansion(1, 5), so five rows in all; three or fewer classes are
            // always listed in full.
            if (canSpeakData.size > 3) {
                if (adapter.isShowMyself()) {
                    dataList.addAll(canSpeakData)
                } else {
                    dataList.addAll(canSpeakData.subList(0, 3))
                    dataList.add(ContactExpansion(1, canSpeakData.size))
                }
            } else {
                dataList.addAll(canSpeakData)
            }
            // Classes hidden by truncation are still collected here, so every presenter classroom
            // is registered by id at the end.
            selectedClassrooms.addAll(canSpeakData)
        }

        if (joinData != null) {
            dataList.add(context.getString(R.string.min_join_class_item))
            if (joinData.size > 3) {
                if (adapter.isShowClassrooms()) {
                    dataList.addAll(joinData)
                } else {
                    dataList.addAll(joinData.subList(0, 3))
                    dataList.add(ContactExpansion(2, joinData.size))
                }
            } else {
                dataList.addAll(joinData)
            }
            selectedClassrooms.addAll(joinData)
        }

        // The privacy header and the "MySelf" row always close the list, after both sections.
        dataList.add(context.getString(R.string.privacy))
        dataList.add("MySelf")
        // This must run after every row is added, because restoreSelected finds each item with
        // indexOf and inserts its members right after it. A truncated, hidden item that is not
        // type 3 is not found and stays unselected.
        restoreSelected(canSpeakData)
        restoreSelected(joinData)
        adapter.notifyDataSetChanged()

        for (classroom in selectedClassrooms) {
            adapter.getClassroomsById()[classroom.id] = classroom
        }
    }

    // ---- Expansion ----

    /**
     * Toggle "show all" for a given section type.
     * @param type 1 = classes that can be sent to, 2 = joined classes
     */
    fun expandSection(type: Int) {
        // This only sets the show-all flag and never clears it. Any other type still triggers a
        // plain rebuild.
        if (type == 1) {
            adapter.setShowMyself(true)
        } else if (type == 2) {
            adapter.setShowClassrooms(true)
        }
        refreshItems()
    }

    // ---- Selection toggling ----

    /**
     * Toggle selection of a contact item; items other than type 3 also
     * expand or collapse their members in the list.
     */
    fun toggleContact(contactItem: ContactItem) {
        val mMembers = contactItem.members
        // The rows shown under the item leave out the current user and list managers and admins
        // first.
        val speakers = filterAndSortMembers(mMembers)

        // Type 3 items only record or drop their map entry. They never get member rows in the
        // list.
        if (3 == contactItem.type) {
            if (!contactItem.isSelected) {
                adapter.getMembersByClassroom()[contactItem.id] = speakers
                contactItem.isSelected = true
            } else {
                adapter.getMembersByClassroom().remove(contactItem.id)
                contactItem.isSelected = false
            }
        } else {
            val allSelectionMembers = ArrayList<RoomMember>()
            val appPreferences = AppPreferences.getInstance(context)
            // With the synchronous-teacher preference the map stores exactly the rows shown.
            // Otherwise it stores the item's speakable and common users except the current user,
            // so the map and the visible rows can differ.
            if (appPreferences.isSynchronousTeacher) {
                allSelectionMembers.addAll(speakers)
            } else {
                allSelectionMembers.addAll(contactItem.getSpeakableAndCommonUsersExpectMySelf())
            }

            val adapterPos = adapter.getDataList().indexOf(contactItem)
            if (!contactItem.isSelected) {
                adapter.getMembersByClassroom()[contactItem.id] = allSelectionMembers
                adapter.getDataList().addAll(adapterPos + 1, speakers)
                contactItem.isSelected = true
            } else {
                adapter.getMembersByClassroom().remove(contactItem.id)
                // Removes as many rows after the item as filterAndSortMembers returns now, so
                // those rows must still be the ones inserted when the item was selected.
                val size = speakers.size
                for (i in 0 until size) {
                    adapter.getDataList().removeAt(adapterPos + 1)
                }
                contactItem.isSelected = false
            }
        }
        // Any selection change turns off the myself-only mode.
        adapter.setMyselfSelected(false)
        adapter.notifyDataSetChanged()
    }

    /**
     * Toggle member visibility (expand / collapse a contact row).
     */
    fun toggleMembers(contactItem: ContactItem) {
        // Unlike toggleContact, this leaves the selection map untouched and only shows or hides
        // the member rows.
        val members = contactItem.members
        val speakers = filterAndSortMembers(members)
        val adapterPos = adapter.getDataList().indexOf(contactItem)
        if (!contactItem.isSelected) {
            adapter.getDataList().addAll(adapterPos + 1, speakers)
            contactItem.isSelected = true
        } else {
            val size = speakers.size
            for (i in 0 until size) {
                adapter.getDataList().removeAt(adapterPos + 1)
            }
            contactItem.isSelected = false
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Toggle a single classroom member selected state.
     */
    fun toggleRoomMember(roomMember: RoomMember) {
        // Example: a first pick in room r has no list, so it falls through and stores [m]. Picking
        // m again removes it, empties the list and deletes the r entry.
        val currentRoomMembers = adapter.getMembersByClassroom()[roomMember.roomId]
        if (currentRoomMembers != null) {
            if (currentRoomMembers.indexOf(roomMember) == -1) {
                currentRoomMembers.add(roomMember)
            } else {
                currentRoomMembers.remove(roomMember)
            }
            // The key was present here, so remove returns the old list and assignment yields Unit.
            // Both are non-null and the early return is taken, so the code below only runs for
            // rooms with no entry.
            val selectedRoomMembers = if (currentRoomMembers.isEmpty()) {
                adapter.getMembersByClassroom().remove(roomMember.roomId)
            } else {
                adapter.getMembersByClassroom()[roomMember.roomId] = currentRoomMembers
                Unit
            }
            if (selectedRoomMembers != null) {
                adapter.setMyselfSelected(false)
                adapter.notifyDataSetChanged()
                return
            }
        }

        val newMembers = Lists.newArrayList(roomMember)
        adapter.getMembersByClassroom()[roomMember.roomId] = newMembers
        adapter.setMyselfSelected(false)
        adapter.notifyDataSetChanged()
    }

    /**
     * Switch to "only myself can see" mode: clears all member selections
     * and rebuilds the list.
     */
    fun startSelecting() {
        // A repeated call does nothing, so this never switches myself-only mode off. Switching it
        // on drops every member selection before the rebuild.
        if (!adapter.isMyselfSelected()) {
            adapter.setMyselfSelected(true)
            adapter.getMembersByClassroom().clear()
            refreshItems()
        }
    }

    // ---- State restoration ----

    /**
     * Restore adapter state from a ComponentDataStore entry.
     */
    fun restoreState(componentDataKey: Int) {
        // Element 0 must be the classroom-id-to-members map and element 2 the myself-only flag.
        // Element 1 is not read here.
        val array = ContentUtils.requireNonNull(
            ParamStore.ComponentDataStore.get(componentDataKey),
            "you have not stash the data array"
        ) as Array<Any?>
        // Clearing first means keys missing from the stash do not survive the restore.
        adapter.getMembersByClassroom().clear()
        @Suppress("UNCHECKED_CAST")
        adapter.getMembersByClassroom().putAll(array[0] as HashMap<String, ArrayList<RoomMember>>)
        adapter.setMyselfSelected(array[2] as Boolean)
        adapter.notifyDataSetChanged()
    }

    // ---- ComponentDataStore contract ----

    /**
     * Build the result Intent for the Activity to finish with.
     * Stashes all selection data into ParamStore under a key derived
     * from [componentDataKey].
     */
    fun buildResultIntent(componentDataKey: Int): Intent {
        // Items from both sections, whether shown or truncated, can be matched as send targets.
        val noSendTargetList = ArrayList<ContactItem>()
        val canSpeakData = presenter.canSpeakData
        if (canSpeakData != null) {
            noSendTargetList.addAll(canSpeakData)
        }
        val joinData = presenter.joinData
        if (joinData != null) {
            noSendTargetList.addAll(joinData)
        }

        val sendTargetList = ArrayList<ContactItem>()
        val selectedManager = HashMap<String, ArrayList<RoomMember>>()
        val selectedAll = HashMap<String, ArrayList<RoomMember>>()
        val selectedKey = ArrayList<String>()

        // Each map key is looked up among the presenter items by id. Only keys that match become
        // send targets, but member splitting happens for every key.
        for ((contactId, roomMembers) in adapter.getMembersByClassroom()) {
            val contactItem = ContentUtils.findByKey(noSendTargetList, contactId,
                object : Transformer<ContactItem, String> {
                    override fun transform(t: ContactItem): String = t.id
                }
            )
            if (contactItem != null) {
                sendTargetList.add(contactItem)
            }
            val tempSelectedManager = ArrayList<RoomMember>()
            val tempSelectedAll = ArrayList<RoomMember>()
            if (roomMembers.isNotEmpty()) {
                for (user in roomMembers) {
                    // Example: an entry with one admin and two common members adds the admin under
                    // selectedManager and both common members under selectedAll. Members with any
                    // other role land in neither.
                    if (user.classroomRole == Classroom.Role.ADMIN
                        || user.classroomRole == Classroom.Role.MANAGER
                    ) {
                        tempSelectedManager.add(user)
                    }
                    if (user.classroomRole == Classroom.Role.SPEAKABLE
                        || user.classroomRole == Classroom.Role.COMMON
                    ) {
                        tempSelectedAll.add(user)
                    }
                }
                if (tempSelectedManager.isNotEmpty()) {
                    selectedManager[contactId] = tempSelectedManager
                }
                if (tempSelectedAll.isNotEmpty()) {
                    selectedAll[contactId] = tempSelectedAll
                }
            }
        }

        // selectedKey lists the ids of all presenter items, not only the selected ones.
        for (data in noSendTargetList) {
            selectedKey.add(data.id)
        }

        // The stash key is ParamStore.MAX_KEY minus the incoming key, and the intent carries it in
        // the KEY_COMPONENT_DATA_KEY extra.
        val killDataKey = ParamStore.MAX_KEY - componentDataKey
        // The stashed order is send targets, managers by id, ordinary members by id, then all item
        // ids.
        ParamStore.ComponentDataStore.put(killDataKey, sendTargetList, selectedManager, selectedAll, selectedKey)

        val intent = Intent()
        intent.putExtra("KEY_COMPONENT_DATA_KEY", killDataKey)
        intent.putExtra("extra_ONLY_SELF_CAN_SEE", adapter.isMyselfSelected())
        return intent
    }

    // ---- Helper ----

    /**
     * Drops the current user, sorts ordinary members by student number and
     * puts managers and admins first.
     */
    private fun filterAndSortMembers(mMembers: List<RoomMember>): ArrayList<RoomMember> {
        val managerMembers = ArrayList<RoomMember>()
        val speakers = ArrayList<RoomMember>()
        for (member in mMembers) {
            // Compared by id against the signed-in user on every call.
            if (member.id == Myself.get().userId) {
                continue
            }
            if (member.classroomRole == Classroom.Role.MANAGER
                || member.classroomRole == Classroom.Role.ADMIN
            ) {
                managerMembers.add(member)
            } else {
                speakers.add(member)
            }
        }
        // Only ordinary members are sorted. Managers and admins keep their input order and are
        // prepended as one block.
        ListSorter.sort(speakers, StudentNumberComparator())
        speakers.addAll(0, managerMembers)
        return speakers
    }

    /**
     * Marks each item whose id is a map key as selected. Items other than type 3 also get their
     * member rows inserted, but only when the item is present in the list.
     */
    private fun restoreSelected(items: List<ContactItem>?) {
        val dataList = adapter.getDataList()
        items?.forEach { item ->
            if (adapter.getMembersByClassroom().containsKey(item.id)) {
                if (3 == item.type) {
                    item.isSelected = true
                } else {
                    val pos = dataList.indexOf(item)
                    if (pos != -1) {
                        dataList.addAll(pos + 1, filterAndSortMembers(item.members))
                        item.isSelected = true
                    }
                }
            }
        }
    }

    /**
     * Only the flags are reset. refreshItems clears the rows itself.
     */
    private fun deselectAll(contacts: List<ContactItem>?, roomMembers: List<ContactItem>?) {
        contacts?.forEach { it.isSelected = false }
        roomMembers?.forEach { it.isSelected = false }
    }

    /**
     * Orders by collation of "studentNumber-displayName". Numbers compare as text, so "10-Ann"
     * sorts before "9-Bob".
     */
    private class StudentNumberComparator : java.util.Comparator<User> {
        override fun compare(o1: User, o2: User): Int {
            // A collator for the default locale is fetched on each comparison.
            val collator = Collator.getInstance()
            // Users without a student number sort after the others
            val currentK = if (o1.studentNumber.isEmpty()) {
                "zzzzz-${o1.displayName}"
            } else {
                "${o1.studentNumber}-${o1.displayName}"
            }
            val nextK = if (o2.studentNumber.isEmpty()) {
                "zzzzz-${o2.displayName}"
            } else {
                "${o2.studentNumber}-${o2.displayName}"
            }
            return collator.getCollationKey(currentK).compareTo(collator.getCollationKey(nextK))
        }
    }
}
