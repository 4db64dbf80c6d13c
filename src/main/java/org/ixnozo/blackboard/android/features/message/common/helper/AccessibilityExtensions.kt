package org.ixnozo.blackboard.android.features.message.common.helper

import android.view.View
import com.common.module.region.DensityUtils

/** Sets this view's accessibility text from a string resource, resolved in the view's own context. */
fun View.setAccessibilityDescription(textResId: Int) {
    contentDescription = DensityUtils.getString(context, textResId)
}
