/*
 * Lets the user pick a location and type a detailed home address for a student, then saves the
 * address and returns it. The location comes from LocationChooseActivity with result code 102. The
 * save button checks both parts, sends the updated student through updateChildInfo and hands the
 * joined address back with result code 101.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastUtils
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.classroom.Student
import kotlinx.android.synthetic.main.activity_child_home_address.*
import org.ixnozo.blackboard.android.R

class ChildHomeAddressActivity : BaseActivity() {

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_child_home_address)
        this.initViews()
    }

    private fun initViews() {
        // Read under "STUDENT", as start writes it; the cast fails if the extra is missing.
        val student = this.intent.getSerializableExtra("STUDENT") as Student
        setupTitleView()
        llLocation.setOnClickListener {
            EventDispatcher.onViewClick(it)
            LocationChooseActivity.launch(this)
        }
        // 保存事件
        btnSave.setOnClickListener {
            EventDispatcher.onViewClick(it)
            // The address is set on the student before the checks, and the two parts are joined
            // with no separator.
            student.address = tvLocation.text.toString() + etHomeAddress.text.toString()
            // A location label that still equals the placeholder text means no location was
            // chosen.
            if (TextUtils.equals(resources.getString(R.string.fill_in_please), tvLocation.text)) {
                ToastUtils.show(resources.getString(R.string.please_choose_location))
            } else if (TextUtils.isEmpty(etHomeAddress.text)) {
                ToastUtils.show(resources.getString(R.string.please_input_location))
            } else {
                addDisposable(ClassroomUserFacade.getInstance().updateChildInfo(student)
                        .subscribe(object : ValueListener.Base<BooleanResponse>() {
                            // The response is not inspected: any value closes the page with result
                            // 101 and the joined address under "RESULT".
                            override fun onValue(value: BooleanResponse?) {
                                val intent = Intent()
                                intent.putExtra("RESULT", tvLocation.text.toString() + etHomeAddress.text.toString())
                                setResult(101, intent)
                                finish()
                            }
                        }))
            }
        }
    }

    private fun setupTitleView() {
        titleView.showBackBtn().setBackBtnOnClick(Consumer { finish() })
        titleView.setTitleText(resources.getText(R.string.home_address))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 102 carries the chosen location text.
        if (data != null && resultCode == 102) {
            val position = data.getStringExtra("RESULT")
            tvLocation.text = position
        }
    }

    companion object {
        fun start(activity: Activity, student: Student) {
            val intent = Intent(activity, ChildHomeAddressActivity::class.java)
            intent.putExtra("STUDENT", student)
            // Started for a result; the caller reads the address when the result code is 101.
            activity.startActivityForResult(intent, 101)
        }
    }
}
