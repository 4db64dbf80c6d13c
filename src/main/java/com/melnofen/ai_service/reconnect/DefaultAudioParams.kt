/*
 * Schedules reconnect callbacks on a Handler with Fibonacci delays in seconds. Starting from prev
 * 0 and cur 1, the delays are 1, 2, 3, 5, 8, and so on, capped at 300. Once maxAttempts retries
 * have fired, the callback gets RECONNECT_FAILED instead, and reset restores the start.
 */
package com.melnofen.ai_service.reconnect

import android.os.Handler
import com.melnofen.ai_service.ErrorCode

class DefaultAudioParams(private val maxAttempts: Int = 5) : AudioParams {
    private var curDelay: Long = 1
    private var prevDelay: Long = 0
    private var attempts = 0
    private val handler = Handler()

    override fun scheduleRetry(callback: (Int) -> Unit) {
        // Fibonacci backoff in seconds, capped at 300
        val fib = prevDelay + curDelay
        prevDelay = curDelay
        curDelay = fib
        val delay = if (fib > 300) 300L else fib
        if (attempts >= maxAttempts) {
            callback(ErrorCode.RECONNECT_FAILED)
            return
        }
        handler.postDelayed({
            // Counted only when the posted retry runs, so calls made before it fires are all
            // scheduled.
            attempts += 1
            callback(ErrorCode.RECONNECTING)
        }, delay * 1000)
    }

    override fun reset() {
        curDelay = 1
        prevDelay = 0
        attempts = 0
    }
}
