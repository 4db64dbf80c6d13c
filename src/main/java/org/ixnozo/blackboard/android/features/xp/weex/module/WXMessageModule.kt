/*
 * Lets Weex scripts forward a message into the send dialog and post named events onto an RxBus.
 * forwardMessage stores the caller's callback, parses the message, and maps its category to a
 * numeric relation type and id. It then opens ReleaseMessageDialog with request code 101. When
 * that screen returns OK, onActivityResult reads the returned messages and answers the stored
 * callback with their ids.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.app.Activity
import android.content.Intent
import com.baidu.mobstat.StatService
import com.common.module.rx.RxBusUtils
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.commons.SafeJson
import com.ixravel.logic.http.packet.parser.MessageParser
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import org.json.JSONArray
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog

class WXMessageModule : WXModule() {

    companion object {
        const val XP_CB_REFRESH_CLASS_CONTACT = "refreshClassContactBook"
    }

    /**
     * Held between forwardMessage and onActivityResult and overwritten by each new forward
     * request, so only the latest caller is answered.
     */
    private var jsCallback: JSCallback? = null

    @JSMethod(uiThread = true)
    fun forwardMessage(params: String, jsCallback: JSCallback?) {
        this.jsCallback = jsCallback

        // A malformed params string makes JSONObject throw after the callback has already been
        // stored.
        forwardAction(MessageParser.parseMessage(JSONObject(params)))
    }

    @JSMethod(uiThread = true)
    fun sendMessage(params: String, callback: JSCallback?){
        try{
            // Expects {"name":"...","data":...}. Because data is read with optString, an object or
            // array payload arrives as its string form.
            val json = SafeJson.parseObject(params)
            // Without a "name" key nothing is posted, and the callback is not invoked on any path.
            if(SafeJson.hasKey(json, "name")){
                RxBusUtils.postEvent(json.optString("name"), json.optString("data"))
            }
        }catch (e: Exception){  }

    }

    private fun forwardAction(message: Message?) {
        if (message == null) return

        val context = mWXSDKInstance.context
        val application = MainApplication.getAppInstance()
        // The StatService event is recorded before any category check, so it is counted even when
        // no dialog opens.
        StatService.onEvent(context, "menu_message_forward", application.resources.getString(R.string.menu_message_forward))

        var relationId = ""
        var relationType = -1

        // Branches are checked top to bottom and the first match wins. For example, a
        // TOPIC_MESSAGE with a topic gives type 2 and the topic id, while one with a null topic
        // falls through to the punch-card and homework checks. Notice and video messages need no
        // non-null part; their id falls back to "".
        when {
            (message?.category == Message.Category.NOTICE_MESSAGE || message?.category == Message.Category.VIDEO) -> {
                relationType = 1
                relationId = message?.notice?.id ?: ""
            }
            (message?.category == Message.Category.TOPIC_MESSAGE && message.topic != null) -> {
                relationType = 2
                relationId = message.topic?.id ?: ""
            }
            (message?.category == Message.Category.SURVEY && message.surveyV2 != null) -> {
                relationType = 4
                relationId = message.surveyV2?.id ?: ""
            }
            (message?.category == Message.Category.ACTIVITY && message.activity != null) -> {
                relationType = 5
                relationId = message.activity?.id ?: ""
            }
            (message?.isPunchCard == true && message.punchcard != null) -> {
                relationType = 3
                relationId = message.punchcard.id ?: ""
            }
            (message?.category == Message.Category.HOMEWORK_MESSAGE) -> {
                // Only COMMON homework can be forwarded; other homework types leave relationType
                // at -1.
                if (message.homeworkView != null) {
                    if (message.homeworkView?.homeworkType == Homework.Type.COMMON) {
                        relationType = 6
                        relationId = message.homeworkView?.id ?: ""
                    }
                }
            }
        }

        // A relationType of -1 means no branch matched, so nothing opens and the stored callback
        // never fires.
        if(relationType > 0){
            ReleaseMessageDialog.launchSend(mWXSDKInstance.context, relationType, 2, "", message, relationId, reqCode = 101)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 matches the reqCode passed to launchSend. Other request codes, non-OK results and
        // missing data are ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            parseResponse(data.getSerializableExtra("KEY_MESSAGE_RESPONSE") as ArrayList<Message>?)
        }
    }

    private fun parseResponse(messageList: ArrayList<Message>?) {
        // A null or empty list sends nothing back to the script.
        if (messageList == null || messageList.isEmpty()) return

        val response = JSONObject()
        val temp = JSONArray()
        messageList.forEach {
            temp.put(it.id)
        }
        response.put("ids", temp)

        // Replies with {"ids":[...]}, listing each returned message's id in list order.
        jsCallback?.invoke(response.toString())
    }

}
