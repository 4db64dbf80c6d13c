package cn.ixravel.onekeyshare.params

/**
 * A share of text, link and image together; a null title or content becomes "".
 */
class ShareParams(
    title: String? = null, //标题
    content: String? = null, //内容
    shareUrl: String? = null, //分享链接
    val image: ShareImage? = null, //图片
    val imageAlt: ShareImage? = null //大图
) : ShareContent(title ?: "", content ?: "", shareUrl ?: "")
