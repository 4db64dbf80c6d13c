package org.ixnozo.blackboard.android.features.message.common.helper

import android.view.View

/** Sets this view's accessibility text from a string resource, as AccessibilityHelper.setDescriptionFromRes does. */
fun View.setAccessibilityDescription(textResId: Int) = AccessibilityHelper.setDescriptionFromRes(this, textResId)
