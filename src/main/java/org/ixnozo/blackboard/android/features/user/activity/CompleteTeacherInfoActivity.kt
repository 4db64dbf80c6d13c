/*
 * Collects a teacher's real name, grade and subject, then either updates an existing teacher's
 * info or registers a new teacher account. The choice rests on whether a GetTeacherInfoResponse
 * came in the intent. With one, the form is prefilled and submitting calls updateTeacherInfo, then
 * returns a result. Without one, submitting registers through RegisterRequest and then logs in
 * through LoginPresenter, whose showLoading callback opens MainActivity. The fields realname,
 * grade, gradeValue and subject mirror the form and decide whether tv_start is enabled. A grade
 * must be picked before a subject, because the subject list is built from gradeValue.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.service.impl.GridSelectDialogService
import com.common.module.facade.service.impl.SingleSelectDialogService
import com.common.module.view.dialog.GridSelectionDialog
import com.common.module.view.dialog.OnConfirmListener
import com.common.module.view.dialog.SingleSelectListener
import com.common.module.view.dialog.SingleSelectDialog
import com.common.module.view.dialog.module.ItemBean
import com.common.module.view.ToastUtils
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.core.packet.HttpRequestPacketException
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.user.LoginRequest
import org.ixnozo.blackboard.protocol.request.RegisterRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.CheckActivationNumberResponse
import com.ixravel.logic.http.response.GetTeacherInfoResponse
import kotlinx.android.synthetic.main.activity_complete_teacher_info.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.activity.MainActivity
import org.ixnozo.blackboard.android.features.user.actions.LoginPresenter
import org.ixnozo.blackboard.android.features.user.presenter.UserView
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.mvp.MvpActivity
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.SchoolOptionUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 完善老师信息
 */
class CompleteTeacherInfoActivity : MvpActivity<BasePresenter<*>>(), UserView {

    companion object {

        /**
         * Puts no teacher info response in the intent, so tapping tv_start takes the registration
         * path.
         */
        fun start(context: Context, userName: String, code: String) {
            val intent = Intent(context, CompleteTeacherInfoActivity::class.java)
            intent.putExtra("username", userName)
            intent.putExtra("code", code)
            context.startActivity(intent)
        }

        /**
         * Carries the existing teacher info, so the screen opens prefilled and tv_start calls
         * updateTeacherInfo. 4402 is passed as the request code, and a successful update reports
         * back through setResult before finishing.
         */
        @JvmStatic
        fun startForResult(activity: Activity, userName: String, code: String, response: GetTeacherInfoResponse) {
            val intent = Intent(activity, CompleteTeacherInfoActivity::class.java)
            intent.putExtra("username", userName)
            intent.putExtra("code", code)
            intent.putExtra("get_teacher_info_response", response)
            activity.startActivityForResult(intent, 4402)
        }
    }

    /**
     * The grid dialog is built once and reused on later taps; the subject dialog is rebuilt on
     * every tap.
     */
    private var singleSelectDialog: SingleSelectDialog.Builder? = null
    private var gridSelectionDialog: GridSelectionDialog.GridDialogBuilder? = null

    /**
     * Null means the registration path; non-null means editing an existing teacher.
     */
    private var teacherInfoResponse: GetTeacherInfoResponse? = null

    private var realname = ""
    private var grade = ""
    private var subject = ""
    /**
     * Key passed to SchoolOptionUtils.getSubjectItems. When prefilled it is the groupTitle of the
     * grade's group; after a pick in the grid dialog it is the dialog's gradeId.
     */
    private var gradeValue = ""
    private var username = ""
    private var activationCode = ""

    /**
     * The presenter is a LoginPresenter, which showEmpty2 relies on when it casts presenter to
     * call login.
     */
    override fun createPresenter(): BasePresenter<*> = onBackground()

    protected fun onBackground(): LoginPresenter = LoginPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_teacher_info)
        // Must run before finishLoadMore, which reads teacherInfoResponse to decide on prefilling.
        readIntentExtras()
        finishLoadMore()
    }

    private fun readIntentExtras() {
        // Keys match the extras put by start and startForResult.
        username = intent.getStringExtra("username")
        activationCode = intent.getStringExtra("code")
        teacherInfoResponse = intent.getSerializableExtra("get_teacher_info_response") as? GetTeacherInfoResponse
        // Without both a username and a code neither submit path can build its request, so a toast
        // is shown and the activity finishes.
        if (username.isEmpty() || activationCode.isEmpty()) {
            ToastUtils.show(R.string.complete_params_error)
            finish()
            return
        }
    }

    /**
     * Wires the title bar, prefills from the response if present, and attaches the listeners for
     * the name, grade, subject and start views.
     */
    private fun finishLoadMore() {
        title_view.setTitleText(R.string.complete_page_title)
        title_view
            .showBackBtn()
            .setBackBtnPadding(R.string.teacher_info_back_20106_1)
            .setBackBtnOnClick(object : Consumer<View> {
                override
                fun accept(view: View?) {
                    finish()
                }
            })

        teacherInfoResponse?.let {
            // The name comes from the Myself singleton, not from the response; grade and subject
            // come from the response.
            realname = Myself.get().realname
            et_name.setText(realname)
            grade = it.grade
            // The subject list goes by the stage, the group of the grade grid the grade sits in.
            gradeValue = SchoolOptionUtils.buildGradeItems()
                    .firstOrNull { group -> group.itemChildList.any { item -> item.name == grade } }?.groupTitle ?: ""
            tv_grade.text = grade
            subject = it.subject
            tv_subject.text = subject
            // Run after prefilling so tv_start starts enabled when all three values are already
            // present.
            finishRefresh()
        }

        et_name.addTextChangedListener(object : TextWatcher {
            override
            fun afterTextChanged(s: Editable?) {
                // Raw text is stored here and trimmed in finishRefresh, so " Li " is kept as "Li"
                // while the EditText itself is left unchanged.
                realname = et_name.text.toString()
                finishRefresh()
            }

            override
            fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override
            fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        tv_grade.setOnClickListener {
            EventDispatcher.onViewClick(it)
            // The listener reads the activity's current gradeValue on each confirm, so reusing the
            // built dialog still compares against the latest choice.
            if (gridSelectionDialog == null) {
                gridSelectionDialog = GridSelectDialogService.peekInstance()
                        .createDialog(this)
                        .setTitle(R.string.select_grade)
                        .setData(SchoolOptionUtils.buildGradeItems())
                        .setConfirmListener(object : OnConfirmListener {
                            override
                            fun onConfirm(item: ItemBean?, gradeId: String?) {
                                // A null gradeId becomes "", which still differs from a set
                                // gradeValue and so clears the subject.
                                val gradeValue = gradeId ?: ""
                                // A different grade invalidates the chosen subject
                                if (gradeValue != this@CompleteTeacherInfoActivity.gradeValue) {
                                    subject = ""
                                    tv_subject.text = ""
                                }
                                // Qualified because the local val of the same name shadows the
                                // field.
                                this@CompleteTeacherInfoActivity.gradeValue = gradeValue
                                grade = item?.name ?: ""
                                tv_grade.text = grade
                                finishRefresh()
                            }
                        })
                        .setCancelable(true)
            }
            gridSelectionDialog?.show(supportFragmentManager, "select_grade")
        }
        tv_subject.setOnClickListener {
            EventDispatcher.onViewClick(it)
            // The subject list depends on gradeValue, so a subject can't be picked before a grade.
            if (grade.isEmpty()) {
                ToastUtils.show(R.string.complete_alert)
            } else {
                // Rebuilt on each tap so the items reflect the current gradeValue and subject.
                singleSelectDialog = SingleSelectDialogService.peekInstance()
                        .createDialog(this)
                        .setTitle(R.string.class_set_subject)
                        .setData(SchoolOptionUtils.getSubjectItems(gradeValue, subject))
                        .setSelectListener(object : SingleSelectListener {
                            override
                            fun onItemSelected(item: ItemBean?) {
                                subject = item?.name ?: ""
                                tv_subject.text = subject
                                finishRefresh()
                            }
                        })
                        .setCancelable(true)
                singleSelectDialog?.show(supportFragmentManager, "select_subject")
            }
        }
        tv_start.setOnClickListener {
            EventDispatcher.onViewClick(it)
            // A teacher info response selects the update path; its absence selects registration
            // through showEmpty2.
            teacherInfoResponse?.let {
                submitTeacherInfo()
            } ?: let {
                showEmpty2()
            }
        }
    }

    /**
     * Sole gate for tv_start: every value must be non-empty after trimming the name. For example,
     * a name of "   " trims to "", so the button stays disabled even with a grade and subject set.
     */
    private fun finishRefresh() {
        realname = realname.trim()
        tv_start.isEnabled = realname.length > 0 && grade.length > 0 && subject.length > 0
    }

    private fun showEmpty2() {
        // The username is sent as the mobile number and the activation code as the activation
        // number; role is fixed to teacher.
        val registerRequest = RegisterRequest()
        registerRequest.mobile = username
        registerRequest.activationNumber = activationCode
        registerRequest.role = RegisterRequest.ROLE_TEACHER
        registerRequest.realname = realname
        registerRequest.subject = subject
        registerRequest.grade = grade
        addDisposable(
                ClassroomUserFacade.getInstance()
                        .register(registerRequest)
                        .addObserver(LoadingDialogCallback())
                        .subscribe(object : ValueListener.Base<CheckActivationNumberResponse>() {
                            override
                            fun onValue(response: CheckActivationNumberResponse?) {
                                // Delegates to onRegisterResponse; a null response does nothing.
                                onRegisterResponse(response as CheckActivationNumberResponse?)

                            }

                            fun onRegisterResponse(response: CheckActivationNumberResponse?) {
                                response?.let {
                                    // On success the chosen subject and grade are saved to
                                    // AppPreferences, a register_success stat event is sent, and
                                    // login follows. Otherwise the server's message is shown as a
                                    // toast.
                                    if (it.isResult) {
                                        AppPreferences.getInstance(this@CompleteTeacherInfoActivity).setCreateClassSubject(registerRequest.subject)
                                        AppPreferences.getInstance(this@CompleteTeacherInfoActivity).setCreateClassGrade(registerRequest.grade)
                                        // login reuses the activation code as a verification code.
                                        // LoginPresenter reports back through the UserView
                                        // callbacks below, where showLoading leaves for
                                        // MainActivity.
                                        StatService.onEvent(this@CompleteTeacherInfoActivity, "register_success", resources.getString(R.string.success_register))
                                        (presenter as LoginPresenter).login(username, activationCode, LoginRequest.LoginMode.VERIFICATION_CODE)
                                    } else {
                                        ToastUtils.show(it.message)
                                    }
                                }
                            }

                            override
                            fun onError(error: Throwable) {
                                // The response can arrive after the activity is gone, so no toast
                                // or finish is attempted then.
                                if (isActivityDestroyed) return
                                if (error is HttpRequestPacketException) {
                                    // 20008: the activation code has expired
                                    if (20008 == error.errorCode) {
                                        ToastUtils.show(R.string.verify_sms_overdue)
                                        finish()
                                    } else {
                                        showError(error)
                                    }
                                } else {
                                    showError(error)
                                }
                            }
                        }))
    }

    private fun submitTeacherInfo() {
        // Repeats the enable check of finishRefresh, so an incomplete form never reaches
        // updateTeacherInfo.
        if (realname.length == 0 || grade.length == 0 || subject.length == 0)
            return
        addDisposable(
                ClassroomUserFacade.getInstance()
                        .updateTeacherInfo(realname, grade, subject)
                        .subscribe(object : ValueListener.Base<BooleanResponse>() {
                            override
                            fun onValue(value: BooleanResponse?) {
                                onSubmitResponse(value as BooleanResponse?)
                            }

                            fun onSubmitResponse(response: BooleanResponse?) {
                                // Only a non-null successful response sets the result and closes;
                                // a failure shows a generic toast if the activity is still alive.
                                if (response != null && response.isSuccessful) {
                                    setResult(4402)
                                    finish()
                                } else if (!isActivityDestroyed) {
                                    ToastUtils.show(R.string.app_request_error)
                                }
                            }

                            override
                            fun onError(error: Throwable) {
                                // showError checks isActivityDestroyed itself, so none is needed
                                // here.
                                showError(error)
                            }
                        }))
    }

    private fun showError(error: Throwable) {
        if (isActivityDestroyed) return
        val message = error.message ?: ""
        // Server text is shown only if it is non-empty and under 100 characters. For example, a
        // 150-character message falls back to the generic request error string.
        if (StringHelper.isNotEmpty(message) && message.length < 100) {
            ToastUtils.show(message)
        } else {
            ToastUtils.show(R.string.app_request_error)
        }
    }

    override
    fun showLoading() {
        // Opens MainActivity, finishes every activity registered with ActivityStack, then this
        // one.
        MainActivity.startFromLogin(this)
        ActivityStack.getInstance().finishAllRegistered()
        finish()
    }

    /**
     * The remaining UserView callbacks are left empty, so this screen ignores them.
     */
    override
    fun showMessage(message: String?) {
    }

    override
    fun hideLoading() {
    }

    override
    fun showAlert(message: String?) {
    }

    override
    fun showTeacherInfo(teacherInfoResponse: GetTeacherInfoResponse?) {
    }

    override
    fun showVerificationCode(activationCode: String?) {
    }

    override
    fun showEmptyState() {
    }

    override
    fun onForeground() {
    }

    override
    fun showPhoneNumber(username: String?) {
    }

    override
    fun showToast(message: String?) {
    }
}
