/*
 * Binds one classroom member row: avatar, display name and a role label chosen from the member's
 * classroom role. Taps on the row go to the member click callback with the bound user.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.adapter.ClassMemberAdapter
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class UserItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(user: User, listener: ClassMemberAdapter.OnMemberClickListener?) {

        ImageLoaderUtils.loadAvatar(itemView.context, user.avatar, itemView.findViewById<AvatarImageView>(R.id.iv_avatar))
        itemView.findViewById<TextView>(R.id.tv_name).text = user.displayName
        // ADMIN, MANAGER and SPEAKABLE each map to their own label string; every other role falls
        // to else.
        when (user.classroomRole) {
            Classroom.Role.ADMIN -> itemView.findViewById<TextView>(R.id.tv_role).setText(R.string.be_a_teacher)
            Classroom.Role.MANAGER -> itemView.findViewById<TextView>(R.id.tv_role).setText(R.string.admin)
            Classroom.Role.SPEAKABLE -> itemView.findViewById<TextView>(R.id.tv_role).setText(R.string.speaker_member)
            else -> itemView.findViewById<TextView>(R.id.tv_role).text = ""
        }

        // A new listener that captures this user is set on each bind, so a recycled row reports
        // its current member.
        itemView.setOnClickListener(UserClickListener(listener, user))
    }

    /**
     * Logs the view click first, then calls the member callback if a listener exists.
     */
    private class UserClickListener(private val listener: ClassMemberAdapter.OnMemberClickListener?, private val user: User) : View.OnClickListener {
        override fun onClick(v: View?) {
            EventDispatcher.onViewClick(v)
            listener?.onMemberClick(user)
        }

    }
}
