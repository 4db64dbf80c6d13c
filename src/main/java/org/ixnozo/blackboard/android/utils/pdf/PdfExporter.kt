/*
 * Renders Android views into a PDF file with one A4 page per view. The constructor creates the
 * file and opens an iText Document on it. exportViews then turns each view into a JPEG-backed
 * Image on a background thread and posts each one to a Handler on the main looper, which adds it
 * to the document. A message with what 1 adds a page break after its image. A message with what 2
 * marks the last image, closes the document and reports the path to the listener. The document
 * field is state shared by init, the handler and exportViews.
 */
package org.ixnozo.blackboard.android.utils.pdf

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.itextpdf.text.Image
import com.itextpdf.text.Document
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.text.PageSize
import org.ixnozo.blackboard.android.utils.BitmapUtils
import org.ixnozo.blackboard.android.utils.FileUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.concurrent.thread

class PdfExporter(savePath: String, pdfListener: PdfListener? = null) {

    private val pdfSaveFile: File = File(savePath)
    /**
     * Stays null when the file already existed or could not be created, and exportViews checks
     * this before starting any work.
     */
    private var document: Document? = null
    /**
     * Bound to the main looper, so every add and newPage call runs on the main thread in the order
     * the messages were sent.
     */
    private val handler: MessageHandler = MessageHandler(Looper.getMainLooper())

    // Set before init runs, so the outcome init reports reaches the listener.
    private var listener: PdfListener? = pdfListener

    /**
     * The isOpen guard turns a second call, after the final message or after an error, into a
     * no-op.
     */
    fun closeDocument() {
        if (null != document && document!!.isOpen()) {
            document!!.close()
        }
    }

    private inner class MessageHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The image is added before the page break is decided, so the last image stays on the
            // current page and no blank trailing page is created.
            if (document != null) {
                document!!.add((msg.obj as Image))
            }
            // For example, three views send what 1, 1 and 2 and produce three pages. A single view
            // sends only what 2.
            if (msg.what == 2) {
                closeDocument()
                listener?.onSuccess(pdfSaveFile.absolutePath)
            } else {
                if (document != null) {
                    document!!.newPage()
                }
            }
        }
    }

    init {
        try {
            // If the file already exists it is reported as a success right away and document stays
            // null, so the existing file is reused rather than rewritten.
            if (!FileUtils.get().isFileExisting(pdfSaveFile)) {
                val isCrateSuccess = pdfSaveFile.createNewFile()
                if (isCrateSuccess) {
                    // Zero margins let each scaled image reach the edges of the page.
                    document = Document(PageSize.A4, 0f, 0f, 0f, 0f)
                    // The writer has to be attached before open so that the document's output
                    // reaches the file stream.
                    PdfWriter.getInstance(document, FileOutputStream(pdfSaveFile.absolutePath))
                    if (document != null) {
                        document!!.open()
                    }
                } else {
                    listener?.onError(IOException("Invalid file path"))
                }
            } else {
                listener?.onSuccess(pdfSaveFile.absolutePath)
            }
        } catch (e: Exception) {
            // Any exception, including one from createNewFile or iText, is reported as an
            // IOException with a fixed message, and the original cause is not passed on.
            listener?.onError(IOException("permission error"))
        }
    }

    companion object ExporterHelper {

        /**
         * Looks up adapter positions 0 until the number of attached children. A position with no
         * laid-out view returns null and is skipped.
         */
        fun exportRecyclerView(pdfName: String, recyclerView: RecyclerView, listener: PdfListener?) {
            val views = mutableListOf<View>()
            val layoutmanager = recyclerView.layoutManager
            if (layoutmanager != null) {
                val count = layoutmanager.childCount
                for (i in 0 until count) {
                    val itemView = layoutmanager.findViewByPosition(i)
                    if (itemView != null) {
                        views.add(itemView)
                    }
                }
            }
            exportViews(pdfName, views, listener)
        }

        /**
         * If views is empty and a new document was opened, no message is sent and no callback
         * fires.
         */
        fun exportViews(pdfName: String, views: List<View>, listener: PdfListener?) {
            val filePath = getPdfFile(pdfName).absolutePath
            val pdfExporter = PdfExporter(filePath, listener)
            // An existing file or a failed creation was already reported by init.
            if (pdfExporter.document?.isOpen() != true) return
            // Rendering and compressing the bitmaps run on this thread. Only the finished Image
            // objects go through the handler, so all writes to the document happen on the main
            // thread.
            thread {
                try {
                    for (i in views.indices) {
                        val view = views[i]
                        val bitmap: Bitmap = BitmapUtils.createBitmapFromView(view)
                        val byteArrayOutputStream = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)
                        val input = ByteArrayInputStream(byteArrayOutputStream.toByteArray())
                        val handler = pdfExporter.handler
                        val message = Message()
                        message.obj = PdfImageFactory.createImage(input)
                        // The last index gets what 2, which tells the handler to close the
                        // document after adding that image.
                        message.what = if (i == views.size - 1) 2 else 1
                        handler.sendMessage(message)
                    }
                } catch (e: Exception) {
                    pdfExporter.closeDocument()
                    listener?.onError(e)
                    e.printStackTrace()
                }
            }
        }

        /**
         * Files are always placed in the PDF cache directory, so a name that was already exported
         * there is caught by init.
         */
        fun getPdfFile(fileName: String): File {
            return File(FileUtils.get().getPdfCacheDir(), fileName)
        }
    }

    /**
     * Callbacks from init run on the caller's thread and onSuccess from the handler runs on the
     * main thread. onError from a failed export runs on the background thread.
     */
    interface PdfListener {
        fun onSuccess(pdfPath: String)

        fun onError(e: Exception)
    }
}
