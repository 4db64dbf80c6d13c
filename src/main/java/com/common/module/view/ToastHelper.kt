/*
 * Forwards every alias to the top-level ToastUtils object, so the empty-text and main-thread
 * handling of that object applies to each call. The nested ToastUtils object repeats some of the
 * same aliases for callers that name it through ToastHelper. It also adds a variant that picks the
 * toast length from a time in milliseconds.
 */
package com.common.module.view

import androidx.annotation.StringRes

/**
 * The toast calls under the names the app uses; all go through [com.common.module.view.ToastUtils].
 */
object ToastHelper {

    @JvmStatic
    fun show(text: CharSequence?) = com.common.module.view.ToastUtils.show(text)

    @JvmStatic
    fun show(@StringRes resId: Int) = com.common.module.view.ToastUtils.show(resId)

    /**
     * duration goes to Toast unchanged, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    @JvmStatic
    fun show(@StringRes resId: Int, duration: Int) = com.common.module.view.ToastUtils.show(resId, duration)

    @JvmStatic
    fun showToast(text: CharSequence?) = com.common.module.view.ToastUtils.show(text)

    @JvmStatic
    fun showToast(@StringRes resId: Int) = com.common.module.view.ToastUtils.show(resId)

    @JvmStatic
    fun showShort(text: CharSequence?) = com.common.module.view.ToastUtils.show(text)

    @JvmStatic
    fun showShort(@StringRes resId: Int) = com.common.module.view.ToastUtils.show(resId)

    @JvmStatic
    fun showText(text: CharSequence?) = com.common.module.view.ToastUtils.show(text)

    @JvmStatic
    fun showRes(@StringRes resId: Int) = com.common.module.view.ToastUtils.show(resId)

    /**
     * Shares its name with the top-level object, which is why every call here spells out the full
     * package. showDurationToast turns 2000 ms or less into LENGTH_SHORT and, for example, 2500
     * into LENGTH_LONG.
     */
    object ToastUtils {

        @JvmStatic
        fun show(text: CharSequence?) = com.common.module.view.ToastUtils.show(text)

        @JvmStatic
        fun show(@StringRes resId: Int) = com.common.module.view.ToastUtils.show(resId)

        @JvmStatic
        fun show(@StringRes resId: Int, duration: Int) = com.common.module.view.ToastUtils.show(resId, duration)

        @JvmStatic
        fun showToast(text: CharSequence?) = com.common.module.view.ToastUtils.show(text)

        @JvmStatic
        fun showToast(@StringRes resId: Int) = com.common.module.view.ToastUtils.show(resId)

        /**
         * @param millis how long the text stays; up to 2 s a short toast, else a long one
         */
        @JvmStatic
        fun showDurationToast(text: CharSequence?, millis: Int) =
            com.common.module.view.ToastUtils.showText(text,
                if (millis > 2000) android.widget.Toast.LENGTH_LONG else android.widget.Toast.LENGTH_SHORT)
    }
}
