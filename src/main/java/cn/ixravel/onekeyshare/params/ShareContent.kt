/*
 * Base for share payloads: title is cut to 512 characters and content to 1024 on each read, and
 * shareUrl is kept as given.
 */
package cn.ixravel.onekeyshare.params

abstract class ShareContent(
    private val rawTitle: String = "", //标题
    private val rawContent: String = "", //内容
    val shareUrl: String = "", //分享链接
) {
    val title: String
        get() = if (rawTitle.length > 512) rawTitle.substring(0, 512) else rawTitle

    val content: String
        get() = if (rawContent.length > 1024) rawContent.substring(0, 1024) else rawContent
}
