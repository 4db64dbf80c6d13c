/*
 * Collects the display name a user will have in a class and then joins that class. The save button
 * first asks JoinClassroomPresenter whether the name is already taken. If it is free, the
 * presenter joins the class, and onJoined handles the result: it may close the registration flow,
 * fills an empty profile name, picks a result code, tells ClassJoinActivity1 to switch and closes
 * the screen.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.region.DensityUtils
import com.common.module.view.ToastHelper
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.user.UpdateProfileRequest
import com.ixravel.logic.http.response.ExistDisplayNameResponse
import com.ixravel.logic.model.Classroom
import kotlinx.android.synthetic.main.activity_set_join_info.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.addressbook.JoinClassroomPresenter
import org.ixnozo.blackboard.android.features.main.activity.MainActivity
import org.ixnozo.blackboard.android.features.user.activity.RegisterSuccessActivity
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.mvp.MvpActivity
import com.ixravel.commons.Preconditions
import org.ixnozo.blackboard.android.utils.StringHelper
import welvevio.lang.helper.Strings

class SetJoinInfoActivity : MvpActivity<BasePresenter<*>>(), JoinClassroomPresenter.View {

    private var joinName = ""
    /**
     * Assigned in onPrepareData before any listener can run; a missing extra becomes an empty
     * string.
     */
    private lateinit var classroomId: String
    private var inputMethodManager: InputMethodManager? = null
    private var fromScanPage: Boolean = false

    override fun createPresenter(): BasePresenter<*> {
        // The presenter is always a JoinClassroomPresenter, which is why the later casts of
        // presenter hold.
        return createJoinPresenter()
    }

    protected fun createJoinPresenter(): JoinClassroomPresenter {
        return JoinClassroomPresenter(this)
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_set_join_info)
        classroomId = intent.getStringExtra("classroomId") ?: ""
        fromScanPage = intent.getBooleanExtra("isFromScanPage", false)
        initTitleAndInput()
        initSaveButton()
    }

    private fun initTitleAndInput() {
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        title_view.setTitleText(R.string.class_modify_member_name)
        title_view.showBackBtn()
                .setBackBtnPadding(R.string.back_20040_3)
                .setBackBtnOnClick(object : Consumer<View> {
                    override fun accept(v: View) {
                        DensityUtils.hideKeyboardFromView(inputMethodManager, v)
                        finish()
                    }
                })
        // The keyboard opens right away so the name can be typed at once.
        DensityUtils.showKeyboard(this, et_real_name)

        et_real_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Save is enabled for any non-empty text, including whitespace only; the trimmed
                // check in the click handler catches that case.
                btn_saveAndJoin.isEnabled = if (s == null || s.isEmpty()) false else true
            }
        })
    }

    private fun initSaveButton() {
        btn_saveAndJoin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventDispatcher.onViewClick(v)
                DensityUtils.hideKeyboardFromView(inputMethodManager, v)
                // The trimmed name is kept in joinName, because onDisplayNameChecked joins with
                // this field.
                joinName = et_real_name.text.toString().trim()
                if (StringHelper.isEmpty(joinName)) {
                    ToastHelper.show(R.string.setup_user_name)
                    return
                }
                (presenter as JoinClassroomPresenter).checkDisplayName(classroomId, joinName)
            }
        })
    }

    override fun onSearchError(errNo: Int) {
    }

    /**
     * A taken name only shows the server's desc, if it is not blank, and the user stays on the
     * screen; a free name joins with the stored joinName rather than the name parameter.
     */
    override fun onDisplayNameChecked(classroomId: String, name: String, response: ExistDisplayNameResponse) {
        if (response.isExist) {
            if (Strings.isNotBlank(response.desc)) {
                ToastHelper.showText(response.desc)
            }
        } else {
            (presenter as JoinClassroomPresenter).joinClassroom(classroomId, joinName)
        }
    }

    override fun onJoined() {
        val joinActivity =
                ActivityStack.getInstance().findActivity(RegisterSuccessActivity::class.java)
        val joinActivity1 =
                ActivityStack.getInstance().findActivity(ClassJoinActivity1::class.java)
        // Mode 1 together with a RegisterSuccessActivity on the stack means the join came from
        // registration, so that screen is closed and the main screen opens on tab 1.
        if (StringHelper.getMode() == 1 && joinActivity != null) {
            joinActivity.finish()
            StringHelper.setMode(0)
            MainActivity.startWithTab(this, 1)
        }

        // Stores the raw text rather than the trimmed joinName, both locally and in the profile
        // update, whose result is not observed.
        if (Strings.isEmpty(Myself.get().realname)) {
            Myself.get().realname = et_real_name.text.toString()
            val request = UpdateProfileRequest()
            request.realname = et_real_name.text.toString()
            ClassroomUserFacade.getInstance().updateProfile(request)
        }

        StatService.onEvent(this, "join_class_success", resources.getString(R.string.join_class_success));
        // joinActivity keeps its reference even if it was finished above, so this case still
        // counts it; result 2 is used only when ClassJoinActivity1 is absent, and 3000 otherwise.
        if (joinActivity != null && joinActivity1 == null) {
            ToastHelper.show(R.string.class_join_success)
            setResult(2)
        } else {
            setResult(3000)
        }

        ClassJoinActivity1.notifySwitchToClass(fromScanPage)
        finish()
    }

    override fun onClassroomsFound(classrooms: List<Classroom>) {
    }

    companion object Launcher {
        @JvmStatic
        fun start(activity: Activity, classroomId: String, fromScanPage: Boolean) {
            val intent = Intent(activity, SetJoinInfoActivity::class.java)
            intent.putExtra("classroomId", Preconditions.checkNotNull(classroomId, "classroomId") as String)
            intent.putExtra("isFromScanPage", fromScanPage)
            activity.startActivity(intent)
        }
    }
}
