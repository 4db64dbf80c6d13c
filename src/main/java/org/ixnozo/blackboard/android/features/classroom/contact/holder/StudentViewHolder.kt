/*
 * Draws one teacher or member row under an expanded classroom and toggles that person's selection
 * on tap. bind reads the class's selected list from the shared selectStudentInClassMap. It shows a
 * group header with selected/total counts only on the first teacher row and the first member row.
 * It checks the box when an entry with the same id is in the list. StudentClickListener edits the
 * same map and selectClassId in place. Any tap clears the class-wide flag, then adds or removes
 * the person. The flag returns once the selection size reaches the class size, and
 * onSelectionChanged follows.
 */
package org.ixnozo.blackboard.android.features.classroom.contact.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.RoomMember
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.contact.list.ClassroomContactAdapter.OnSelectionChangedListener
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import skin.support.content.res.SkinCompatResources

class StudentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    // user:学生成员
    // classroom: 班级信息
    // selectStudentInClassMap: 保存学生选中状态，不论是该班级是否选中，该班级下的老师或成员是否选中都记录在这个map里面
    // selectClassId: 保存班级选中状态，该班级是否选中(该班级成员全选) 判断依据
    fun bind(user: RoomMember, classroom: Classroom?,
             selectStudentInClassMap: HashMap<String, List<RoomMember>>,
             selectClassId: ArrayList<String>,
             onSelectedDataChangedListener: OnSelectionChangedListener) {
        // With no classroom nothing is rebound, so the row keeps what the recycled holder last
        // showed and gets no new click listener.
        if (classroom == null) {
            return
        }
        // Reset to unchecked; the id scan below can only switch it to checked.
        itemView.findViewById<ImageView>(R.id.iv_chooseStudentStatus).setImageDrawable(SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox))

        val studentSelectedMemberList = selectStudentInClassMap.get(classroom.id) // 该班级下选中的学生成员
        val studentSelectedNum = countMembers(studentSelectedMemberList)
        val memberNum = countMembers(classroom.members)

        // 老师分组和成员分组的第一个人显示分组标题
        if (isTeacherPosition(classroom.members, user as User)) { // 若是第一位老师，添加老师标题
            itemView.findViewById<TextView>(R.id.tv_role_title).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_role_title).text = itemView.resources.getString(R.string.contact_teacher_num, studentSelectedNum[0], memberNum[0])
        } else if (isMemberPosition(classroom.members, user)) {
            itemView.findViewById<TextView>(R.id.tv_role_title).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_role_title).text = itemView.resources.getString(R.string.contact_member_num, studentSelectedNum[1], memberNum[1])
        } else {
            itemView.findViewById<TextView>(R.id.tv_role_title).visibility = View.GONE
            // Hiding and clearing are needed because a recycled holder may have shown a header
            // before.
            itemView.findViewById<TextView>(R.id.tv_role_title).text = ""
        }

        // 显示学号和姓名
        itemView.findViewById<TextView>(R.id.tv_student_name).text = if (user.studentNumber.isEmpty()) user.displayName else (user.studentNumber + "-" + user.displayName)

        // 展示学生头像
        ImageLoaderUtils.loadAvatar(itemView.context, user.avatar, itemView.findViewById<AvatarImageView>(R.id.iv_studentPortrait))

        // 判断该成员是否选中
        if (studentSelectedMemberList != null) {
            if (studentSelectedMemberList.isNotEmpty()) {
                // Matches by id, so a selected entry that is a different object for the same
                // person still checks the box.
                for (i in studentSelectedMemberList.indices) {
                    if (studentSelectedMemberList[i].id == user.id) {
                        itemView.findViewById<ImageView>(R.id.iv_chooseStudentStatus).setImageDrawable(SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox_select))
                    }
                }
            }
        }

        // 点击切换该成员的选中状态
        itemView.setOnClickListener(StudentClickListener(selectClassId, classroom, selectStudentInClassMap, user, onSelectedDataChangedListener))
    }

    // 是否为成员列表中的第一位，且为老师或管理员
    private fun isTeacherPosition(list: List<RoomMember>?, user: User): Boolean {
        // Only index 0 can carry the teacher header, and only for MANAGER or ADMIN; a list that
        // starts with a member gets no teacher header.
        return list != null && list.isNotEmpty() && (list.indexOf(user)==0 && isManagerOrAdmin(user))
    }

    // 是否为第一位发言用户或普通成员：位于列表首位，或前一位是老师或管理员
    private fun isMemberPosition(list: List<RoomMember>?, user: User): Boolean {
        if (list == null || list.isEmpty()) {
            return false
        }
        val index = list.indexOf(user)
        // The index != -1 test guards list[index - 1], so a user not in the list gives false. The
        // previous entry must also be a User, or the cast throws.
        return (index == 0 || (index != -1 && isManagerOrAdmin(list[index - 1] as User))
                ) && isSpeakableOrCommon(user)
    }

    //老师、管理员
    private fun isManagerOrAdmin(user: User): Boolean {
        return user.classroomRole == Classroom.Role.MANAGER || user.classroomRole == Classroom.Role.ADMIN
    }

    private fun isSpeakableOrCommon(user: User): Boolean {
        //发言人和成员
        return user.classroomRole == Classroom.Role.SPEAKABLE || user.classroomRole == Classroom.Role.COMMON
    }

    //老师和班级成员数量
    private fun countMembers(roomMembers: List<RoomMember?>?): IntArray {
        val num = intArrayOf(0, 0) //[0]:老师数 [1]:班级成员数
        if (roomMembers != null) {
            for (member in roomMembers) {
                if (isTeacher(member as User?)) {
                    num[0] += 1
                } else {
                    num[1] += 1
                }
            }
        }
        return num
    }

    private fun isTeacher(user: User?): Boolean {
        // Broader than isManagerOrAdmin: any role besides COMMON and SPEAKABLE adds to the teacher
        // totals, but only MANAGER and ADMIN can start the teacher group.
        return user != null && user.classroomRole != Classroom.Role.COMMON && user.classroomRole != Classroom.Role.SPEAKABLE
    }

    /**
     * Captures its arguments at bind time; the map and the id list are the caller's shared objects
     * and are mutated in place.
     */
    internal class StudentClickListener(selectClassId: ArrayList<String>, classroom: Classroom,
                                        selectStudentInClassMap: HashMap<String, List<RoomMember>>,
                                        user: RoomMember,
                                        onSelectDataChangedListener: OnSelectionChangedListener) : View.OnClickListener {
        private val selectClassId: ArrayList<String>
        private val classroom: Classroom
        private val selectStudentInClassMap: HashMap<String, List<RoomMember>>
        private val onSelectedDataChangedListener: OnSelectionChangedListener
        private val user: RoomMember
        override fun onClick(v: View) {
            EventDispatcher.onViewClick(v)
            // 用户点击则取消该班级的全选标识
            selectClassId.remove(classroom.id)

            // 取消或选中班级下某个老师、学生成员
            val studentSelectedMemberList = selectStudentInClassMap.get(classroom.id) // 该班级选中的学生成员
            // Works on a copy, so the list already in the map is never mutated; the copy replaces
            // it at the end.
            val selectTeacherList: MutableList<RoomMember> = ArrayList()

            if (studentSelectedMemberList != null) {
                selectTeacherList.addAll(studentSelectedMemberList)
            }
            // Compares ids null-safely and gives -1 when the person is not in the selection.
            val selectTeacherIndex: Int = ContentUtils.findIndex(selectTeacherList) { t -> StringUtils.equalsNullSafe(t.id, user.id) }


            // 该成员已选中则取消选中，否则加入选中列表
            if (selectTeacherIndex != -1) { // 取消选中
                selectTeacherList.removeAt(selectTeacherIndex)
            } else { // 添加选中
                // E.g. 3 members with 2 selected: adding the third makes the size 3, so the class
                // id goes back into selectClassId. A removal never re-adds it, since the flag was
                // cleared above.
                selectTeacherList.add(user)
                // 全选状态，该班级下全部老师和成员
                if (selectTeacherList.size == classroom.members.size) {
                    selectClassId.add(classroom.id)
                }
            }
            // 保存该班级下选中的老师和成员，以班级 id 为 key
            selectStudentInClassMap[classroom.id] = selectTeacherList
            // Called only after the map and selectClassId are both updated, so the caller reads a
            // consistent state.
            onSelectedDataChangedListener.onSelectionChanged()
        }

        init {
            this.selectClassId = selectClassId
            this.classroom = classroom
            this.selectStudentInClassMap = selectStudentInClassMap
            this.user = user
            this.onSelectedDataChangedListener = onSelectDataChangedListener
        }
    }
}
