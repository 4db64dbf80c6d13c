/*
 * Binds one teacher or member row. It loads the avatar, shows the display name and subject, tags
 * managers with an icon beside the name, and opens the member info screen on click. The click also
 * calls the optional listener and records a statistics event.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.common.module.skin.SkinResources
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.User
import com.ixravel.logic.statistics.StatisticTracker

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.extensions.onClick
import org.ixnozo.blackboard.android.features.classroom.activity.ClassMemberInfoActivity
import org.ixnozo.blackboard.android.features.classroom.adapter.AddressBookAdapter
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        user: User,
        activity: Activity,
        selfRole: Classroom.Role,
        classroomId: String,
        listener: AddressBookAdapter.ActionListener?
    ) {
        ImageLoaderUtils.loadAvatar(
            itemView.context,
            user.avatar,
            itemView.findViewById<AvatarImageView>(R.id.iv_avatar)
        )

        itemView.findViewById<TextView>(R.id.tv_name).text = user.displayName

        // A null or empty subject shows the fixed "subject not set" string instead.
        val subject = user.subject
        itemView.findViewById<TextView>(R.id.tv_subject).text =
            if (subject.isNullOrEmpty()) itemView.context.getString(R.string.class_subject_not_set)
            else subject

        // The else branch clears the icon because RecyclerView reuses holders, so an earlier row's
        // tag would otherwise stay on the view.
        if (user.classroomRole === Classroom.Role.MANAGER) {
            var icon = SkinResources.getInstance().getDrawable(R.drawable.icon_tag_administrator)
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size. The !! throws if the skin lookup returns null.
            icon!!.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
            itemView.findViewById<TextView>(R.id.tv_name).setCompoundDrawables(null, null, icon, null)
        } else {
            itemView.findViewById<TextView>(R.id.tv_name).setCompoundDrawables(null, null, null, null)
        }

        itemView.onClick {
            // The last argument tells the screen whether this row is the signed-in user.
            ClassMemberInfoActivity.start(
                activity,
                selfRole,
                user,
                classroomId,
                user.id == Myself.get().userId
            )
            listener?.onAction()

            StatisticTracker.trackEvent(
                "", null, null, null,
                itemView.context.getString(R.string.view_teacher_20075_12)
            )
        }
    }
}
