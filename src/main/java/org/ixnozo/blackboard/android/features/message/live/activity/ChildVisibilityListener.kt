package org.ixnozo.blackboard.android.features.message.live.activity

import android.view.View
import android.widget.ImageView
import org.ixnozo.blackboard.android.R

/**
 * The child page's visibility hook: shows or hides the raise-hand button of the live screen.
 */
class ChildVisibilityListener(private val activity: LiveActivity) : ((Boolean) -> Unit) {
    override fun invoke(visible: Boolean) {
        activity.findViewById<ImageView>(R.id.iv_hand).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
