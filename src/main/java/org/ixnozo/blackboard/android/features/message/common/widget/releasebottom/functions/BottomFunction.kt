/*
 * Base class for bottom-bar entries. It holds icon, name and title resources plus an optional view
 * factory or click action, which each subclass shown sets in its init; release is an empty hook
 * that subclasses may override.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

open class BottomFunction(
    @DrawableRes val iconRes: Int = 0,
    val funcName: String = "",
    @StringRes val titleRes: Int,
    var viewFactory: ViewFactory? = null,
    var clickAction: ClickAction? = null
) {
    interface ViewFactory {
        fun createView(container: ViewGroup): View
    }

    interface ClickAction {
        fun onClick4(context: Context)
    }

    open fun release() {
    }

    companion object
}
