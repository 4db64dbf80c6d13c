/*
 * Lists a classroom's members, apart from teachers and managers, in a grid from which one is
 * picked for appointment. The classroom comes from the arguments in onViewCreated, and
 * setupAdapter fills userList and the adapter from it. Tapping a member whose role is already
 * ADMIN opens a tips dialog built once in setupConfirmDialog. Tapping any other member asks the
 * host AddTeacherActivity to show AppointTeacherFragment for them. setMemberAsAdmin marks a member
 * as ADMIN in the classroom's member list and refreshes the grid from the re-filtered list.
 */
package org.ixnozo.blackboard.android.features.classroom.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.skin.SkinGridView
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.activity.AddTeacherActivity
import org.ixnozo.blackboard.android.features.classroom.adapter.ParticipantAdapter

/**
 * @description 选择要任命为班级管理员的成员列表。
 */

class AppointTeacherListFragment : BaseFragment() {

    /**
     * Click positions index into this list, so it has to stay in the same order as the users
     * handed to the adapter.
     */
    private val userList = ArrayList<User>()
    private var classroom: Classroom? = null
    /**
     * Assigned in setupAdapter; refreshUsers would throw if it ran before that.
     */
    private lateinit var userListAdapter: ParticipantAdapter

    private var confirmDialog: CommonDialog.Builder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mobile_teacher_add_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null cast needs the arguments written by newInstance; if the key is missing it
        // throws.
        classroom = arguments?.getSerializable(CLASSROOM_KEY) as Classroom

        // setupAdapter must run first because it assigns the lateinit adapter that refreshUsers
        // uses.
        setupAdapter()
        setupConfirmDialog()
        setupItemClick()
    }

    /**
     * The as? cast skips the title change when the host is not an AddTeacherActivity.
     */
    override fun onBackPressedSupport(): Boolean {
        (activity as? AddTeacherActivity)?.apply {
            showTitle(R.string.add_teacher_class)
        }
        return super.onBackPressedSupport()
    }

    /**
     * Built once and reused for every tap on an existing ADMIN; its only button dismisses it.
     */
    private fun setupConfirmDialog() {
        confirmDialog = (CommonDialogService.peekInstance().createDialog(requireActivity())
                .setTitle(R.string.tips_title) as CommonDialog.Builder)
                .setMessage(R.string.confirm_teacher)
                .setPositiveButton(R.string.oh_i_see, object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        dialog.dismiss()
                    }
                })
    }

    private fun setupItemClick() {
        requireView().findViewById<SkinGridView>(R.id.gv_member).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                EventDispatcher.onItemClick(this, parent, view, position, id)
                // The grid position is used directly as an index into userList.
                val user = userList[position]
                if (user.classroomRole == Classroom.Role.ADMIN) {// 已是管理员，不可重复设置
                    confirmDialog?.show(childFragmentManager, "tipsDialog")
                } else {// 尚未设置为管理员，则跳转到任命界面
                    (activity as AddTeacherActivity).showAppointFragment(AppointTeacherFragment.newInstance(user, classroom))
                }
            }
        })
    }

    private fun setupAdapter() {
        userListAdapter = ParticipantAdapter(context, ArrayList())

        requireView().findViewById<SkinGridView>(R.id.gv_member).adapter = userListAdapter

        classroom?.apply {
            // The filtered member list from the classroom is the grid's only data source.
            refreshUsers(getMembersExpectTeacherAndManager())
        }
    }

    private fun refreshUsers(users: List<User>?) {
        // A null or empty list keeps the previous contents. For example, if the filtered list
        // becomes empty after an appointment, the last non-empty list stays on screen.
        if (users != null && !users.isEmpty()) {// 添加到内存列表中
            userList.clear()
            userList.addAll(users)
        }
        userListAdapter.updateUsers(userList, true)
    }

    // 更新内存列表中的成员为管理员，并通知更新列表
    fun setMemberAsAdmin(userId: String) {
        // Every member with a matching id is set to ADMIN, and an id that matches nothing still
        // causes a refresh. Without a classroom nothing happens.
        classroom?.apply {
            val members = this.members
            for (member in members) {
                if (userId == member.id) {
                    member.classroomRole = Classroom.Role.ADMIN
                }
            }
            refreshUsers(this.membersExpectTeacherAndManager)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val CLASSROOM_KEY = "classroom_key"

        /**
         * Fragments must be made here, because onViewCreated needs the classroom under this key.
         */
        fun newInstance(classroom: Classroom): AppointTeacherListFragment {
            val fragment = AppointTeacherListFragment()
            val bundle = Bundle()
            bundle.putSerializable(CLASSROOM_KEY, classroom)
            fragment.arguments = bundle
            return fragment
        }
    }
}
