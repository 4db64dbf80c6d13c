/*
 * Binds one class member row: the avatar, a name line taken from the user's relation description,
 * and a tag icon for speakable members. Tapping the row opens the member info screen. The tap
 * passes the viewer's own role, the classroom id and whether the member is the signed-in user. It
 * then notifies the optional listener and records a statistics event.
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
import org.ixnozo.blackboard.android.extension.onThrottledClick
import org.ixnozo.blackboard.android.features.classroom.activity.ClassMemberInfoActivity
import org.ixnozo.blackboard.android.features.classroom.adapter.AddressBookAdapter
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class MemberViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView){

    fun bind(user: User, activity: Activity, selfRole: Classroom.Role, classroomId: String, listener: AddressBookAdapter.ActionListener?){
        ImageLoaderUtils.loadAvatar(itemView.context, user.avatar, itemView.findViewById<AvatarImageView>(R.id.iv_avatar))
        itemView.findViewById<TextView>(R.id.tv_name).text = user.relation.desc
        // Only SPEAKABLE members get the trailing tag drawable.
        if(user.classroomRole === Classroom.Role.SPEAKABLE){
            val draw = SkinResources.getInstance().getDrawable(R.drawable.icon_tag_cadre)
            // setCompoundDrawables draws using the drawable's bounds, so they must be set first or
            // the icon would not appear at its natural size.
            draw.setBounds(0, 0, draw.minimumWidth, draw.minimumHeight)
            itemView.findViewById<TextView>(R.id.tv_name).setCompoundDrawables(null, null, draw, null)
        } else {
            // Clears the icon explicitly so that a recycled row that showed a speakable member
            // does not keep the tag.
            itemView.findViewById<TextView>(R.id.tv_name).setCompoundDrawables(null, null, null, null)
        }
        itemView.onThrottledClick {
            // Compares the member's id with the signed-in user's id, so opening your own entry
            // passes isSelf as true.
            val isSelf: Boolean = user.id == Myself.get().getUserId()
            ClassMemberInfoActivity.start(activity, selfRole, user, classroomId, isSelf)
            listener?.onAction()
            StatisticTracker.trackEvent("", null, null, null, itemView.context.getString(R.string.view_parent_20075_13))
        }
    }

}
