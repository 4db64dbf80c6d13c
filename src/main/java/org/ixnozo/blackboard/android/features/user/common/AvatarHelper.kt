/*
 * Prepares and loads user avatars for single image views and for a MultiAvatarVIew group.
 * bindAvatars trims the user list with limitUsers, which may append a sentinel user. loadAvatar
 * then maps that sentinel to a placeholder icon, blank data to a default image, and anything else
 * to a remote load.
 */
package org.ixnozo.blackboard.android.features.user.common

import android.widget.ImageView
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.commom.ImageLoader
import org.ixnozo.blackboard.android.ui.widget.commom.MultiAvatarVIew
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class AvatarHelper {

    /**
     * Default cap used by the one-argument limitUsers; setMaxAvatarCount changes it for later
     * calls.
     */
    private var maxAvatarCount = 4

    fun loadAvatar(
        user: User, imageView: ImageView,
        placeholder: Int
    ) {
        // Matches the sentinel id that limitUsers gives its extra entry.
        if (user.id == "MORE_USER_ID") {
            ImageLoaderUtils.setDrawableResource(placeholder, imageView)
        } else if (user.id.isBlank() || user.avatar.isBlank()) {
            ImageLoaderUtils.setDrawableResource(R.drawable.img_people, imageView)
        } else {
            val context = imageView.context
            ImageLoaderUtils.loadAvatar(context, user.avatar, imageView)

        }
    }

    fun loadAvatar(user: User, imageView: ImageView) {
        loadAvatar(user, imageView, R.drawable.icon_20px_more_round)
    }


    fun limitUsers(list: List<User>, count: Int): List<User> {

        // With 6 users and count 4 the result holds the first 4 plus the sentinel, 5 entries in
        // all; with 4 users it is a copy of all 4 and has no sentinel.
        val subList = if (list.size > count) list.subList(0, count)
        else list

        val userList = ArrayList(subList)
        // A truncated list gets an extra placeholder entry shown as the "more" icon.
        if (list.size > count) {
            userList.add(User().apply{
                id = "MORE_USER_ID"
            })

        }
        return userList
    }

    fun setMaxAvatarCount(maxAvatarCount: Int) {
        this.maxAvatarCount = maxAvatarCount
    }

    fun limitUsers(list: List<User>): List<User> {
        return limitUsers(list, maxAvatarCount)
    }

    fun bindAvatars(list: List<User>, multiAvatarVIew: MultiAvatarVIew) {
        multiAvatarVIew.setImages(limitUsers(list))
                .bindImages(object : ImageLoader {
                    override fun <T : Any?> load(imageView: ImageView, t: T) {
                        (t as? User)?.let {
                            loadAvatar(it, imageView)
                        }
                    }

                })
    }

    companion object
}
