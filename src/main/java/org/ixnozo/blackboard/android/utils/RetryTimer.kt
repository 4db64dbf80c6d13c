/*
 * Runs a callback repeatedly on a CountDownTimer, once per tick across retryCount intervals. Each
 * RetryTimer instance keeps at most one live timer.
 */
package org.ixnozo.blackboard.android.utils

import android.os.CountDownTimer

class RetryTimer {

    private var timer: CountDownTimer? = null

    fun startRetry(retryCount: Int, intervalMillis: Long, retryCallback: Callback) {
        // A new call cancels any timer already running before replacing the reference.
        timer?.cancel()
        timer = RetryCountDownTimer(retryCallback, retryCount, intervalMillis,
                retryCount * intervalMillis, intervalMillis).apply {
            start()
        }
    }

    fun cancelRetry() {
        timer?.cancel()
    }

    private class RetryCountDownTimer(private val callback: Callback,
                                      private val retryCount: Int,
                                      private val intervalMillis: Long,
                                      millisInFuture: Long,
                                      countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            callback.onComplete()
        }

        override fun onFinish() {
        }
    }
}
