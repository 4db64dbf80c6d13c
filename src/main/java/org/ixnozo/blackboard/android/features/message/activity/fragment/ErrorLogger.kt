/*
 * Passes each RxJava stream error to LogUtils, serving as the error consumer given to subscribe
 * calls.
 */
package org.ixnozo.blackboard.android.features.message.activity.fragment

import io.reactivex.functions.Consumer

import org.ixnozo.blackboard.android.utils.LogUtils

object ErrorLogger : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        logError(t)
    }

    fun logError(e: Throwable?) {
        LogUtils.logThrowable(e)
    }
}
