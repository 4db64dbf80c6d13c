/*
 * Sends an UpdateProfileRequest with only realname set and tells ProfileNameView once the server
 * returns a user; the subscription is registered with addRequests on the base presenter.
 */
package org.ixnozo.blackboard.android.features.user.actions

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.user.UpdateProfileRequest
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.mvp.BasePresenter

class ProfileNamePresenter(view: ProfileNamePresenter.ProfileNameView?) : BasePresenter<ProfileNamePresenter.ProfileNameView>(view) {

    interface ProfileNameView {
        fun onRealNameUpdated()
    }

    fun updateRealName(name: String) {
        val request = UpdateProfileRequest()
        request.realname = name
        addRequests(
                ClassroomUserFacade.getInstance()
                        .updateProfile(request)
                        .subscribe(object : ValueListener.ValueListenerBase<User>() {
                            override fun onValue(value: User?) {
                                handleUser(value as User?)
                            }

                            fun handleUser(user: User?) {
                                // Only the presence of a returned User matters, since the user
                                // itself is not passed on. A null value, or a view that is no
                                // longer attached, produces no callback.
                                if (user != null) {
                                    if (view.isPresent) {
                                        view.get().onRealNameUpdated()
                                    }
                                }
                            }
                        })
        )
    }
}
