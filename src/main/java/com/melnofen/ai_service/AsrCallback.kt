package com.melnofen.ai_service

/**
 * Outcome of one speech assessment: the result JSON, or a message with an ErrorCode or a server
 * error code.
 */
interface AsrCallback {

    fun onSuccess(resultJson: String?)

    fun onFailure(message: String?, errorCode: Int)
}
