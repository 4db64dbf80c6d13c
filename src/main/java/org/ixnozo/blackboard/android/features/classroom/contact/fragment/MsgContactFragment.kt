/*
 * Lets the user pick classrooms or individual classroom members, then either invites them into one
 * classroom (fromType 2) or hands the choice back to the host activity (fromType 1). The host
 * MsgContactActivity supplies the starting selection when the view is created and later pushes
 * classroom data in through setClassrooms. The adapter reports each selection change back as
 * classroom ids plus a per-classroom member map, and rebuildSelection derives the flat user ids,
 * display names and member count from them. The confirm button leads to checkAndConfirm, which
 * ends in either an invite request or a result stored in ParamStore.
 */
package org.ixnozo.blackboard.android.features.classroom.contact.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.view.ToastUtils
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import org.ixnozo.blackboard.android.model.InviteMembersRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.RoomMember
import com.ixravel.logic.model.UserClassroomPair
import kotlinx.android.synthetic.main.fragment_msg_contact.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.BiCallback
import org.ixnozo.blackboard.android.callback.Transformer
import org.ixnozo.blackboard.android.features.classroom.contact.activity.MsgContactActivity
import org.ixnozo.blackboard.android.features.classroom.contact.list.ClassroomContactAdapter
import org.ixnozo.blackboard.android.support.ParamStore
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.ContentUtils

class MsgContactFragment : BaseFragment() {

    private lateinit var titleRightText: String
    private lateinit var adapter: ClassroomContactAdapter
    private lateinit var mActivity: MsgContactActivity
    /**
     * Mode flag read from the arguments: 2 filters for inviting into classroomId and sends an
     * invite, 1 returns a stored result, and any other value gets the non-invite title and filter
     * but returns nothing on confirm.
     */
    private var fromType: Int = 1
    private var classroomId: String? = null
    private var needResult = false
    private var selectedIds = ArrayList<String>()
    /**
     * Classroom id to the members chosen in it; an empty list means nothing is picked in that
     * classroom yet.
     */
    private var membersByClassroom = hashMapOf<String, List<RoomMember>>()
    private var classrooms: ArrayList<Classroom> = ArrayList()
    /**
     * selectedUserIds, selectedNames and memberCount are always rebuilt together by
     * rebuildSelection and never edited elsewhere.
     */
    private val selectedUserIds: ArrayList<String> = ArrayList()
    private val selectedNames = ArrayList<String>()
    private var memberCount: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_msg_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments are read before setupViews because fromType decides the title, the adapter
        // mode and the filtering.
        arguments?.let { arguments ->
            fromType = arguments.getInt("KEY_FROM_TYPE", 1)
            classroomId = arguments.getString("KEY_CLASSROOM_ID")
            needResult = arguments.getBoolean("KEY_NEED _FOR_RESULT", false)
        }

        // The cast throws ClassCastException if the host is not a MsgContactActivity; the starting
        // selection comes from the activity so reopening keeps earlier picks.
        mActivity = hostActivity as MsgContactActivity
        selectedIds = mActivity.finishLoadMore()
        membersByClassroom = mActivity.getMemberMap()

        setupViews()
        bindCallbacks()
    }

    private fun setupViews() {
        if (fromType == 2) {
            title_view.setTitleText(R.string.add_members)
        } else {
            title_view.setTitleText(R.string.message_recorder_contact)
        }

        // Cached so filterClassrooms can restore the button text after blanking it.
        titleRightText = getString(R.string.ok)
        title_view.setRightTextBtnPadding(R.string.add_20038_2)
                .setRightTextBtn(titleRightText, Consumer<View> { checkAndConfirm() })
        title_view.setBackBtnPadding(R.string.back_20038_1)
                .showBackBtn()
                .setBackBtnOnClick(Consumer<View> { hostActivity.finish() })

        adapter = ClassroomContactAdapter(fromType)

        rv_list.layoutManager = LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false)
        rv_list.adapter = adapter
    }

    private fun bindCallbacks() {
        adapter.setSelectionCallback(object : BiCallback<ArrayList<String>, HashMap<String, List<RoomMember>>> {
            override fun accept(a: ArrayList<String>, b: HashMap<String, List<RoomMember>>) {
                selectedIds = a
                membersByClassroom = b
                rebuildSelection()
            }
        })

        adapter.setSearchClickListener(object : ClassroomContactAdapter.OnSearchClickListener {
            override fun onSearchClick() {
                mActivity.supportFragmentManager.beginTransaction()
                        .add(skin.support.design.R.id.container, ContactSearchFragment.newInstance(), "ContactSearchFragment")
                        .addToBackStack(null)
                        .commit()
                mActivity.pushFragment()
            }
        })

        adapter.setExpandListener(object : ClassroomContactAdapter.OnExpandListener {
            // The list scrolls first and the row is redrawn afterwards, so the expanded row lands
            // near the top.
            override fun onExpand(position: Int) {
                scrollToPosition(position)
                adapter.notifyItemChanged(position)
            }
        })
    }

    /**
     * The caller's list itself is filtered in place, since classrooms keeps the same reference.
     */
    fun setClassrooms(classroomList: ArrayList<Classroom>) {
        classrooms = classroomList
        filterClassrooms(classrooms)
        refreshList()
    }

    fun refresh() {
        refreshList()
    }

    private fun filterClassrooms(list: ArrayList<Classroom>) {
        if (fromType == 2) {

            // Holds the classrooms kept, despite its name; filter makes a separate list, so
            // clearing list below does not disturb the loop.
            val removed = ArrayList<Classroom>()
            list.filter {
                !it.members.isNullOrEmpty()
                        && it.id != classroomId
            }.forEach {
                // 从成员中移除自己
                val members = it.members

                // When the current user is not found, find returns null and nothing is removed.
                members.remove(members.find { member ->
                    StringUtils.equals(member.id, Myself.get().userId)
                })

                it.setMembersWithDefaultSort(members)
                // A classroom whose only member was the current user is dropped here.
                if (!it.members.isNullOrEmpty()) {
                    removed.add(it)
                }
            }

            list.clear()
            list.addAll(removed)

            // 有班级时显示确定按钮，否则隐藏
            title_view.getRightTextBtn().visibility = if (removed.isEmpty()) View.GONE else View.VISIBLE
            title_view.getRightTextBtn().text = if (removed.isEmpty()) "" else titleRightText
        } else {

            // An explicit iterator lets classrooms be removed during the walk without a
            // ConcurrentModificationException.
            val classroomIterator = list.iterator()
            while (classroomIterator.hasNext()) {
                val classroom = classroomIterator.next()
                // A classroom stays only when it is JOINED, QUITING or DISAGREE and the role is
                // not COMMON.
                val remove = (classroom.joinState != Classroom.JoinState.JOINED
                        && classroom.joinState != Classroom.JoinState.QUITING
                        && classroom.joinState != Classroom.JoinState.DISAGREE)
                        || classroom.role == Classroom.Role.COMMON
                if (remove) {
                    classroomIterator.remove()
                }
            }

        }
    }

    private fun refreshList() {
        val size = membersByClassroom.size
        // With exactly one classroom and no selection, that whole classroom is preselected: all
        // members for a synchronous teacher, otherwise speakableAndCommonUsers.
        if (size <= 0 && classrooms.size == 1) {
            //只有一个班级且没有已选成员时，默认选中该班级
            val tempMembersByClassroom = hashMapOf<String, List<RoomMember>>()
            if (AppPreferences.getInstance(hostContext).isSynchronousTeacher) {
                tempMembersByClassroom[classrooms.get(0).id] = java.util.ArrayList<RoomMember>(classrooms.get(0).members)
            } else {
                tempMembersByClassroom[classrooms.get(0).id] = java.util.ArrayList<RoomMember>(classrooms.get(0).speakableAndCommonUsers)
            }
            selectedIds = ArrayList(1)
            selectedIds.add(classrooms.get(0).id)
            membersByClassroom = tempMembersByClassroom
            rebuildSelection()
        } else if (membersByClassroom.isNotEmpty()) {
            rebuildSelection()
        } else {
            // Gives each classroom an empty entry so the adapter gets a key for every row.
            classrooms.indices.forEach { membersByClassroom[classrooms[it].id] = ArrayList() }
        }

        adapter.setData(classrooms, selectedIds, membersByClassroom)
    }

    private fun rebuildSelection() {
        memberCount = 0
        selectedUserIds.clear()
        selectedNames.clear()

        if (membersByClassroom.isNotEmpty()) {

            // Example: classroom A has 30 members, is selected and maps to 30 members, so only the
            // name A is added and memberCount becomes 30; unselected B maps to 2 members, adding 2
            // ids and 2 names, for a total of 32.
            classrooms.indices.forEach {
                val classroomId = classrooms[it].id
                val members = membersByClassroom[classroomId]

                // A classroom counts as wholly chosen only when it is selected and its mapped list
                // has the same size as its full member list; otherwise each mapped member is
                // listed one by one.
                if (selectedIds.contains(classroomId) && members!!.size == classrooms[it].members.size) {

                    selectedNames.add(classrooms[it].name)
                    memberCount += classrooms[it].members.size

                } else {
                    if (members != null) {
                        members.indices.forEach {
                            val pair = UserClassroomPair()
                            pair.userId = members[it].id
                            pair.classroomId = classroomId

                            selectedUserIds.add(members[it].id)
                            selectedNames.add(members[it].displayName)
                        }
                        memberCount += members.size
                    }
                }
            }
        }
    }

    private fun checkAndConfirm() {
        if (fromType == 2) {
            // New members are added only after the server reports the classroom unlocked.
            addDisposable(ClassroomFacade.getInstance().isClassroomLocked(classroomId).subscribe(object : ValueListener.ValueListenerBase<Boolean>() {
                override fun onValue(o: Boolean?) {
                    handleLockState(o as Boolean?)
                }

                private fun handleLockState(isLock: Boolean?) {
                    // Only an explicit false proceeds; true or null shows the toast.
                    if (isLock == false) {
                        returnResult()
                    } else {
                        ToastUtils.show(R.string.forbid_new_member_toast)
                    }
                }
            }))
        } else {
            returnResult()
        }
    }

    private fun returnResult() {
        if (fromType == 2) {
            inviteMembers()
        } else if (fromType == 1) {
            val key = arguments?.getInt("KEY_COMPONENT_DATA_KEY", 0) ?: 0
            val classrooms = ArrayList<Classroom>()
            val studentsByClassroom = HashMap<String, List<RoomMember>>()
            val teachersByClassroom = HashMap<String, List<RoomMember>>()
            // Collects every classroom id in the map, even ones with an empty selection.
            val keys = ArrayList<String>()

            membersByClassroom.forEach { (classroomId, usersList) ->
                keys.add(classroomId)
                if (usersList.isNotEmpty()) {
                    val classroom: Classroom? = ContentUtils.findByKey(this.classrooms, classroomId, Transformer<Classroom, String> { it.id })
                    if (classroom != null) {
                        classrooms.add(classroom)
                    }

                    val studentList = ArrayList<RoomMember>()
                    val teacherList = ArrayList<RoomMember>()
                    // ADMIN and MANAGER members go into studentList, SPEAKABLE and COMMON into
                    // teacherList; a member with any other role is in neither.
                    usersList.forEach {
                        if (it.classroomRole == Classroom.Role.ADMIN || it.classroomRole == Classroom.Role.MANAGER) {
                            studentList.add(it)
                        }
                        if (it.classroomRole == Classroom.Role.SPEAKABLE || it.classroomRole == Classroom.Role.COMMON) {
                            teacherList.add(it)
                        }
                    }

                    if (studentList.isNotEmpty()) {
                        studentsByClassroom[classroomId] = studentList
                    }
                    if (teacherList.isNotEmpty()) {
                        teachersByClassroom[classroomId] = teacherList
                    }
                }
            }

            // Wholly selected classrooms are appended when not already taken from the member map,
            // so none appears twice.
            selectedIds.forEach {
                val classroom: Classroom? = ContentUtils.findByKey(this.classrooms, it, Transformer<Classroom, String> { it.id })
                if (classroom != null) {
                    if (!classrooms.contains(classroom)) {
                        classrooms.add(classroom)
                    }
                }
            }

            // The store key is derived from the caller's key, for example key 3 gives KEY_TEMP -
            // 3, and is returned in the intent so the caller can read the stored lists back.
            val storeKey = ParamStore.KEY_TEMP - key
            ParamStore.ComponentDataStore.put(storeKey, classrooms, studentsByClassroom, teachersByClassroom, keys)

            val intent = Intent()
            intent.putExtra("KEY_COMPONENT_DATA_KEY", storeKey)
            // finish only schedules the activity's close, so the removeClassrooms call below still
            // runs.
            hostActivity.setResult(100, intent)
            hostActivity.finish()

            // Passes on the selected classroom ids plus every other classroom with at least one
            // picked member.
            val classroomIds = ArrayList<String>(selectedIds)
            membersByClassroom.forEach { (id, users) ->
                if (!selectedIds.contains(id) && users.isNotEmpty()) {
                    classroomIds.add(id)
                }
            }
            ClassroomFacade.getInstance().removeClassrooms(classroomIds)
        }
    }

    private fun inviteMembers() {
        // At least one user or classroom must be chosen before a request is sent.
        if (selectedUserIds.isEmpty() && selectedIds.isEmpty()) {
            ToastUtils.show(R.string.contact_choose_tips)
            return
        }
        val request = InviteMembersRequest()
        request.users = selectedUserIds
        request.classroomIds = selectedIds

        addDisposable(ClassroomFacade.getInstance().inviteMembers(classroomId, request).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
            override fun onValue(o: BooleanResponse?) {
                // The screen closes only on success; on failure it stays open so the user can
                // retry.
                handleInviteResult(o as BooleanResponse)
            }

            private fun handleInviteResult(value: BooleanResponse) {
                if (value.isSuccessful) {
                    ToastUtils.show(R.string.common_add_success)
                    hostActivity.finish()
                } else {
                    ToastUtils.show(R.string.common_failure)
                }
            }
        }))
    }

    private fun scrollToPosition(position: Int) {
        // firstItem and lastItem are the adapter positions of the first and last attached child
        // views.
        val firstItem = rv_list.getChildLayoutPosition(rv_list.getChildAt(0))
        val lastItem = rv_list.getChildLayoutPosition(rv_list.getChildAt(rv_list.childCount - 1))

        if (position < firstItem) {
            // 第一个可见位置在目的位置之后，直接scroll就可以了
            rv_list.smoothScrollToPosition(position)
        } else if (position <= lastItem) {
            // 在显示范围内，把目的位置滚动到顶部
            val distance = position - firstItem
            // Example: first visible 10, target 13 gives distance 3; child 3's top offset is
            // scrolled away, which puts row 13 at the top.
            if (distance in 0 until rv_list.childCount) {
                val top = rv_list.getChildAt(distance).top
                rv_list.smoothScrollBy(0, top)
            }
        } else {
            // 目的位置在最后一个可见位置之后，直接scroll
            rv_list.smoothScrollToPosition(position)
        }
    }

    /**
     * Returns the live map, so changes made by the caller affect this fragment.
     */
    fun getMembersByClassroom(): HashMap<String, List<RoomMember>> {
        return membersByClassroom
    }

    companion object Factory {

        /**
         * The argument keys written here must match the ones read in onViewCreated, including the
         * space in the result key.
         */
        fun newInstance(fromType: Int, componentDataKey: Int, classroomId: String?, needForResult: Boolean): MsgContactFragment {

            val instance = MsgContactFragment()

            val arguments = Bundle()
            arguments.putInt("KEY_FROM_TYPE", fromType)
            arguments.putInt("KEY_COMPONENT_DATA_KEY", componentDataKey)
            arguments.putString("KEY_CLASSROOM_ID", classroomId)
            arguments.putBoolean("KEY_NEED _FOR_RESULT", needForResult)
            instance.arguments = arguments

            return instance
        }
    }
}
