/*
 * Shows a row of user avatars with a count of today's punch-ins. bindUsers copies the given users
 * into a private list, and the whole-row click handler passes that list to the listener, so a
 * click reports the users from the latest bind. MultiAvatarVIew does the image loading through an
 * ImageLoader callback that fills each slot from a User's avatar.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.ui.widget.commom.ImageLoader
import org.ixnozo.blackboard.android.ui.widget.commom.MultiAvatarVIew
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class PunchCardAvatarHolder(itemView: View, listener: ItemClickListener<List<User>>?) : RecyclerView.ViewHolder(itemView) {
    /**
     * The click lambda holds this one instance, so each bind clears and refills it and the handler
     * sees the new contents.
     */
    private val userList = arrayListOf<User>()

    init {
        listener?.let {
            itemView.setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                it.onItemClick(v, adapterPosition, userList)
            }
        }
    }

    fun bindUsers(users: List<User>) {
        userList.clear()
        userList.addAll(users)
        itemView.findViewById<MultiAvatarVIew>(R.id.multiAvatarView).setImages(userList).bindImages(object : ImageLoader {
            override fun <T> load(imageView: ImageView, any: T) {
                // Items that are not Users get no image, and a null avatar is passed on as an
                // empty string.
                if (any is User) {
                    ImageLoaderUtils.loadAvatar(itemView.context, any.avatar ?: "", imageView)
                }
            }
        })
        // The count uses the incoming list's size, which matches userList after the copy above.
        itemView.findViewById<TextView>(R.id.punchCardContentTv).text = itemView.context.getString(R.string.punch_card_today_count, users.size)
    }
}
