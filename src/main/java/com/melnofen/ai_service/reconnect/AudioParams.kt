package com.melnofen.ai_service.reconnect

/**
 * Retry policy of the assessment socket.
 */
interface AudioParams {

    /**
     * Calls back with ErrorCode.RECONNECTING when a retry is due, or ErrorCode.RECONNECT_FAILED
     * when no retry is left.
     */
    fun scheduleRetry(callback: (Int) -> Unit)

    fun reset()
}
