/*
 * Binds a footer row that shows an expansion count. When tapped, it passes the bound item's
 * expansionType to the listener's setSelectedCount. bind stores the ContactExpansion used by that
 * click, so it must run before any tap. The title is a span that joins two string resources around
 * the size; the size is padded with spaces and set in the number typeface.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.growth.callback.OnMemberSelectListener
import org.ixnozo.blackboard.android.model.ContactExpansion
import org.ixnozo.blackboard.android.utils.SpanUtils

class ExpansionHolder(itemView: View, private val listener: OnMemberSelectListener?) : RecyclerView.ViewHolder(itemView) {

    private lateinit var contactExpansion: ContactExpansion

    init {
        itemView.setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            listener?.setSelectedCount(contactExpansion.expansionType)
        }
    }

    fun bind(bean: ContactExpansion) {
        contactExpansion = bean
        itemView.findViewById<TextView>(R.id.tv_title).text = SpanUtils()
                .append(MainApplication.getApplication().getString(R.string.show_all_classroom1))
                .append(" " + bean.expansionSize + " ").setTypeface(AndroidUtilities.getNumberTypeFace())
                .append(MainApplication.getApplication().getString(R.string.show_all_classroom2))
                .build()
    }

}
