/*
 * Shows one student's details in a list and lets the user change them. start passes the Student in
 * the intent. On creation the page reads it, sets the title and builds the adapter with its click
 * handlers, and each onResume reloads the detail and then the student's classrooms. Edits go to
 * other screens, picker dialogs or the server. Their answers come back through onActivityResult or
 * request callbacks, which update the adapter's top holder and the shared student field.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.BottomDialogService
import com.common.module.view.ToastUtils
import com.common.module.view.dialog.BottomDialog
import com.common.module.view.dialog.ContentStyle
import com.common.module.view.dialog.BottomDialogListener
import com.ixravel.core.function.Consumer
import com.ixravel.core.network.MediaType
import com.ixravel.core.network.Uploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.StudentDetailResponse
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Relationship
import com.ixravel.logic.model.User
import com.ixravel.logic.model.classroom.Student
import kotlinx.android.synthetic.main.activity_child_detail.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.user.adapter.StudentDetailAdapter
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.ui.dialog.RelationshipPickerDialog
import org.ixnozo.blackboard.android.ui.dialog.SubjectPickerDialog

/**
 * 孩子详细信息页面
 */
class ChildDetailActivity : BaseActivity() {
    /**
     * Sets the layout before initData, since initData reaches titleView and rvChildDetail through
     * the synthetic layout bindings.
     */
    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_child_detail)
        initData()
    }

    companion object {
        /**
         * The student goes under the key "student", which initData reads back; plain startActivity
         * is used, so the caller gets no result from this page.
         */
        fun start(activity: Context, student: Student) {
            val intent = Intent(activity, ChildDetailActivity::class.java)
            intent.putExtra("student", student)
            activity.startActivity(intent)
        }
    }

    /**
     * Created in onForeground; every call on it goes through a safe call, so an update arriving
     * while it is null is dropped.
     */
    private var adapter: StudentDetailAdapter? = null
    /**
     * The student shown: filled from the intent, replaced by the server copy after each detail
     * load, and edited in place before updates are sent.
     */
    var student: Student? = null

    /**
     * Two requests run in sequence, the detail first and then the classrooms. The classroom
     * request uses the id of the student just loaded, or the previous student if the detail was
     * null. Both subscriptions are registered with addDisposable.
     */
    private fun loadStudentDetail() {
        addDisposable(ClassroomUserFacade.getInstance()
                .getStudentDetail(student?.id)
                .subscribe(object: ValueListener.Base<StudentDetailResponse>() {
                    override fun onValue(value: StudentDetailResponse?) {
                        val detail = value as StudentDetailResponse?
                        onDetailLoaded(detail)
                    }

                    // A null detail leaves the adapter and the student as they were, but
                    // classrooms are still requested.
                    private fun onDetailLoaded(detail: StudentDetailResponse?) {
                        if (detail != null) {
                            adapter?.setDetail(detail)
                            this@ChildDetailActivity.student = detail.student
                        }
                        addDisposable(ClassroomUserFacade.getInstance()
                                .getStudentClassrooms(this@ChildDetailActivity.student?.id)
                                .subscribe(object: ValueListener.Base<List<Classroom>>() {
                                    override fun onValue(value: List<Classroom>?) {
                                        onClassroomsLoaded(value as List<Classroom>?)
                                    }

                                    // Runs on every reload, so addClassrooms receives the list
                                    // again each time the page resumes or a relation update
                                    // finishes.
                                    private fun onClassroomsLoaded(classrooms: List<Classroom>?) {
                                        if (classrooms != null) {
                                            adapter?.addClassrooms(classrooms)
                                        }
                                    }
                                }))
                    }
                }))
    }

    /**
     * Reloads on every return to the page, so the list is refreshed from the server each time it
     * comes back into view, including after a launched screen closes.
     */
    override fun onResume() {
        super.onResume()
        loadStudentDetail()
    }

    private fun initData() {
        // The cast has no null check, so the page must be opened with a Student under "student",
        // as start does.
        student = intent.getSerializableExtra("student") as Student
        onBackground()
        onForeground()
    }

    /**
     * Wires the adapter's click callbacks; the rows and their order come from
     * StudentDetailAdapter.
     */
    private fun onForeground() {
        adapter = StudentDetailAdapter()
        val manager = LinearLayoutManager(this)
        rvChildDetail.setLayoutManager(manager)
        rvChildDetail.setAdapter(adapter)
        adapter?.setListener(object : StudentDetailAdapter.DetailListener {
            override fun onHeaderClick() {
                openAlbum()
            }

            override fun onRelationshipClick() {
                student?.let {
                    // The int given to ChangeInformationActivity.start differs per row: 1 from the
                    // relationship row, 2 from the classroom row and 0 from the unbind row.
                    ChangeInformationActivity.start(this@ChildDetailActivity, 1, it)
                }
            }

            override fun onClassroomClick() {
                student?.let {
                    ChangeInformationActivity.start(this@ChildDetailActivity, 2, it)
                }
            }

            override fun onUnbindClick() {
                student?.let {
                    ChangeInformationActivity.start(this@ChildDetailActivity,
                            0, it)
                }
            }

            override fun onFirstAction() {
                student?.let {
                    ChildHomeAddressActivity.start(this@ChildDetailActivity, it)
                }
            }

            override fun onSecondAction() {
                // The displayed male and female strings are the choices, and the chosen string
                // itself is stored as the gender.
                val subjects = ArrayList<String>()
                subjects.add(resources.getString(R.string.male))
                subjects.add(resources.getString(R.string.female))
                SubjectPickerDialog(this@ChildDetailActivity, getString(R.string.choose_sex), subjects, object : SubjectPickerDialog.OnSubjectSelectedListener {
                    override fun onSubjectSelected(selectData: String) {
                        student?.let {
                            it.gender = selectData
                            // Type 0 makes saveStudentInfo write the gender into the header once
                            // the request answers.
                            saveStudentInfo(0, it)
                        }
                    }
                }).show()
            }

            override fun onThirdAction() {
                val relationshipDialog = RelationshipPickerDialog(this@ChildDetailActivity)
                relationshipDialog.setOnChoiceListener(object : RelationshipPickerDialog.OnRelationshipChosenListener {
                    override fun onCancel() {
                        relationshipDialog.dismiss()
                    }

                    override fun onConfirm() {
                        // Read only on confirm; cancel closes the dialog without touching the
                        // student.
                        val relationship = relationshipDialog.selectedRelationship
                        val description = relationship.desc
                        student?.let {
                            // The relation is changed on the local student before the request; the
                            // detail reload after the answer replaces it with the server copy.
                            it.relation = Relationship.from(description)
                            updateRelation(it)
                        }
                        // The header shows the new relationship at once, and updateRelation sets
                        // it again when the server accepts it.
                        adapter?.getTopHolder()?.setRelationship(description)
                        relationshipDialog.dismiss()
                    }
                })
                relationshipDialog.showDialog()
            }

            // Asks for confirmation before unbinding. The red item calls finishLoadMore, which
            // deletes the relation and closes the page on success, and the cancel item only
            // dismisses the dialog.
            override fun onFourthAction() {
                student?.let {
                    val alertMsg = getString(R.string.unbind_with_someone, it.name)
                    BottomDialogService.peekInstance()
                            .createDialog(this@ChildDetailActivity)
                            .setTitle(alertMsg)
                            .addItem(R.string.unbind_20120_18, object : BottomDialogListener {
                                override fun onClick(dialog: BottomDialog) {
                                    finishLoadMore()
                                    dialog.dismiss()
                                }
                            }, ContentStyle.Builder.create()
                                    .setTextColor(R.color.red_500)
                                    .setTextSize(16f)
                                    .build())
                            .addItem(R.string.dialog_cancel, object : BottomDialogListener {
                                override fun onClick(dialog: BottomDialog) {
                                    dialog.dismiss()
                                }
                            })
                            .setCancelable(true)
                            .show(this@ChildDetailActivity.supportFragmentManager, "unbindDialog")
                }
            }
        })
    }

    /**
     * type says which header field to refresh when the update answers, and only type 0 has a step:
     * it shows target.gender as the sex. onSaved does not inspect the response, so the header
     * follows the local value.
     */
    private fun saveStudentInfo(type: Int, target: Student) {
        addDisposable(ClassroomUserFacade.getInstance().updateChildInfo(target)
                .subscribe(object: ValueListener.Base<BooleanResponse>() {
                    override fun onValue(value: BooleanResponse?) {
                        onSaved(value as BooleanResponse?)
                    }

                    private fun onSaved(pass: BooleanResponse?) {
                        when(type) {
                            0 -> {
                                adapter?.getTopHolder()?.setSex(target.gender)
                            }
                        }
                    }
                }))
    }

    // 修改监护关系
    private fun updateRelation(target: Student) {
        // Sends the relation's value, not its description, taken from target after onConfirm has
        // set it.
        addDisposable(
            ClassroomUserFacade.getInstance().updateStudentRelation(target.getId(), target.getRelation().getValue())
                .subscribe(object : ValueListener.Base<BooleanResponse>() {
                    override fun onValue(value: BooleanResponse?) {
                        // The detail is reloaded either way so the page, and the local student,
                        // match the server.
                        if (value != null && value.isSuccessful) {
                            adapter?.getTopHolder()?.setRelationship(target.getRelation().desc)
                        }
                        loadStudentDetail()
                    }
                })
        )
    }

    /**
     * Sets the back button and the title: a student sees the plain detail title, and every other
     * role sees the child-detail title.
     */
    private fun onBackground() {
        titleView.showBackBtn().setBackBtnOnClick(Consumer { finish() })

        val you = Myself.get()
        val detailTitle: String
        // Roles are compared by enum name.
        detailTitle = if (you.role.name == User.Role.STUDENT.name) {
            getString(R.string.detail_page)
        } else {
            getString(R.string.child_detail_page)
        }
        titleView.setTitleText(detailTitle)
    }

    private fun openAlbum() {
        val intent = Intent(this@ChildDetailActivity, AlbumActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val bundle = Bundle()
        /** 是否是需要裁剪 */
        bundle.putInt("whether_to_cut_key", 1)
        intent.putExtras(bundle)
        // Request code 0 is not checked later; onActivityResult recognises the album's answer by
        // result code 1001.
        this.startActivityForResult(intent, 0)
    }

    /**
     * Results are told apart by resultCode, not requestCode, and a null data Intent is ignored
     * whatever the code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            when (resultCode) {
                1001 -> {

                    // Only the first picked image is uploaded; an empty list does nothing.
                    val resultList = data.getSerializableExtra("albumlist") as List<*>
                    if (resultList.isNotEmpty()) {
                        val resultImage = resultList[0] as AlbumImage
                        val imagePath = resultImage.path
                        uploadAvatar(imagePath)
                    }
                }
                100 -> {
                    // type picks the header field: 0 is the student number, 1 the account name and
                    // 2 the id card number. -1 or any other value updates nothing.
                    val type = data.getIntExtra("type", -1)
                    val result = data.getStringExtra("RESULT")
                    when (type) {
                        0 -> adapter?.getTopHolder()?.setStudentNumber(result)
                        1 -> adapter?.getTopHolder()?.setAccountName(result)
                        2 -> adapter?.getTopHolder()?.setIdCardNumber(result)
                    }
                }
                // ChildHomeAddressActivity sends this code with the location and detailed address
                // joined together.
                101 -> {
                    val resultStr = data.getStringExtra("RESULT")
                    adapter?.getTopHolder()?.setAddress(resultStr)
                }
            }
        }
    }

    /**
     * Uploads the file with a loading dialog observer attached. It then stores the returned value
     * as the student's avatar and saves the student with type 1.
     */
    fun uploadAvatar(imagePath: String) {
        addDisposable(Uploader.uploadFile(MediaType.IMAGE, imagePath)
                .observeOn()
                .addObserver(LoadingDialogCallback())
                .subscribe(object: ValueListener.Base<WithProgress<String>>() {
                    override fun onValue(value: WithProgress<String>?) {
                        onAvatarUploaded(value as WithProgress<String>)
                    }

                    private fun onAvatarUploaded(value: WithProgress<String>) {
                        // Values with null data are skipped. The header shows the local file at
                        // once rather than waiting for the student to be saved.
                        if (value.data != null) {
                            adapter?.getTopHolder()?.loadAvatar(imagePath)
                            student?.avatar = value.data
                            student?.let {
                                it.avatar = value.data
                                saveStudentInfo(1, it)
                            }

                        }
                    }

                    // A failed upload leaves the student and the header unchanged and only shows a
                    // toast.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        ToastUtils.show(R.string.photo_upload_error)
                    }
                }))
    }

    /**
     * Deletes the child relation for this student's id, and sends nothing when there is no id. On
     * a successful answer it shows a toast and closes the page, unless the activity is already
     * destroyed.
     */
    private fun finishLoadMore() {
        val studentId = student?.id
        studentId?.let { id ->
            addDisposable(
                ClassroomUserFacade.getInstance().deleteChildRelation(id)
                    .subscribe(object : ValueListener.Base<BooleanResponse>() {
                        override fun onValue(value: BooleanResponse?) {
                            val pass = value as BooleanResponse?
                            if (pass != null && pass.isSuccessful && !isActivityDestroyed) {
                                ToastUtils.show(R.string.common_success)
                                finish()
                            }
                        }
                    })
            )
        }
    }
}
