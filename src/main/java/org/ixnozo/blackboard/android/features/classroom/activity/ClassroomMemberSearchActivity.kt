/*
 * Searches the members of a classroom using only the address book already cached in
 * ClassroomFacade, with no new request. onPrepareData reads the classroom id and role from the
 * intent and copies the cached teachers and students into local lists. It then builds the search
 * view and list before attaching the text watcher, which needs the adapter to exist. Each text
 * change filters both lists, passes the results to AddressBookAdapter, and shows the blank view
 * when the adapter reports no items.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.User
import com.ixravel.logic.model.classroom.Student

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.adapter.AddressBookAdapter
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView
import org.ixnozo.blackboard.android.ui.event.LinearLayoutManagerWrapper
import org.ixnozo.blackboard.android.ui.widget.EditSearchView

class ClassroomMemberSearchActivity : BaseActivity() {

    companion object {

        /**
         * The extra keys "classroomId" and "role" must match the ones read in onPrepareData. The
         * role travels as a Serializable extra.
         */
        fun launch(from: Activity, classroomId: String, selfRole: Classroom.Role) {
            from.startActivity(Intent(from, ClassroomMemberSearchActivity::class.java)
                    .putExtra("classroomId", classroomId)
                    .putExtra("role", selfRole))
        }
    }

    private var adapter: AddressBookAdapter? = null
    private var classroomId = ""
    private var selfRole = Classroom.Role.COMMON

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.activity_classroom_member_search)

        // A missing id falls back to an empty string rather than null.
        classroomId = intent.getStringExtra("classroomId") ?: ""
        selfRole = intent.getSerializableExtra("role") as Classroom.Role

        // With no cached address book there is nothing to search. The activity finishes and
        // returns before any view or listener is set up.
        val response = ClassroomFacade.get().cachedAddressBook
        if (response == null) {
            finish()
            return
        }

        // Clearing before adding means the lists hold only this cache snapshot. Teachers are kept
        // in users, students in their own list.
        this.users.clear()
        if (response.teachers.members.isNotEmpty()) {
            this.users.addAll(response.teachers.members)
        }

        this.students.clear()
        if (response.students.members.isNotEmpty()) {
            this.students.addAll(response.students.members)
        }

        setupSearchView()

        setupTextWatcher()
    }

    private val users = ArrayList<User>()
    private val students = ArrayList<Student>()

    /**
     * 初始化搜索组件。
     */
    private fun setupSearchView() {

        //设置搜索提示
        findViewById<EditSearchView>(R.id.search_layout).setSearchHint(getString(R.string.class_member_search_hint))

        //退出搜索界面
        findViewById<EditSearchView>(R.id.search_layout).setOnCloseSearchListener { finish() }

        //更改按钮
        findViewById<EditSearchView>(R.id.search_layout).setOnTextChangedListener(object : EditSearchView.OnTextChangedListener {
            // Each text change sets the cancel text again and replaces the click listener. Cancel
            // shows the keyboard, then closes the screen.
            override fun onTextChanged2(text: String) {
                //更改显示
                findViewById<EditSearchView>(R.id.search_layout).setCancelText(R.string.cancel)
                findViewById<EditSearchView>(R.id.search_layout).setCancelClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        EventDispatcher.onViewClick(view)
                        findViewById<EditSearchView>(R.id.search_layout).showKeyboard()
                        finish()
                    }
                })
            }
        })

		/* 初始化列表 */
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        val layoutManager = LinearLayoutManagerWrapper(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_view).overScrollMode = View.OVER_SCROLL_NEVER

        // The adapter receives the caller's role and classroom id. Its action callback closes the
        // search screen.
        adapter = AddressBookAdapter(this, selfRole, classroomId)
        adapter?.setActionListener(object : AddressBookAdapter.ActionListener {
            override fun onAction() {
                finish()
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // The initial empty state shows the search tips until the user types.
        findViewById<BlankFillView>(R.id.blank_fill_view)
                .setContentText(resources.getString(R.string.contact_search_tips))
                .setImageResource(R.drawable.img_100px_search)
    }

    /**
     * 设置搜索响应器。
     */
    private fun setupTextWatcher() {
        findViewById<EditSearchView>(R.id.search_layout).searchTextWatcher = object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {

            }

            // Fresh result lists are built on every change. Empty text passes two empty lists, so
            // the list clears instead of showing everyone.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val filterTeachers = ArrayList<User>()
                val filterStudents = ArrayList<Student>()
                if (TextUtils.isEmpty(s)) {
                    findViewById<EditSearchView>(R.id.search_layout).setClearBtnVisibility(false)
                    adapter?.setTeachersAndStudents(filterTeachers, filterStudents)
                } else {
                    findViewById<EditSearchView>(R.id.search_layout).setClearBtnVisibility(true)

                    for (user in users) {
                        val name = user.displayName
                        // Teachers match on displayName and students on alias, using
                        // case-sensitive contains. For example, typing "Li" keeps "Li Lei", but
                        // typing "li" does not.
                        if (name.contains(s)) {
                            filterTeachers.add(user)
                        }
                    }
                    for (student in students) {
                        val name = student.alias
                        if (name.contains(s)) {
                            filterStudents.add(student)
                        }
                    }
                    adapter?.setTeachersAndStudents(filterTeachers, filterStudents)
                }
                // The item count is read only after the filtered lists are handed to the adapter,
                // so it reflects the current text. A null adapter counts as zero.
                if ((adapter?.itemCount ?: 0) > 0) {
                    findViewById<BlankFillView>(R.id.blank_fill_view).visibility = View.GONE
                } else {
                    // With no items, empty text brings back the search tips, while non-empty text
                    // shows the no-result message. Both cases use the same image.
                    if (TextUtils.isEmpty(s)) {
                        findViewById<BlankFillView>(R.id.blank_fill_view).setContentText(resources.getString(R.string.contact_search_tips)).setImageResource(R.drawable.img_100px_search)
                    } else {
                        findViewById<BlankFillView>(R.id.blank_fill_view).setContentText(resources.getString(R.string.no_search_result)).setImageResource(R.drawable.img_100px_search)
                    }
                    findViewById<BlankFillView>(R.id.blank_fill_view).visibility = View.VISIBLE
                }
            }
        }
    }
}
