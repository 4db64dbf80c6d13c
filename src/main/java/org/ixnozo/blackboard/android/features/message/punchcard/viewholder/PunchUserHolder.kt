/*
 * Binds one user row of a punch-card list and forwards taps on it. The constructor hooks a click
 * on the root layout that passes the adapter position and the User last given to bindData, so
 * bindData must run before any click. bindData sets the name, the punch title, an optional
 * trailing "full" icon and the avatar.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.loadAvatar

class PunchUserHolder(itemView: android.view.View, private val callback: ItemClickListener<User>?) : RecyclerView.ViewHolder(itemView) {

    /**
     * Fetched once per holder through the skin resources and reused on every bind.
     */
    private val fullIcon: Drawable = SkinResources.getInstance().getDrawable(R.drawable.icon_full)
    private lateinit var user: User

    init {
        itemView.findViewById<ConstraintLayout>(R.id.rootCl).setOnClickListener {
            EventDispatcher.onViewClick(it)
            callback?.onItemClick(it, adapterPosition, user)
        }
    }


    fun bindData(bean: User, punchTitle: String, isFull: Boolean) {
        user = bean
        itemView.findViewById<TextView>(R.id.userNameTv).text = bean.displayName
        itemView.findViewById<TextView>(R.id.punchTitleTv).text = punchTitle

        if (isFull) {
            // setCompoundDrawables draws a drawable at its bounds, so the bounds are first set to
            // its minimum size.
            fullIcon.setBounds(0, 0, fullIcon.minimumWidth, fullIcon.minimumHeight)
            itemView.findViewById<TextView>(R.id.userNameTv).compoundDrawablePadding = com.app.hubert.guide.util.ScreenUtils.dp2px(itemView.context, 6)
            itemView.findViewById<TextView>(R.id.userNameTv).setCompoundDrawables(null, null, fullIcon, null)
        } else {
            // Clearing the drawables keeps a recycled row from showing an earlier user's icon.
            itemView.findViewById<TextView>(R.id.userNameTv).setCompoundDrawables(null, null, null, null)
        }

        itemView.context.loadAvatar(bean.avatar, itemView.findViewById<AvatarImageView>(R.id.userIv))
    }
}
