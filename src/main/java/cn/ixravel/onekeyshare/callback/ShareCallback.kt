/*
 * Three outcomes of a share, each given the platform it went to.
 */
package cn.ixravel.onekeyshare.callback

import cn.ixravel.onekeyshare.SharePlatform

/**
 * Result of one share.
 */
interface ShareCallback {

    fun onSuccess(platform: SharePlatform)

    fun onCancel(platform: SharePlatform)

    fun onError(platform: SharePlatform)
}
