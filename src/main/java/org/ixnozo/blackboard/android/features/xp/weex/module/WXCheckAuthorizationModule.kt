/*
 * Gives page scripts a check for the record-audio permission: it reports in a JSON reply whether
 * the permission is already granted, then asks for it, showing a tip when the user refuses.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.Manifest
import com.common.module.view.ToastHelper
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import org.json.JSONException
import org.json.JSONObject
import org.ixnozo.blackboard.android.R

class WXCheckAuthorizationModule: WXModule() {

    @JSMethod
    @Throws(JSONException::class)
    fun checkRecordAudio(callback: JSCallback?) {
        // With no context the method returns without calling the callback, so the script gets no
        // reply.
        val context  = mWXSDKInstance.context ?: return
        val json = JSONObject()
        json.put("code", "200")
        val data = JSONObject()
        // "limited" holds the granted state before the request; the reply is sent first, so it
        // never reflects the user's answer.
        data.put("limited", PermissionsUtil.hasPermissions(context, Manifest.permission.RECORD_AUDIO))
        json.put("data", data)
        callback?.invoke(json.toString())
        // The request is made even when the permission is already granted; onGranted does nothing,
        // and only a denial shows the tips string.
        PermissionsUtil.requestPermissions(context, RecordAudioPermissionCallback(), Manifest.permission.RECORD_AUDIO)

    }

    class RecordAudioPermissionCallback : PermissionCallback {
        override fun onGranted(permissions: Array<String>) {

        }

        override fun onDenied(permissions: Array<String>) {
            val permissionTips = R.string.permission_record_tips
            ToastHelper.ToastUtils.show(permissionTips)
        }
    }

}
