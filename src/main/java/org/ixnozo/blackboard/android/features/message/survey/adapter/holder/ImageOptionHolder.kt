/*
 * Renders an image-answer survey row. Modes 1 to 3 show the reply's images in a horizontal list:
 * mode 1 lets them be edited and deleted, while modes 2 and 3 show them read-only beneath a ratio
 * result view. On the first bind of a RecyclerView, bindImages creates its layout manager,
 * decoration and SelectImageAdapter, and later binds reuse them, pointing the adapter's
 * ImageActionHandler at the current reply. Image actions return through that handler. Deletes
 * change the reply's image list and refresh the whole outer SurveySubjectAdapter, while image taps
 * and add taps go to the optional ImageOptionListener.
 */
package org.ixnozo.blackboard.android.features.message.survey.adapter.holder

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.common.module.region.DensityUtils
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.survey.SurveyReply
import com.ixravel.logic.model.survey.SurveySubject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.adapter.SelectImageAdapter
import org.ixnozo.blackboard.android.features.message.survey.adapter.SurveySubjectAdapter
import org.ixnozo.blackboard.android.features.message.survey.widget.RatioView
import org.ixnozo.blackboard.android.ui.widget.decoration.DividerItemDecoration

/**
 * Row delegate for view type 2 using the item_option_image layout.
 */
@ItemProviderTag(layout = R.layout.item_option_image, viewType = 2)
class ImageOptionHolder(private var mode: Int,
                        private val showVoters: Boolean,
                        private var editable: Boolean,
                        private val listener: ImageOptionListener?,
                        private val adapter: SurveySubjectAdapter
): SurveySubjectDelegate() {

    override fun convert(helper: BaseViewHolder, item: Any, position: Int) {
        bindSubject(helper, item as SurveySubject, position)
    }

    override fun getMode(): Int {
        return mode
    }

    override fun isCompact(): Boolean {
        return editable
    }

    /**
     * Modes 0 and 4 hide both areas before the reply check, so a subject that is not a SurveyReply
     * stops there.
     */
    override fun bindSubject(helper: BaseViewHolder, subject: SurveySubject?, i: Int) {
        super.bindSubject(helper, subject, i)
        // modes 0 and 4 show neither images nor result
        when (mode) {
            0, 4 -> {
                helper.setGone(R.id.container_result, false)
                helper.setGone(R.id.image_recyclerview, false)
            }
        }
        if (subject is SurveyReply) {
            when (mode) {
                1 -> {
                    helper.setGone(R.id.container_result, false)
                    val recyclerView = helper.getView<RecyclerView>(R.id.image_recyclerview)
                    bindImages(recyclerView, subject)
                }
                2 -> {
                    // The result container is shown and registered below, so its clicks reach the
                    // adapter's child-click callback.
                    helper.setGone(R.id.container_result, true)
                    val result = helper.getView<FrameLayout>(R.id.container_result)
                    // Earlier views are removed first, so rebinding a recycled row shows a single
                    // RatioView in the container.
                    result.removeAllViews()
                    // Passes the ratio and voter count, both 0 when imageOption is missing; the
                    // flag is true only with voters in mode 2.
                    result.addView(RatioView(mContext, subject.imageOption?.ratio ?: 0,
                            subject.imageOption?.voterNum ?: 0,
                            (subject.imageOption?.voterNum ?: 0) > 0 && mode == 2))
                    val recyclerView = helper.getView<RecyclerView>(R.id.image_recyclerview)
                    bindImages(recyclerView, subject)
                    helper.addOnClickListener(R.id.container_result)
                }
                3 -> {
                    helper.setGone(R.id.container_result, true)
                    val result = helper.getView<FrameLayout>(R.id.container_result)
                    result.removeAllViews()
                    result.addView(RatioView(mContext, subject.imageOption?.ratio ?: 0,
                            subject.imageOption?.voterNum ?: 0,
                            (subject.imageOption?.voterNum ?: 0) > 0 && mode == 2))
                    val recyclerView = helper.getView<RecyclerView>(R.id.image_recyclerview)
                    bindImages(recyclerView, subject)
                    helper.addOnClickListener(R.id.container_result)
                }
                else -> {
                    // Any mode outside 1 to 3 hides the result and the image list.
                    helper.setGone(R.id.container_result, false)
                    helper.setGone(R.id.image_recyclerview, false)
                }
            }
        }
    }

    /**
     * Shared by modes 1 to 3; it always makes the list visible and then fills it from the reply's
     * images.
     */
    private fun bindImages(recyclerView: RecyclerView, reply: SurveyReply) {
        val images = reply.imageReply?.images
        recyclerView.visibility = View.VISIBLE
        // A null layout manager marks the first bind, so the 10dp divider is added only once
        // rather than stacking on every rebind.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context,
                    LinearLayoutManager.HORIZONTAL, false)
            recyclerView.addItemDecoration(
                    DividerItemDecoration(DensityUtils.dpToPx(recyclerView.context, 10f), 0, 0))
        }
        // Reuses the adapter already attached to a recycled list; a new adapter is capped at 9
        // images.
        var imageAdapter: SelectImageAdapter? = recyclerView.adapter as? SelectImageAdapter
        if (imageAdapter == null) {
            imageAdapter = SelectImageAdapter()
            imageAdapter.setMaxCount(9)
        }
        when (mode) {
            1 -> {
                imageAdapter.setEditable(true)
                imageAdapter.setDeleteVisible(true)
            }
            2, 3 -> {
                imageAdapter.setEditable(false)
                imageAdapter.setDeleteVisible(false)
            }
        }
        // The reply must have a non-null imageReply with non-null images, otherwise this throws
        // NullPointerException.
        imageAdapter.setImages(images!!, true)
        // The first bind attaches the adapter, and later binds call notifyDataSetChanged to redraw
        // the new list.
        if (recyclerView.adapter == null) {
            recyclerView.adapter = imageAdapter
        } else {
            imageAdapter.notifyDataSetChanged()
        }
        // The handler is created once per image adapter, then cast back and pointed at the reply
        // from the latest bind, so actions always apply to the reply being shown.
        if (imageAdapter.getListener() == null) {
            imageAdapter.setListener(ImageActionHandler(reply))
        } else {
            (imageAdapter.getListener() as ImageActionHandler).reply = reply
        }
    }

    private inner class ImageActionHandler(var reply: SurveyReply)
        : SelectImageAdapter.OnImageActionListener {

        override fun onDeleteClick(image: Image) {
            // Removes the image from the reply's own list, then refreshes the whole outer adapter
            // so the row rebinds with the shorter list.
            reply.imageReply?.images?.remove(image)
            adapter.notifyDataSetChanged()
        }

        override fun onImageClick(image: Image, position: Int) {
            // A tap is ignored when the reply has no image list or the list is empty.
            val images = reply.imageReply?.images ?: return
            if (images.isEmpty()) return
            listener?.onImageClick(image, images, position, reply)
        }

        override fun onAddClick() {
            listener?.onImagesChanged(reply)
        }
    }

    /**
     * Callbacks for the host screen, which decides how to add or display images for a reply.
     */
    interface ImageOptionListener {
        fun onImagesChanged(reply: SurveyReply)
        fun onImageClick(image: Image, images: List<Image>, position: Int, reply: SurveyReply)
    }
}
