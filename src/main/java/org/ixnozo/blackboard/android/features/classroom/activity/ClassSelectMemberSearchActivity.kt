/*
 * Filters one classroom's members by display name as the user types and returns the tapped member
 * to the caller. onCreate loads the classroom named in the intent. The adapter is bound to a
 * separate searchClassroom, which starts empty and whose member list is replaced on each text
 * change. The blank-fill view shows a prompt, shows a no-result message or is hidden, depending on
 * the query and the adapter's item count. A tap puts the User in the result under KEY_USER with
 * ClassSelectMemberActivity's end code and closes the screen.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.RoomMember
import com.ixravel.logic.model.User
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_class_search_member.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.adapter.ClassMemberAdapter
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView
import org.ixnozo.blackboard.android.ui.event.LinearLayoutManagerWrapper
import org.ixnozo.blackboard.android.utils.ContentUtils

class ClassSelectMemberSearchActivity : BaseActivity(), ClassMemberAdapter.OnMemberClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_search_member)

        // A missing id is still wrapped in a list. An empty result closes the screen before any
        // view is set up.
        val classroomList: List<Classroom> = ClassroomFacade.getInstance().getClassroomsByIds(
            listOf(intent.getStringExtra(KEY_CLASSROOM)),
            true)

        var firstClassroom: Classroom? = null
        if (classroomList.isNotEmpty()) {
            firstClassroom = classroomList[0]
        }

        if (firstClassroom == null) {
            finish()
            return
        }

        // classroom keeps the full member list and is only read. Only searchClassroom is filtered.
        classroom = firstClassroom

        // setup data
        setupViews()

        // setup listener
        bindListeners()
    }

    private fun setupViews() {
        recycler_view.layoutManager = LinearLayoutManagerWrapper(this@ClassSelectMemberSearchActivity,
            LinearLayoutManager.VERTICAL, false)

        // Starts empty, so the list shows nothing until text is typed.
        searchClassroom.members = ArrayList<RoomMember>()
        mAdapter = ClassMemberAdapter(this, searchClassroom, true)
        mAdapter.setListener(this)
        recycler_view.adapter = mAdapter

        et_content.hint = resources.getString(R.string.class_member_search_hint)
        et_content.requestFocus()
        // Focus and the keyboard are opened at once so that typing can start right away.
        ContentUtils.showSoftInput2(this, et_content)

        blank_fill_view.setContentText(resources.getString(R.string.contact_search_tips))
            .setImageResource(R.drawable.img_100px_search)
        blank_fill_view.visibility = View.VISIBLE
    }

    private fun bindListeners() {
        tv_cancel.setOnClickListener {
            finish()
        }

        iv_clear_search.setOnClickListener {
            // Clearing the text fires onTextChanged with empty text, which empties the list and
            // hides this button.
            et_content.setText("")
        }

        et_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Makes sure the list exists before onTextChanged may call clear on it.
                if (searchClassroom.members == null) {
                    searchClassroom.members = ArrayList<RoomMember>()
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s)) {
                    iv_clear_search.visibility = View.GONE
                    // Empty text clears the list instead of matching every member.
                    searchClassroom.members.clear()
                    mAdapter.setClassroom(searchClassroom, true)

                } else {
                    iv_clear_search.visibility = View.VISIBLE

                    val newList = ArrayList<RoomMember>()
                    classroom.members.forEach {
                        // The match is a case-sensitive substring. For example, "Li" keeps "Li
                        // Wei" but not "li wei".
                        if (it.displayName.contains(s, false)) {
                            newList.add(it)
                        }
                    }
                    // A new list is assigned, so the full classroom's list is never changed.
                    searchClassroom.members = newList
                    mAdapter.setClassroom(searchClassroom, true)
                }

                // The item count after the update picks the placeholder. Empty text shows the
                // search tip, and text with no match shows the no-result message.
                if (mAdapter.itemCount > 0) {
                    blank_fill_view.visibility = View.GONE
                } else {
                    if (TextUtils.isEmpty(s)) {
                        blank_fill_view.setContentText(resources.getString(R.string.contact_search_tips))
                            .setImageResource(R.drawable.img_100px_search)

                    } else {
                        blank_fill_view.setContentText(resources.getString(R.string.no_search_result))
                            .setImageResource(R.drawable.img_100px_search)
                    }
                    blank_fill_view.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    override fun onMemberClick(user: User) {
        val intent = Intent()
        // ClassSelectMemberActivity reads this key and result code in onActivityResult and sends
        // the user through its confirm dialog.
        intent.putExtra(KEY_USER, user as Serializable)
        setResult(ClassSelectMemberActivity.SYS_RESULT_CODE_SELECT_MEMBER_END, intent)
        // Hides the keyboard that setupViews opened before the screen closes.
        ContentUtils.hideSoftInput(this, et_content)
        finish()
    }

    override fun onSearchClicked() {
    }

    /**
     * Holds only the filtered members that the adapter shows.
     */
    private val searchClassroom = Classroom()

    private lateinit var classroom: Classroom

    private lateinit var mAdapter: ClassMemberAdapter

    companion object {
        private val KEY_CLASSROOM = "classroomId"

        private val KEY_USER = "KEY_USER"

        fun launch(from: Activity, classroomId: String) {
            val i = Intent(from, ClassSelectMemberSearchActivity::class.java)
            i.putExtra(KEY_CLASSROOM, classroomId)
            // Request code 1 equals ClassSelectMemberActivity's validation request code, which is
            // why that screen checks the result code first.
            from.startActivityForResult(i, 1)
        }
    }

}
