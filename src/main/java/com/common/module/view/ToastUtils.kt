/*
 * Turns a text or a string resource into a toast built on the application context, always making
 * the toast on the main thread. Every public overload ends in the two-argument showText, which
 * drops null or zero-length text.
 */
package com.common.module.view

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.StringRes
import com.common.module.BaseApplication

/**
 * Application-wide toasts; callable from any thread, empty texts are not shown.
 */
object ToastUtils {

    /**
     * Created with the object, this handler queues toasts on the main thread for callers on other
     * threads.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(text: CharSequence?) = showText(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun show(@StringRes resId: Int) = show(resId, Toast.LENGTH_SHORT)

    /**
     * The string is resolved on the calling thread, before any posting.
     */
    @JvmStatic
    fun show(@StringRes resId: Int, duration: Int) =
        showText(BaseApplication.getInstance().getString(resId), duration)

    /**
     * @param long true for a long toast
     */
    @JvmStatic
    fun show(@StringRes resId: Int, long: Boolean) =
        show(resId, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)

    @JvmStatic
    fun showToast(text: CharSequence?) = show(text)

    @JvmStatic
    fun showToast(@StringRes resId: Int) = show(resId)

    @JvmStatic
    fun showText(text: CharSequence?) = show(text)

    internal fun showText(text: CharSequence?, duration: Int) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        val action = Runnable { Toast.makeText(BaseApplication.getInstance(), text, duration).show() }
        // From another thread the toast is posted and appears only once the main thread reaches
        // it.
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else mainHandler.post(action)
    }
}
