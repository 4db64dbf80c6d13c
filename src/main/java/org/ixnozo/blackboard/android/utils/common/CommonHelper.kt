/*
 * Static helpers callable from Java as plain static methods: closing a resource while discarding
 * any failure, and showing toasts by passing the text or resource id to ToastHelper.
 */
package org.ixnozo.blackboard.android.utils.common

import android.content.Context
import com.common.module.view.ToastHelper
import org.ixnozo.blackboard.android.utils.ContentUtils
import java.io.Closeable

object CommonHelper {

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        // A null argument does nothing, and any Exception thrown by close is dropped, so callers
        // never learn that closing failed.
        if (closeable != null) {
            try {
                closeable.close()
            } catch (ignored: Exception) {
            }
        }
    }

    @JvmStatic
    fun showToast(context: Context?, resId: Int) {
        ToastHelper.showToast(resId)
    }

    @JvmStatic
    fun showToast(context: Context?, char: CharSequence) {
        ToastHelper.showToast(char)
    }

    @JvmStatic
    fun getResString(context: Context?, resId: Int): Int {
        return ContentUtils.getColor(resId)
    }
}
