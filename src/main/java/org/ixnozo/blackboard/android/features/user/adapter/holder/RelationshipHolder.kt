/*
 * Fills one row for a related user: divider, avatar, a partly masked mobile number and the
 * relation's description.
 */
package org.ixnozo.blackboard.android.features.user.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class RelationshipHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: User, showBottomLine: Boolean) {
        //设置列表底部的分隔线是否显示
        itemView.findViewById<View>(R.id.ivBottomLine).visibility = if (showBottomLine) View.VISIBLE else View.GONE
        // The avatar loads into the AvatarImageView from bean.avatar; the text fields below are
        // set regardless of that load.
        ImageLoaderUtils.loadAvatar(itemView.context, bean.avatar, itemView.findViewById<AvatarImageView>(R.id.ivAvatar))
        // Masks characters 3 to 6, e.g. "13812345678" becomes "138****5678". A mobile with
        // fewer than 7 characters is shown as is.
        itemView.findViewById<TextView>(R.id.tvItemRelationshipPhone).text =
            if (bean.mobile.length >= 7) bean.mobile.replaceRange(3, 7, "****") else bean.mobile
        // Shows the relation's desc text, not the relation value itself.
        itemView.findViewById<TextView>(R.id.tvRelationship).text = bean.relation.desc
    }
}
