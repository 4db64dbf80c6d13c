/*
 * Runs the step of joining a class when the entered child name matches a member already in the
 * class. It first shows the existing member's name, relation and mobile. After confirming, the
 * user types four digits into the verification view. Those digits are merged into the mobile, and
 * the join request is sent with the rebuilt number. A successful response updates the user's
 * profile name if needed, tells ClassJoinActivity1 to switch classes, returns a result code and
 * closes the screen. All state comes from the launch extras written by Launcher.start, so the
 * screen must be opened through it.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.region.DensityUtils
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.user.UpdateProfileRequest
import com.ixravel.logic.model.Relationship
import com.ixravel.logic.model.User
import com.ixravel.logic.model.classroom.MemberJoinClassResponse
import kotlinx.android.synthetic.main.activity_same_name.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.activity.MainActivity
import org.ixnozo.blackboard.android.features.user.activity.RegisterSuccessActivity
import org.ixnozo.blackboard.android.ui.widget.VerificationCodeView
import org.ixnozo.blackboard.android.utils.StringHelper
import org.ixnozo.blackboard.android.view.singleClick

class SameNameActivity : BaseActivity() {

    /**
     * Every field is set once from the launch extras in onPrepareData: a missing string becomes
     * empty and a missing or wrongly typed relation becomes Relationship.OTHER.
     */
    private var fromScanPage: Boolean = false
    private var classId: String = ""
    private var joinName: String = ""
    private var joinStudentNumber: String = ""
    private var joinRelation: Relationship = Relationship.OTHER
    private var sameName: String = ""
    private var existedRelation: Relationship = Relationship.OTHER
    /**
     * Shown with its masked middle in the first step, then rebuilt into the full number that is
     * sent with the join request.
     */
    private var mobile:String = ""

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_same_name)
        classId = intent.getStringExtra("CLASS_ID") ?: ""
        fromScanPage = intent.getBooleanExtra("isFromScanPage", false)
        joinName = intent.getStringExtra("JOIN_NAME") ?: ""
        joinStudentNumber = intent.getStringExtra("JOIN_STUDENT_NUMBER") ?: ""
        joinRelation = intent.getSerializableExtra("JOIN_RELATION") as? Relationship ?: Relationship.OTHER
        sameName = intent.getStringExtra("SAME_NAME") ?: ""
        existedRelation = intent.getSerializableExtra("EXISTED_RELATION") as? Relationship ?: Relationship.OTHER
        mobile = intent.getStringExtra("MOBILE") ?: ""
        // Views are set up only after every extra is read, because initViews renders sameName,
        // existedRelation and mobile.
        initViews()
        initListeners()
    }

    override fun onResume() {
        super.onResume()
        // The code view is visible only after the confirm step, so the keyboard comes back on
        // resume only during code entry.
        if (vcv.visibility == View.VISIBLE) {
            vcv.editText.requestFocus()
            vcv.editText.isFocusable = true
            DensityUtils.showKeyboard(this, vcv.editText)
        }
    }

    private fun initListeners() {
        // Moves from the confirm step to the code-entry step and relabels tv_number with just the
        // name and relation, dropping the mobile.
        btn_confirm.singleClick {
            ll_confirm.visibility = View.GONE
            vcv.visibility = View.VISIBLE
            btn_follow_together.visibility = View.VISIBLE
            tv_sameName_tips.setText(R.string.the_same_child_name_tips)
            val text = String.format("%s%s", sameName, existedRelation.desc)
            showNumber(text)
            vcv.editText.requestFocus()
            vcv.editText.isFocusable = true
            DensityUtils.showKeyboard(this, vcv.editText)
        }

        tv_back.singleClick {
            finish()
        }

        btn_follow_together.singleClick {
            val editContent = vcv.editContent
            // The button is enabled only at four digits, and this check also skips an empty entry.
            if (editContent.length > 0) {
                // The entered digits fill the masked middle part of the mobile number
                val sb = StringBuilder(mobile)
                // Characters 3 to 6 are replaced, so mobile must have at least 3 characters or
                // replace throws; for example, 11 characters with input 1234 keep the first three
                // and the last four.
                sb.replace(3, 7, vcv.editContent)
                joinClass(sb.toString())
            }
        }

        vcv.setOnEditTextListener(object : VerificationCodeView.OnLengthChangeListener {
            override fun onLengthChanged(length: Int) {
                // Enabled and clickable only at exactly 4 digits, so a shorter or cleared entry
                // turns the button off again.
                btn_follow_together.isEnabled = length == 4
                btn_follow_together.isClickable = length == 4
            }
        })
    }

    private fun initViews() {
        title_view.setTitleText(R.string.already_be_related)
        title_view.showBackBtn()
                .setBackBtnOnClick(Consumer {
                    finish()
                })
        // The first-step label is name and relation text joined directly, then a full-width colon,
        // then the mobile.
        val text = String.format("%s%s：%s", sameName, existedRelation.desc, mobile)
        showNumber(text)
        vcv.setMobileNumber(mobile)
    }

    private fun showNumber(text: String) {
        tv_number.text = text
    }

    private fun joinClass(number: String) {
        // Sends the typed name, student number and relation along with the rebuilt mobile, and
        // registers the subscription through addDisposable.
        addDisposable(
                ClassroomFacade.getInstance().applyJoinClassroom(classId, joinName, joinStudentNumber, joinRelation, number)
                        .subscribe(object : ValueListener.ValueListenerBase<MemberJoinClassResponse>() {
                            override fun onValue(response: MemberJoinClassResponse?) {
                                // A null response is ignored, so the screen stays open with no
                                // feedback.
                                if (response != null) {
                                    onJoinSuccess()
                                }
                            }
                        })
        )
    }

    private fun onJoinSuccess() {
        StatService.onEvent(this, "join_class_success", resources.getString(R.string.join_class_success))
        val joinActivity = ActivityStack.getInstance().findActivity(RegisterSuccessActivity::class.java)
        // Runs only if RegisterSuccessActivity is still on the stack: it is closed, the helper
        // mode is reset to 0 and the main screen opens on tab 1.
        joinActivity?.let {
            joinActivity.finish()
            StringHelper.setMode(0)
            MainActivity.startWithTab(this, 1)
        }

        val myself = Myself.get()
        val realName: String? = myself.realname

        // The profile name is filled only when it is empty and the user is not a teacher.
        if (realName.isNullOrEmpty() && myself.role != User.Role.TEACHER) {
            // For example, joinName Tom with a non-SELF relation whose desc is Dad gives TomDad,
            // while SELF keeps just Tom.
            val userName = if (joinRelation == Relationship.SELF) joinName else joinName + joinRelation.desc
            myself.realname = userName
            val request = UpdateProfileRequest()
            request.realname = userName
            // The update is started without observing its result, and the local Myself copy is
            // already changed above.
            ClassroomUserFacade.getInstance().updateProfile(request)
        }

        ClassJoinActivity1.notifySwitchToClass(fromScanPage)
        // 4384 is 0x1120, the same value that start uses as the request code.
        setResult(4384)
        finish()
    }

    companion object Launcher {
        /**
         * Writes each argument under the extra keys that onPrepareData reads, and starts the
         * screen for a result with request code 0x1120.
         */
        fun start(activity: Activity, classroomId: String, joinName: String, joinStudentNumber: String, joinRelation: Relationship, sameName: String, existedRelation: Relationship, mobile: String, fromScanPage: Boolean) {
            val intent = Intent(activity, SameNameActivity::class.java)
            intent.putExtra("CLASS_ID", classroomId)
            intent.putExtra("JOIN_NAME", joinName)
            intent.putExtra("JOIN_STUDENT_NUMBER", joinStudentNumber)
            intent.putExtra("JOIN_RELATION", joinRelation)
            intent.putExtra("SAME_NAME", sameName)
            intent.putExtra("EXISTED_RELATION", existedRelation)
            intent.putExtra("MOBILE", mobile)
            intent.putExtra("isFromScanPage", fromScanPage)
            activity.startActivityForResult(intent, 0x1120)
        }
    }
}
