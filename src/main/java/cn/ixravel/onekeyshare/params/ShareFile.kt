/*
 * Wraps a local file path for sharing; subclasses may extend it.
 */
package cn.ixravel.onekeyshare.params

open class ShareFile(val localPath: String) //本地文件路径
