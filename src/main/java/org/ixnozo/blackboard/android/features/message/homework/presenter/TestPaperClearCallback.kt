/*
 * Listens for the result of deleting an unpublished test paper; each value goes to onResult, which
 * ignores it.
 */
package org.ixnozo.blackboard.android.features.message.homework.presenter

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.http.response.BooleanResponse

class TestPaperClearCallback : ValueListener.ValueListenerBase<BooleanResponse>() {

    override fun onValue(value: BooleanResponse?) {
        onResult(value as BooleanResponse?)
    }

    fun onResult(result: BooleanResponse?) {
        // the deletion result needs no handling
    }

}
