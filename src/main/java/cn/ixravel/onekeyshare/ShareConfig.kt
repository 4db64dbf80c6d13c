package cn.ixravel.onekeyshare

/**
 * App ids and limits of the share platforms, set once at start-up, and the folder for images
 * that must be copied before they can be shared.
 */
object ShareConfig {

    class WxConfig(val appId: String, val thumbWidth: Int, val thumbHeight: Int) {
        /** Largest image handed to WeChat, in bytes (and pixels). */
        val imageSize = 10 * 1024 * 1024
    }

    var qqAppId: String = ""
        private set

    private var debugMode = false

    var wxConfig = WxConfig("", 150, 150)
        private set

    var savePath: String = ""

    @JvmStatic
    fun isDebugMode() = debugMode

    @JvmStatic
    fun configureQq(appId: String, debug: Boolean): ShareConfig {
        qqAppId = appId
        debugMode = debug
        return this
    }

    @JvmStatic
    fun configureWx(appId: String, thumbWidth: Int, thumbHeight: Int): ShareConfig {
        wxConfig = WxConfig(appId, thumbWidth, thumbHeight)
        return this
    }
}
