/*
 * Binds one Student to a list row and forwards row clicks. The click handler is set once when the
 * holder is created, and bind fills the avatar, name and classroom-count views each time the row
 * is reused.
 */
package org.ixnozo.blackboard.android.features.user.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.classroom.Student
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.user.adapter.StudentAdapter.OnItemClickListener
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class StudentViewHolder(itemView: View, listener: OnItemClickListener?) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            // The position is read when the click happens, so the listener gets the row's current
            // adapter position rather than the one at creation.
            listener?.onItemClick(adapterPosition)
        }
    }

    fun bind(bean: Student) {
        // Without an avatar URL, a default avatar is drawn from the name, using an empty string
        // when the name is null.
        if (StringUtils.isEmpty(bean.avatar)) {
            itemView.findViewById<AvatarImageView>(R.id.itemChildIcon)
                    .setupDefaultAvatar(bean.name ?: "")
        } else {
            ImageLoaderUtils.loadAvatar(itemView.context, bean.avatar, itemView.findViewById(R.id.itemChildIcon))
        }

        itemView.findViewById<TextView>(R.id.itemChildName).text = bean.name

        itemView.findViewById<TextView>(R.id.itemChildClassName).text =
                if (bean.classCount == 0) {
                    itemView.context.getString(R.string.there_is_no_classroom)
                } else {
                    itemView.context.getString(R.string.join_classroom_count, bean.classCount)
                }
    }
}
