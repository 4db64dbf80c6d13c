/*
 * Loads the avatar images for the in-progress card's participant strip. Each string item is passed
 * with the bound message to MessageUiFieldHelper to get an avatar address, which ImageLoaderUtils
 * loads into the target view using the provider's context.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.message.common.helper.MessageUiFieldHelper
import org.ixnozo.blackboard.android.ui.widget.commom.ImageLoader
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class AvatarImageLoader ( val  remainTimeView :TextView?, val progressBar:ProgressBar?, val actionView:TextView?, val provider:PunchProcessCardProvider, val holder:BaseViewHolder?, val message: Message):ImageLoader{

    override fun <T> load(imageView: ImageView, item: T?) {

        // Items that are not strings are ignored and leave the ImageView unchanged. A null avatar
        // result is passed on as an empty string instead.
        if (item is String) {
            val joinUserAvatar = MessageUiFieldHelper.getJoinUserAvatar(item, message)
            ImageLoaderUtils.loadAvatar(provider.mContext, joinUserAvatar ?: "", imageView)
        }

    }

}
