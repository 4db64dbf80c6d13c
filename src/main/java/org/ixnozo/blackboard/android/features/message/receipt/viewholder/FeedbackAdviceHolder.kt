/*
 * Renders one feedback entry in a RecyclerView row: bindAdvice fills the text fields, shows or
 * hides the reply, and for entries with images builds a thumbnail grid whose taps open an image
 * pager. The click listener reads the last bound advice from a field at tap time, and each bind
 * sets every optional view to visible or gone, so a recycled row keeps nothing from its previous
 * entry.
 */
package org.ixnozo.blackboard.android.features.message.receipt.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.FeedbackAdvice
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.album.adapter.AlbumImageAdapter
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.widget.MyGridView
import org.ixnozo.blackboard.android.utils.DateUtils

class FeedbackAdviceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private lateinit var imageAdapter: AlbumImageAdapter

    /**
     * The grid's click listener reads this when tapped, so it reflects the advice of the latest
     * bind.
     */
    private lateinit var feedbackAdvice: FeedbackAdvice

    fun bindAdvice(advice: FeedbackAdvice) {
        this.feedbackAdvice = advice
        itemView.findViewById<TextView>(R.id.tv_content).text = advice.content
        itemView.findViewById<TextView>(R.id.tv_time).text = DateUtils.formatRelativeTime(advice.createTime)
        itemView.findViewById<TextView>(R.id.tv_type).text = advice.questionType
        // A null reply hides the reply view; otherwise the view is shown with the reply text.
        advice.reply?.let {
            itemView.findViewById<TextView>(R.id.tv_reply).apply {
                visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_reply).text = advice.reply
            }
        } ?: run { itemView.findViewById<TextView>(R.id.tv_reply).visibility = View.GONE }
        if (advice.images.isNotEmpty()) {
            itemView.findViewById<MyGridView>(R.id.gv_image).visibility = View.VISIBLE
            val imageList = ArrayList<AlbumImage>()
            advice.images.forEach {
                imageList.add(
                    AlbumImage(
                        it.thumbnail,
                        false
                    )
                )
            }
            // A new adapter is built on every bind that has images, from the thumbnails in the
            // same order as advice.images, so grid position i matches image i.
            imageAdapter = AlbumImageAdapter(itemView.context, imageList, 1)
            itemView.findViewById<MyGridView>(R.id.gv_image).setAdapter(imageAdapter, true)
            // The pager receives the advice's full image list, not the thumbnails, and opens at
            // the tapped index.
            itemView.findViewById<MyGridView>(R.id.gv_image)
                .setOnItemClickListener { _, _, i, _ ->
                    ImagePagerActivity.startAtWithOptions(
                        itemView.context,
                        ArrayList(feedbackAdvice.images),
                        i,
                        R.drawable.img_party_logo
                    )
                }
        } else {
            itemView.findViewById<MyGridView>(R.id.gv_image).visibility = View.GONE
        }
    }
}
