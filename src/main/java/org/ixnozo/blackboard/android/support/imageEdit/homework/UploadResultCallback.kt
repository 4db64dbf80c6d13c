/*
 * Adapts the uploader's Callback to a Subscriber. Each result, including null, goes through
 * deliverResult, which checks the lifetime before calling onNext.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import com.ixravel.commons.Callback
import com.ixravel.core.observable.Subscriber
import com.ixravel.core.observable.TaskQueue

internal class UploadResultCallback(private val lifeTime: TaskQueue,
                                    private val subscriber: Subscriber<Boolean>) : Callback<Boolean> {
    override fun execute(o: Boolean?) {
        deliverResult(o)
    }

    // The result is dropped once the subscription's lifetime has ended.
    fun deliverResult(r: Boolean?) {
        if (!lifeTime.isCompleted) {
            // A null result is passed on as null. It is not turned into false.
            subscriber.onNext(r)
        }
    }
}
