package org.ixnozo.blackboard.android.utils.pdf

import com.itextpdf.text.Image
import com.itextpdf.text.y
import com.itextpdf.text.z
import java.io.IOException
import java.io.InputStream

object PdfImageFactory {
    @JvmStatic
    @Throws(IOException::class)
    fun createImage(inputStream: InputStream): Image {
        // The whole stream is read into memory here and is not closed by this method.
        val img = Image.getInstance(inputStream.readBytes())
        img.a(z(y.k))
        img.a(1)
        return img
    }
}
