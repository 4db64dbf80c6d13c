/*
 * Renders one Weex page from the "remoteUrl" extra into a WXSDKInstance and shows its view once it
 * is created. Each lifecycle callback and activity result is forwarded to that instance.
 */
package org.ixnozo.blackboard.android.features.xp.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastHelper
import com.taobao.weex.IWXRenderListener
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.common.WXRenderStrategy
import com.ixravel.commons.StringUtils

class XpTestActivity : BaseActivity(), IWXRenderListener {
    private var wxInstance: WXSDKInstance? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val stringExtra = intent.getStringExtra("remoteUrl")
        // A missing or empty URL finishes the activity before any instance exists, so every later
        // callback must check for null.
        if (StringUtils.isEmpty(stringExtra)) {
            finish()
            return
        }
        wxInstance = WXSDKInstance(this).also {
            it.registerRenderListener(this)
            // The page is rendered under the name "WXSample" with no options or initial data.
            it.renderByUrl("WXSample", stringExtra, null, null, WXRenderStrategy.APPEND_ASYNC)
        }
    }

    override fun onRenderSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
    }

    override fun onRefreshSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
    }

    /**
     * The content view is set only here, so the screen stays empty until the rendered view is
     * created.
     */
    override fun onViewCreated(instance: WXSDKInstance, view: View) {
        setContentView(view)
    }

    override fun onException(instance: WXSDKInstance?, errCode: String?, msg: String?) {
        // The error code and message are joined with nothing between them.
        ToastHelper.show(errCode + "" + msg)
    }

    override fun onResume() {
        // super is called first in resume, pause, stop and destroy, and the call is then passed to
        // the instance if one was created.
        super.onResume()
        if (wxInstance != null) {
            wxInstance!!.onActivityResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (wxInstance != null) {
            wxInstance!!.onActivityPause()
        }
    }

    override fun onStop() {
        super.onStop()
        if (wxInstance != null) {
            wxInstance!!.onActivityStop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (wxInstance != null) {
            wxInstance!!.onActivityDestroy()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to the instance only after the base class has handled them.
        super.onActivityResult(requestCode, resultCode, data)
        if (wxInstance != null) {
            wxInstance!!.onActivityResult(requestCode, resultCode, data)
        }
    }
}
