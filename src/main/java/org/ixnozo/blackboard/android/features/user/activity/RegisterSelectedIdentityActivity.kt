/*
 * Lets a user pick one of three roles after signing up with a mobile number and activation code,
 * then either moves teachers to a details screen or submits the registration directly.
 * onPrepareData reads both values from the intent, wires the buttons and clears the selection.
 * Each role button goes through applySelectedRole, which owns selectedRole and the confirm
 * button's enabled state. Confirm runs submitRole, which maps the chosen int to a RegisterRequest
 * role string. register then fills a request from userName, activationCode and roleName and
 * handles its result or error.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper.ToastUtils
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.core.packet.HttpRequestPacketException
import com.ixravel.logic.facade.ClassroomUserFacade
import org.ixnozo.blackboard.protocol.request.RegisterRequest
import com.ixravel.logic.http.response.CheckActivationNumberResponse
import kotlinx.android.synthetic.main.activity_register_selected_identity.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback

class RegisterSelectedIdentityActivity : BaseActivity() {
    /**
     * Holds one of the ROLE_* ints from the companion; 0 is ROLE_NULL, meaning nothing is chosen
     * yet.
     */
    private var selectedRole = 0
    /**
     * register reads this as the request role; proceedWithRole overwrites it just before register
     * is called.
     */
    private var roleName = RegisterRequest.ROLE_PARENT
    private var userName = ""
    private var activationCode = ""

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_register_selected_identity)
        // These keys match EXTRA_USERNAME and EXTRA_CODE written by start; a missing extra becomes
        // an empty string.
        userName = intent.getStringExtra("username") ?: ""
        activationCode = intent.getStringExtra("code") ?: ""
        setupViews()
        bindClickListeners()
        // Starting from ROLE_NULL leaves all three buttons unchecked and confirm disabled until a
        // role is tapped.
        applySelectedRole(ROLE_NULL)
    }

    private fun setupViews() {
        title_view.setTitleText(R.string.choose_user_type)
        title_view.showBackBtn().setBackBtnPadding(R.string.back_20027_6).setBackBtnOnClick(Consumer<View> { finish() })

        cb_teacher.background = SkinResources.getInstance().getDrawable2(R.drawable.btn_teacher_identity_selector)
        cb_parent.background = SkinResources.getInstance().getDrawable2(R.drawable.btn_parent_identity_selector)
        cb_student.background = SkinResources.getInstance().getDrawable2(R.drawable.btn_student_identity_selector)
    }

    fun bindClickListeners() {
        tv_confirm.setOnClickListener { submitRole() }
        cb_teacher.setOnClickListener { applySelectedRole(ROLE_TEACHER) }
        cb_parent.setOnClickListener { applySelectedRole(ROLE_PARENT) }
        cb_student.setOnClickListener { applySelectedRole(ROLE_STUDENT) }
    }

    private fun submitRole() {
        // ROLE_NULL matches no branch, so nothing is sent; confirm is disabled in that state
        // anyway.
        when (selectedRole) {
            ROLE_TEACHER -> {
                StatService.onEvent(this, "register_role_teacher", getString(R.string.register_role_teacher))
                proceedWithRole(RegisterRequest.ROLE_TEACHER)
            }
            ROLE_PARENT -> {
                StatService.onEvent(this, "register_role_parent", getString(R.string.register_role_parent))
                proceedWithRole(RegisterRequest.ROLE_PARENT)
            }
            ROLE_STUDENT -> {
                StatService.onEvent(this, "register_role_student", getString(R.string.register_role_student))
                proceedWithRole(RegisterRequest.ROLE_STUDENT)
            }
        }
    }

    private fun onForeground() {
        cb_teacher.isChecked = false
        cb_parent.isChecked = false
        cb_student.isChecked = false
    }

    /**
     * Unchecks all three buttons first and then checks only the matching one, so at most one stays
     * checked. For example, role 2 checks only cb_parent and enables confirm, while role 0 checks
     * none and disables it.
     */
    private fun applySelectedRole(role: Int) {
        selectedRole = role
        onForeground()

        when (selectedRole) {
            ROLE_TEACHER -> cb_teacher.isChecked = true
            ROLE_PARENT -> cb_parent.isChecked = true
            ROLE_STUDENT -> cb_student.isChecked = true
        }

        tv_confirm.isEnabled = selectedRole != ROLE_NULL
    }

    private fun proceedWithRole(role: String) {
        roleName = role
        // Teachers only go on when both userName and activationCode are non-empty, and they are
        // sent to CompleteTeacherInfoActivity rather than registered here.
        if (RegisterRequest.ROLE_TEACHER == role) {
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(activationCode)) {
                ToastUtils.show(R.string.complete_params_error)
                return
            }
            CompleteTeacherInfoActivity.start(this, userName, activationCode)
        } else {
            register(RegisterRequest())
        }
    }

    private fun register(request: RegisterRequest) {
        request.setMobile(userName)
        request.setActivationNumber(activationCode)
        request.setRole(roleName)
        addDisposable(
                ClassroomUserFacade.getInstance().register(request)
                        .addObserver(LoadingDialogCallback())
                        .subscribe(object : ValueListener.ValueListenerBase<CheckActivationNumberResponse>() {
                            override fun onValue(response: CheckActivationNumberResponse?) {
                                // A null response shows nothing and leaves this screen open.
                                if (response != null) {
                                    if (response.isResult) {
                                        StatService.onEvent(this@RegisterSelectedIdentityActivity, "register_success", resources.getString(R.string.success_register))
                                        RegisterSuccessActivity.start(
                                                this@RegisterSelectedIdentityActivity,
                                                request.mobile,
                                                request.activationNumber
                                        )
                                        // Runs after the success screen has been started,
                                        // finishing the activities registered with ActivityStack.
                                        ActivityStack.getInstance().finishAllRegistered()
                                    } else {
                                        val resultMsg = response.message
                                        ToastUtils.show(resultMsg)
                                    }
                                }
                            }

                            override fun onError(throwable: Throwable) {
                                // Skips the toast and finish() once the activity is destroyed.
                                if (isActivityDestroyed) {
                                    return
                                }
                                if (throwable is HttpRequestPacketException) {
                                    // The SMS verification has expired
                                    if (20008 == throwable.errorCode) {
                                        ToastUtils.show(R.string.verify_sms_overdue)
                                        finish()
                                    } else {
                                        showRequestError(throwable)
                                    }
                                } else {
                                    showRequestError(throwable)
                                }
                            }
                        })
        )
    }

    private fun showRequestError(throwable: Throwable) {
        if (isActivityDestroyed) {
            return
        }
        // The isEmpty check runs first, so message!! is reached only for a non-null message. A
        // 40-character message is shown as is; an empty one or one of 100 or more characters shows
        // the generic request error.
        if (TextUtils.isEmpty(throwable.message) || throwable.message!!.length >= 100) {
            ToastUtils.show(R.string.app_request_error)
        } else {
            ToastUtils.show(throwable.message!!)
        }
    }

    companion object Launcher {
        private const val EXTRA_USERNAME = "username"
        private const val EXTRA_CODE = "code"

        /**
         * UI-only selection codes; submitRole turns them into the RegisterRequest role strings.
         */
        private const val ROLE_NULL = 0
        private const val ROLE_TEACHER = 1
        private const val ROLE_PARENT = 2
        private const val ROLE_STUDENT = 3

        @JvmStatic
        fun start(activity: Activity, userName: String, code: String) {
            val intent = Intent(activity, RegisterSelectedIdentityActivity::class.java)
            intent.putExtra(EXTRA_USERNAME, userName)
            intent.putExtra(EXTRA_CODE, code)
            activity.startActivity(intent)
        }
    }
}
