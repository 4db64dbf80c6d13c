/*
 * Binds survey image-question answers into list rows, each showing the sender (or an anonymous
 * placeholder) and a grid of the answer's images. A grid's listener is created on the first bind
 * and kept afterwards. Later binds only swap its image list, so a recycled row draws the current
 * item's images. Tapping an image builds a filtered copy of the list and opens the image pager at
 * the tapped position.
 */
package org.ixnozo.blackboard.android.features.message.survey.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talroro.imageloader.ImageLoader
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.User
import com.ixravel.logic.model.survey.ImageDetail
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.ui.widget.SimpleGridImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class ImageQuestionDetailAdapter(private val anonymous: Boolean, list: List<ImageQuestionDetailAdapter.DetailWrapper>?)
    : BaseQuickAdapter<ImageQuestionDetailAdapter.DetailWrapper, BaseViewHolder>(R.layout.item_image_question_detail, list) {
    /**
     * sender is mutable and detail may be null; a null detail, or a null images field, gives the
     * row an empty grid.
     */
    data class DetailWrapper(var sender: User?, val detail: ImageDetail?)

    override fun convert(helper: BaseViewHolder?, item: DetailWrapper?) {
        val senderAvatarView = helper?.getView(R.id.avatar) as AvatarImageView?
        if (anonymous) {
            senderAvatarView?.setImageResource(R.drawable.system_default_round)
            helper?.setText(R.id.sender_name, mContext.getString(R.string.anonymous))
        }
        else {
            ImageLoaderUtils.loadAvatar(mContext, item?.sender?.avatar, senderAvatarView)
            helper?.setText(R.id.sender_name, item?.sender?.displayName)
        }

        /**
         * A null item, detail or image list falls back to an empty list, so the grid is told to
         * show zero images.
         */
        val images = item?.detail?.images ?: ArrayList<Image>()
        val grid = helper?.getView(R.id.grid_imageView) as SimpleGridImageView?
        val listener = grid?.onSimpleGridImageListener
        /**
         * Recycled holders keep their grid listener, so it is reused and retargeted. The cast
         * assumes nothing else has set a listener of a different type on this grid.
         */
        if (listener == null) {
            grid?.onSimpleGridImageListener = SimpleGridImageListener(images)
        }
        else {
            (listener as SimpleGridImageListener).images = images
        }
        /**
         * This runs after the listener's list is updated, so the grid's bind callbacks read this
         * item's images and not the previous row's.
         */
        grid?.setImageCount(images.size)
    }

    inner class SimpleGridImageListener(imageList: List<Image>) : SimpleGridImageView.OnSimpleGridImageListener {
        var images: List<Image> = imageList

        override fun createImageView(context: Context): ImageView {
            return ImageView(context)
        }

        override fun onBindImageView(position: Int, imageView: ImageView) {
            // position is expected to be below the count passed to setImageCount, which is the
            // size of this same list.
            val image = images[position]
            ImageLoader.getInstance().loadWithPlaceholder(
                    imageView.context, image.thumbnail, R.drawable.img_party_logo, imageView)
        }

        override fun onImageClick(position: Int, imageView: ImageView) {
            val context = imageView.context
            val list = ArrayList<Image>()
            // Iterates over a copy, so replacing images during the loop does not affect this pass.
            for (image in ArrayList(images)) {
                var url = image.original
                var thumbnail = image.thumbnail
                var preview = ""
                var size = 0L
                // Preview and size are kept only together: without a preview the pager gets an
                // empty preview and size 0.
                if (!StringHelper.isEmpty(image.preview)) {
                    preview = image.preview
                    size = image.size
                }
                // A non-http original blanks every field, for example a local path becomes
                // Image("", "", "", 0). It is still added, so list indices keep matching the
                // tapped position.
                if (!StringHelper.isHttpUrl(url)) {
                    url = ""
                    thumbnail = ""
                    preview = ""
                    size = 0L
                }
                list.add(Image(url, thumbnail, preview, size))
            }
            ImagePagerActivity.startAtWithOptions(context, list, position, R.drawable.img_party_logo)
        }
    }
}
