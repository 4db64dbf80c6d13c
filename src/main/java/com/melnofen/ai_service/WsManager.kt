/*
 * Uploads an audio file over an OkHttp WebSocket and passes the server's JSON replies to the
 * callback of a configured AiRequest. configure() stores the AiRequest and builds the request from
 * its signed URL, then connect() opens the socket. Each open sends the file as framed chunks, and
 * each reply becomes a success or failure callback. A connection failure other than Unauthorized
 * goes to the audio parameters' retry, and a reconnect status cancels the socket and runs
 * connect() again.
 */
package com.melnofen.ai_service

import android.util.Log
import android.util.Pair
import com.melnofen.ai_service.websocket.SocketEventListener
import com.melnofen.ai_service.websocket.WebSocketClient
import com.melnofen.ai_service.util.ByteUtil
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so every caller shares the one lazily created instance, with its
 * single client, listener, request and AiRequest.
 */
class WsManager private constructor() {

    private var webSocket: WebSocket? = null
    private val lock: Lock = ReentrantLock()

    /*构造個體*/
    private lateinit var builder: AiRequest

    /**
     * Null until configure() runs; connect() throws on the non-null assertion if it is still null.
     */
    private var request: Request? = null

    /*最近一次上传的文件路径*/
    private var lastFilepath: String? = null

    private val httpClient: OkHttpClient


    /**
     * socket连接监听
     */
    private val socket: WebSocketClient


    companion object {
        val instance: WsManager by lazy { WsManager() }
    }

    init {
        // Reads, writes and connects are each limited to 10 seconds, and a ping every 15 seconds
        // keeps the open socket checked.
        httpClient = OkHttpClient.Builder().writeTimeout(10, TimeUnit.SECONDS).readTimeout(
            10,
            TimeUnit.SECONDS
        )  //读取超时
                .connectTimeout(10, TimeUnit.SECONDS) //连接超时
                .pingInterval(15, TimeUnit.SECONDS).retryOnConnectionFailure(true).build()
        // The listener is an inner class, so its callbacks can reach this instance's builder,
        // socket fields and connect().
        socket = WebSocketClient(WsSocketListener())

    }

    /**
     * WS socket创建监听
     */

     inner class WsSocketListener() : SocketEventListener() {
        override fun onOpen(response: Response?) {
            logMessage("onOpen  " + response)
            builder.audioParams.reset()
            // The whole file is sent on every open, so a reconnect restarts the upload from the
            // first chunk.
            sendFileChunks()
        }

        override fun onMessage(bytes: ByteString?) {
            val message = ByteUtil.byteBufferToString(bytes?.asByteBuffer())
            logMessage("receive bytes $message")
            parseResponse(message)
        }

        override fun onFailure(t: Throwable?, response: Response?) {
            logMessage("onFailure  " + t?.message + "   " + response?.message)
            //没有授权（服务端返回401）
            if (response?.message == "Unauthorized") return
            // A failure whose response message is Unauthorized has already returned with no retry
            // and no callback. All other failures go to scheduleRetry, whose callback receives an
            // error status.
            builder.audioParams.scheduleRetry {
                    errorStatus: Int ->
                if (errorStatus == ErrorCode.RECONNECT) {
                    /**
                     * 重连
                     */
                    builder.params.put("isRepeat", Pair("isRepeat", 1))
                    // The isRepeat entry is a params value, so it goes into the JSON header of
                    // every chunk of the resent file.
                    onReconnect()
                }
                if (errorStatus == ErrorCode.RETRY_LIMIT) {
                    builder.callback?.onFailure("limit upper retry times  ", errorStatus)
                    return@scheduleRetry
                }
                return@scheduleRetry
            }
        }

        override fun onReconnect() {
            // The old socket and every pending call on the client's dispatcher are cancelled
            // first. connect() then reuses the request built by configure().
            webSocket?.cancel()
            httpClient.dispatcher.cancelAll()
            connect()
        }
    }

    /**
     * socket打开连接
     */

    fun connect() {
        logMessage("initWebSocket $socket  $webSocket")
        try {
            // The lock stops two connect() calls from assigning webSocket at once. An interrupt
            // while waiting opens no socket and reports INIT_FAILED.
            lock.lockInterruptibly()
            try {
                webSocket =httpClient.newWebSocket(request!!,socket)
            }finally {
                lock.unlock()

            }
        }catch (e:InterruptedException){
            logMessage("WebSocket 初始化失败:$e")
            builder.callback?.onFailure("WebSocket 初始化失败",ErrorCode.INIT_FAILED)
        }
    }

    /**
     * 分块上传语音文件，最后一块的idx为负数
     */

    private fun sendFileChunks(){
        /**
         * 文件路径
         */
        var pair = builder.params["filepath"]
        // The path comes from params on the first open and from lastFilepath afterwards. If
        // neither is set, casting null to String throws.
        val filepath = (pair?.second ?: lastFilepath) as String
        lastFilepath = filepath
        // The path is removed so that the parameter loop below never sends it. A second onOpen,
        // for example after a reconnect, then finds no filepath entry and uses the path kept from
        // the first open.
        builder.params.remove("filepath")
        val fileList: List<ByteArray> = ByteUtil.readBytesFromFile(filepath)
        if (fileList.isEmpty()) {
            logMessage("文件未识别$filepath")
            builder.callback?.onFailure("文件未识别:$filepath", ErrorCode.FILE_UNRECOGNIZED)
            return
        }
        // Chunks are numbered from 1 and the last number is negated, so three chunks go out as 1,
        // 2 and -3, and a single chunk goes out as -1.
        var idx = 1
        for (bytes in fileList) {
            //最后一块数据，idx=idx*-1
            if (idx == fileList.size) idx *= -1
            val dataParams = JSONObject()

            try {
                // Each params value is a name and value pair. mType and idx are put after these
                // pairs, so they replace any params entry with the same name.
                val arrayList= ArrayList<Pair<String,Any?>>(builder.params.values)
                for (item in arrayList){
                       dataParams.put(item.first,item.second)
                }
                dataParams.put("mType", 0)
                dataParams.put("idx", "$idx")
             } 
            catch (ex:JSONException) {
                // A JSON error is only printed, and the chunk is still sent with the fields put
                // before the error.
                ex.printStackTrace()
            }
             logMessage("dataParams $dataParams")
            try {
                val byteArrayOutputStream = ByteArrayOutputStream()
                // Each frame holds marker a, the JSON header, marker b, the raw chunk bytes and
                // marker c, all in one binary message.
                byteArrayOutputStream.write("--PP**ASR**LIB_a".toByteArray())
                byteArrayOutputStream.write(dataParams.toString().toByteArray())
                byteArrayOutputStream.write("--PP**ASR**LIB_b".toByteArray())
                byteArrayOutputStream.write(bytes)
                byteArrayOutputStream.write("--PP**ASR**LIB_c".toByteArray())
                val finalBody = byteArrayOutputStream.toByteArray()
                val byteString = finalBody.toByteString(0,finalBody.size)
                socket.send(byteString)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            idx += 1
        }
    }

    /**
     * 解析返回数据
     */

    private fun parseResponse(message : String?){
        var errorCode = 0;
        try{
            // If error or errorCode is missing, or the JSON is malformed, control goes to the
            // catch. The catch reports the raw message with errorCode still 0 unless errorCode was
            // already read.
            var responseJson = JSONObject(message)
            var error = responseJson.getString("error")
            errorCode = responseJson.getInt("errorCode")
            if (errorCode != 0) {
                // Codes known to getErrorMessage get a fixed message, and any other nonzero code
                // uses the server's error text.
                val errorMessage=getErrorMessage(errorCode) ?: error
                builder.callback?.onFailure(errorMessage, errorCode)
                return
            }
            // When errorCode is 0, a data object holding asr_content is passed to onSuccess as the
            // raw string. Data without asr_content gets no callback, and a missing data object
            // fails in the catch.
            val basicInfo = responseJson.getJSONObject("data")
            if (basicInfo!=null&&basicInfo.has("asr_content")) {
                builder.callback?.onSuccess(message)
                return  
            }
        }catch (ex:JSONException){
            ex.printStackTrace()
            builder.callback?.onFailure(message, errorCode)
        }
    }

    /**
     * Returns a fixed message for each code below and null for any other code.
     */
    private fun getErrorMessage(errorCode:Int):String?{
        if (errorCode == 1200) {
            return "测评解码器返回超时"
        }
        if (errorCode == 1201) {
            return "sid提前结束"
        }
        if (errorCode == 1210) {
            return "解码器目前繁忙"
        }
        if (errorCode == 1300) {
            return "音频格式错误"
        }
        if (errorCode == 1301) {
            return "测评文本格式错误"
        }
        if (errorCode == 1302) {
            return "解码器返回数据无有效声音"
        }
        if (errorCode == 1303) {
            return "pcm音频错误"
        }
        if (errorCode == 1101) {
            return "空字符串"
        }
        if (errorCode == 1103) {
            return "socket接收失败"
        }
        if (errorCode == 1151) {
            return "音频为空"
        }
        if (errorCode == 1152) {
            return "session序列不对错误码"
        }
        if (errorCode == 1153) {
            return "消息解析错误"
        }
        if (errorCode == 1154) {
            return "解码器异常"
        }
        if (errorCode == 1155) {
            return "错误的音频类型"
        }
        if (errorCode == 1156) {
            return "解析解码器返回响应失败"
        }
        return null
    }

    private fun logMessage(message: String) {
        // This reads builder, so any logging, including the first line of connect(), needs
        // configure() to have run.
        if (builder.isDebug) {
            Log.d("WsOkHttp",message)
        }
    }

    /**
     * Must run before connect(), and signUrl must be non-null. The method returns this so the
     * calls can be chained.
     */
    fun configure(aiServiceBuilder: AiRequest):WsManager{
          this.builder=aiServiceBuilder
          request=Request.Builder().url(builder.signUrl!!).build()
          return this
    }
}
