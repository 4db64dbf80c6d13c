/*
 * A form screen for joining a class: it collects a name, an optional student number and, for
 * non-students, a relationship, then sends a join request through ClassroomFacade. Text typed into
 * the name field goes through a throttled subject to a student search, and the results appear in
 * an overlay list; picking a row fills the form. The join button's enabled state is recomputed
 * from the name and relationship whenever either changes. A repeat-name response hands off to
 * SameNameActivity. Otherwise the screen may set the user's real name, sets a result code that
 * depends on which activities are on the stack, and finishes.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.user.UpdateProfileRequest
import com.ixravel.logic.model.Relationship
import com.ixravel.logic.model.User
import com.ixravel.logic.model.classroom.MemberJoinClassResponse
import com.ixravel.logic.model.classroom.Student

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_complete_join_class_info.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.extensions.onClick
import org.ixnozo.blackboard.android.features.classroom.adapter.StudentListAdapter
import org.ixnozo.blackboard.android.features.main.activity.MainActivity
import org.ixnozo.blackboard.android.features.user.activity.RegisterSuccessActivity
import org.ixnozo.blackboard.android.ui.dialog.RelationshipPickerDialog
import org.ixnozo.blackboard.android.utils.StringHelper

class CompleteJoinClassInfoActivity : BaseActivity() {
    /**
     * Comes from the CLASS_ID extra. While it is empty, setupNameSearch drops every search.
     */
    private var classId = ""

    private var joinType: User.Role = User.Role.PARENT

    /**
     * Holds a Relationship's desc string, not the enum. While it is empty the join button stays
     * disabled and onForeground does nothing.
     */
    private var relationship = ""

    private var studentAdapter: StudentListAdapter? = null

    /**
     * NameWatcher pushes name text into this subject, and setupNameSearch throttles it into
     * searches.
     */
    private val nameSubject = PublishSubject.create<String>()

    /**
     * Passed on to SameNameActivity and to ClassJoinActivity1.notifySwitchToClass.
     */
    private var fromScanPage = false

    /**
     * A single instance is used so that every remove and add call targets the same watcher object.
     */
    private val nameWatcher = NameWatcher()

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.activity_complete_join_class_info)
        classId = intent.getStringExtra("CLASS_ID")
        // If the extra is missing or is not a User.Role, the safe cast falls back to PARENT.
        joinType = intent.getSerializableExtra("JOIN_TYPE") as? User.Role ?: User.Role.PARENT
        fromScanPage = intent.getBooleanExtra("isFromScanPage", false)
        // setupViews runs first because it creates the adapter that searchStudents later fills.
        setupViews()
        bindListeners()
        setupNameSearch()
        // Students never see the relationship row, so it is preset to SELF here; finishLoadMore
        // may also lock the name field.
        if (joinType == User.Role.STUDENT) {
            relationship = Relationship.SELF.desc
            finishLoadMore()
        }
    }

    private fun setupViews() {
        title_view.setTitleText(R.string.class_confirm_info)
        title_view.showBackBtn().setBackBtnOnClick { finish() }
        layout_relationship.visibility =
            if (joinType == User.Role.STUDENT) View.GONE else View.VISIBLE
        // Picking a row fills the form and hides the overlay list.
        studentAdapter = StudentListAdapter(object : StudentListAdapter.OnStudentClickListener {
            override fun onStudentClick(student: Student) {
                fillStudent(student)
                layout_list_out.visibility = View.GONE
            }
        })
        recyclerView.adapter = studentAdapter
        recyclerView.setBackgroundColor(SkinResources.getInstance().getColor(R.color.home_bg_color))
    }

    /**
     * The watcher is detached first so that setText does not start another search and reopen the
     * list. It stays detached until the name field is clicked.
     */
    private fun fillStudent(student: Student) {
        et_name.removeTextChangedListener(nameWatcher)
        if (et_name.text.toString() != student.name) {
            et_name.setText(student.name)
        }
        et_student_id.setText(student.studentNumber)
        // A student whose relation is OTHER leaves the current relationship unchanged.
        if (student.relation != Relationship.OTHER) {
            relationship = student.relation.desc
            tv_relationship.text = relationship
        }
        updateClearButton()
        onBackground()
    }

    private fun bindListeners() {
        tv_relationship.onClick {
            val dialog = RelationshipPickerDialog(this)
            dialog.setOnChoiceListener(object : RelationshipPickerDialog.OnRelationshipChosenListener {
                override fun onCancel() {
                    dialog.dismiss()
                }

                // Stores the chosen desc, shows it, and re-evaluates the join button before
                // closing the dialog.
                override fun onConfirm() {
                    relationship = dialog.selectedRelationship.desc
                    tv_relationship.text = relationship
                    onBackground()
                    dialog.dismiss()
                }
            })
            dialog.showDialog()
        }
        et_name.addTextChangedListener(nameWatcher)
        et_name.setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Re-attaches the watcher that fillStudent or finishLoadMore removed, so editing after
            // a pick searches again; EditText keeps a list of watchers, so any copy already
            // attached is removed first and the watcher is registered only once.
            et_name.removeTextChangedListener(nameWatcher)
            et_name.addTextChangedListener(nameWatcher)
        }
        iv_clear.onClick {
            // The icon and button are reset explicitly because the watcher may be detached and
            // would then not react to this setText.
            et_name.setText("")
            iv_clear.visibility = View.GONE
            tv_join_class.isEnabled = false
        }
        tv_join_class.onClick { onForeground() }
        layout_list_out.onClick { layout_list_out.visibility = View.GONE }
    }

    private fun setupNameSearch() {
        // throttleLast emits only the latest name at the end of each one-second window. For
        // example, typing "a", "ab" and "abc" within one second produces a single search for
        // "abc".
        addDisposable(nameSubject
                .throttleLast(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { name ->
                    if (classId.isNotEmpty() && name.isNotEmpty()) {
                        searchStudents(name)
                    }
                })
    }

    private fun searchStudents(name: String) {
        // A non-empty result shows the list and an empty one hides it. A null result changes
        // nothing.
        addDisposable(ClassroomFacade.getInstance().searchStudents(classId, name)
                .observe(object : ValueListener.ValueListenerBase<List<Student>>() {
                    override fun onValue(value: List<Student>?) {
                        val list = value as List<Student>?
                        list?.let {
                            if (it.isNotEmpty()) {
                                studentAdapter?.setStudents(it)
                                layout_list_out.visibility = View.VISIBLE
                                // The height is 68dp per row for one to three results, for example
                                // 2 results give 136dp. Any larger count is capped at 238dp and
                                // the list scrolls.
                                recyclerView.layoutParams.height = DensityUtils.dip2px(this@CompleteJoinClassInfoActivity, when (it.size) {
                                    3 -> 204f
                                    2 -> 136f
                                    1 -> 68f
                                    else -> 238f
                                })
                            } else {
                                layout_list_out.visibility = View.GONE
                            }
                        }
                    }
                }))
    }

    /**
     * Names with invalid characters are rejected with a toast. A missing name or relationship
     * returns silently, since the button should already be disabled in that case.
     */
    private fun onForeground() {
        val name = et_name.text.toString()
        val studentNumber = et_student_id.text.toString()
        if (StringHelper.hasInvalidChars(name)) {
            ToastUtils.show(R.string.name_cannot_contain_role_name)
            return
        }
        if (name.isNotEmpty() && relationship.isNotEmpty()) {
            addDisposable(ClassroomFacade.getInstance()
                    .applyJoinClassroom(classId, name, studentNumber, Relationship.from(relationship), null)
                    .observe(object : ValueListener.ValueListenerBase<MemberJoinClassResponse>() {
                        override fun onValue(value: MemberJoinClassResponse?) {
                            (value as MemberJoinClassResponse?)?.let { response ->
                                if (response.isRepeat) {
                                    SameNameActivity.start(
                                            this@CompleteJoinClassInfoActivity,
                                            classId,
                                            name,
                                            studentNumber,
                                            Relationship.from(relationship),
                                            response.name,
                                            response.relation,
                                            response.mobile,
                                            fromScanPage)
                                } else {
                                    finishJoin(name, relationship)
                                }
                            }

                        }
                    }))
        }
    }

    /**
     * When the mode is 1 and RegisterSuccessActivity is on the stack, that screen is closed, the
     * mode is reset to 0, and MainActivity opens at tab 1.
     */
    private fun finishJoin(name: String, relationship: String) {
        val registerActivity = ActivityStack.getInstance().findActivity(RegisterSuccessActivity::class.java)
        val classJoinActivity = ActivityStack.getInstance().findActivity(ClassJoinActivity1::class.java)
        if (StringHelper.getMode() == 1 && registerActivity != null) {
            registerActivity.finish()
            StringHelper.setMode(0)
            MainActivity.startWithTab(this, 1)
        }
        // A real name is filled in only for non-teachers who have none yet. The relationship desc
        // is appended unless it is SELF's, so name "A" with desc "X" becomes "AX".
        if (Myself.get().realname.isNullOrEmpty() && Myself.get().role != User.Role.TEACHER) {
            var realName = name
            if (relationship != Relationship.SELF.desc) {
                realName += relationship
            }
            Myself.get().realname = realName
            val request = UpdateProfileRequest()
            request.realname = realName
            ClassroomUserFacade.getInstance().updateProfile(request)
        }
        StatService.onEvent(this, "join_class_success", resources.getString(R.string.join_class_success))
        // The result is 3000 when no register screen exists or a ClassJoinActivity1 is open.
        // Otherwise a toast is shown and the result is 2.
        if (registerActivity == null || classJoinActivity != null) {
            setResult(3000)
        } else {
            ToastUtils.show(R.string.class_join_success)
            setResult(2)
        }
        ClassJoinActivity1.notifySwitchToClass(fromScanPage)
        finish()
    }

    private fun onBackground() {
        // The button is enabled only when both the name and the relationship are non-empty.
        tv_join_class.isEnabled = et_name.text.isNullOrEmpty().not() && relationship.isNotEmpty()
    }

    private fun updateClearButton() {
        iv_clear.visibility = if (et_name.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private inner class NameWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        /**
         * Every text change refreshes the clear icon and the button. Only non-student joins with a
         * non-empty name feed the search.
         */
        override fun afterTextChanged(editable: Editable?) {
            updateClearButton()
            onBackground()
            if (!editable.isNullOrEmpty() && joinType != User.Role.STUDENT) {
                nameSubject.onNext(editable.toString())
            }
        }
    }

    /**
     * This runs only for accounts whose own role is STUDENT. A fetched non-empty name is locked
     * into the field, and the watcher is removed so no search runs. A null or empty name leaves
     * the field editable.
     */
    private fun finishLoadMore() {
        if (Myself.get().role == User.Role.STUDENT) {
            addDisposable(ClassroomUserFacade.getInstance().studentName.observe(object : ValueListener.ValueListenerBase<String>() {
                override fun onValue(value: String?) {
                    val name = value as String?
                    if (!name.isNullOrEmpty()) {
                        et_name.removeTextChangedListener(nameWatcher)
                        et_name.setText(name)
                        et_name.isEnabled = false
                        et_name.isFocusable = false
                        iv_clear.visibility = View.GONE
                        onBackground()
                    }

                }
            }))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A 4384 result from a child screen is passed up to this screen's caller, and this screen
        // closes too.
        if (resultCode == 4384){
                setResult(4384)
                finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the keyboard that may still be attached to the name field.
        DensityUtils.hideSoftInput(this,et_name)
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, classroomId: String, joinType: User.Role, isFromScanPage: Boolean){
            val intent = Intent(activity, CompleteJoinClassInfoActivity::class.java)
            intent.putExtra("CLASS_ID", classroomId)
            intent.putExtra("JOIN_TYPE", joinType)
            intent.putExtra("isFromScanPage", isFromScanPage)
            if (joinType == User.Role.PARENT) {
                activity.startActivityForResult(intent, 4384)
            } else {
                activity.startActivityForResult(intent, 3000)
            }
        }
    }
}
