/*
 * Fetches one classroom's address book through the classroom facade and publishes each non-null
 * response to addressBook. Each subscription is kept in a holder so that cancelRequests can
 * release them all together.
 */
package org.ixnozo.blackboard.android.features.classroom.addressbook

import androidx.lifecycle.MutableLiveData
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.classroom.ClassAddressBookResponse

class ClassAddressBookViewModel {

    val addressBook = MutableLiveData<ClassAddressBookResponse>()

    private val presenters = PresenterHolder()

    fun loadAddressBook(classroomId: String) {
        presenters.addPresenters(
            ClassroomFacade.getInstance().fetchAddressBook(classroomId)
                .subscribe(object : ValueListener.ValueListenerBase<ClassAddressBookResponse>() {
                    // Null responses are dropped, so the last address book stays in place;
                    // postValue lets this callback run off the main thread.
                    override fun onValue(o: ClassAddressBookResponse?) {
                        (o as ClassAddressBookResponse?)?.let {
                            addressBook.postValue(it)
                        }
                    }
                })
        )
    }

    fun cancelRequests() {
        presenters.release()
    }
}
