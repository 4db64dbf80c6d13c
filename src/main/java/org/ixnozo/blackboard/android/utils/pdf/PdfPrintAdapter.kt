/*
 * Hands an existing PDF file to the Android print framework without changing it. onLayout reports
 * a single document with no page count and no paging work. onWrite copies the file byte for byte
 * into the descriptor the framework supplies and reports that all pages were written. The file is
 * opened again on every write request, so changes made between writes are picked up.
 */
package org.ixnozo.blackboard.android.utils.pdf

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class PdfPrintAdapter(private val filePath: String) : PrintDocumentAdapter() {

    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal, callback: LayoutResultCallback, extras: Bundle?) {
        // A cancelled layout has to report onLayoutCancelled and return, so that no finished
        // result is sent for it.
        if (cancellationSignal.isCanceled) {
            callback.onLayoutCancelled()
            return
        }

        val info = PrintDocumentInfo.Builder("name")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build()

        // Passing true marks the layout as changed, which leads the framework to request a new
        // write for the new attributes.
        callback.onLayoutFinished(info, true)
    }

    /**
     * The requested page ranges are ignored, and the whole file is always copied.
     */
    override fun onWrite(pages: Array<PageRange>?, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?, callback: WriteResultCallback) {
        var input: InputStream? = null
        var output: OutputStream? = null

        try {
            input = FileInputStream(filePath)
            output = FileOutputStream(destination.fileDescriptor)

            val buf = ByteArray(1024)
            var bytesRead: Int

            // read returns -1 at the end of the stream, and the loop stops on any count that is
            // not positive.
            while (input!!.read(buf).also { bytesRead = it } > 0) {
                output!!.write(buf, 0, bytesRead)
            }

            // This is reached only after the full copy. On an exception the stack trace is printed
            // and the write is reported as failed.
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))

        } catch (e: Exception) {
            e.printStackTrace()
            callback.onWriteFailed(e.message)
        } finally {
            try {
                if (null != output) {
                    output.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                if (null != input) {
                    input.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
