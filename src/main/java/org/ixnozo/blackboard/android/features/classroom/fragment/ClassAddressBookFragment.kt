/*
 * Shows either the teachers or the students of one class in a RecyclerView, chosen by a boolean
 * argument. onCreate reads the page type, the viewer's role and the class id, and the role and id
 * are passed to AddressBookAdapter when onLazyInitView builds it. setTeachers and setStudents may
 * be called before the adapter exists, so both lists are also kept in fields. onLazyInitView then
 * pushes the list that matches the page type. When there is no network, a no-network empty state
 * is shown. The student page also switches its own empty state each time its list arrives.
 */
package org.ixnozo.blackboard.android.features.classroom.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.skin.SkinResources
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.User
import com.ixravel.logic.model.classroom.Student
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.adapter.AddressBookAdapter
import org.ixnozo.blackboard.android.utils.NetworkUtils

/**
 * @description 班级页 班级老师 / 学生列表。
 */

class ClassAddressBookFragment : BaseFragment() {

    /**
     * True selects the teacher list and false the student list; it is read from PAGE_TYPE.
     */
    private var showTeachers = false
    private var adapter: AddressBookAdapter? = null
    /**
     * Both get defaults in init and are overwritten from the arguments in onCreate.
     */
    private var selfRole: Classroom.Role
    private var classroomId: String
    /**
     * These caches keep the latest lists so that data set before the adapter exists is not lost.
     */
    private val teachers = ArrayList<User>()
    private val students = ArrayList<Student>()

    init {
        selfRole = Classroom.Role.COMMON
        classroomId = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTeachers = arguments?.getBoolean(PAGE_TYPE, false) ?: false
        // A missing or wrongly typed role falls back to COMMON, and a missing id falls back to an
        // empty string.
        selfRole = arguments?.getSerializable(SELF_ROLE) as? Classroom.Role ?: Classroom.Role.COMMON
        classroomId = arguments?.getString(CLASS_ID) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_class_address_book, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The adapter only exists from this point on; before it, the setters only fill the caches.
        setupRecyclerView()
        // Without network the empty panel shows the no-network image and text, but the cached list
        // is still given to the adapter below.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            requireView().findViewById<ConstraintLayout>(R.id.emptyRl).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.emptyContentTv).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    SkinResources.getInstance().getDrawable2(R.drawable.img_120px_no_network),
                    null,
                    null
            )
            requireView().findViewById<TextView>(R.id.emptyContentTv).text = resources.getString(R.string.network_error_content)
        }

        // Only the list that matches this page's type is pushed to the adapter.
        if (showTeachers) {
            adapter?.setTeachers(teachers)
        } else {
            adapter?.setStudents(students)
        }
    }

    private fun setupRecyclerView() {
        adapter = AddressBookAdapter(requireActivity(), selfRole, classroomId)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The list and the empty panel use the same skin background colour.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setBackgroundColor(SkinResources.getInstance().getColor2(R.color.home_bg_color))
        requireView().findViewById<ConstraintLayout>(R.id.emptyRl).setBackgroundColor(SkinResources.getInstance().getColor2(R.color.home_bg_color))
    }

    /**
     * Replaces the cache; the adapter is updated only once it has been created.
     */
    fun setTeachers(teachers: List<User>) {
        this.teachers.clear()
        this.teachers.addAll(teachers)
        adapter?.setTeachers(teachers)
    }

    fun setStudents(students: List<Student>) {
        this.students.clear()
        this.students.addAll(students)
        adapter?.setStudents(students)
        // The empty panel is only changed while the fragment is visible. For example, an empty
        // list shows the person image and the empty-student tip, a list of three students hides
        // the panel, and an update while hidden leaves the panel unchanged.
        if (isVisible) {
            if (students.isEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.emptyRl).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.emptyContentTv).setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        SkinResources.getInstance().getDrawable2(R.drawable.img_100px_person),
                        null,
                        null
                )
                requireView().findViewById<TextView>(R.id.emptyContentTv).text = resources.getString(R.string.class_student_empty_tips)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.emptyRl).visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val PAGE_TYPE = "PAGE_TYPE"
        private const val SELF_ROLE = "SELF_ROLE"
        private const val CLASS_ID = "CLASS_ID"

        /**
         * Passing true for pageType makes this a teacher page; the role and class id are stored
         * for the adapter.
         */
        fun newInstance(pageType: Boolean, selfRole: Classroom.Role, classroomId: String): ClassAddressBookFragment {
            val bundle = Bundle()
            bundle.putBoolean(PAGE_TYPE, pageType)
            bundle.putSerializable(SELF_ROLE, selfRole)
            bundle.putString(CLASS_ID, classroomId)
            val fragment = ClassAddressBookFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
