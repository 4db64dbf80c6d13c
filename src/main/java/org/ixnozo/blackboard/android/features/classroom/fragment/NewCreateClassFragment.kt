/*
 * Collects the fields for a new classroom (school, grade with its stage, subject and class name)
 * in fragment state and turns them into a CreateClassroomRequest. onViewCreated installs the click
 * and text listeners first, then prefills school from the current user and grade and subject from
 * saved preferences. A grade pick sets both stage and grade and clears the subject when the stage
 * changes. The subject picker is built from the current stage and is refused until a grade exists.
 * School and completion clicks go to the host's CreationListener, and setSchool and buildRequest
 * are the public calls for the host. Every edit or pick reruns updateSubmitButton.
 */
package org.ixnozo.blackboard.android.features.classroom.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.facade.service.impl.GridSelectDialogService
import com.common.module.facade.service.impl.SingleSelectDialogService
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.GridSelectionDialog
import com.common.module.view.dialog.OnConfirmListener
import com.common.module.view.dialog.SingleSelectListener
import com.common.module.view.dialog.SingleSelectDialog
import com.common.module.view.dialog.module.ItemBean
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.http.request.classroom.CreateClassroomRequest
import com.ixravel.logic.model.Classroom
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.SchoolOptionUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class NewCreateClassFragment : BaseFragment() {

    /**
     * Set by the host. When null, school and complete clicks are only logged.
     */
    var creationListener: CreationListener? = null
    /**
     * Rebuilt on every subject click, so its items follow the current stage and subject.
     */
    private var subjectDialog: SingleSelectDialog.Builder? = null
    /**
     * Built once, on the first grade click, then reused. Its items come from
     * buildGradeItems(grade) at build time, so the grid is not rebuilt after later picks.
     */
    private var gradeDialog: GridSelectionDialog.GridDialogBuilder? = null
    /**
     * Group title of the grade grid. Empty until a grade is picked or restored, and it is sent as
     * the request stage.
     */
    private var stage = ""
    private var className = ""
    private var grade = ""
    private var subject = ""
    private var school = ""

    companion object {
        fun create(): NewCreateClassFragment {
            return NewCreateClassFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With a null root the inflated view's layout attributes are not resolved against the
        // container.
        val inflate = inflater.inflate(R.layout.fragment_create_class2, null)
        return inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // refreshList only installs the listeners. The prefill that follows does not call
        // updateSubmitButton, so the button state after prefill is the layout's until the next
        // edit or pick.
        refreshList()
        prefillSelections()
    }

    private fun prefillSelections() {
        val myself = Myself.get()
        // School is taken only when non-null and non-empty. Otherwise it stays "" and must arrive
        // through setSchool.
        myself.school?.let { realSchool ->
            if (!StringHelper.isEmpty(realSchool)) {
                this.school = realSchool
                requireView().findViewById<TextView>(R.id.tv_school).text = realSchool
            }
        }
        val preferences = AppPreferences.getInstance(context)
        val savedGrade = preferences.createClassGrade
        if (!StringHelper.isEmpty(savedGrade)) {
            this.grade = savedGrade
            // Only the grade is saved; its stage is the group of the grade grid it sits in.
            this.stage = SchoolOptionUtils.buildGradeItems()
                .firstOrNull { group -> group.itemChildList.any { it.name == savedGrade } }?.groupTitle ?: ""
            requireView().findViewById<TextView>(R.id.tv_grade).text = savedGrade
        }
        // The saved subject is restored as is, without checking it against the restored stage.
        val savedSubject = AppPreferences.getInstance(context).createClassSubject
        if (!StringHelper.isEmpty(savedSubject)) {
            this.subject = savedSubject
            requireView().findViewById<TextView>(R.id.tv_subject).text = savedSubject
        }
    }

    private fun refreshList() {
        setupClickListeners()
    }

    private fun setupClickListeners() {
        requireView().findViewById<TextView>(R.id.tv_grade).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                EventDispatcher.onViewClick(view)

                // Built only while null. If the activity is null the builder stays null and the
                // show call below is skipped.
                gradeDialog ?: run {
                    activity?.let { activity ->
                        gradeDialog = (GridSelectDialogService.peekInstance()
                            .createDialog(activity)
                            .setTitle(R.string.select_grade) as GridSelectionDialog.GridDialogBuilder)
                            .setData(SchoolOptionUtils.buildGradeItems(grade))
                            .setConfirmListener(object : OnConfirmListener {
                                // Example: stage "A" is restored. Picking a grade in group "A"
                                // keeps the subject, while picking one in group "B" clears it. A
                                // null newStage becomes "", which differs from any non-empty
                                // stage.
                                override fun onConfirm(itemBean: ItemBean?, newStage: String?) {
                                    val stageValue = newStage ?: ""
                                    // A different stage invalidates the chosen subject
                                    if (stageValue != stage) {
                                        subject = ""
                                        requireView().findViewById<TextView>(R.id.tv_subject).text = ""
                                    }
                                    stage = stageValue
                                    // A null item leaves grade empty, which disables completion
                                    // and makes the subject click refuse.
                                    grade = itemBean?.name ?: ""
                                    requireView().findViewById<TextView>(R.id.tv_grade).text = grade
                                    updateSubmitButton()
                                }
                            })
                            .setCancelable(true) as GridSelectionDialog.GridDialogBuilder
                    }
                }
                gradeDialog?.show(childFragmentManager, "select_grade")
            }
        })

        requireView().findViewById<TextView>(R.id.tv_subject).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                EventDispatcher.onViewClick(view)

                // Subjects depend on the stage set by a grade pick (or with the saved grade), so
                // the subject picker is refused until a grade exists.
                if (grade.isEmpty()) {
                    ToastHelper.show(R.string.complete_alert)
                    return
                }
                // A detached fragment has no activity, so nothing is shown.
                activity?.let { activity ->
                    subjectDialog = (SingleSelectDialogService.peekInstance()
                        .createDialog(activity)
                        .setTitle(R.string.class_set_subject) as SingleSelectDialog.Builder)
                        .setData(SchoolOptionUtils.getSubjectItems(stage, subject))
                        .setSelectListener(object : SingleSelectListener {
                            override fun onItemSelected(itemBean: ItemBean?) {
                                subject = itemBean?.name ?: ""
                                requireView().findViewById<TextView>(R.id.tv_subject).text = subject
                                updateSubmitButton()
                            }
                        })
                        .setCancelable(true) as SingleSelectDialog.Builder
                    subjectDialog?.show(childFragmentManager, "select_subject")
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tv_school).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                EventDispatcher.onViewClick(view)

                // The school result is expected back through setSchool.
                creationListener?.onSchoolClick()
            }
        })

        requireView().findViewById<TextView>(R.id.btn_complete_creation).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                EventDispatcher.onViewClick(view)

                // Building the request is left to the listener. buildRequest is the public way to
                // get it.
                creationListener?.onCompleteClick(view)
            }
        })

        (requireView().findViewById<EditText>(R.id.et_class_name)).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Reads the EditText itself rather than charSequence. Both hold the new text at
                // this point.
                className = requireView().findViewById<EditText>(R.id.et_class_name).text.toString()
                updateSubmitButton()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
    }

    private fun updateSubmitButton() {
        val completeButton = requireView().findViewById<TextView>(R.id.btn_complete_creation)
        // Stage is not part of the check. Example: name "A", grade and subject set, school ""
        // leaves the button disabled.
        completeButton.isEnabled = className.isNotEmpty() && grade.isNotEmpty() && subject.isNotEmpty() && school.isNotEmpty()
    }

    /**
     * Checks run in order: school, subject, class name, name length. The first failure shows its
     * toast and returns null. Grade is not checked here.
     */
    fun buildRequest(): CreateClassroomRequest? {
        if (StringHelper.isEmpty(this.school)) {
            ToastHelper.show(R.string.choose_real_school_pls)
            return null
        }
        if (StringHelper.isEmpty(this.subject)) {
            ToastHelper.show(R.string.please_choose_subject)
            return null
        }
        if (StringHelper.isEmpty(this.className)) {
            ToastHelper.show(R.string.set_class_name_tips)
            return null
        }
        // Counts UTF-16 chars, so 20 is accepted and 21 rejected.
        if (this.className.length > 20) {
            ToastHelper.show(R.string.class_name_no_more_than_20_words)
            return null
        }

        val request = CreateClassroomRequest()
        request.school = this.school
        request.stage = this.stage
        request.grade = this.grade
        // classNo null and the CUSTOM badge are the same for every request built here.
        request.classNo = null
        request.subject = this.subject
        request.badgeType = Classroom.BadgeType.CUSTOM.name
        request.name = this.className
        val myself = Myself.get()
        request.managerName = myself.realname
        return request
    }

    /**
     * Needs a created view, since requireView throws otherwise. Calling it also re-evaluates the
     * button.
     */
    fun setSchool(realSchool: String) {
        this.school = realSchool
        requireView().findViewById<TextView>(R.id.tv_school).text = realSchool
        updateSubmitButton()
    }

    /**
     * Unlike the other view lookups, this returns null when the view is not created or has been
     * destroyed.
     */
    fun getCompleteButton(): TextView? {
        return view?.findViewById<TextView>(R.id.btn_complete_creation)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host to handle the school pick and the final submit.
     */
    interface CreationListener {
        fun onSchoolClick()
        fun onCompleteClick(view: View)
    }
}
