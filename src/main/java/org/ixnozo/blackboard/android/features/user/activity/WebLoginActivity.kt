/*
 * Turns a link that carries a publicServiceId query parameter into a logged-in main screen, or
 * into the web login screen. It follows the same four-way decision as the personId screen. A
 * logged-in user whose account id matches the link keeps the session, and a different or missing
 * session is replaced by a login with loginMode PUBLIC_SERVICE_ID. The pending id lives in
 * AppPreferences through setEduManagerPid and is cleared once the main screen is reached. A failed
 * login, or no session and no id, opens FastLoginActivity. The activity finishes on every path.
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

class WebLoginActivity : BaseActivity() {
    private var publicServiceId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        if (uri != null) {
            // Unlike the personId screen, the preference is written only when the parameter is
            // present, so a link without it keeps whatever id was stored before.
            val tmp = uri.getQueryParameter("publicServiceId")
            if (tmp != null) {
                publicServiceId = tmp
                AppPreferences.getInstance(this).setEduManagerPid(publicServiceId)
            }
        }
        checkLoginState()
    }

    private fun checkLoginState() {
        val user = Myself.get()
        if (user.isLogin) {
            if (TextUtils.isEmpty(publicServiceId)) {
                onForeground()
                finishWithFade()
            } else {
                // The logged-in account's public service id is delivered asynchronously, and the
                // decision to reuse or replace the session waits for this callback.
                addDisposable(
                    ClassroomUserFacade.getInstance().publicServiceId.subscribe(object :
                        ValueListenerBase<String>() {
                        override fun onValue(value: String) {
                            // A match means the link points at the current account, so the stored
                            // id is cleared and no new login is made.
                            if (publicServiceId == value) {
                                AppPreferences.getInstance(this@WebLoginActivity)
                                        .setEduManagerPid("")
                                onForeground()
                                finishWithFade()
                            } else {
                                // Logged in as someone else: log out and log in with the given id
                                MiscFacade.getInstance().logout()
                                loginWithPublicServiceId()
                            }
                        }
                    })
                )
            }
        } else if (TextUtils.isEmpty(publicServiceId)) {
            // No session and no id: the web login screen is the only way forward.
            onBackground()
            finishWithFade()
        } else {
            loginWithPublicServiceId()
        }
    }

    private fun loginWithPublicServiceId() {
        val request = LoginRequest("faked", "")
        request.publicServiceId = publicServiceId
        // The mode matches the id field filled in above; the personId screen pairs HUIJIAOYUN_ID
        // with hjyId the same way.
        request.loginMode = LoginRequest.LoginMode.PUBLIC_SERVICE_ID
        addDisposable(
            ClassroomUserFacade.getInstance().login(request)
                .addObserver(LoadingDialogCallback())
                .subscribe(object : ValueListenerBase<LoginResponse>() {
                    override fun onValue(response: LoginResponse?) {
                        if (response != null) {
                            val lastLoginedAccount =
                                    AppPreferences.getInstance(this@WebLoginActivity).lastLoginedAccount
                            // The last account is written only when it changed, which avoids a
                            // redundant preference write.
                            if (request.username != lastLoginedAccount) {
                                AppPreferences.getInstance(this@WebLoginActivity)
                                        .setLastLoginedAccount(request.username)
                            }
                        }
                        // Clearing the pending id here means a later launch without the parameter
                        // will not log in with it again.
                        AppPreferences.getInstance(this@WebLoginActivity)
                                .setEduManagerPid("")
                        onForeground()
                        finishWithFade()
                    }

                    // On failure the stored id stays in preferences and the user is sent to the
                    // web login screen.
                    override fun onError(e: Throwable) {
                        onBackground()
                        finishWithFade()
                    }
                })
        )
    }

    private fun finishWithFade() {
        finish()
        // The fade must be set right after finish to replace the default closing animation.
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out)
    }

    private fun onForeground() {
        val intent = Intent(this, MainActivity::class.java)
        // These flags clear the whole task, so Back from MainActivity cannot land on this screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun onBackground() {
        // This screen passes its own tag to startWebLogin, different from the tag the personId
        // screen passes.
        FastLoginActivity.startWebLogin(this, "WEB_LOGIN_DIAN_JIAO")
    }

    companion object {
    }
}
