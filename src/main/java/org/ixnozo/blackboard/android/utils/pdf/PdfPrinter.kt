/*
 * Starts a system print job for a local PDF by giving PrintManager a PdfPrintAdapter for that
 * path, with null print attributes.
 */
package org.ixnozo.blackboard.android.utils.pdf

import android.content.Context
import android.print.PrintManager

object PdfPrinter {

    fun printPdf(context: Context, localFilePath: String, printJobName: String) {
        val pmm = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        pmm.print(printJobName, PdfPrintAdapter(localFilePath), null)
    }

}
