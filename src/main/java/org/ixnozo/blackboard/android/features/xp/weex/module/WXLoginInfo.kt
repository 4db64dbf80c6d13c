/*
 * Exposes the signed-in user's profile, the visible classrooms, and single user or class records
 * to Weex script code through @JSMethod entry points. Each call reads from the Myself singleton or
 * the classroom facades. The user and class lookups first try a local getter. If that getter
 * returns null, they subscribe to a remote observable and hand the subscription to the hosting
 * BaseActivity. Replies are JSON strings with "code" set to "200" plus "data", or "-1" alone when
 * input is missing or the lookup fails.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import com.common.module.facade.base.ui.BaseActivity
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.commons.JsonConverter
import com.ixravel.commons.SafeJson
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.User
import org.json.JSONException
import org.json.JSONObject

class WXLoginInfo : WXModule() {

    /**
     * Rebuilt from Myself on every read, so each caller gets the current state. The role is sent
     * as its enum name, and the five token fields are nested under "tokens" instead of being
     * flattened.
     */
    private val infoMap: Any
        get() {
            val infoMap = HashMap<String, Any>()
            infoMap.put("userId", Myself.get().userId)
            infoMap.put("token", Myself.get().token)
            infoMap.put("avatar", Myself.get().avatar)
            infoMap.put("school", Myself.get().school)
            infoMap.put("realname", Myself.get().realname)
            infoMap.put("mobile", Myself.get().mobile)
            infoMap.put("role", Myself.get().role.name)

            val tokensMap = HashMap<String, Any>()
            tokensMap.put("access_token", Myself.get().tokens.accessToken)
            tokensMap.put("access_expire", Myself.get().tokens.accessTokenExpire)
            tokensMap.put("refresh_token", Myself.get().tokens.refreshToken)
            tokensMap.put("refresh_expire", Myself.get().tokens.refreshTokenExpire)
            tokensMap.put("refresh_after", Myself.get().tokens.refreshAfter)

            infoMap.put("tokens", tokensMap)

            return infoMap
        }

    @JSMethod(uiThread = false)
    fun localUserInfoAsync(callback: JSCallback?) {
        // Delivers the same map as localUserInfo, but through the callback; nothing is sent when
        // the callback is null.
        callback?.invoke(infoMap)
    }

    @JSMethod(uiThread = false)
    fun localUserInfo(): Any {
        return infoMap
    }

    @JSMethod(uiThread = false)
    fun getAllClassrooms(admin: String?, callback: JSCallback?) {

        // With a null admin, all visible classrooms are returned. Kotlin's String.toBoolean yields
        // true only for "true" in any case, so "1" or "yes" also mean false.
        var adminOnly = false

        admin?.let {
            try {
                adminOnly = it.toBoolean()
            } catch (e: Exception) {
                Logger2.logStackTrace(e)
            }
        }

        // The classroom list is answered as a JSON array string, not as a map.
        callback?.invoke(JsonConverter.toJsonArray(ClassroomFacade.getInstance().getVisibleClassrooms(adminOnly)).toString())
    }

    @JSMethod(uiThread = false)
    @Throws(JSONException::class)
    fun getUserInfo(param: String, callback: JSCallback?) {
        val result = JSONObject()

        // An empty param is answered with {"code":"-1"} at once, before any lookup.
        if (StringUtils.isEmpty(param)) {
            result.put("code", "-1")
            callback?.invoke(result.toString())

        } else {
            val parameters = JSONObject(param)

            val userId = SafeJson.optStringOrEmpty(parameters, "userId")

            if (StringUtils.isEmpty(userId)) {
                result.put("code", "-1")
                callback?.invoke(result.toString())
                return
            }

            // roomId is not checked; whatever optStringOrEmpty yields for it is passed on as the
            // classroom id.
            val classId = SafeJson.optStringOrEmpty(parameters, "roomId")

            // The local lookup uses both ids, but the remote fallback below fetches by userId
            // alone.
            val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(userId, classId)
            if (user == null) {
                // not cached locally: fetch the user and answer asynchronously
                (mWXSDKInstance.context as BaseActivity).addDisposable(ClassroomUserFacade.getInstance().observeUserById(userId)
                        .subscribe(object : ValueListener.ValueListenerBase<User>() {
                            // The Weex instance's context must be a BaseActivity for the cast
                            // above to succeed.
                            override fun onValue(u: User?) {
                                handleUser(u)
                            }

                            // A stream error gives the same -1 reply as a missing user, so the
                            // script cannot tell the two cases apart.
                            override fun onError(e: Throwable) {
                                result.put("code", "-1")
                                callback?.invoke(result.toString())
                            }

                            // A null user yields -1. Otherwise the reply is 200 with the user
                            // serialized to a JSON string stored as a string inside "data", e.g.
                            // {"code":"200","data":"{...}"}, so the script must parse twice.
                            private fun handleUser(u: User?) {
                                if (u == null) {
                                    result.put("code", "-1")

                                } else {
                                    result.put("code", "200")
                                    result.put("data", JsonConverter.toJsonFromBean(u).toString())

                                }
                                callback?.invoke(result.toString())
                            }
                        }))

            } else {
                // On a local hit the answer goes out synchronously on the calling thread, in the
                // same shape as the remote path.
                result.put("code", "200")
                result.put("data", JsonConverter.toJsonFromBean(user).toString())
                callback?.invoke(result.toString())
            }
        }

    }

    @JSMethod(uiThread = false)
    @Throws(JSONException::class)
    fun getClassInfo(param: String, callback: JSCallback?) {
        val result = JSONObject()

        if (StringUtils.isEmpty(param)) {
            result.put("code", "-1")
            callback?.invoke(result.toString())

        } else {
            val parameters = JSONObject(param)

            val classId = SafeJson.optStringOrEmpty(parameters, "classId")

            if (StringUtils.isEmpty(classId)) {
                result.put("code", "-1")
                callback?.invoke(result.toString())
                return
            }

            val includeMembers = SafeJson.optBoolean(parameters, "includeMembers")

            // includeMembers reaches only this local getter; the remote fetchClassroom fallback
            // takes classId alone.
            val classroom = ClassroomFacade.getInstance().getClassroom(classId, includeMembers)
            if (classroom == null) {
                // not cached locally: fetch the classroom and answer asynchronously
                (mWXSDKInstance.context as BaseActivity).addDisposable(ClassroomFacade.getInstance().fetchClassroom(classId)
                        .subscribe(object : ValueListener.ValueListenerBase<Classroom>() {
                            override fun onValue(o: Classroom?) {
                                handleClassroom(o)
                            }

                            // Any stream error is reported as -1, the same as a null classroom.
                            override fun onError(e: Throwable) {
                                result.put("code", "-1")
                                callback?.invoke(result.toString())
                            }

                            // Uses the same 200/-1 mapping as handleUser, with the classroom
                            // serialized to a string inside "data".
                            private fun handleClassroom(o: Classroom?) {
                                if (o == null) {
                                    result.put("code", "-1")

                                } else {
                                    result.put("code", "200")
                                    result.put("data", JsonConverter.toJsonFromBean(o).toString())

                                }
                                callback?.invoke(result.toString())
                            }
                        }))

            } else {
                result.put("code", "200")
                result.put("data", JsonConverter.toJsonFromBean(classroom).toString())
                callback?.invoke(result.toString())
            }
        }
    }
}
