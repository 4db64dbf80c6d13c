/*
 * Turns a Base64 string into a Bitmap by decoding the text to bytes and handing all of them to
 * BitmapFactory.
 */
package cn.ixravel.onekeyshare.transform

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

object Base64Codec {

    fun decodeBase64(base64: String, flags: Int = Base64.NO_WRAP): Bitmap {
        val decode = Base64.decode(base64, flags)
        return BitmapFactory.decodeByteArray(decode, 0, decode.size)
    }
}
