/*
 * Lets the user edit one field of a student (school number, name or ID card number), chosen by an
 * integer type passed in the launching intent together with the Student object. The start method
 * builds that intent and launches for a result; onPrepareData reads the type, and initView then
 * sets the title and input limits, pre-fills the current value and wires the save button. On save,
 * the text is written into the student, sent through ClassroomUserFacade.updateChildInfo, and when
 * a value arrives the activity returns the entered text and the type, then finishes.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastHelper
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.classroom.Student
import com.ixravel.teacherhelp.IdCardValidator
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.TitleView

/**
 *  修改学生信息的界面
 */
class ChangeInformationActivity : BaseActivity() {

    /**
     * Selects the edited field: 0 school number, 1 name, 2 ID card number; it is 0 when the extra
     * is missing, and any other value leaves the title unset and the input unrestricted.
     */
    var type: Int = 0
        private set

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_change_information)
        // Runs after setContentView because initView looks up views from that layout.
        type = intent.getIntExtra("type", 0)
        initView(type)

    }



    private fun initView(type: Int) {
        // The non-null cast fails if the activity is started without the "STUDENT" extra that
        // start puts in.
        val student = intent.getSerializableExtra("STUDENT") as Student

        // Runs before fillInput, so the length filters set there are also applied to the
        // pre-filled text.
        setupTitle(type)

        fillInput(type, student)

        setupSaveButton(type, student)

    }

    /**
     * A null or empty current value leaves the field blank.
     */
    private fun fillInput(type: Int, student: Student) {
        when (type) {
            0 -> {
                if (!student.schoolNumber.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.etInput).setText(student.schoolNumber)
                }
            }
            1 -> {
                if (!student.name.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.etInput).setText(student.name)
                }
            }
            2 -> {
                if (!student.identityNumber.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.etInput).setText(student.identityNumber)
                }
            }
        }

    }

    private fun setupSaveButton(type: Int, student: Student) {
        findViewById<TextView>(R.id.btnSave).setOnClickListener {
            EventDispatcher.onViewClick(it)

            // For types 0 and 1 the student is changed before the emptiness check below, so the
            // in-memory object holds the new text even when the save is refused.
            when (type) {
                0 -> {
                    student.schoolNumber = findViewById<EditText>(R.id.etInput).text.toString()
                    com.ixravel.logic.statistics.StatisticTracker.trackEvent("ChangeInformationActivity",null,
                            null,null,resources.getString(R.string.save_school_number_20120_11))
                }
                1 -> {
                    student.name = findViewById<EditText>(R.id.etInput).text.toString()
                    com.ixravel.logic.statistics.StatisticTracker.trackEvent("ChangeInformationActivity",null,
                            null,null,resources.getString(R.string.save_name_20120_7))
                }
                2 -> {
                    com.ixravel.logic.statistics.StatisticTracker.trackEvent("ChangeInformationActivity",null,
                            null,null,resources.getString(R.string.save_id_number_20120_13))
                    val text = findViewById<EditText>(R.id.etInput).text.toString()
                    // Invalid ID text returns early, so the student keeps its old identity number
                    // and nothing is sent.
                    if (!IdCardValidator.isValidIdCard(text)) {
                        ToastHelper.show(getString(R.string.please_input_right_idcard_number))
                        return@setOnClickListener
                    }
                    student.identityNumber = text
                }
            }
            // This check runs for every type after the per-type step, and only non-empty input
            // reaches saveStudent.
            if (findViewById<EditText>(R.id.etInput).text.toString().isEmpty()) {
                ToastHelper.show(getString(R.string.message_please_input_content))
            } else {
                saveStudent(student)
            }
        }
    }

    private fun setupTitle(type: Int) {
        findViewById<TitleView>(R.id.titleView).showBackBtn().setBackBtnOnClick(object : Consumer<View>{
            public override fun accept(view:View) {
                finish()
            }
        })

        when (type) {
            0 -> {
                findViewById<TitleView>(R.id.titleView).setTitleText(resources.getText(R.string.student_number))
                // Limits a school number to ASCII letters and digits, at most 20 characters.
                findViewById<EditText>(R.id.etInput).keyListener = DigitsKeyListener
                        .getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
                findViewById<EditText>(R.id.etInput).filters =  arrayOf(InputFilter.LengthFilter(20))
            }
            1 -> {
                findViewById<TitleView>(R.id.titleView).setTitleText(resources.getText(R.string.real_name))
                findViewById<EditText>(R.id.etInput).filters =  arrayOf(InputFilter.LengthFilter(20))
            }
            2 -> {
                findViewById<TitleView>(R.id.titleView).setTitleText(resources.getText(R.string.id_card_number))
                // Limits an ID card number to digits plus x or X, at most 18 characters.
                findViewById<EditText>(R.id.etInput).keyListener = DigitsKeyListener.getInstance("0123456789xX")
                findViewById<EditText>(R.id.etInput).filters =  arrayOf(InputFilter.LengthFilter(18))
            }
        }
    }


    private fun saveStudent(student: Student) {
        addDisposable(
                ClassroomUserFacade.getInstance().updateChildInfo(student).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                    // The cast fails on a null value, and the boolean content of the response is
                    // never read.
                    public override fun onValue(obj: BooleanResponse?) {
                        onSaveSuccess(obj as BooleanResponse)
                    }

                    fun onSaveSuccess(response:BooleanResponse) {

                        val intent = Intent()
                        // Returns the field's current text, not the student object, with the type
                        // so the caller can tell which field changed; saving the name "Li" yields
                        // RESULT "Li" and type 1.
                        intent.putExtra("RESULT", findViewById<EditText>(R.id.etInput).text.toString())
                        intent.putExtra("type", type)
                        // Uses 100 as the result code, the same number start uses as the request
                        // code.
                        this@ChangeInformationActivity.setResult(100, intent)
                        finish()
                    }
                }))
    }


    companion object {
        /**
         * Launches for a result with request code 100 and passes the student as a Serializable
         * extra.
         */
        fun start(activity: Activity, type: Int, student: Student) {
            val intent = Intent(activity, ChangeInformationActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("STUDENT", student)
            activity.startActivityForResult(intent, 100)
        }
    }
}
