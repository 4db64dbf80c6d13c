/*
 * Loads the teacher prize-share info for one punch card and publishes it through shareInfo, with a
 * LoadingDialogCallback attached to the request as an observer before subscribing. The
 * subscription handle is kept in disposables, and release() forwards release to it.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import androidx.lifecycle.MutableLiveData
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.model.punch.PunchTaskShareInfo
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback

class PunchTaskShareViewModel {
    private val _shareInfo = MutableLiveData<PunchTaskShareInfo>()
    val shareInfo: MutableLiveData<PunchTaskShareInfo> get() = _shareInfo

    private val disposables = PresenterHolder()

    fun loadShareInfo(punchCardId: String) {
        val unbinder = PunchCardFacade.getInstance()
            .loadTeacherPrizeShare(punchCardId)
            .addObserver(LoadingDialogCallback())
            .subscribe(object : ValueListener.ValueListenerBase<PunchTaskShareInfo>() {
                override fun onValue(response: PunchTaskShareInfo?) {
                    // A null response is published as is, so observers of shareInfo must accept
                    // null.
                    shareInfo.setValue(response)
                }
            })
        disposables.addPresenters(unbinder)
    }

    fun release() {
        disposables.release()
    }
}
