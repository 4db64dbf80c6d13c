/*
 * Opens ScanCodeActivity once camera permission is granted and sends scan results back to the Weex
 * page. With autoBack, the scanner is started for a result, and onActivityResult answers once with
 * an info map. Without autoBack, results arrive as strings on the RxBus subject keyed
 * KEY_SCAN_EVENT, and each one is sent as a code, msg and data map while the callback is kept
 * alive. Both paths read the shared jsCallback, so the callback from the latest scan call receives
 * every later result.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.DisposableManager
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.commons.SafeJson
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import java.util.HashMap
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.scan.ScanCodeActivity

class WXScanModule : WXModule() {

    companion object {
        const val KEY_SCAN_EVENT = "key_scan_event"
    }

    private var jsCallback: JSCallback? = null

    @JSMethod(uiThread = true)
    fun scanCodeInfo(jsCallback: JSCallback?) {
        this.jsCallback = jsCallback
        // This variant always uses the auto-back flow with the album option shown.
        openCamera(true, true)
    }

    @JSMethod(uiThread = true)
    fun scanCode(param: String, jsCallback: JSCallback?) {
        this.jsCallback = jsCallback
        val json = JSONObject(param)
        val autoBack = SafeJson.optBooleanTrue(json, "autoBack")
        val showAlbum = SafeJson.optBooleanTrue(json, "showAlbum")
        // The RxBus listener is subscribed before the camera opens, and only for the non-auto-back
        // flow, which reports through it.
        if (autoBack == false) {
            addListener()
        }
        openCamera(autoBack, showAlbum)
    }

    private fun addListener() {
        val activity = mWXSDKInstance.context as BaseActivity
        DisposableManager.getInstance().dispose(activity)
        activity.addDisposable(
            RxBusUtils.getOrCreateSubject(
                activity, KEY_SCAN_EVENT, String::class.java
            ).subscribe { scanResult ->
                run {
                    val map = HashMap<String, Any>()
                    map["code"] = "200"
                    map["msg"] = ""
                    map["data"] = scanResult
                    // invokeAndKeepAlive leaves the callback usable, so each scan posted on the
                    // subject reaches the page.
                    jsCallback?.invokeAndKeepAlive(map)
                }
            }
        )
    }

    private fun openCamera(autoBack: Boolean, showAlbum: Boolean) {
        PermissionsUtil.requestPermissions(mWXSDKInstance.context,
            object : PermissionCallback {
                override fun onGranted(permission: Array<String>) {
                    val context = mWXSDKInstance.context
                    val intent = Intent(context, ScanCodeActivity::class.java)
                    intent.putExtra("autoBack", autoBack)
                    intent.putExtra("showAlbum", showAlbum)
                    // Only the for-result start, with request code 1001, brings the scanner's
                    // result back to onActivityResult.
                    if (autoBack) {
                        (context as Activity).startActivityForResult(intent, 1001)
                    } else {
                        (context as Activity).startActivity(intent)
                    }
                }

                override fun onDenied(permission: Array<String>) {
                    // On denial only a toast is shown; the JS callback is never called.
                    ToastHelper.show(R.string.camera_exception_alert)
                }
            },
            Manifest.permission.CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any result with code 2000 and non-null data is
        // forwarded. Because it uses invoke, this is a one-shot reply.
        if (resultCode == 2000 && data != null) {
            val resultStr = data.getStringExtra("scanResult")
            val hashMap = HashMap<String, Any?>()
            hashMap["info"] = resultStr
            jsCallback?.invoke(hashMap)
        }
    }
}
