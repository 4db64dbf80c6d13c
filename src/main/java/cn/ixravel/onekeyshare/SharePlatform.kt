package cn.ixravel.onekeyshare

/**
 * The targets a share can go to.
 */
enum class SharePlatform {
    WECHAT, WECHAT_MOMENTS, QQ, QQ_ZONE, SHORT_MESSAGE
}
