/*
 * Searches students across all classrooms of the host MsgContactActivity by display name and lets
 * the user mark results before returning to the main page. At setup it takes the classroom list
 * and the classroom-to-members map from the host. Each text change rebuilds the results by
 * scanning every member of every classroom and flagging those already in the map. Confirm merges
 * the adapter's selected and unselected students into that map and then asks the host to pop back;
 * cancel pops back without merging.
 */
package org.ixnozo.blackboard.android.features.classroom.contact.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.region.DensityUtils
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.RoomMember
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.contact.activity.MsgContactActivity
import org.ixnozo.blackboard.android.features.classroom.contact.list.StudentSearchAdapter
import org.ixnozo.blackboard.android.features.classroom.model.StudentForSearch
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * Results hold one entry per matching member per classroom, so a student in two classrooms appears
 * twice, each with its own classId.
 */
class ContactSearchFragment : BaseFragment() {
    //列表适配器
    private lateinit var searchAdapter: StudentSearchAdapter
    //页面Activity
    private lateinit var mActivity: MsgContactActivity
    //已选择班级成员
    private var memberMap: HashMap<String, List<RoomMember>> = HashMap()
    //查询结果
    private val searchResults = ArrayList<StudentForSearch>()
    //班级数据
    private var classroomList: ArrayList<Classroom> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the layout root's params are not resolved against the
        // container.
        return inflater.inflate(R.layout.member_search_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupListeners()
    }

    private fun setupViews() {
        requireView().findViewById<BlankFillView>(R.id.blank_fill_view).setContentText(resources.getString(R.string.contact_search_tips)).setImageResource(R.drawable.img_100px_search)
        requireView().findViewById<BlankFillView>(R.id.blank_fill_view).visibility = View.VISIBLE

        // Direct cast: hosting this fragment in any other activity throws ClassCastException.
        mActivity = hostActivity as MsgContactActivity
        //管理页面所有已选择人员
        memberMap = mActivity.onBackground()
        classroomList = mActivity.onForeground()

        //搜索列表支持
        searchAdapter = StudentSearchAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = searchAdapter
        requireView().findViewById<EditText>(R.id.et_content).isFocusable = true
        requireView().findViewById<EditText>(R.id.et_content).requestFocus()
        // The keyboard opens after 300 ms, and the view is looked up again inside the delay since
        // it may be gone by then.
        requireView().findViewById<EditText>(R.id.et_content).postDelayed({
            //弹出软键盘
            DensityUtils.showSoftInput(hostContext, view?.findViewById<EditText>(R.id.et_content))
        }, 300)
    }

    private fun setupListeners() {
        //输入查询内容
        requireView().findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Results are emptied before every change and rebuilt in onTextChanged.
                searchResults.clear()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //data change
                searchAdapter.notifyDataSetChanged()
                //全局查询
                for (i in classroomList.indices) {
                    val studentAllList = classroomList[i].members
                    //已选择该班级（之前）成员
                    val memberList = memberMap[classroomList[i].id]
                    for (j in studentAllList.indices) {
                        val user = studentAllList[j]
                        // Case-sensitive substring test. For example, "Li" matches "Li Ming" but
                        // not "li ming". An empty query matches every member, but afterTextChanged
                        // then gives the adapter an empty list.
                        if (user.getDisplayName().contains(s)) {
                            val search = StudentForSearch()
                            search.id = user.getId()
                            search.name = user.getDisplayName()
                            search.avatar = user.getAvatar()
                            search.classId = classroomList[i].id
                            search.className = classroomList[i].name
                            //数据比较
                            if (memberList != null && memberList.isNotEmpty()) {
                                for (item in memberList) {
                                    if (item.getId() == user.getId()) {
                                        search.isSelected = true
                                        break
                                    } else {
                                        search.isSelected = false
                                    }
                                }
                            }
                            //缓存数据
                            search.user = user
                            // The full RoomMember is kept so updateMemberMap can add it to or
                            // remove it from the map.
                            searchResults.add(search)
                        }
                    }
                }
                // The adapter is only handed non-empty results; the empty-query case is handled in
                // afterTextChanged.
                if (searchResults.isNotEmpty()) {
                    searchAdapter.setStudents(searchResults)
                }
                if (StringUtils.isEmpty(s.toString())) {
                    requireView().findViewById<BlankFillView>(R.id.blank_fill_view).setContentText(resources.getString(R.string.contact_search_tips))
                } else {
                    requireView().findViewById<BlankFillView>(R.id.blank_fill_view).setContentText(resources.getString(R.string.search_member_blank))
                }
                // The blank view shows the hint for an empty query and the no-match text
                // otherwise, and hides whenever there are results.
                requireView().findViewById<BlankFillView>(R.id.blank_fill_view).visibility = if (searchResults.isNotEmpty()) View.GONE else View.VISIBLE
            }

            override fun afterTextChanged(s: Editable) {
                if (StringUtils.isEmpty(s.toString())) {
                    searchAdapter.setStudents(ArrayList())
                }
                requireView().findViewById<ImageView>(R.id.iv_clear_search).visibility = if (StringUtils.isNotEmpty(s.toString())) View.VISIBLE else View.GONE
            }
        })
        //点击“x”
        requireView().findViewById<ImageView>(R.id.iv_clear_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)
                // Clearing the text also fires the watcher; the explicit empty list leaves the
                // adapter empty either way.
                requireView().findViewById<EditText>(R.id.et_content).setText("")
                searchAdapter.setStudents(ArrayList())
            }
        })
        //点击确定
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            // Merging runs before popping, so the map already holds the changes when popFragment
            // refreshes the main fragment.
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)
                ContentUtils.showSoftInputDelayed(hostContext, requireView().findViewById<EditText>(R.id.et_content))
                //更新班级-成员的对应关系
                updateMemberMap()
                //退回到主页面
                mActivity.popFragment()
            }
        })
        //点击取消
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)
                // Cancel skips updateMemberMap, so marks made on this page are not applied to the
                // map.
                ContentUtils.showSoftInputDelayed(hostContext, requireView().findViewById<EditText>(R.id.et_content))
                //返回到主页面
                mActivity.popFragment()
            }
        })
    }

    /**
     * 更新班级-成员的对应关系
     */
    private fun updateMemberMap() {
        // Nothing is merged once the fragment is no longer added.
        if (!isFragmentAdded()) {
            return
        }
        val selectedStudent = searchAdapter.selectedStudents
        val unSelectedStudent = searchAdapter.unselectedStudents

        //考虑对同一成员“选择”与“取消”同时的情况
        if (selectedStudent.isNotEmpty() && unSelectedStudent.isNotEmpty()) {
            // A student in both lists was toggled both ways. Dropping it from both lists leaves
            // the map unchanged for that student. Matching uses StudentForSearch's equals and
            // hashCode.
            val repeated = HashSet<StudentForSearch>()
            for (student in selectedStudent) {
                if (unSelectedStudent.contains(student)) {
                    repeated.add(student)
                }
            }
            selectedStudent.removeAll(repeated)
            unSelectedStudent.removeAll(repeated)
        }
        //更新对应关系
        if (selectedStudent.isNotEmpty()) {
            // Each class list is copied before adding, because the map holds read-only List
            // values. For example, class A with [m1] plus selected m2 becomes a new [m1, m2] under
            // A. A missing or empty entry becomes [m2].
            for (s in selectedStudent) {
                val roomMembers = memberMap[s.classId]
                if (roomMembers != null && roomMembers.isNotEmpty()) {
                    val roomMemberCopy = ArrayList(roomMembers)
                    // Presence is judged by RoomMember's equals, so a member already in the list
                    // is not added twice.
                    if (!roomMemberCopy.contains(s.user)) {
                        roomMemberCopy.add(s.user)
                        //更新
                        memberMap[s.classId] = roomMemberCopy
                    }
                } else {
                    val roomMemberCopy = ArrayList<RoomMember>()
                    roomMemberCopy.add(s.user)
                    memberMap[s.classId] = roomMemberCopy
                }
            }
        }
        if (unSelectedStudent.isNotEmpty()) {
            for (s in unSelectedStudent) {
                val roomMembers = memberMap[s.classId]
                // Unselecting from a class with no entry, or with an empty one, changes nothing.
                if (roomMembers != null && roomMembers.isNotEmpty()) {
                    val roomMemberCopy = ArrayList(roomMembers)
                    roomMemberCopy.remove(s.user)
                    //更新
                    memberMap[s.classId] = roomMemberCopy
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object ContactSearchFactory {
        fun newInstance(): ContactSearchFragment {
            return ContactSearchFragment()
        }
    }
}
