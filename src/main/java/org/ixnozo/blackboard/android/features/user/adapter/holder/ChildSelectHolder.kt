/*
 * Binds one Student row of a single-choice child list, showing the avatar, the name, a
 * classroom-count line and a checkbox. The checkbox is checked only when the row's adapter
 * position equals the stored selectedPosition. A click on the row only reports its position to the
 * SelectionListener, so the check mark moves only after setSelectedPosition is called and bind
 * runs again.
 */
package org.ixnozo.blackboard.android.features.user.adapter.holder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.logic.model.classroom.Student

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.extensions.onClick
import org.ixnozo.blackboard.android.features.user.adapter.SelectableChildListAdapter
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class ChildSelectHolder(itemView: View, private val onItemClick: SelectableChildListAdapter.SelectionListener)
    : RecyclerView.ViewHolder(itemView) {
    fun bind(bean: Student) = with(itemView) {
        ImageLoaderUtils.loadImage(context, bean.avatar, findViewById<AvatarImageView>(R.id.ivAvatar), R.drawable.img_people)
        findViewById<TextView>(R.id.tvChildName).text = bean.name
        // A positive classCount fills the count into the join_classroom_count format; zero or less
        // shows the no-classroom text instead.
        findViewById<TextView>(R.id.classDesc).text = if (bean.classCount > 0) {
            context.resources.getString(R.string.join_classroom_count, bean.classCount)
        } else {
            context.resources.getString(R.string.there_is_no_classroom)
        }
        // selectedPosition starts at 0, so the row at position 0 shows as checked until
        // setSelectedPosition stores another value.
        findViewById<CheckBox>(R.id.cbLeft).isChecked = selectedPosition != null && selectedPosition == adapterPosition
        this@with.onClick {
            // adapterPosition is read when the click happens rather than at bind time, so it
            // reflects the row's current place in the list.
            onItemClick.onSelected(adapterPosition)
        }
    }

    private var selectedPosition: Int? = 0

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }
}
