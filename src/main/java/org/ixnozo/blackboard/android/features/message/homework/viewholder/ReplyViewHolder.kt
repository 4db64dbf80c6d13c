/*
 * Binds one text-and-image reply in a homework comment thread: avatar, name, relative time, reply
 * prefix with text, and a grid of image thumbnails. Row clicks and long presses go to an optional
 * action listener along with the wrapper stored by bind. Tapping a thumbnail does one of two
 * things, chosen per bind by directLaunch. It either opens HomeworkImageGraffitiActivity for this
 * homework with all of the comment's images, or hands the wrapper and image index to a
 * caller-supplied callback.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.Lists
import com.ixravel.commons.StringUtils
import com.ixravel.commons.UrlAdapter
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.Image
import kotlin.math.max
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkCommentActionListener
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkResultHelper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentDataWrapper
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages.MultipleDataWrapper
import org.ixnozo.blackboard.android.support.imageEdit.homework.HomeworkImageGraffitiActivity
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.ui.widget.commom.ImageLoader
import org.ixnozo.blackboard.android.ui.widget.commom.MultiImageView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.FaceUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.SpanUtils

/**
 * homeworkId is used only when launching the graffiti screen.
 */
class ReplyViewHolder(
  itemView: View,
  private val listener: HomeworkCommentActionListener?,
  private val homeworkId: String,
) : RecyclerView.ViewHolder(itemView) {

  init {

    if (listener != null) {
      itemView.setOnClickListener { v ->
        EventDispatcher.onViewClick(v)
        listener?.onCommentClick(v, adapterPosition, commentDataWrapper)
      }
      itemView.setOnLongClickListener { v ->
        listener?.onCommentLongClick(v, adapterPosition, commentDataWrapper)
        true
      }

    }

    // Unlike the click handlers, PopupMenu touch tracking is set up even when no listener is
    // given.
    PopupMenu.trackTouchPosition(itemView)
  }

  private lateinit var commentDataWrapper: HomeworkCommentDataWrapper

  fun bind(bean: HomeworkCommentDataWrapper, directLaunch: Boolean, onImageClick: ((HomeworkCommentDataWrapper, Int) -> Unit)?) {
    this.commentDataWrapper = bean

    val senderProfile = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(bean.commentData.sender, bean.homeworkResult.classroomId)
    if (senderProfile != null) {
      ImageLoaderUtils.loadAvatar(itemView.context, senderProfile.avatar, itemView.findViewById<AvatarImageView>(R.id.iv_head))
    } else {
      ImageLoaderUtils.loadAvatar(itemView.context, "", itemView.findViewById<AvatarImageView>(R.id.iv_head))
    }
    val receiverProfile = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(bean.commentData.beReplyUser, bean.homeworkResult.classroomId)

    itemView.findViewById<TextView>(R.id.tv_name).text = HomeworkResultHelper.getShortDisplayName(senderProfile)

    itemView.findViewById<TextView>(R.id.tv_time).text = DateUtils.formatRelativeTime(bean.commentData.comment.timestamp)

    val replyTipText = HomeworkResultHelper.buildReplyPrefix(itemView.context, receiverProfile)

    ContentUtils.setTextWithLinks(itemView.context, bean.commentData.comment.content, itemView.findViewById<TextView>(R.id.tv_content))

    // Hidden only when the text and the reply prefix are both empty. Otherwise the prefix is shown
    // before the emoji-converted text.
    if (StringUtils.isEmpty(bean.commentData.comment.content)
      && replyTipText.isEmpty()) {
      itemView.findViewById<TextView>(R.id.tv_content).visibility = View.GONE
    } else {
      itemView.findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE

      val builder = SpanUtils()
        .append(FaceUtils.toSpannedHtml(replyTipText))
        .append(FaceUtils.toSpanned(bean.commentData.comment.content))
      itemView.findViewById<TextView>(R.id.tv_content).text = builder.create()
    }

    val images = bean.commentData.comment.images
    if (!images.isNullOrEmpty()) {
      itemView.findViewById<MultiImageView>(R.id.multiImageView).visibility = View.VISIBLE

      // Lays the images out in 4 columns with at most 4 rows.
      itemView.findViewById<MultiImageView>(R.id.multiImageView)
        .setMaxRows(4)
        .setColumnCount(4).setImages(images)
        .bindImages(object : ImageLoader {
          override fun <T> load(imageView: ImageView, image: T) {

            // Only Image items get a square thumbnail sized to the cell's measured width. Other
            // items still get a click handler, but tapping them does nothing.
            if (image is Image) {
              ImageLoaderUtils.loadPartyLogo(imageView.context, UrlAdapter.thumbnailSquare(image.thumbnail, imageView.measuredWidth), imageView)
            }
            imageView.setOnClickListener { v ->
              EventDispatcher.onViewClick(v)
              if (image is Image) {
                run {
                  // indexOf gives -1 when the item is not in the list, and max clamps that to 0 so
                  // the viewer opens at the first image. For example, the third image gives index
                  // 2.
                  val position = max(images.indexOf(image), 0)
                  if (directLaunch) {
                    launchGraffiti(bean, position)
                  } else {
                    onImageClick?.invoke(bean, position)
                  }
                }
              }
            }
          }
        })
    } else {
      itemView.findViewById<MultiImageView>(R.id.multiImageView).visibility = View.GONE
    }

  }

  /**
   * Packs all of the comment's images into a single MultipleDataWrapper and opens the graffiti
   * screen for homeworkId at image index p, with wrapper as the comment context.
   */
  private fun launchGraffiti(wrapper: HomeworkCommentDataWrapper, p: Int) {
    val targets = ArrayList<MultipleDataWrapper>()

    wrapper.commentData.comment.images.run {
      if (!this.isNullOrEmpty()) {
        // Guava copies the images into a new ArrayList, so the screen gets its own list rather
        // than the comment's.
        val list = Lists.newArrayList(this)
        targets.add(MultipleDataWrapper(wrapper, list))
      }
    }

    HomeworkImageGraffitiActivity.launch(itemView.context,
      homeworkId, targets, wrapper, p, 0, false, true);
  }
}
