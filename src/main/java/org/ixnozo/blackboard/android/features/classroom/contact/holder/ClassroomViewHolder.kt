/*
 * Draws one classroom row of the contact picker and turns taps into changes to the selection state
 * the caller passes in. bind shows the name, badge and expand arrow. It then works out selected
 * and total teacher and member counts from selectStudentInClassMap, and the checkbox from those
 * counts plus selectClassId. The checkbox click later changes that same map and list in place. Row
 * taps go through ExpandClickListener, which reports either the classroom or null so the caller
 * can expand or collapse it. Both click paths end by calling back so the caller can redraw.
 */
package org.ixnozo.blackboard.android.features.classroom.contact.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.RoomMember
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.contact.list.ClassroomContactAdapter.OnClassroomClickListener
import org.ixnozo.blackboard.android.features.classroom.contact.list.ClassroomContactAdapter.OnSelectionChangedListener
import org.ixnozo.blackboard.android.ui.widget.ClassLogoImageView
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import skin.support.content.res.SkinCompatResources

class ClassroomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // classroom: 班级的信息
    // selectStudentInClassMap: 保存学生选中状态，不论是该班级是否选中，该班级下的老师或成员是否选中都记录在这个map里面
    // selectClassId: 保存班级选中状态，该班级是否选中 (该班级成员全选) 判断依据
    // expandedRoomId: 保存班级展开收起状态
    // type: 为 2 时点击选中按钮不标记班级全选
    fun bind(type: Int, classroom: Classroom,
             selectStudentInClassMap: HashMap<String, List<RoomMember>>,
             selectClassId: ArrayList<String>,
             expandedRoomId: String, onExpandListener: OnClassroomClickListener,
             onSelectedDataChangedListener: OnSelectionChangedListener) {
        // Reset to unchecked first because a recycled holder keeps the previous row's drawable;
        // the branches below only override it when the selection map has entries.
        itemView.findViewById<ImageView>(R.id.iv_chooseStatus).setImageDrawable(SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox))

        itemView.findViewById<TextView>(R.id.tv_class_name).text = classroom.name
        ImageLoaderUtils.loadBadge(itemView.context, classroom.badgeId, classroom.badgeType, itemView.findViewById<ClassLogoImageView>(R.id.iv_classBadge))
        // 隐藏该班级的老师和成员都为空的箭头
        itemView.findViewById<ImageView>(R.id.iv_arrow).visibility = if (classroom.members.isNotEmpty()) View.VISIBLE else View.GONE
        // 如果当前班级就是展开的班级，设置箭头向上；如果不是，则设置箭头向下
        if (StringUtils.equalsNullSafe(expandedRoomId, classroom.id)) {
            // Each bind compares against a single expanded id, so only the row whose id matches
            // shows the up arrow.
            itemView.findViewById<ImageView>(R.id.iv_arrow).setImageDrawable(SkinResources.getProvider().getDrawable2(R.drawable.icon_16px_arrow_up))
        } else {
            itemView.findViewById<ImageView>(R.id.iv_arrow).setImageDrawable(SkinResources.getProvider().getDrawable2(R.drawable.icon_16px_arrow_down))
        }

        // 如果保存学生选中状态map 不为空，更新全选按钮并显示选中的教师数和班级成员数
        if (selectStudentInClassMap.isNotEmpty()) {
            val studentSelectedMemberList = selectStudentInClassMap.get(classroom.id) // 该班级下选中的学生成员
            // studentSelectedNum[0]:标记该班级下选中的老师数 studentSelectedNum[1]:标记该班级下选中的班级成员数
            val studentSelectedNum = countMembers(studentSelectedMemberList)
            // memberNum[0]:标记该班级下总老师数 memberNum[1]:标记该班级下总班级成员数
            val memberNum = countMembers(classroom.members)
            // countMembers puts null entries in the member slot, so selectNum always equals
            // studentSelectedNum[0] + studentSelectedNum[1].
            val selectNum = studentSelectedMemberList?.size ?: 0

            // With nothing selected in this class, the checkbox follows the class-level flag
            // alone.
            if (studentSelectedNum[0] == 0 && studentSelectedNum[1] == 0) { // 该班级老师全不选，成员全不选
                if (selectClassId.contains(classroom.id)) { // 判断当前班级是否全选
                    itemView.findViewById<ImageView>(R.id.iv_chooseStatus).setImageDrawable(SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox_select))
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_chooseStatus).setImageDrawable(SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox))
                }
            } else {
                // Only the member count decides here. E.g. with 2 teachers and 5 members,
                // selecting 1 teacher and 5 members gives 5 < 5 false, so the box shows checked;
                // selecting 1 teacher and 4 members shows unchecked.
                if (selectNum > 0 && (studentSelectedNum[1] < memberNum[1])) { // 该班级成员存在非全选(如：一个班级下老师选中了但是成员未选中)，反选全选按钮
                    itemView.findViewById<ImageView>(R.id.iv_chooseStatus).setImageDrawable(SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox))
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_chooseStatus).setImageDrawable(SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox_select))
                }
            }

            // 教师数
            itemView.findViewById<TextView>(R.id.tv_teacher_count).text = itemView.resources.getString(R.string.contact_teacher_num, studentSelectedNum[0], memberNum[0])
            // 班级成员数
            itemView.findViewById<TextView>(R.id.tv_student_count).text = itemView.resources.getString(R.string.contact_member_num, studentSelectedNum[1], memberNum[1])
        }

        // 选中按钮点击
        itemView.findViewById<RelativeLayout>(R.id.rl_chooseStatus).setOnClickListener { v: View? ->
            EventDispatcher.onViewClick(v)
            // 先判断全选状态
            // 取消全选
            if (selectClassId.contains(classroom.id)) {
                selectClassId.remove(classroom.id) // 取消选中班级
                // The key is kept with an empty list rather than removed, so the class stays in
                // the map with zero selected.
                selectStudentInClassMap[classroom.id] = ArrayList<RoomMember>(1) // 清除该班级下老师、学生成员
            } else { // 点击后全选
                // With type 2 this tap leaves selectClassId unchanged, so a repeated tap rebuilds
                // the selection rather than clearing it, unless the id was added elsewhere.
                if (type != 2) { // type 为 2 时不标记班级全选
                     selectClassId.add(classroom.id)
                }

                // In this role the selection is teachersIncludeManager followed by
                // speakableAndCommonUsers, built into a new list.
                if (classroom.role == Classroom.Role.SPEAKABLE) { // 当前用户在该班级为发言角色

                    val studentMemberList: MutableList<RoomMember> = ArrayList()
                    studentMemberList.addAll(classroom.teachersIncludeManager)
                    studentMemberList.addAll(classroom.speakableAndCommonUsers)
                    selectStudentInClassMap[classroom.id] = studentMemberList
                } else {
                    // Otherwise the stored preference chooses between every member and only
                    // speakableAndCommonUsers; both are copied into new ArrayLists, so later edits
                    // do not touch the classroom's own lists.
                    if (AppPreferences.getInstance(itemView.context).isSynchronousTeacher) { //是否同步班级老师
                        // 如果是同步班级老师成员，默认全选，该班级所有人选中
                        selectStudentInClassMap[classroom.id] = ArrayList<RoomMember>( classroom.members)
                    } else { // 默认选中班级成员，选中该班级下发言用户和普通成员
                        selectStudentInClassMap[classroom.id] = ArrayList<RoomMember>( classroom.speakableAndCommonUsers)
                    }
                }
                // Selecting also passes the classroom to the same callback ExpandClickListener
                // uses; deselecting does not call it.
                onExpandListener.onClassroomClick(classroom)
            }
            // Runs on both paths, after the shared list and map are mutated, so the caller sees
            // the final state.
            onSelectedDataChangedListener.onSelectionChanged()
        }
        // A new listener is attached on each bind and captures this bind's expandedRoomId, so the
        // row must be rebound after the expanded id changes for the toggle to go the right way.
        itemView.setOnClickListener(ExpandClickListener(onExpandListener, expandedRoomId, classroom))
    }

    //老师和班级成员数量
    private fun countMembers(roomMembers: List<RoomMember?>?): IntArray {
        // Each element must be a User or null, or the cast throws ClassCastException. E.g. roles
        // [MANAGER, SPEAKABLE, COMMON] give [1, 2].
        val num = intArrayOf(0, 0) //[0]:老师数 [1]:班级成员数
        if (roomMembers != null) {
            for (user in roomMembers) {
                if (isTeacher(user as User?)) {
                    num[0] += 1
                } else {
                    num[1] += 1
                }
            }
        }
        return num
    }

    /**
     * Any role other than COMMON and SPEAKABLE counts as teacher; null never does.
     */
    private fun isTeacher(user: User?): Boolean {
        return user != null && user.classroomRole != Classroom.Role.COMMON && user.classroomRole != Classroom.Role.SPEAKABLE
    }

    /**
     * Holds the three arguments as fixed snapshots; the init block assigns them once.
     */
    internal class ExpandClickListener(onClassroomExpandListener: OnClassroomClickListener, expandedChatRoomId: String, classroom: Classroom) : View.OnClickListener {
        private val onExpandListener: OnClassroomClickListener
        private val expandedRoomId: String
        private val classroom: Classroom
        override fun onClick(v: View) {
            EventDispatcher.onViewClick(v)
            // 当前点击的班级，若和展开班级相等，则收起，若不等于，则成员列表展开
            onExpandListener.onClassroomClick(
                    if (StringUtils.equalsNullSafe(expandedRoomId, classroom.id)) null else classroom)
        }

        init {
            onExpandListener = onClassroomExpandListener
            expandedRoomId = expandedChatRoomId
            this.classroom = classroom
        }
    }
}
