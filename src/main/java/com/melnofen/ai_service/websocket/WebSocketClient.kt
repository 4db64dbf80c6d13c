/*
 * Adapts OkHttp WebSocketListener callbacks to a SocketEventListener and delivers each one on the
 * main thread. A callback runs directly when it is already on the main thread and is otherwise
 * posted to a main-looper Handler. Open, failure and close events also update socket and
 * connectionState, which send checks before writing. When an OkHttp send returns false,
 * reconnectIfNeeded reports onGiveUp, unless the service is not initialized.
 */
package com.melnofen.ai_service.websocket

import android.os.Handler
import android.os.Looper
import com.melnofen.ai_service.config.AiServiceInit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class WebSocketClient(private val wsStatusListener: SocketEventListener) : WebSocketListener() {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Assigned only in onOpen, and cleared on failure or close.
     */
    var socket: WebSocket? = null
        private set
    /**
     * -1 before any open or after a failure or close, and 1 once open. reconnectIfNeeded sets 2 or resets to -1.
     */
    var connectionState =  -1

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        connectionState = 1
        socket = webSocket
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                wsStatusListener.onOpen(response)
            }
        } else {
            wsStatusListener.onOpen(response)
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        connectionState = -1
        // OkHttp sends no onClosed after onFailure, so the state has to be cleared here as well.
        socket = null
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                wsStatusListener.onFailure(t, response)
            }
        } else {
            wsStatusListener.onFailure(t, response)
        }
    }

    /**
     * Closing leaves socket and state as they are, so sends are still attempted until onClosed.
     */
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                wsStatusListener.onClosing(code, reason)
            }
        } else {
            wsStatusListener.onClosing(code, reason)
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                wsStatusListener.onMessage(text)
            }
        } else {
            wsStatusListener.onMessage(text)
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                wsStatusListener.onMessage(bytes)
            }
        } else {
            wsStatusListener.onMessage(bytes)
        }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        connectionState = -1
        socket = null
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                wsStatusListener.onClosed(code, reason)
            }
        } else {
            wsStatusListener.onClosed(code, reason)
        }
    }

    fun send(msg: ByteString): Boolean {
        var result = false
        // When the socket is not open, false is returned without any reconnect handling.
        if (connectionState == 1 && socket != null) {
            result = socket!!.send(msg)
            // OkHttp's send returns false when the socket is closing or closed, or when its
            // outgoing buffer is full.
            if (!result) {
                reconnectIfNeeded()
            }
        }
        return result
    }

    /**
     * The lock stops two failing sends on different threads from both seeing the old state and
     * both firing onGiveUp.
     */
    @Synchronized
    private fun reconnectIfNeeded() {
        if (!AiServiceInit.isInitialized()) {
            connectionState = -1
            return
        }
        // onGiveUp fires only when the state is neither 0 nor 2, and marks the state 2.
        if (connectionState != 0
            && connectionState != 2) {
            connectionState = 2
            // Unlike the other listener calls, this runs on the sending thread rather than being
            // posted to the main thread.
            wsStatusListener.onGiveUp()
        }
    }

}
