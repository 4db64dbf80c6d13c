package com.melnofen.ai_service.websocket

import okhttp3.Response
import okio.ByteString

/**
 * Events of the assessment socket, delivered on the main thread; override the ones needed.
 */
abstract class SocketEventListener {

    open fun onOpen(response: Response?) {}

    open fun onMessage(text: String?) {}

    open fun onMessage(bytes: ByteString?) {}

    open fun onFailure(t: Throwable?, response: Response?) {}

    open fun onClosing(code: Int, reason: String?) {}

    open fun onClosed(code: Int, reason: String?) {}

    /** Sending failed and the client stopped trying. */
    open fun onGiveUp() {}

    open fun onReconnect() {}
}
