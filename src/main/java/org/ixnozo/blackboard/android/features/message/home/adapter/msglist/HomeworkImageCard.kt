/*
 * Binds a homework card that may carry audio, a video and images, after the base delegate's shared
 * binding. Each media view is shown or hidden from the message's own flags, and only the kinds
 * present are bound. Images get three columns when a video sits beside them and the delegate's
 * default layout otherwise.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * <p>
 * 作业图片（支持`IMAGE`,以及`VIDEO_IMAGE`）
 *
 */
@ItemProviderTag(
    viewType = 220,
    layout = R.layout.item_msg_card_homework_image
)
class HomeworkImageCard : HomeworkMessageDelegate() {
    override fun convert(holder: BaseViewHolder?, data: Message?, position: Int) {
        super.convert(holder, data, position)

        // The superclass call runs before this guard, so a null message still gets the base
        // binding but nothing media-specific.
        data ?: return

        // Handle audio content.
        holder?.setGone(R.id.audio, data.hasAudio())
        if (data.hasAudio()) {
            bindAudio(data.messageAudio, data, holder)
        }

        // setGone shows the view when the flag is true and sets it GONE otherwise, so the image
        // area appears only for messages with images.
        holder?.setGone(R.id.image, data.hasImages())

        // Handle video content.
        holder?.setGone(R.id.video, data.hasVideo())
        if (data.hasVideo()) {
            bindVideo(
                video = data.messageVideo,
                fallbackImage = true,
                holder
            )

            // When video and images are both present, we show at most 3
            // images.
            if (data.hasImages()) {
                bindImages(
                    images = data.messageImages,
                    openPager = true,
                    helper = holder,
                    columnCount = 3
                )
            }
        } else {
            // Only images: use the default display count.
            if (data.hasImages()) {
                bindImages(
                    images = data.messageImages,
                    openPager = true,
                    helper = holder
                )
            }
        }
    }
}
