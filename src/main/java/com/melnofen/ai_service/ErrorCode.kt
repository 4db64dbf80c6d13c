package com.melnofen.ai_service

/**
 * Error codes the client reports itself; the server's own codes are positive (1101 and up).
 * RECONNECT and RETRY_LIMIT are the names the manager checks for what the retry policy reports.
 */
object ErrorCode {
    const val INVALID_MIME_TYPE = -1001
    const val SIGN_FAILED = -1002
    const val INIT_FAILED = -1003
    const val FILE_UNRECOGNIZED = -1004
    const val RECONNECTING = -1005
    const val RECONNECT_FAILED = -1006
    const val RECONNECT = RECONNECTING
    const val RETRY_LIMIT = RECONNECT_FAILED
}
