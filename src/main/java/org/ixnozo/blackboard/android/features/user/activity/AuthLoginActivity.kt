/*
 * Asks the signed-in user to confirm handing their token to another installed app, which passes a
 * JSON parameter string naming its package and app name. Parameters come from the launch extra or,
 * failing that, a second extra; logged-out users are forwarded to FastLoginActivity with the same
 * parameters and this screen closes. For logged-in users the package is checked against installed
 * apps, and confirming sends the token in a broadcast limited to that package. Leaving through the
 * title back button or system back shows a cancel toast.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

import com.common.module.BaseApplication
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastUtils
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade

import kotlinx.android.synthetic.main.activity_auth_login.*

import org.json.JSONException
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.model.IConstant

class AuthLoginActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun launch(
            context: Context,
            paramsJsonStr: String
        ) {
            val intent = Intent(context, AuthLoginActivity::class.java)
            intent.putExtra("KEY_PARAMS_JSON_STR", paramsJsonStr)
            // NEW_TASK lets a non-Activity context start it, and CLEAR_TASK removes the task's
            // other activities so this screen becomes its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before the base class onCreate runs, so any read of initState there already sees 1.
        BaseApplication.initState = 1

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_auth_login)

        setupTitleBar()

        // The launch helper's key is tried first; a missing or empty value falls back to the other
        // extra.
        val jsonStr = intent.getStringExtra("KEY_PARAMS_JSON_STR")
        if (jsonStr.isNullOrEmpty()) {
            handleParamsIntent()
        } else {
            routeByLoginState(jsonStr)
        }
    }

    private fun setupTitleBar() {
        title_view.setTitleText(R.string.auth_login_title)
        title_view.showBackBtn()
        title_view.getBackBtn().setOnClickListener {
            EventDispatcher.onViewClick(it)
            ToastUtils.show(R.string.auth_cancel)
            finish()
        }
    }

    private fun handleParamsIntent() {
        val paramsJsonStr = intent.getStringExtra("paramsJsonStr")
        if (paramsJsonStr.isNullOrEmpty()) {
            ToastUtils.show(R.string.auth_params_error)
            finish()
            return
        }

        routeByLoginState(paramsJsonStr)
    }

    /**
     * 根据登录态路由到快速登录或授权确认页面
     */
    private fun routeByLoginState(paramsJsonStr: String) {
        val myself = Myself.get()
        if (myself.isLogin) {
            showAuthRequest(paramsJsonStr)
        } else {
            // 优先从缓存获取手机号，跳转快速登录
            val cachedMobile = if (ClassroomUserFacade.getInstance().hasCachedSession()) Myself.get().mobile else ""
            FastLoginActivity.start(this, cachedMobile, false, paramsJsonStr)
            finish()
        }
    }

    private fun showAuthRequest(paramsJsonStr: String) {

        val name = Myself.get().realname
        val avatar = Myself.get().avatar

        // Malformed JSON closes the screen after a toast; missing keys are not caught here because
        // optString returns an empty string for them.
        val jsonObject = try {
            JSONObject(paramsJsonStr)
        } catch (e: JSONException) {
            ToastUtils.show(R.string.auth_params_error)
            finish()
            return
        }
        val packageName = jsonObject.optString("packageName")// 获取包名
        val currentAppName = jsonObject.optString("currentAppName")// 获取来源应用名称
        // 向用户展示的是系统中该包名应用的名称（令牌只发给它），而非参数自报的名称
        val appLabel = try {
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }

        // If any value is empty only a toast is shown and the confirm button is never wired, so
        // the screen stays open with nothing to confirm.
        if (currentAppName.isEmpty() || packageName.isEmpty() || appLabel.isEmpty()) {
            ToastUtils.show(R.string.auth_send_params_error)
        } else {
            tv_name.text = name
            ImageLoader.getInstance()
                .loadInFragmentActivityWithPlaceholder(
                    this, avatar,
                    R.drawable.img_people, ai_avatar
                )
            tv_info.text = getString(R.string.auth_login_desc, name, appLabel)

            tv_confirm.setOnClickListener {
                EventDispatcher.onViewClick(it)
                // 把用户的token发给其他应用
                val intent = Intent()
                intent.action = "blackboard.auth.login"
                intent.putExtra("blackboard_token", Myself.get().token)
                // setPackage limits delivery to receivers in the named package, the same one whose
                // label the user was shown.
                intent.setPackage(packageName)
                sendBroadcast(intent)

                finish()
            }

            ll_auth_Protocol.setOnClickListener {
                EventDispatcher.onViewClick(it)
                val data =
                    Uri.parse("ixnozo_blackboard:\\" + IConstant.BLACKBOARD_REGISTER)

                // This assigns the activity's own intent property, so later reads of intent return
                // this view intent.
                intent = Intent(Intent.ACTION_VIEW)
                intent.data = data

                startActivity(intent)
            }
        }
    }

    /**
     * Shows the cancel toast before the default back handling closes the screen.
     */
    override fun onBackPressedSupport() {
        ToastUtils.show(R.string.auth_cancel)
        super.onBackPressedSupport()
    }
}
