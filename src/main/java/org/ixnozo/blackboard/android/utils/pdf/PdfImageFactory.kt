/*
 * Turns encoded image bytes from a stream into an iText Image, scaled to fit within an A4 page
 * while keeping its aspect ratio.
 */
package org.ixnozo.blackboard.android.utils.pdf

import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.Rectangle
import java.io.IOException
import java.io.InputStream

object PdfImageFactory {
    @JvmStatic
    @Throws(IOException::class)
    fun createImage(inputStream: InputStream): Image {
        // The whole stream is read into memory first.
        val img = Image.getInstance(inputStream.readBytes())
        img.scaleToFit(Rectangle(PageSize.A4))
        img.setAlignment(1)
        return img
    }
}
