/*
 * Binds one Student row of a multi-select list. The caller's shared students list holds the
 * current selection. bind shows the avatar as an image or as a default built from the name, then
 * the name and the class count, and checks the box when students contains bean. Each click toggles
 * the row's membership in the list, allowing at most two entries. It then tells the listener
 * whether exactly two are selected.
 */
package org.ixnozo.blackboard.android.features.user.adapter.holder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.classroom.Student

import java.util.ArrayList

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.user.adapter.ChildListAdapter
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

/**
 * students is changed in place by clicks, so all holders given the same list share one selection;
 * contains and remove depend on how Student defines equality.
 */
class StudentSelectHolder(itemView: View, val students: ArrayList<Student>, private val listener: ChildListAdapter.ItemChooseListener?) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: Student) = with(itemView) {
        if (StringUtils.isNotEmpty(bean.avatar)) {
            ImageLoaderUtils.loadImage(itemView.context, bean.avatar, findViewById<AvatarImageView>(R.id.ivAvatar), R.drawable.img_people)
        } else {
            itemView.findViewById<AvatarImageView>(R.id.ivAvatar).setupDefaultAvatar(bean.name)
        }
        findViewById<TextView>(R.id.tvChildName).text = bean.name
        findViewById<TextView>(R.id.classDesc).text = if (bean.classCount > 0) {
            context.resources.getString(R.string.join_classroom_count, bean.classCount)
        } else {
            context.resources.getString(R.string.there_is_no_classroom)
        }

        // The check state comes from the shared list each time the row is bound, not from the
        // view, so a recycled view shows the right state.
        findViewById<CheckBox>(R.id.cbLeft).isChecked = students.contains(bean)

        setOnClickListener {
            EventDispatcher.onViewClick(it)
            // The checkbox state is used as the selection flag, so it must match whether bean is
            // in students; bind sets it from students for each bound row.
            if (findViewById<CheckBox>(R.id.cbLeft).isChecked) {
                findViewById<CheckBox>(R.id.cbLeft).isChecked = false
                // Unchecking removes bean even when the list was full, so a third row can be
                // picked after that.
                students.remove(bean)

            } else {
                // At most two students can be selected
                if (students.size < 2) {
                    findViewById<CheckBox>(R.id.cbLeft).isChecked = true
                    students.add(bean)
                }
            }
            // Example: with one student selected, clicking an unchecked row adds it, the size
            // becomes 2 and onItemChoose(true) is called; a later click on a third row leaves the
            // list unchanged but still reports true.
            if (students.size == 2) {
                listener?.onItemChoose(true)
            } else {
               listener?.onItemChoose(false)
            }

        }
    }
}
