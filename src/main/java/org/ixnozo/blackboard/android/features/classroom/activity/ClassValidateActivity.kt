/*
 * Checks an SMS verification code before one of two classroom actions, and reports RESULT_OK to
 * the caller when the action succeeds. The action id from the intent decides what the confirm
 * button does: either remove the classroom using the code, or set the given user's role to manager
 * using the code. Tapping the code link calls activateClassroom. On success it shows a notice
 * dialog and starts a 60-second countdown that disables the link until the countdown ends. The
 * timer and dialog are each created once and reused, and the timer is cancelled in onDestroy.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.rx.ViewClicks
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.http.request.user.UpdateUserClassroomRoleRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Classroom
import com.ixravel.core.function.Consumer
import kotlinx.android.synthetic.main.activity_class_validate.*
import org.ixnozo.blackboard.android.R
import com.ixravel.commons.Preconditions
import org.ixnozo.blackboard.android.utils.SpanUtils

/**
 * 短信验证码验证
 */
class ClassValidateActivity : BaseActivity(), TextWatcher {

    /**
     * Built lazily on the first successful code request and reused on later ones.
     */
    private var dialog: CommonDialog.Builder? = null
    /**
     * Stays -1 when the extra is missing, which matches neither action, so the confirm button then
     * does nothing.
     */
    private var actionId = -1
    /**
     * Taken from the signed-in user rather than the intent, and used only in the phone label.
     */
    private lateinit var mobile: String
    private lateinit var classroomId: String
    private var countdownTimer: VerificationCountDownTimer? = null
    /**
     * Empty when the activity is launched through the start overload without a user id; only the
     * manager-role path sends it.
     */
    private lateinit var userId: String

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_class_validate)
        loadArguments()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick and onFinish calls once the views are gone.
        countdownTimer?.cancel()
    }

    private fun setupViews() {
        title_view.showBackBtn().setBackBtnOnClick {
            finish()
        }

        tv_phone.text = getString(R.string.class_validate_phone_number, this.mobile)

        et_pwd.addTextChangedListener(this)

        // Requesting a code goes through activateClassroom. While waiting, the countdown disables
        // the link, not this listener.
        addDisposable(ViewClicks.setClickListener(tv_verification_code, Consumer<View> {
            onBackground()
        }))

        tv_validate.setOnClickListener {
            if (actionId == ACTION_FRO_STUDENT) {
                validateCode()
            } else if (actionId == ACTION_BACKGROUND_OR_FOREGROUND) {
                onForeground()
            }
        }
    }

    private fun loadArguments() {
        val myself = Myself.get()
        this.mobile = myself.mobile
        this.classroomId = intent.getStringExtra(KEY_CLASSROOM_ID)
        this.userId = intent.getStringExtra(KEY_USER_ID) ?: ""
        this.actionId = intent.getIntExtra(KEY_ACTION_ID, -1)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Enables confirm only while the field holds at least one character. Spaces count here,
        // even though the code that is sent is trimmed.
        tv_validate.isEnabled = et_pwd.text != null && et_pwd.text.length > 0
    }

    override fun afterTextChanged(s: Editable?) {

    }

    private fun validateCode() {
        // This subscription is passed to addDisposable, so it is released together with the
        // activity.
        addDisposable(ClassroomFacade.getInstance().removeClassroomWithCode(classroomId, et_pwd.text.toString().trim()).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
            // A null response is ignored. A failed one keeps the screen open so the user can
            // retype the code.
            override fun onValue(value: BooleanResponse?) {
                val response = value as BooleanResponse?
                if (null != response) {
                    if (response.isSuccessful) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        ToastHelper.ToastUtils.show(R.string.validate_failure)
                    }
                }
            }

            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                // Only errors that carry a message are shown; others produce no toast beyond the
                // base handling.
                throwable?.message?.let { ToastHelper.ToastUtils.show(it) }
            }
        }))
    }

    private fun onForeground() {
        val request = UpdateUserClassroomRoleRequest()
        request.classroomId = classroomId
        request.userId = userId
        request.role = Classroom.Role.MANAGER
        request.code = et_pwd.text.toString().trim()
        addDisposable(ClassroomFacade.getInstance().updateUserClassroomRole(request).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
            override fun onValue(value: BooleanResponse?) {
                val response = value as BooleanResponse
                // The destroyed check keeps a late response from showing a toast on, or finishing,
                // an activity that is already gone.
                if (!isActivityDestroyed) {
                    if (response.isSuccessful) {
                        ToastHelper.ToastUtils.show(R.string.common_success)
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        ToastHelper.ToastUtils.show(R.string.common_failure)
                    }
                }
            }
        }))
    }

    private fun onBackground() {
        addDisposable(ClassroomFacade.getInstance().activateClassroom(classroomId).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
            override fun onValue(value: BooleanResponse?) {
                val response = value as BooleanResponse
                // On failure no dialog or countdown starts, so the link stays enabled for another
                // try.
                if (!response.isSuccessful) {
                    ToastHelper.ToastUtils.show(R.string.common_failure)
                    return
                }
                // The order on success is: notice dialog, then toast, then the countdown that
                // disables the link.
                finishLoadMore()
                ToastHelper.ToastUtils.show(R.string.access_validation_success)
                startCountdown()
            }
        }))
    }

    private fun startCountdown() {
        if (null == countdownTimer) {
            // Counts 60 000 ms in 1 000 ms steps. Later requests restart this same timer rather
            // than creating a second one.
            this.countdownTimer = VerificationCountDownTimer(1000L * 60, 1000)
        }
        countdownTimer?.start()
    }

    private fun finishLoadMore() {
        if (null == dialog) {
            dialog = CommonDialogService.peekInstance().createDialog(this@ClassValidateActivity)
                .setTitle(R.string.dialog_prompt)
                .setMessage(R.string.verification_code_interception)
                .setPositiveButton(R.string.well, ClassValidateActivity.InterceptionDialogListener())
        }
        dialog?.show(supportFragmentManager, "VerificationCodeInterceptionDialogDialog")
    }

    companion object Launcher {

        const val KEY_CLASSROOM_ID = "classroomId"
        const val KEY_USER_ID = "KEY_USER_ID"
        const val KEY_ACTION_ID = "KEY_ACTION_ID"
        const val ACTION_FRO_STUDENT = 0
        const val ACTION_BACKGROUND_OR_FOREGROUND = 1

        /**
         * Overload without a user id: KEY_USER_ID is left out of the intent, so userId reads back
         * as empty.
         */
        @JvmStatic
        fun start(t: Activity, requestCode: Int, classroomId: String, actionId: Int) {
            Intent(t, ClassValidateActivity::class.java).run {
                putExtra(KEY_CLASSROOM_ID, Preconditions.checkNotNull(classroomId, KEY_CLASSROOM_ID))
                putExtra(KEY_ACTION_ID, actionId)
                t.startActivityForResult(this, requestCode)
            }
        }

        @JvmStatic
        fun start(t: Activity, requestCode: Int, classroomId: String, userId: String, actionId: Int) {
            Intent(t, ClassValidateActivity::class.java).run {
                putExtra(KEY_CLASSROOM_ID, Preconditions.checkNotNull(classroomId, KEY_CLASSROOM_ID))
                putExtra(KEY_USER_ID, Preconditions.checkNotNull(userId, KEY_USER_ID))
                putExtra(KEY_ACTION_ID, actionId)
                t.startActivityForResult(this, requestCode)
            }
        }

    }

    /**
     * Inner so that it can reach the activity's views and isActivityDestroyed. Both callbacks
     * check that the activity is alive and that the view exists before touching it.
     */
    private inner class VerificationCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            if (!isActivityDestroyed && null != tv_verification_code) {
                tv_verification_code.isEnabled = true
                tv_verification_code.setTextColor(SkinResources.getInstance().getColor2(R.color.blue_btn_text_color))
                tv_verification_code.setText(R.string.get_sms_verification)
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            if (!isActivityDestroyed && null != tv_verification_code) {
                tv_verification_code.isEnabled = false
                tv_verification_code.setTextColor(SkinResources.getInstance().getColor2(R.color.com_alert_placeholder_color))
                // Shows the resend label, a space, then the whole seconds left from integer
                // division; for example, 42 800 ms left shows 42.
                tv_verification_code.text = SpanUtils()
                    .append(getString(R.string.resend_code)).appendSpace(10)
                    .append("${(millisUntilFinished / 1000)}")
                    .setForegroundColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
                    .create()
            }
        }
    }

    /**
     * A nested class rather than an inner one, so the dialog's listener keeps no reference to the
     * activity; it only closes the dialog.
     */
    class InterceptionDialogListener : DialogClickListener {
        override fun onClick(dialog: CommonDialog) {
            dialog.close()
        }
    }
}
