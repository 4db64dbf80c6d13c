/*
 * Binds the row that stands for the current user alone: a fixed title from the
 * only_visible_yourself string, the user's own avatar from Myself, and a checkbox. The holder does
 * not store the checked state; the caller passes it into bind each time. A tap reports
 * clearSelection to the listener. This holder keeps no bound item, so its click does not depend on
 * bind having run.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.growth.callback.OnMemberSelectListener
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class MyselfHolder(itemView: View, private val listener: OnMemberSelectListener?) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            listener?.clearSelection()
        }
    }

    /**
     * selected picks the checked or empty checkbox, and the title and avatar are rewritten on
     * every bind.
     */
    fun bind(selected: Boolean) {
        itemView.findViewById<TextView>(R.id.tv_class_name).text = MainApplication.getApplication().getString(R.string.only_visible_yourself)

        val context = MainApplication.getApplication()
        val myself = Myself.get()
        ImageLoaderUtils.loadAvatar(context, myself.avatar, itemView.findViewById<AvatarImageView>(R.id.iv_studentPortrait))
        if (selected) {
            itemView.findViewById<ImageView>(R.id.iv_chooseStatus).setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox_select))
        } else {
            itemView.findViewById<ImageView>(R.id.iv_chooseStatus).setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox))
        }
    }

}
