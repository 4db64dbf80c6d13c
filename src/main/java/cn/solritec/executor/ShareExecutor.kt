/*
 * Sends a share to one platform as plain params, a web page card or a file. Each call reports its
 * outcome through the callback it is given; ShareLauncher gets the executor from the registry by
 * platform.
 */
package cn.solritec.executor

import android.app.Activity
import cn.ixravel.onekeyshare.callback.ShareCallback
import cn.ixravel.onekeyshare.params.ShareFileParams
import cn.ixravel.onekeyshare.params.ShareParams
import cn.ixravel.onekeyshare.params.ShareWebPage

/**
 * Sends a share to one platform.
 */
internal interface ShareExecutor {

    fun share(activity: Activity, params: ShareParams, callback: ShareCallback)

    fun shareWebPage(activity: Activity, params: ShareWebPage, callback: ShareCallback)

    fun shareFile(activity: Activity, params: ShareFileParams, callback: ShareCallback)
}
