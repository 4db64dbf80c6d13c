/*
 * Turns a link that carries a personId query parameter into a logged-in main screen, or into the
 * web login screen. onCreate stores the id in AppPreferences, then checkLoginState chooses a path
 * from whether a user is logged in and whether an id arrived. The matching-id path and a finished
 * loginWithHjyId clear the stored id and open MainActivity as a fresh task. No session and no id,
 * or a failed login, opens FastLoginActivity instead. Every path ends in finishWithFade, so this
 * activity never stays on screen.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.user.LoginRequest
import com.ixravel.logic.http.response.LoginResponse
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.activity.MainActivity
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.utils.AppPreferences

class WebHjyLoginActivity : BaseActivity() {
    private var personId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        if (uri != null) {
            // A link without the parameter leaves the id empty, and that empty value is still
            // written to preferences.
            personId = uri.getQueryParameter("personId") ?: ""
            AppPreferences.getInstance(this).hjuPersonId = personId
        }
        checkLoginState()
    }

    private fun checkLoginState() {
        val user = Myself.get()
        if (user.isLogin) {
            if (TextUtils.isEmpty(personId)) {
                // Already logged in and no id to check, so the session is reused as it is.
                onForeground()
                finishWithFade()
            } else {
                // The current account's id arrives through a subscription registered with
                // addDisposable, so the comparison below runs in its callback and not here.
                addDisposable(
                    ClassroomUserFacade.getInstance().hjyPersonId.subscribe(object :
                        ValueListenerBase<String>() {
                        override fun onValue(value: String) {
                            // Same person: there is nothing to log in, so the pending id is
                            // dropped and the main screen opens.
                            if (personId == value) {
                                AppPreferences.getInstance(this@WebHjyLoginActivity).hjuPersonId = ""
                                onForeground()
                                finishWithFade()
                            } else {
                                // Logged in as someone else: log out and log in with the given id
                                MiscFacade.getInstance().logout()
                                loginWithHjyId()
                            }
                        }
                    })
                )
            }
        } else if (TextUtils.isEmpty(personId)) {
            // No session and no id to log in with, so the only option left is the web login
            // screen.
            onBackground()
            finishWithFade()
        } else {
            loginWithHjyId()
        }
    }

    private fun loginWithHjyId() {
        val request = LoginRequest("", "")
        request.hjyId = personId
        request.loginMode = LoginRequest.LoginMode.HUIJIAOYUN_ID
        addDisposable(
            ClassroomUserFacade.getInstance().login(request)
                .addObserver(LoadingDialogCallback())
                .subscribe(object : ValueListenerBase<LoginResponse>() {
                    override fun onValue(response: LoginResponse?) {
                        if (response != null) {
                            val lastLoginedAccount =
                                AppPreferences.getInstance(this@WebHjyLoginActivity).lastLoginedAccount
                            if (request.username != lastLoginedAccount) {
                                AppPreferences.getInstance(this@WebHjyLoginActivity)
                                    .setLastLoginedAccount(request.username)
                            }
                        }
                        // The pending id is cleared and the main screen opened even when the
                        // response is null; only onError keeps the stored id and goes to the web
                        // login screen.
                        AppPreferences.getInstance(this@WebHjyLoginActivity).hjuPersonId = ""
                        onForeground()
                        finishWithFade()
                    }

                    override fun onError(e: Throwable) {
                        onBackground()
                        finishWithFade()
                    }
                })
        )
    }

    private fun finishWithFade() {
        finish()
        // overridePendingTransition is called right after finish so the fade replaces the default
        // closing animation.
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out)
    }

    private fun onForeground() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so MainActivity
        // becomes the root and Back cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun onBackground() {
        FastLoginActivity.startWebLogin(this, "WEB_LOGIN_HJY")
    }

    companion object {
    }
}
