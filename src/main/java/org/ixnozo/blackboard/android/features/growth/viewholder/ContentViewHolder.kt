/*
 * Binds the main content row of a growth record thread: the author avatar and span text built by
 * CommentSpanBuilder. In that text, an ImageClickSpan hands the bound GrowthCommentHolder to the
 * caller's callback. Clicks and long clicks on the text go to an OnItemOperationListener with the
 * wrapper last passed to bindContent. bindContent must run first, because that field is lateinit.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.callback.OnItemOperationListener
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthCommentHolder
import org.ixnozo.blackboard.android.features.growth.support.CommentSpanBuilder
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.ui.widget.movement.SpanLinkMovementMethod
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class ContentViewHolder(itemView: View, listener: OnItemOperationListener<GrowthCommentHolder>?) : BaseViewHolder(itemView) {

    private lateinit var commentWrapper: GrowthCommentHolder
    private var titleColor: String = ""
    private var neighborColor: String = ""

    init {
        PopupMenu.trackTouchPosition(itemView.findViewById<TextView>(R.id.tv_target))

        // If rootRl already has margin params, that same object gets bottomMargin 0 and is also
        // set on itemView; otherwise a new MATCH_PARENT by WRAP_CONTENT set with no bottom margin
        // is used.
        val params = itemView.findViewById<RelativeLayout>(R.id.rootRl).layoutParams
        val marginLayoutParams = (params as? ViewGroup.MarginLayoutParams) ?: ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        marginLayoutParams.bottomMargin = 0
        itemView.layoutParams = marginLayoutParams

        // Same alpha stripping as in CommentViewHolder: 0xFF333333 gives "#333333".
        titleColor = "#" + Integer.toHexString(SkinResources.getInstance().getColor2(R.color.com_title_color)).substring(2)//颜色是8位数-ffffffff
        neighborColor = "#" + Integer.toHexString(SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color)).substring(2)//颜色是8位数-ffffffff

        if (listener != null) {
            itemView.findViewById<TextView>(R.id.tv_target).setOnClickListener {
                listener.onItemClick(it, adapterPosition, commentWrapper)
            }
            itemView.findViewById<TextView>(R.id.tv_target).setOnLongClickListener {
                listener.onItemLongClick(it, adapterPosition, commentWrapper)
            }
        }
    }

    fun bindContent(bean: GrowthCommentHolder,commentImageClickBack : (GrowthCommentHolder)->Unit) {
        this.commentWrapper = bean
        val comment = commentWrapper.comment
        val author = comment.author
        if (author != null) {
            ImageLoaderUtils.loadAvatar(itemView.context, author.avatar, itemView.findViewById<AvatarImageView>(R.id.iv_head))
        }

        // A new ImageClickSpan is built on each bind, so its callback receives the bean of this
        // bind, not one from a row shown earlier.
        val charSequence = CommentSpanBuilder.buildCommentWithSpan(itemView.context, comment, titleColor, neighborColor,ImageClickSpan(commentImageClickBack,bean))
        itemView.findViewById<TextView>(R.id.tv_target).text = charSequence
        // Without a movement method a TextView does not deliver taps to ClickableSpans, so
        // ImageClickSpan would never fire.
        itemView.findViewById<TextView>(R.id.tv_target).movementMethod = SpanLinkMovementMethod.sInstance
    }

}
