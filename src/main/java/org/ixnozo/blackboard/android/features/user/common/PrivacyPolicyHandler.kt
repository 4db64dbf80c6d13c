/*
 * Runs the privacy-policy consent step before login, either for a given mobile number or for the
 * current user. Both entry points subscribe through ClassroomUserFacade, store the subscription in
 * cancelables, and show PrivacyPolicyDialog when the response asks for an alert. Agreeing sends
 * the agreement request, while disagreeing shows a non-cancelable prompt whose confirm button
 * reopens the policy dialog. LoginCallback receives onStart to proceed, onComplete when agreement
 * is not successful, and onFailure on errors.
 */
package org.ixnozo.blackboard.android.features.user.common

import androidx.fragment.app.FragmentActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.CommonDialog.CommonDialogBuilder
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.cache.CacheManager
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.PrivacyPolicyResponse
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.user.throttle.LoginCallback
import org.ixnozo.blackboard.android.ui.dialog.PrivacyPolicyDialog

class PrivacyPolicyHandler constructor(
    private val context: FragmentActivity,
    private val suppressed: Boolean = false
) {

    /**
     * Created on first need and reused afterwards.
     */
    private var dialog: PrivacyPolicyDialog? = null
    private var disagreeDialog: CommonDialog.Builder? = null
    /**
     * Shared by both checks and by the agreement request; it is only ever appended to, so each
     * returned action also runs entries added by earlier calls.
     */
    private val cancelables = arrayListOf<Action>()

    fun checkMobileNumber(mobileNumber: String, callback: LoginCallback?): Action {
        // Suppressed handlers skip the request and let the caller proceed through onStart.
        if (suppressed) {
            callback?.onStart()
            return PolicyNoOp
        }


        cancelables += ClassroomUserFacade.getInstance()
            .checkPrivacyPolicy(mobileNumber)
            .subscribe(object : ValueListenerBase<PrivacyPolicyResponse>() {
                override fun onValue(value: PrivacyPolicyResponse?) {
                    onPolicyResponse(value as PrivacyPolicyResponse?)
                }

                private fun onPolicyResponse(response: PrivacyPolicyResponse?) {
                    // A null response leaves the callback uncalled.
                    if (null != response) {
                        if (response.isAlert) {
                            showPolicyDialog(response, mobileNumber, callback)
                        } else {
                            callback?.onStart()
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    callback?.onFailure(e)
                }
            })

        // Cancels every pending request, newest first.
        return object : Action {
            override fun run() {
                // The list is read when the action runs, so an agreement request added later by
                // onAgree is included.
                for (i in cancelables.size - 1 downTo 0)
                    cancelables[i].run()
            }
        }
    }

    fun checkPrivacyPolicy(callback: LoginCallback?): Action {
        if (suppressed) {
            callback?.onStart()
            return PolicySkippedNoOp
        }

        val userFacade = ClassroomUserFacade.getInstance()
        cancelables += userFacade.privacyPolicy.subscribe(object : ValueListenerBase<PrivacyPolicyResponse>() {
            override fun onValue(value: PrivacyPolicyResponse?) {
                checkPolicyValue(value as PrivacyPolicyResponse)
            }

            private fun checkPolicyValue(value: PrivacyPolicyResponse) {
                if (value.isAlert) {
                    showPolicyDialog(value, null, callback)
                } else {
                    callback?.onStart()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                callback?.onFailure(e)
            }
        })
        // Same reverse-order cancel action as in checkMobileNumber.
        return object : Action {
            override fun run() {
                for (i in cancelables.size - 1 downTo 0)
                    cancelables[i].run()
            }
        }
    }

    private fun showPolicyDialog(
            response: PrivacyPolicyResponse,
            mobileNumber: String?,
            callback: LoginCallback?
    ) {
        // A reused dialog keeps the listener built at its first creation, so the response, number
        // and callback passed later do not reach it.
        dialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        } ?: PrivacyPolicyDialog(context, object : PrivacyPolicyDialog.Listener {
            override fun onAgree(dialog: PrivacyPolicyDialog) {
                dialog.dismiss()
                // Tracked so the returned cancel actions also cover this request.
                cancelables += requestStatus(mobileNumber, callback)
            }

            override fun onDisagree(dialog: PrivacyPolicyDialog) {
                dialog.dismiss()
                mobileNumber?.also {
                    // Only a number-based check clears its cached policy entry.
                    CacheManager.getInstance().removePrivacyPolicy(it)
                }
                showDisagreeDialog(response, mobileNumber, callback)
            }
        }).also {
            dialog = it
            it.show()
        }

    }

    private fun showDisagreeDialog(response: PrivacyPolicyResponse, mobileNumber: String?, callback: LoginCallback?) {
        // Like the policy dialog, the builder is made once, and its confirm action keeps the first
        // arguments.
        if (disagreeDialog == null) {
            disagreeDialog = CommonDialogService.peekInstance().createDialog(context)
                    .setCancelable(false)
                    .setTitle(R.string.sms_prompt)
                    .setMessage(R.string.privacy_policy_disagree_tips)
                    .setPositiveButton(context.getString(R.string.confirm), object : DialogClickListener {
                        override fun onClick(dialog: CommonDialog) {
                            dialog.dismissDialog()
                            // Confirming leads back to the policy dialog rather than ending the
                            // flow.
                            showPolicyDialog(response, mobileNumber, callback)
                        }
                    })
        }

        disagreeDialog?.show(context.supportFragmentManager, "PrivacyPolicyDisagreeDialog")
    }

    private fun requestStatus(mobileNumber: String?, callback: LoginCallback?): Action {
        // The number is null when the flow came from checkPrivacyPolicy.
        return ClassroomUserFacade.getInstance().agreePrivacyPolicy(mobileNumber)
            .subscribe(StatusCallback(callback))
    }

    /**
     * Maps the agreement result onto LoginCallback: success proceeds with onStart, an unsuccessful
     * response gives onComplete, a null response calls nothing, and an error gives onFailure.
     */
    private class StatusCallback(private val callback: LoginCallback?) : ValueListenerBase<BooleanResponse>() {
        override fun onValue(value: BooleanResponse?) {
            handleResponse(value as BooleanResponse?)
        }

        fun handleResponse(response: BooleanResponse?) {
            response?.let {
                if (it.isSuccessful) {
                    callback?.onStart()
                } else {
                    callback?.onComplete()
                }
            }
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            callback?.onFailure(e)
        }
    }

    /**
     * Returned by checkMobileNumber when suppressed; PolicySkippedNoOp plays the same part for
     * checkPrivacyPolicy.
     */
    private object PolicyNoOp : Action {
        override fun run() = Unit
    }

    private object PolicySkippedNoOp : Action {
        override fun run() = Unit
    }
}
