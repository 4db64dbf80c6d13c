/*
 * Runs the class-creation screen. A create-class fragment collects the classroom details. When its
 * complete action fires, the request is kept in pendingRequest and sent only once the teacher has
 * a usable real name. If neither the request's manager name nor the fetched profile's real name
 * passes isValidRealName, the container swaps to a name fragment. That fragment's button comes
 * back through onClick and submit, which updates the profile and then creates the classroom. A
 * school picker started for result feeds the chosen school back into the create-class fragment.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import butterknife.ButterKnife
import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastUtils
import com.ixravel.commons.Logger2
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.classroom.CreateClassroomRequest
import com.ixravel.logic.http.request.user.UpdateProfileRequest
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.User
import kotlinx.android.synthetic.main.class_add_activity2.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.fragment.NewCreateClassFragment
import org.ixnozo.blackboard.android.features.classroom.fragment.SetupUserNameFragment
import org.ixnozo.blackboard.android.features.user.activity.SchoolSetActivity
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper
import welvevio.lang.helper.Strings

class NewClassAddActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in initCreateClassFragment during onPrepareData; the listener callbacks,
     * onActivityResult and the error path all read it, so they rely on that setup having run.
     */
    private lateinit var createClassFragment: NewCreateClassFragment
    /**
     * Created lazily by showSetupUserName and reused on later calls, so the name page keeps one
     * instance with this activity as its click listener.
     */
    private var setupUserNameFragment: SetupUserNameFragment? = null
    private lateinit var inputMethodManager: InputMethodManager
    private var screenWidth: Int = 0
    /**
     * Holds the request built by the most recent complete click, so the name page's submit can
     * resume creation with it later.
     */
    private var pendingRequest: CreateClassroomRequest? = null

    /**
     * The layout must be set before the title view and the fragment container are touched, so this
     * order is needed.
     */
    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.class_add_activity2)
        ButterKnife.bind(this)
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initTitleView()
        initScreenWidth()
        initCreateClassFragment()
    }

    private fun initCreateClassFragment() {
        createClassFragment = NewCreateClassFragment.create()
        createClassFragment.creationListener = object : NewCreateClassFragment.CreationListener {
            override fun onSchoolClick() {
                // 4375: request code of the school picker
                SchoolSetActivity.startForResult(this@NewClassAddActivity, "ACTION_CREATE_CLASSROOM", 4375)
            }

            override fun onCompleteClick(v: View) {
                ContentUtils.disableViewTemporarily(v)
                // A null from buildRequest ends the click without touching pendingRequest, leaving
                // any earlier request in place.
                val request = createClassFragment.buildRequest() ?: return
                pendingRequest = request
                checkRealnameThenCreate(request)
            }
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.class_add_container, createClassFragment).commit()
    }

    private fun initTitleView() {
        title_view.setTitleText(R.string.creat_classroom)
        title_view.showBackBtn().setBackBtnOnClick(Consumer { finish() })
        title_view.showBackBtn().setBackBtnPadding(R.string.create_class_back_20092_1).setBackBtnOnClick(Consumer { finish() })
    }

    private fun initScreenWidth() {
        val wm = windowManager
        val display = wm.defaultDisplay
        screenWidth = display.width
    }

    /**
     * Every click is first reported to EventDispatcher; only the name page's complete button,
     * which gets this activity as listener in showSetupUserName, leads to submit.
     */
    override fun onClick(v: View) {
        EventDispatcher.onViewClick(v)
        when (v.id) {
            R.id.btn_completeCreation -> {
                submit()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 4376: result code returned by the school picker
        if (resultCode == 4376 && data != null) {
            val schoolName = data.getStringExtra("extra_school")
            if (schoolName != null) {
                createClassFragment.setSchool(schoolName)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Validation stops at the first failure with a toast: empty after trimming, longer than 20
     * characters, then isValidRealName. Trimming drops every character up to and including the
     * space from both ends, so "  Ann  " becomes "Ann" (3 characters) and passes, while a
     * 21-character name is refused.
     */
    private fun submit() {
        val userName = ContentUtils.getEditTextValue(setupUserNameFragment?.etUserName).trim { it <= ' ' }
        if (StringHelper.isEmpty(userName)) {
            ToastUtils.show(R.string.how_do_i_address_you)
            return
        }
        if (userName.length > 20) {
            ToastUtils.show(R.string.myself_name_max_tips)
            return
        }
        if (!isValidRealName(userName)) {
            ToastUtils.show(R.string.teacher_name_is_illegal)
            return
        }
        // When no complete click has built a request, pendingRequest is null and the validated
        // name is dropped without a profile update.
        pendingRequest?.let { updateRealnameAndCreate(userName, it) }
    }

    /**
     * A request whose manager name already passes isValidRealName goes straight to creation;
     * otherwise the stored profile is consulted first.
     */
    private fun checkRealnameThenCreate(request: CreateClassroomRequest) {
        val realName = request.managerName
        if (isValidRealName(realName)) {
            createClassroom(request)
        } else {
            fetchUserThenCreate(request)
        }
    }

    private fun updateRealnameAndCreate(userName: String, request: CreateClassroomRequest) {
        val req = UpdateProfileRequest()
        req.realname = userName
        // This subscription is passed to addDisposable, like the others in this class. A
        // null user stops the flow without any message.
        addDisposable(ClassroomUserFacade.getInstance().updateProfile(req).subscribe(object : ValueListener.ValueListenerBase<User>() {
            override fun onValue(user: User?) {
                if (user != null) {
                    // managerName is replaced only after the profile update returns a user, so the
                    // created class carries the name just saved.
                    request.managerName = userName
                    createClassroom(request)
                }
            }
        }))
    }

    /**
     * If the fetched profile's real name is unusable, the name page is shown and creation waits
     * for submit; a null user ends the flow silently. On error only the fragment's complete button
     * is made clickable again, so the user can retry.
     */
    private fun fetchUserThenCreate(request: CreateClassroomRequest) {
        addDisposable(ClassroomUserFacade.getInstance().fetchProfile().subscribe(object : ValueListener.ValueListenerBase<User>() {
            override fun onValue(user: User?) {
                if (user != null) {
                    val realname = user.realname
                    if (!isValidRealName(realname)) {
                        showSetupUserName()
                    } else {
                        createClassroom(request)
                    }
                }
            }

            override fun onError(e: Throwable) {
                Logger2.logDebug("Class creation failed")
                createClassFragment.getCompleteButton()?.isClickable = true
            }
        }))
    }

    private fun showSetupUserName() {
        if (setupUserNameFragment == null) {
            setupUserNameFragment = SetupUserNameFragment.newInstance()
            setupUserNameFragment?.setClickListener(this)
        }
        val fragment = supportFragmentManager.beginTransaction()
        // Adding the transaction to the back stack lets Back return to the create form.
        fragment.replace(R.id.class_add_container, setupUserNameFragment!!).addToBackStack(null).commit()
        title_view.setTitleText(R.string.your_name_title)
    }

    /**
     * True only for a non-empty name that begins with none of the six resource strings father,
     * mom, grandfather, grandmother, maternalGrandfather and maternalGrandmother; a null name
     * fails the first check, so the !! is never reached with null.
     */
    private fun isValidRealName(realName: String?): Boolean {
        return !Strings.isEmpty(realName)
                && !realName!!.startsWith(getString(R.string.father))
                && !realName.startsWith(getString(R.string.mom))
                && !realName.startsWith(getString(R.string.grandfather))
                && !realName.startsWith(getString(R.string.grandmother))
                && !realName.startsWith(getString(R.string.maternalGrandfather))
                && !realName.startsWith(getString(R.string.maternalGrandmother))
    }

    /**
     * Only a non-null classroom with a non-empty code counts as success; anything else leaves the
     * screen open. On success the local Myself record takes the manager name if it had no real
     * name. Subject and grade are remembered in AppPreferences, the success screen opens,
     * CLOSE_ACTIVITY goes out on the bus and this activity finishes.
     */
    private fun createClassroom(request: CreateClassroomRequest) {
        addDisposable(ClassroomFacade.get().createClassroom(request)
                .addObserver(LoadingDialogCallback())
                .subscribe(object : ValueListener.ValueListenerBase<Classroom>() {
                    override fun onValue(classroom: Classroom?) {
                        if (classroom != null && StringHelper.isNotEmpty(classroom.getCode())) {
                            val myself = Myself.get()
                            if (TextUtils.isEmpty(myself.realname)) {
                                Myself.get().realname = request.managerName
                                Myself.get().save()
                            }
                            StatService.onEvent(this@NewClassAddActivity, "create_class_success", getString(R.string.create_class_success))
                            AppPreferences.getInstance(this@NewClassAddActivity).setCreateClassSubject(request.subject)
                            AppPreferences.getInstance(this@NewClassAddActivity).setCreateClassGrade(request.grade)
                            ClassAddSuccessActivity.launch(this@NewClassAddActivity, classroom.id)
                            RxBusUtils.postEvent("CLOSE_ACTIVITY", true)
                            finish()
                        }
                    }
                }))
    }

    companion object {
        @JvmStatic
        fun start(from: Context) {
            val intent = Intent(from, NewClassAddActivity::class.java)
            from.startActivity(intent)
        }
    }
}
