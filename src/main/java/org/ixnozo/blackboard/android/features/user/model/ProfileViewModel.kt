/*
 * Backs the profile screen. Display properties read the shared Myself each time they are accessed
 * and do not cache it. Each facade call returns an Action, which goes into requests, and posts its
 * result to a NonStickyLiveData. The avatar flow chains uploadAvatar, then updateAvatar, then
 * userLiveData. currentUser is set only by loadCustomUsers or observeChattingUsers. The Rx streams
 * are held in subscriptions, and onCleared releases both sets.
 */
package org.ixnozo.blackboard.android.features.user.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.common.module.AppExecutors
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.ixravel.commons.DeviceDependence
import com.ixravel.commons.Logger2
import com.ixravel.core.network.MediaType
import com.ixravel.core.network.Uploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.facade.PrivateChatFacade
import com.ixravel.logic.http.request.user.UpdateProfileRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.ChattingModel
import com.ixravel.logic.model.UpgradedAppVersion
import com.ixravel.logic.model.User
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.app.ApplicationHelper
import org.ixnozo.blackboard.android.mvvm.NonStickyLiveData
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.util.StringUtils

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the chatting-list and profile-broadcast streams, which are disposed together in
     * onCleared.
     */
    private val subscriptions = CompositeDisposable()

    /**
     * Holds the facade request handles, each of which onCleared cancels.
     */
    private val requests = ArrayList<Action>()

    /**
     * Written only through setCurrentUser and exposed read-only through user.
     */
    private var currentUser: User? = null

    /**
     * Fed by updateAvatar and by each profile-update broadcast; postValue lets background
     * callbacks set it.
     */
    val userLiveData = NonStickyLiveData<User>()

    val pwdCheckResult = NonStickyLiveData<BooleanResponse>()

    val upgradeVersion = NonStickyLiveData<UpgradedAppVersion>()

    /**
     * Starting the bus subscription here keeps profile broadcasts observed for the whole life of
     * the view model.
     */
    init {
        NonStickyLiveData<User>()
        observeProfileUpdates()
    }

    val user: User?
        get() = currentUser

    private fun setCurrentUser(user: User?) {
        currentUser = user
    }

    /**
     * Role icon
     *
     * @return resource id
     */
    val roleIcon: Int
        get() {
            // Roles are compared by enum name. STUDENT gives icon_tag_student, PARENT gives
            // icon_tag_family, and every other role falls back to icon_tag_teacher.
            val myself = Myself.get()
            return when {
                myself.role.name == User.Role.STUDENT.name -> R.drawable.icon_tag_student;
                myself.role.name == User.Role.PARENT.name -> R.drawable.icon_tag_family;
                else -> R.drawable.icon_tag_teacher;
            }
        }

    val roleLabel: String
        get() {
            val myself = Myself.get()
            // Only a student sees the myself label; every other role gets the child label.
            return if (myself.role.name == User.Role.STUDENT.name) {
                getApplication<Application>().getString(R.string.myself)
            } else {
                getApplication<Application>().getString(R.string.child)
            }
        }

    val realName: String
        get() {
            val myself = Myself.get()
            return myself.realname
        }

    val avatarUrl: String
        get() {
            val myself = Myself.get()
            return myself.avatar
        }

    val school: String
        get() {
            val myself = Myself.get()
            return myself.school
        }

    val maskedMobile: String
        get() {
            val myself = Myself.get()
            // Only an 11-character number is masked. A number of any other length, empty included,
            // is returned unchanged; for example, a 10-digit number passes through as is.
            return if (myself.mobile.length != 11)
                myself.mobile
            else
                StringUtils.maskPhone(myself.mobile)
        }

    val myself: Myself
        get() = Myself.get()

    fun loadUpgradeVersion() {
        // The upgrade check's result is posted to upgradeVersion, and the request is kept in
        // requests so it can be cancelled.
        val request = MiscFacade.getInstance().checkUpgrade(true, true)
            .subscribe(object : ValueListener.ValueListenerBase<UpgradedAppVersion>() {
                override fun onValue(t: UpgradedAppVersion?) {
                    val version = t as UpgradedAppVersion
                    this@ProfileViewModel.upgradeVersion.postValue(version)
                }
            })
        requests.add(request)
    }

    /** user update profile start **/
    fun uploadAvatar(imagePath: String) {
        // The upload shows a loading dialog through LoadingDialogCallback while it runs.
        val uploadFileObservable = Uploader.uploadFile(MediaType.IMAGE, imagePath)
            .withCallback(LoadingDialogCallback())
        val request = uploadFileObservable.subscribe(object : ValueListener.ValueListenerBase<WithProgress<String>>() {
            override fun onValue(t: WithProgress<String>?) {
                val progress = t as WithProgress<String>
                val url = progress.data
                // Values without data are skipped. Only a value carrying the uploaded URL starts
                // the second request that saves it to the profile.
                if (url != null) {
                    updateAvatar(url)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // On failure a toast is shown after the base handling, and the profile is left
                // unchanged.
                ToastHelper.ToastUtils.show(R.string.photo_upload_error)
            }
        })
        requests.add(request)
    }

    private fun updateAvatar(avatar: String) {
        // Only avatar is set on the request object; its other fields keep their defaults.
        val request = UpdateProfileRequest().apply {
            this.avatar = avatar
        }
        val updateProfileRequest = ClassroomUserFacade.getInstance().updateProfile(request)
            .subscribe(object : ValueListener.ValueListenerBase<User>() {
                override fun onValue(t: User?) {
                    // A null user ends the callback without posting anything.
                    val user = t as User? ?: return
                    userLiveData.postValue(user)
                }
            })
        requests.add(updateProfileRequest)
    }

    /** user update profile end **/

    fun checkPassword(password: String) {
        // The response is passed unchanged to pwdCheckResult; logout reuses the same addPassword
        // call to save the password.
        val checkPwdRequest = ClassroomUserFacade.getInstance().addPassword(password)
            .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                override fun onValue(t: BooleanResponse?) {
                    pwdCheckResult.postValue(t as BooleanResponse)
                }
            })
        requests.add(checkPwdRequest)
    }

    /**
     *
     * @param password user account password
     */
    fun logout(password: String?) {
        // With a null password no save starts, and only the log-out runs.
        password?.let {
            // Saving the password is started but not awaited; logoutByUser runs straight after,
            // whatever the outcome. It is kept out of requests: the log-out closes the screen and
            // clears this view model, which must not cancel the save.
            ClassroomUserFacade.getInstance().addPassword(password)
                .subscribe(SavePwdLogoutCallback());
        }
        ApplicationHelper.getInstance().logoutByUser() // Logout immediately
    }

    /**
     * Loads the current user from the device's custom user ids.
     */
    fun loadCustomUsers() {
        // Only the first returned user becomes current. An empty list leaves currentUser as it
        // was.
        val ids = DeviceDependence.current.customUserIds
        val request = ClassroomFacade.getInstance().fetchUsers(ids).subscribe(object : ValueListener.ValueListenerBase<List<User>>() {
            override fun onValue(t: List<User>?) {
                val users = t as List<User>
                if (users.isNotEmpty()) {
                    setCurrentUser(users[0])
                }
            }
        })
        requests.add(request)
    }

    fun observeChattingUsers() {
        // Conversations are read on the AppExecutors scheduler, empty lists are dropped, and the
        // handler runs on the main thread.
        val subscription = Observable.create(ChattingListSource)
            .subscribeOn(AppExecutors.getScheduler())
            .filter(NonEmptyChattingFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Any> {
                override fun accept(models: Any) {
                    val isEmpty = models == null
                    if (isEmpty) {
                        return
                    }
                    val model = models as MutableList<ChattingModel?>
                    // Only the first conversation's user is checked. With custom ids [5, 7], a
                    // user with id 7 becomes current, while id 9 leaves currentUser unchanged.
                    val user = model[0]?.user
                    if (user != null) {
                        if (DeviceDependence.current.customUserIds.contains(user.id)) {
                            setCurrentUser(user)
                        }
                    }
                }
            })
        subscriptions.add(subscription)
    }

    /**
     * Reloads the profile whenever a profile update is broadcast.
     */
    private fun observeProfileUpdates() {
        // The subject is keyed by this view model and the action string, and the payload it
        // carries is ignored.
        val subscription = RxBusUtils.getOrCreateSubject(this, "action.user.profile.updated", Int::class.java)
            .subscribe(object : Consumer<Any> {
                override fun accept(usup: Any?) {
                    // Each broadcast starts a fresh fetch whose subscription is kept in requests.
                    requests.add(ClassroomUserFacade.getInstance().fetchProfile().subscribe(object : ValueListener.ValueListenerBase<User>() {
                        override fun onValue(t: User?) {
                            userLiveData.postValue(t as User)
                        }
                    }))
                }
            })
        subscriptions.add(subscription)
    }

    override fun onCleared() {
        super.onCleared()
        // The Rx subscriptions are disposed and the pending Actions are cancelled before the
        // requests list is emptied.
        subscriptions.dispose()
        // Each pending Action is cancelled before the list is emptied, so no callback outlives the
        // view model.
        requests.forEach { it.cancel() }
        requests.clear()
    }

    /**
     * Logs the outcome of saving the password on logout.
     */
    private class SavePwdLogoutCallback : ValueListener.ValueListenerBase<BooleanResponse>() {
        /**
         * The only effect is a log line; nothing is posted to the UI.
         */
        override fun onValue(t: BooleanResponse?) {
            handleResult(t as BooleanResponse)
        }

        private fun handleResult(response: BooleanResponse) {
            Logger2.logInfo("savePwdLogout isSuccessful  --> " + response.isSuccessful)
        }

        override fun onError(t: Throwable?) {
            super.onError(t)
            Logger2.logInfo("savePwdLogout onError  --> " + t?.message)
        }
    }

    private object ChattingListSource : ObservableOnSubscribe<List<ChattingModel>> {
        override fun subscribe(subscriber: ObservableEmitter<List<ChattingModel>>) {
            // Emits the conversation list once and does not complete.
            subscriber.onNext(PrivateChatFacade.getInstance().conversationsWithUsers)
        }
    }

    private object NonEmptyChattingFilter : Predicate<List<ChattingModel>> {
        override fun test(models: List<ChattingModel>): Boolean {
            // Lets a list through only when it has at least one entry, which the handler relies on
            // when it reads element 0.
            return models != null && models.isNotEmpty()
        }
    }
}
