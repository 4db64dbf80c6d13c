/*
 * Backs the mine screen with LiveData for its item list, a name string and a red-dot status
 * response. On construction it builds the PersonItem list once, by the current user's role, and
 * publishes it. It then subscribes to update-available events, which toggle the red dot of the
 * item titled with the common_setup string, and to a new-notification bus subject, which lights
 * the notification item and stores the flag. Every red-dot change mutates that same list and
 * republishes it, while loadName and loadRedDot are on-demand fetches that post to their own
 * LiveData.
 */
package org.ixnozo.blackboard.android.features.user.mine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.common.module.rx.RxBusUtils
import com.common.module.region.DensityUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.User
import io.reactivex.functions.Consumer
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ThrowingPredicate
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.model.PersonItem
import org.ixnozo.blackboard.android.mvvm.NonStickyLiveData
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.ContentUtils

class MineViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Used only as the builder for the item list, and given the application context.
     */
    private val personItemHelper = PersonItem(getApplication<Application>())
    private val application: Application = application
    /**
     * Built once in init and never replaced. Later changes set isHasRed on its elements in place
     * and republish the same list instance.
     */
    private val personItemList: List<PersonItem>
    val personItemsLiveData = NonStickyLiveData<List<PersonItem>>()
    val nameLiveData = MutableLiveData<String>()
    val redDotLiveData = NonStickyLiveData<BooleanResponse>()

    init {
        // The role is read once, so the list reflects the role at construction time only.
        val isTeacher = Myself.get().role == User.Role.TEACHER
        personItemList = personItemHelper.AssemblingData(isTeacher)
        personItemsLiveData.setValue(personItemList)

        MiscFacade.get().observeUpdateAvailable().subscribe(object : ValueListener.ValueListenerBase<Boolean>() {
            override fun onValue(value: Boolean?) {
                handleUpdate(value as Boolean)
            }

            fun handleUpdate(newUpdate: Boolean) {
                // Sets the setup entry's red dot to newUpdate when the entry is present in the list
                val index = ContentUtils.findIndex(personItemList, ThrowingPredicate<PersonItem> { personItem ->
                    personItem.title == DensityUtils.getString(R.string.common_setup)
                })
                // findIndex gives -1 when no item's title equals the setup string, and in that
                // case nothing is changed or published.
                if (index != -1) {
                    personItemList[index]?.isHasRed = newUpdate
                    personItemsLiveData.setValue(personItemList)
                }
            }
        })

        // The subject is keyed by this view model and the event name and typed to String. Each
        // value is cast to String before it is handled.
        RxBusUtils.getOrCreateSubject(this, "NEW_NOTIFICATION_RECEIVED", String::class.java)
                .subscribe(object : Consumer<Any> {
                    override fun accept(value: Any) {
                        handleNotification(value as String)
                    }

                    // The payload string is not used, so every event marks the notification item
                    // and also persists the flag in AppPreferences.
                    fun handleNotification(value: String) {
                        updateRedDot(PersonItem.PersonItemMark.ME_SETTING_NOTIFICATION, true)
                        AppPreferences.getInstance().setNewNotification(true)
                    }
                })
    }

    /**
     * Sets the flag on every item whose mark matches and whose flag differs, publishing once per
     * changed item. When nothing differs, nothing is published; for example, two matching items
     * both off with isHasRed true give two publishes.
     */
    fun updateRedDot(personItemMark: PersonItem.PersonItemMark, isHasRed: Boolean) {
        for ((index, item) in personItemList.withIndex()) {
            if (personItemMark == item.personItemMark && item.isHasRed != isHasRed) {
                personItemList[index].isHasRed = isHasRed

                personItemsLiveData.setValue(personItemList)
            }
        }
    }

    /**
     * Reads explainUrl from ClassroomUserFacade behind a loading dialog and posts the returned
     * string unchanged to nameLiveData.
     */
    fun loadName() {
        ClassroomUserFacade.getInstance()
                .explainUrl
                .addObserver(LoadingDialogCallback())
                .subscribe(object : ValueListener.ValueListenerBase<String>() {
                    override fun onValue(value: String?) {
                        handleName(value as String)
                    }

                    fun handleName(name: String) {
                        nameLiveData.setValue(name)
                    }
                })
    }

    /**
     * Fetches passwordStatus and posts the BooleanResponse unchanged to redDotLiveData, without a
     * loading dialog.
     */
    fun loadRedDot() {
        ClassroomUserFacade.getInstance()
                .passwordStatus
                .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                    override fun onValue(value: BooleanResponse?) {
                        handleRedDot(value as BooleanResponse)
                    }

                    fun handleRedDot(redDot: BooleanResponse) {
                        redDotLiveData.setValue(redDot)
                    }
                })
    }
}
