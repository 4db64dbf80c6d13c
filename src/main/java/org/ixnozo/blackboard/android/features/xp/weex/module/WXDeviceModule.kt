/*
 * Exposes device, app and skin details to Weex scripts, forwards analytics events, and controls
 * NFC reading for the hosting page. The info getters build their results from AppConfig on every
 * call. The NFC methods find an activity in one of two ways: from the Weex instance context, or
 * from the activity of the top child page. Lifecycle hooks turn foreground dispatch on at resume
 * and off at pause, and reset the helper on destroy. One NfcDialog is cached in a field and
 * reused.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.baidu.mobstat.StatService
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.common.module.b.NfcHelper
import com.common.module.skin.SkinManager
import com.ixravel.commons.AppConfig
import com.ixravel.commons.Logger2
import com.ixravel.commons.SafeJson
import com.ixravel.commons.StringUtils
import com.ixravel.core.network.HttpServerConfig
import com.ixravel.logic.statistics.StatisticTracker
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.xp.host.getXpHost
import org.ixnozo.blackboard.android.features.xp.host.getXpTopChild
import org.ixnozo.blackboard.android.features.xp.widget.NfcDialog
import org.ixnozo.blackboard.android.utils.JsonUtils

class WXDeviceModule : WXModule() {
  /**
   * Created on the first show and then reused, so later calls keep the title and content from the
   * first call.
   */
  private var nfcDialog: NfcDialog? = null

  /**
   * Runs off the UI thread; nothing is delivered when the callback is null.
   */
  @JSMethod(uiThread = false)
  fun getDeviceInfoAsync(callback: JSCallback?) {
    callback?.invoke(infoMap)
  }

  @JSMethod(uiThread = false)
  fun getDeviceInfo(): Any {
    return infoMap
  }

  /**
   * A fresh map on each read, so no caller shares it; "vendor" repeats the brand value.
   */
  private val infoMap: HashMap<String, String>
    get() {
      val map = HashMap<String, String>()
      map["appVersion"] = AppConfig.instance.device().appVersion
      map["brand"] = AppConfig.instance.device().brand
      map["deviceUuid"] = AppConfig.instance.device().deviceUuid
      map["osVersion"] = AppConfig.instance.device().osVersion
      map["phoneModel"] = AppConfig.instance.device().phoneModel
      map["vendor"] = AppConfig.instance.device().brand
      return map
    }

  //---------BaiduStat----------------------------------------------------------------------------

  @JSMethod
  fun eventStatics(json: String?) {
    json?.let {
      val jsonObject = JSONObject(json)
      val event = SafeJson.optStringOrEmpty(jsonObject, "event")
      val eventLabel = SafeJson.optStringOrEmpty(jsonObject, "eventLabel")
      // An event is sent only when both event and eventLabel are non-empty.
      if (StringUtils.isNotEmpty(event) && StringUtils.isNotEmpty(eventLabel)) {
        StatService.onEvent(mWXSDKInstance.context, event, eventLabel)
      }
    }
  }

  @JSMethod
  fun xpEventStatics(json: String?) {
    json?.run {
      try {
        val jsonObject = JSONObject(json)
        // Missing keys fall back to 0 or an empty string; any exception from parsing or tracking
        // is swallowed.
        val pageId = SafeJson.optIntOrZero(jsonObject, "pageId")
        val buttonKey = SafeJson.optStringOrEmpty(jsonObject, "buttonKey")
        val path = SafeJson.optStringOrEmpty(jsonObject, "path")
        val desc = SafeJson.optStringOrEmpty(jsonObject, "desc")
        StatisticTracker.trackXpEvent(pageId, path, desc, buttonKey)
      } catch (e: Exception) {

      }
    }
  }

  @JSMethod(uiThread = false)
  fun getAppSkin(): String {
    // default skin is "light"; the black skin is reported as "dark"
    return if (skin.support.content.res.SkinCompatResources.getInstance().isDefaultSkin()) {
      "light"
    } else {
      // A non-default skin whose package name differs from the dark skin's name is reported as
      // "unknown".
      if (skin.support.content.res.SkinCompatResources.getInstance().getSkinPkgName() == SkinManager.getInstance().darkSkin.name) {
        "dark"
      } else {
        "unknown"
      }
    }
  }

  @JSMethod(uiThread = false)
  fun getAppInfo(): String {
    // Stays "debug" when environment() is null or not one of the three listed values.
    var environment = "debug"
    AppConfig.instance.environment()?.run {
      environment = when (this) {
        HttpServerConfig.Environment.DEV -> "development"
        HttpServerConfig.Environment.PRE -> "staging"
        HttpServerConfig.Environment.RELEASE -> "production"
        else -> "debug"
      }
    }

    val map = mutableMapOf<String, String>()
    map["name"] = "org.ixnozo.blackboard.android"
    map["version"] = 592014.toString()
    map["displayName"] = MainApplication.getInstance().getString(R.string.app_name)
    map["environment"] = environment
    // Returned as a JSON string, e.g. environment "production" when the config is RELEASE.
    return JsonUtils.toJson2(map)
  }

  // NFC
  @JSMethod
  fun startNFC(json: String?, callback: JSCallback?) {
    // The callback is stored on the host before NFC starts; with no host it is dropped, but NFC
    // still starts.
    mWXSDKInstance.context.getXpHost()?.apply {
      setJsCallback(callback)
    }
    startNFC(json)
  }

  private fun startNFC(json: String?) {
    try {
      val jsonObject = JSONObject(json)
      val needShowNfcDialog = SafeJson.optBoolean(jsonObject, "needShowNfcDialog")
      val needFinishCurrentPage = SafeJson.optBooleanTrue(jsonObject, "needFinishCurrentPage")

      // Returns silently when the top child page has no FragmentActivity.
      val activity = mWXSDKInstance.context.getXpTopChild()?.pageView?.activity as? FragmentActivity
                     ?: return

      // 检查NFC功能
      NfcHelper.checkAndPromptEnable(activity, needFinishCurrentPage)

      if (NfcHelper.isNfcEnabled(activity)) {
        // Dispatch is enabled here only if the window has focus; otherwise it waits for
        // onActivityResume.
        if (activity.hasWindowFocus()) {
          NfcHelper.enableForegroundDispatch(activity)
        }
        if (needShowNfcDialog) {
          val title = SafeJson.optStringOrEmpty(jsonObject, "title")
          val content = SafeJson.optStringOrEmpty(jsonObject, "content")
          // The dialog is shown on the Weex instance context, not on the top-child activity above,
          // so nothing appears unless that context is a FragmentActivity.
          showNfcDialog(title, content)
        }
      }
    } catch (e: Exception) {
      Logger2.logStackTrace(e)
    }
  }

  private fun stopNFC() {
    mWXSDKInstance.context.run {
      // Casts the instance context directly, unlike startNFC, which uses the top child's activity.
      NfcHelper.disableForegroundDispatch(this as Activity)
    }
  }

  @JSMethod
  fun stopNFC(callback: JSCallback?) {
    stopNFC()
    // Reports code "200" whatever the disable call did.
    JSONObject().run {
      put("code", "200")
      callback?.invoke(toString())
    }
  }

  @JSMethod
  fun isSupportNFC(callback: JSCallback?) {
    // When no activity is found, the callback is never invoked.
    mWXSDKInstance.context.getXpTopChild()?.pageView?.activity?.let { ac ->
      val code = if (NfcHelper.isNfcSupported(ac)) {
        "200"
      } else {
        "-1"
      }
      JSONObject().run {
        put("code", code)
        callback?.invoke(toString())
      }
    }
  }

  @JSMethod
  fun showNFCDialog(json: String?, callback: JSCallback?) {
    // A null or malformed json makes JSONObject throw, which the catch reports as code "-1".
    try {
      val jsonObject = JSONObject(json)
      val title = SafeJson.optStringOrEmpty(jsonObject, "title")
      val content = SafeJson.optStringOrEmpty(jsonObject, "content")
      showNfcDialog(title, content)
      JSONObject().run {
        put("code", "200")
        callback?.invoke(toString())
      }
    } catch (e: Exception) {
      Logger2.logStackTrace(e)
      JSONObject().run {
        put("code", "-1")
        callback?.invoke(toString())
      }
    }
  }

  private fun showNfcDialog(title: String, content: String) {
    val activity = mWXSDKInstance.context as? FragmentActivity ?: return
    if (nfcDialog == null) {
      nfcDialog = NfcDialog.newInstance(title, content)
    }
    nfcDialog?.show(activity.supportFragmentManager, "show_nfc_dialog")
    // Set after show, so the back key or an outside touch cannot dismiss the dialog.
    nfcDialog?.isCancelable = false
  }

  override fun onActivityResume() {
    super.onActivityResume()
    (mWXSDKInstance.context as Activity).let { activity ->
      NfcHelper.enableForegroundDispatch(activity)
    }
  }

  override fun onActivityPause() {
    super.onActivityPause()
    (mWXSDKInstance.context as Activity).let { activity ->
      NfcHelper.disableForegroundDispatch(activity)
    }
  }

  override fun onActivityDestroy() {
    super.onActivityDestroy()
    // Runs when the hosting activity is destroyed, after pause has already turned dispatch off.
    NfcHelper.reset()
  }
}
