package com.common.module.view.floatingview

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * The app's one floating view, shown over the content of the current activity.
 */
class FloatingMagnetManager private constructor() {

    private var floatingView: View? = null

    /**
     * Takes the floating view off the activity's content, if it is shown there.
     */
    fun detach(activity: Activity) {
        val view = floatingView ?: return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (view.parent === content) {
            content.removeView(view)
        }
    }

    companion object {
        @JvmStatic
        val instance = FloatingMagnetManager()
    }
}
