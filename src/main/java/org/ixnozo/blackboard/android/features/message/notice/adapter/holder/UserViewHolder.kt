/*
 * Binds a User into a list row by loading the user's avatar image and showing their display name.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talroro.imageloader.ImageLoader
import com.common.module.skin.SkinResources
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView

class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: User) {
        // The placeholder drawable is fetched through the skin provider rather than directly from
        // resources, and is passed along with the avatar URL to the loader.
        ImageLoader.getInstance().loadWithDrawablePlaceholder(itemView.context, bean.avatar, SkinResources.getProvider().getDrawable2(R.drawable.img_people), itemView.findViewById<AvatarImageView>(R.id.avatarImageView))
        itemView.findViewById<TextView>(R.id.nameTv).text = bean.displayName
    }

}
