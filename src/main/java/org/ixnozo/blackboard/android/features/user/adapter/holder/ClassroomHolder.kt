/*
 * Fills one classroom row: its bottom divider, class logo, class name, and a line with teacher and
 * class number.
 */
package org.ixnozo.blackboard.android.features.user.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.Classroom
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.ClassLogoImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class ClassroomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    fun bind(bean: Classroom, showBottomLine: Boolean) {
        //设置列表底部的分隔线是否显示
        itemView.findViewById<View>(R.id.ivBottomLine).visibility = if (showBottomLine) View.VISIBLE else View.GONE
        // Loads the image for bean.badgeId into the logo view, passing img_class along as its
        // drawable resource.
        ImageLoaderUtils.loadImage(
            itemView.context,
            bean.badgeId, itemView.findViewById<ClassLogoImageView>(R.id.ivClassLogo), R.drawable.img_class
        )
        itemView.findViewById<TextView>(R.id.tvClassroomName).text = bean.name
        // Formats teacher_class_number with the teacher name as the first argument and the class
        // number as the second.
        itemView.findViewById<TextView>(R.id.teacherAndClass).text = itemView.context.getString(
            R.string.teacher_class_number, bean.teacherName, bean.classNo
        )
    }
}
