/*
 * Builds a RecyclerView grid over one media list and keeps the checked set in selectedMedia,
 * matched by path rather than by object. setImages and setSelectedMedia replace those lists and
 * redraw, and setShowCamera shifts every media position by one. Each check or uncheck goes through
 * toggle, which applies withinLimits, reports each change to the listener, redraws all cells and
 * then hands the whole selection to onImagesSelected.
 */
package org.ixnozo.blackboard.android.support.media.selector.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.common.module.view.ToastHelper
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.media.selector.config.MediaSelectionConfig
import org.ixnozo.blackboard.android.support.media.selector.config.MediaTypeUtils
import org.ixnozo.blackboard.android.support.media.selector.entity.LocalMedia
import java.io.File

/**
 * The picker's grid: a camera tile first when asked for, then the media with a check box each.
 * Checking keeps to the config's limits per type key (0: all types together, else the listener's
 * maximum); in single select a new check replaces the old one. With preview on, a tap on a video
 * plays it instead of checking it.
 */
class MediaAdapter(private val context: Context, private val config: MediaSelectionConfig) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Positions passed here are indexes into the media list, not adapter positions. getMaxCount is
     * asked only when the config sets no limit under key 0.
     */
    interface MediaAdapterListener {
        fun openCamera()
        fun openVideo(media: LocalMedia, position: Int)
        fun onMediaChecked(media: LocalMedia, isChecked: Boolean, position: Int)
        fun onImagesSelected(selectImages: List<LocalMedia>)
        fun getMaxCount(): Int
    }

    private val images = ArrayList<LocalMedia>()
    val selectedMedia: MutableList<LocalMedia> = ArrayList()
    private var listener: MediaAdapterListener? = null
    /**
     * Copied from the config at construction; setShowCamera changes it later without touching the
     * config.
     */
    private var showCamera = config.showCamera

    fun setListener(listener: MediaAdapterListener) {
        this.listener = listener
    }

    fun setShowCamera(showCamera: Boolean) {
        this.showCamera = showCamera
        notifyDataSetChanged()
    }

    fun setImages(images: List<LocalMedia>?) {
        this.images.clear()
        images?.let { this.images.addAll(it) }
        notifyDataSetChanged()
    }

    fun setSelectedMedia(selected: List<LocalMedia>?) {
        selectedMedia.clear()
        selected?.let { selectedMedia.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = images.size + if (showCamera) 1 else 0

    override fun getItemViewType(position: Int): Int = if (showCamera && position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Cells are square: a 1080 px wide grid with spanCount 4 gives 270 px per side. Before the
        // parent is measured its width is 0, so the height falls back to wrap content.
        // coerceAtLeast keeps a spanCount of 0 from dividing by zero.
        val size = parent.width / config.spanCount.coerceAtLeast(1)
        val cell = FrameLayout(context)
        cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (size > 0) size else ViewGroup.LayoutParams.WRAP_CONTENT)
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        cell.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (viewType == 0) {
            image.scaleType = ImageView.ScaleType.CENTER
            image.setImageResource(android.R.drawable.ic_menu_camera)
            cell.setBackgroundColor(Color.DKGRAY)
            return object : RecyclerView.ViewHolder(cell) {}
        }
        // Children go in a fixed order, image 0, check box 1, duration 2, which onBindViewHolder
        // reads back by index. The camera tile has only the image.
        cell.addView(CheckBox(context), FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        val duration = TextView(context)
        duration.setTextColor(Color.WHITE)
        cell.addView(duration, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        return object : RecyclerView.ViewHolder(cell) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = holder.itemView as FrameLayout
        if (getItemViewType(position) == 0) {
            cell.setOnClickListener { listener?.openCamera() }
            return
        }
        // Steps past the camera tile, so adapter position 1 maps to media index 0 when the camera
        // shows.
        val index = if (showCamera) position - 1 else position
        val media = images[index]
        val image = cell.getChildAt(0) as ImageView
        val check = cell.getChildAt(1) as CheckBox
        val duration = cell.getChildAt(2) as TextView
        Glide.with(context).load(File(media.path)).into(image)
        val isVideo = MediaTypeUtils.isVideoKey(MediaTypeUtils.getTypeKey(media.pictureType))
        // Minutes and seconds from milliseconds: 125000 ms gives 2 and 5, shown as 2:05.
        duration.text = if (isVideo) String.format("%d:%02d", media.duration / 60000, media.duration / 1000 % 60) else ""
        // Cleared so that setting the state below on a recycled box calls no change listener.
        check.setOnCheckedChangeListener(null)
        check.isChecked = selectedMedia.any { it.path == media.path }
        // A click on the box has already flipped it; toggle's redraw sets it again from
        // selectedMedia, so a refused check springs back.
        check.setOnClickListener { toggle(media, index) }
        cell.setOnClickListener {
            if (isVideo && config.preview) listener?.openVideo(media, index) else toggle(media, index)
        }
    }

    private fun toggle(media: LocalMedia, index: Int) {
        // Matched by path, so media passed in through setSelectedMedia as other objects with the
        // same paths still uncheck.
        val checked = selectedMedia.firstOrNull { it.path == media.path }
        if (checked != null) {
            selectedMedia.remove(checked)
            listener?.onMediaChecked(media, false, index)
        } else {
            if (config.singleSelect) {
                // Single select skips the limits: each old pick is reported unchecked before the
                // new one is added.
                selectedMedia.forEach { listener?.onMediaChecked(it, false, images.indexOf(it)) }
                selectedMedia.clear()
            } else if (!withinLimits(media)) {
                // A redraw with no change puts the box the click flipped back to unchecked.
                notifyDataSetChanged()
                return
            }
            selectedMedia.add(media)
            listener?.onMediaChecked(media, true, index)
        }
        notifyDataSetChanged()
        listener?.onImagesSelected(selectedMedia)
    }

    /** Tells the user and answers false when one more of this medium's type is over a limit. */
    private fun withinLimits(media: LocalMedia): Boolean {
        // Key 0 caps the whole selection; without key 0 the listener's maximum applies, and with
        // no listener there is no cap. Example: limits {0: 9, 2: 1} with one video checked refuse
        // a second video at the type check below, and the toast shows 1.
        val total = config.maxSelectNums[0] ?: listener?.getMaxCount() ?: Int.MAX_VALUE
        if (selectedMedia.size >= total) {
            ToastHelper.show(context.getString(R.string.media_select_max, total))
            return false
        }
        val typeKey = MediaTypeUtils.getTypeKey(media.pictureType)
        // A type key with no entry has no limit of its own.
        val typeMax = config.maxSelectNums[typeKey] ?: return true
        if (selectedMedia.count { MediaTypeUtils.getTypeKey(it.pictureType) == typeKey } >= typeMax) {
            ToastHelper.show(context.getString(R.string.media_select_max, typeMax))
            return false
        }
        return true
    }
}
