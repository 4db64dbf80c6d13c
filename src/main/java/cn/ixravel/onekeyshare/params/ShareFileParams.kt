/*
 * Pairs a ShareFile with a title; a null title becomes empty, with no content or URL.
 */
package cn.ixravel.onekeyshare.params

class ShareFileParams(
    title: String?, //标题
    val shareFile: ShareFile //分享的文件
) : ShareContent(title ?: "")
