package org.ixnozo.blackboard.android.features.message.common.helper

import android.view.View
import androidx.annotation.StringRes

object ViewHelper {

    /** Sets the view's content description (read by screen readers) from a string resource. */
    @JvmStatic
    fun setDescriptionFromRes(view: View, @StringRes resId: Int) {
        view.contentDescription = view.context.getString(resId)
    }
}
