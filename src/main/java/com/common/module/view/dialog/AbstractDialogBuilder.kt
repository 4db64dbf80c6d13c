/*
 * Holds the title, title style, cancelable flag and show/dismiss listeners shared by concrete
 * dialog builders, and gives subclasses read access through protected getters. Each setter stores
 * its value and returns build(), so a subclass whose build() returns itself, with T as its own
 * type, gets a chainable builder.
 */
package com.common.module.view.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes

abstract class AbstractDialogBuilder<T>(private val context: Context) {
    private var title: String? = null
    private var titleStyle: ContentStyle? = null
    private var cancelable = true
    private var showListener: DialogInterface.OnShowListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    fun getContext2() = context
    protected fun getTitle() = title
    protected fun getTitleStyle() = titleStyle
    protected fun getShowListener() = showListener
    protected fun getDismissListener() = dismissListener
    protected fun isCancelable() = cancelable
    /**
     * Resolves the string resource at once with the stored context, so the builder keeps the text,
     * not the id.
     */
    fun setTitle(@StringRes titleResId: Int): T = setTitle(context.resources.getString(titleResId))
    fun setTitle(title: String?): T {
        this.title = title
        return build()
    }
    fun setCancelable(cancelable: Boolean): T {
        this.cancelable = cancelable
        return build()
    }
    fun setOnShowListener(onShowListener: DialogInterface.OnShowListener): T {
        this.showListener = onShowListener
        return build()
    }
    abstract fun build(): T
}
