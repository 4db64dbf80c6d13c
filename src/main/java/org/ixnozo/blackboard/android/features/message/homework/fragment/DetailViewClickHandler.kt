package org.ixnozo.blackboard.android.features.message.homework.fragment

import android.view.View
import com.ixravel.hunter.library.event.EventDispatcher

// Click listener for the detail mask; it only reports the click.
internal class DetailViewClickHandler : View.OnClickListener {
    override fun onClick(v: View) {
        EventDispatcher.onViewClick(v)
    }

    companion object {
        internal val INSTANCE = DetailViewClickHandler()
    }
}
