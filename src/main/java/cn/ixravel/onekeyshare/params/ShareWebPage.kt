/*
 * Web page share with text, URL and two optional images; a null title or content becomes empty.
 */
package cn.ixravel.onekeyshare.params

class ShareWebPage(
    title: String? = null, //标题
    content: String? = null, //内容
    webPageUrl: String, //网页链接
    val image: ShareImage? = null, //缩略图
    val imageAlt: ShareImage? = null //大图
) : ShareContent(title ?: "", content ?: "", webPageUrl)
