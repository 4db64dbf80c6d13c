/*
 * Lets the user edit one field of a student in a class, either the in-class name or the student
 * number, chosen by the type extra. start() packs the class id, student id, type and current value
 * into the intent. onPrepareData reads them back, and initView fits the title, length limit and
 * keyboard to that type. The save button runs save(), which skips the request when nothing
 * changed. Otherwise updateInfo() sends the new value and, on success, posts a refresh event and
 * closes the screen.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.http.response.BooleanResponse
import kotlinx.android.synthetic.main.activity_change_information.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.model.ClassroomRecord
import org.ixnozo.blackboard.android.view.ViewClickHelper

/**
 * 更改学务信息
 */
class ClassUpdateStudentInfoActivity : BaseActivity() {

    private var classId: String = ""
    private var studentId: String = ""
    /**
     * One of STUDENT_NAME or STUDENT_NUM. A missing extra gives 0, and 0 or any other value leaves
     * the input unconfigured and makes save do nothing.
     */
    private var type: Int = 0
    /**
     * Starting value in name mode, used both to prefill the input and to detect an unchanged save;
     * it stays empty in number mode.
     */
    private var alias: String = ""
    /**
     * Starting value in number mode, with the same two uses as alias.
     */
    private var studentNumber: String = ""
    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_change_information)

        classId = intent.getStringExtra(KEY_CLASS_ID) ?: ""
        studentId = intent.getStringExtra(KEY_STUDENT_ID) ?: ""
        type = intent.getIntExtra(KEY_TYPE, 0)

        // Only the extra matching the type is read, because start() writes just that one key.
        when (type) {
            STUDENT_NAME -> {
                alias = intent.getStringExtra(KEY_ALIAS) ?: ""
            }
            STUDENT_NUM -> {
                studentNumber = intent.getStringExtra(KEY_STUDENT_NUMBE) ?: ""
            }
            else -> ""
        }
        initView()
    }

    private fun initView() {
        when (type) {
            STUDENT_NAME -> {
                titleView.setTitleText(resources.getText(R.string.name_in_class))
                // Names are capped at 20 characters and numbers at 3 digits, so in number mode at
                // most three digits can be typed.
                etInput.filters = arrayOf(InputFilter.LengthFilter(20))
                etInput.setText(alias)
                etInput.inputType = InputType.TYPE_CLASS_TEXT
            }
            STUDENT_NUM -> {
                titleView.setTitleText(resources.getText(R.string.class_student_id))
                etInput.filters = arrayOf(InputFilter.LengthFilter(3))
                etInput.setText(studentNumber)
                etInput.inputType = InputType.TYPE_CLASS_NUMBER
            }
            else -> {
            }
        }

        titleView.showBackBtn().setBackBtnOnClick {
            finish()
        }

        ViewClickHelper.singleClick(btnSave) {
            save()
        }
    }

    private fun save() {
        when (type) {
            STUDENT_NAME -> {
                if (etInput.text.toString().trim().isEmpty()) {
                    ToastHelper.ToastUtils.show(R.string.please_input)
                    return
                }

                // An unchanged, non-empty value is reported as saved and closes the screen without
                // a network call; for example, alias "Tom" matches an input of " Tom " once it is
                // trimmed.
                if (alias == etInput.text.toString().trim() && alias.isNotEmpty()) {
                    ToastHelper.ToastUtils.show(R.string.save_success)
                    finish()
                    return
                }
                updateInfo(etInput.text.toString().trim())
            }
            STUDENT_NUM -> {

                // Unlike the name branch, this branch has no empty check, so a cleared number
                // field goes on to updateInfo as an empty string.
                if (studentNumber == etInput.text.toString().trim() && studentNumber.isNotEmpty()) {
                    ToastHelper.ToastUtils.show(R.string.save_success)
                    finish()
                    return
                }
                updateInfo(etInput.text.toString().trim())
            }
            else -> {
            }
        }
    }

    private fun updateInfo(info: String) {
        // Without both ids the request is dropped silently and the screen stays open.
        if (classId.isEmpty() || studentId.isEmpty()) return
        // These locals shadow the fields. For the two known types exactly one is set, so
        // updateStudent gets (classId, studentId, null, "Tom") for a name and (classId, studentId,
        // "12", null) for a number.
        var alias: String? = null
        var number: String? = null
        when (type) {
            STUDENT_NAME -> {
                alias = info
            }
            STUDENT_NUM -> {
                number = info
            }
            else -> {
            }
        }
        // A response that is null or not successful leaves the screen open and shows no message.
        addDisposable(ClassroomFacade.getInstance().updateStudent(classId, studentId, number, alias).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
            override fun onValue(value: BooleanResponse?) {
                val response = value as BooleanResponse?
                response?.let {
                    if (it.isSuccessful) {
                        // Subscribers to this bus event receive the type and the new value, for
                        // example ClassroomRecord(STUDENT_NUM, "12").
                        RxBusUtils.postEvent("REFRESH_CLASS_ADDRESS_BOOK", ClassroomRecord(type, info))
                        ToastHelper.ToastUtils.show(R.string.save_success)
                        finish()
                    }
                }
            }
        }))
    }

    companion object Launcher {
        const val KEY_CLASS_ID = "CLASS_ID"
        const val KEY_STUDENT_ID = "STUDENT_ID"
        const val KEY_TYPE = "TYPE"
        const val STUDENT_NAME = 0x01
        const val STUDENT_NUM = 0x02
        const val KEY_ALIAS = "ALIAS"
        const val KEY_STUDENT_NUMBE = "STUDENT_NUMBER"

        /**
         * data is stored under KEY_ALIAS or KEY_STUDENT_NUMBE according to type, and is not stored
         * at all for any other type. The screen is started without asking for a result.
         */
        fun start(activity: Activity, classroomId: String, studentId: String, data: String, type: Int) {
            Intent(activity, ClassUpdateStudentInfoActivity::class.java).run {
                putExtra(KEY_CLASS_ID, classroomId)
                putExtra(KEY_STUDENT_ID, studentId)
                putExtra(KEY_TYPE, type)
                when (type) {
                    STUDENT_NAME -> {
                        putExtra(KEY_ALIAS, data)
                    }
                    STUDENT_NUM -> {
                        putExtra(KEY_STUDENT_NUMBE, data)
                    }
                    else -> {
                    }
                }
                activity.startActivity(this)
            }
        }
    }

}
