/*
 * Shows a form dialog for applying to one activity, whose id comes from the arguments bundle that
 * Factory.newInstance fills. Tapping confirm checks six text fields in order, then builds an
 * ActivityApply from them, from the current user and from the selected type. It hands that object
 * to the listener set through setOnApplyListener. The fragment does not send or dismiss anything
 * itself, so the caller's listener decides what happens after a valid submit.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton

import androidx.fragment.app.DialogFragment

import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.view.ToastHelper
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.world.ActivityApply

import org.ixnozo.blackboard.android.R

class ApplyFormFragment : BaseDialogFragment() {

    /**
     * Read in onCreate from the "activityId" argument; Bundle.getInt gives 0 if the key is absent.
     */
    private var activityId = 0
    /**
     * Held only in this field and not in the arguments, so a fragment that the system recreates
     * has no listener until setOnApplyListener is called again.
     */
    private var onApplyListener: OnApplyListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was created without arguments, so instances should come
        // from newInstance.
        activityId = arguments!!.getInt("activityId")
        setStyle(
            DialogFragment.STYLE_NO_TITLE,
            android.R.style.Theme_Material_Light_Dialog_MinWidth
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_apply_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.bt_confirm).setOnClickListener {
            EventDispatcher.onViewClick(it)
            submitForm()
        }
    }

    /**
     * Reads the fields from top to bottom and stops at the first one that is empty after trimming,
     * showing only that field's hint. For example, a filled name with a blank school toasts
     * input_school_name and never reads grade. Input made only of spaces counts as empty because
     * trim runs before the check.
     */
    private fun submitForm() {
        val nameField = requireView().findViewById<EditText>(R.id.edt_st_name)
        val studentName = nameField.text.toString().trim()
        if (TextUtils.isEmpty(studentName)) {
            ToastHelper.showToast(R.string.input_student_name)
            return
        }
        val schoolField = requireView().findViewById<EditText>(R.id.edt_school)
        val school = schoolField.text.toString().trim()
        if (TextUtils.isEmpty(school)) {
            ToastHelper.showToast(R.string.input_school_name)
            return
        }
        val gradeField = requireView().findViewById<EditText>(R.id.edt_grade)
        val grade = gradeField.text.toString().trim()
        if (TextUtils.isEmpty(grade)) {
            ToastHelper.showToast(R.string.input_grade)
            return
        }
        val classField = requireView().findViewById<EditText>(R.id.edt_class)
        val className = classField.text.toString().trim()
        if (TextUtils.isEmpty(className)) {
            ToastHelper.showToast(R.string.input_class_name)
            return
        }
        val teacherNameField = requireView().findViewById<EditText>(R.id.edt_teacher_name)
        val teacherName = teacherNameField.text.toString().trim()
        if (TextUtils.isEmpty(teacherName)) {
            ToastHelper.showToast(R.string.input_teacher_name)
            return
        }
        val teacherMobileField = requireView().findViewById<EditText>(R.id.edt_teacher_mobile)
        val teacherMobile = teacherMobileField.text.toString().trim()
        if (TextUtils.isEmpty(teacherMobile)) {
            ToastHelper.showToast(R.string.input_teacher_phone_number)
            return
        }
        val plantButton = requireView().findViewById<RadioButton>(R.id.rb_plant)
        // 0 when the rb_plant radio is checked, otherwise 1, so any other selection or no
        // selection maps to 1.
        val type = if (plantButton.isChecked) {
            0
        } else {
            1
        }
        val activityApply = ActivityApply()
        val myself = Myself.get()
        activityApply.userId = myself.userId
        // Stored as text; for example, 42 becomes "42".
        activityApply.activityId = activityId.toString()
        activityApply.userName = studentName
        activityApply.school = school
        activityApply.grade = grade
        activityApply.classroom = className
        activityApply.teacherName = teacherName
        activityApply.mobile = teacherMobile
        activityApply.type = type
        // With no listener set, the built form is dropped without any message, and the dialog
        // stays open in either case.
        onApplyListener?.onApply(activityApply)
    }

    fun setOnApplyListener(onApplyListener: OnApplyListener) {
        this.onApplyListener = onApplyListener
    }

    interface OnApplyListener {
        /**
         * 需要的数据
         * @param activityApply
         */
        fun onApply(activityApply: ActivityApply?)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object Factory {

        /**
         * Puts the id under the same "activityId" key that onCreate reads.
         */
        fun newInstance(activityId: Int): ApplyFormFragment {
            val fragment = ApplyFormFragment()
            val bundle = Bundle()
            bundle.putInt("activityId", activityId)
            fragment.arguments = bundle
            return fragment
        }

    }
}
