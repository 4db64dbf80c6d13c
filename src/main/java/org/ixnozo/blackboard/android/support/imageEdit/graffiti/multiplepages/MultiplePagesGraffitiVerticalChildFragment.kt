/*
 * Shows a list of Image pages in a horizontally snapping RecyclerView, with a page indicator and a
 * long-press file dialog. newInstance stores the list, start index and indicator flag as
 * arguments, and onActivityCreated wires the adapter, layout, animators, scroll listeners and the
 * first page from them. Replacements made through replaceImage are recorded in savedPaths and
 * written to the instance state. On recreation savedPaths is restored before the lazy adapter is
 * first read, so the rebuilt list shows the replaced images. Public getters return null once the
 * view is destroyed.
 */
package org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.SimpleItemAnimator
import com.common.module.facade.base.ui.BaseFragment
import com.ixravel.core.network.MediaType
import com.ixravel.logic.model.Image
import java.io.Serializable
import kotlinx.android.synthetic.main.fragemtn_multiple_page_graffiti_vertica.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.dialog.FileHandleDialog
import org.ixnozo.blackboard.android.ui.widget.scroll.PagingScrollListener

class MultiplePagesGraffitiVerticalChildFragment : BaseFragment() {

    companion object{
        /**
         * people is cast to Serializable, so passing a value that is not Serializable throws
         * ClassCastException here; "KEY_PATH" is read back by the paths property.
         */
        fun newInstance(people:Any,path:ArrayList<Image>,defaultIndex:Int,isShowIndicator:Boolean):MultiplePagesGraffitiVerticalChildFragment{
            val pagerFragment= MultiplePagesGraffitiVerticalChildFragment()
            val bundle=Bundle()
            bundle.putSerializable("key_people",people as Serializable)
            bundle.putSerializable("KEY_PATH",path)
            bundle.putInt("key_default_index",defaultIndex)
            bundle.putBoolean("key_is_show_indicator",isShowIndicator)
            pagerFragment.arguments=bundle
            return pagerFragment
        }
    }
    /**
     * Only attached in onActivityCreated, so setScrollListener must be called before then to have
     * any effect.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null
    fun setScrollListener(listener: RecyclerView.OnScrollListener?) {
        scrollListener = listener
    }

    private var selectedImage: Image? = null

    /**
     * When this returns true the long-press dialog is not shown; a null guard lets it show.
     */
    var dialogGuard: (() -> Boolean)? = null

    /**
     * Maps an image from the argument list to its latest replacement; starts empty and is only
     * rebuilt, never mutated, by replaceImage.
     */
    private var savedPaths: Map<Image, Image> = mutableMapOf()

    /**
     * Lazy, so requireContext runs only on first use; the view-original callback redraws the item
     * that was long-pressed.
     */
    private val handleFileDialog: FileHandleDialog by lazy {
        FileHandleDialog(requireContext(), MediaType.IMAGE, 0, object : FileHandleDialog.ActionCallback {
            override fun onViewOriginal() {
                adapter.markItemChanged(selectedImage)
            }

            override fun onEditAndSend() {

            }

            override fun onEditAndComment() {

            }
        })
    }

    /**
     * Applies savedPaths to the argument list in place before handing it over, e.g. paths [A,B,C]
     * with {B→B2} becomes [A,B2,C]; keys not in the list give index -1 and are skipped.
     */
    private val adapter: MultiplePagesImageShowAdapter by lazy {
        MultiplePagesImageShowAdapter(requireContext()).also { adapter ->
            val paths = paths
            if (savedPaths.isNotEmpty()) {
                for ((key, value) in savedPaths.entries) {
                    val index = paths.indexOf(key)
                    if (index in 0..paths.size - 1) {
                        paths[index] = value
                    }
                }
            }
            adapter.updateData(paths)
        }
    }
    val people: Serializable? by lazy {
        arguments?.getSerializable("key_people")
    }

    /**
     * A missing or wrongly typed argument yields an empty list.
     */
    private val paths: ArrayList<Image> by lazy {
        arguments?.getSerializable("KEY_PATH") as? ArrayList<Image> ?: arrayListOf()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragemtn_multiple_page_graffiti_vertica, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var savedPageIndicator: String? = null
        if (savedInstanceState != null) {
            (savedInstanceState.getSerializable("key_save_path") as? MutableMap<Image, Image>)?.let {
                savedPaths = it
            }
            savedPageIndicator = savedInstanceState.getString("key_save_page_indicator")
        }
        // A saved index is used only if it is zero or more, since -1 marks none saved; otherwise
        // the argument index, else 0.
        val defaultIndex = savedInstanceState?.getInt("key_save_page_index", -1)?.takeIf { it >= 0 }
            ?: arguments?.getInt("key_default_index", 0) ?: 0
        imgListRecyclerView.adapter = adapter
        adapter.longClickListener = a@{ image: Image, isFullUrl: Boolean ->
            if (dialogGuard?.invoke() ?: false) return@a

            activity?.takeIf { !it.isDestroyed }?.let {
                val path = image.original
                // The suffix is the text after the last point string; a path with no "." falls
                // back to "jpg".
                val suffix = if (path.contains(".")) {
                    path.substring(path.lastIndexOf(it.getString(R.string.point)) + 1)
                } else {
                    "jpg"
                }

                // Remembered so the dialog callback and onDestroyView know which image the dialog
                // was opened for.
                selectedImage = image

                handleFileDialog.setUrlAndExtension(path, suffix)

                // Only full-URL images pass their real size; others pass -1.
                if (isFullUrl) {
                    handleFileDialog.setOriginalSize(image.size)
                }else{
                    handleFileDialog.setOriginalSize(-1)
                }

                handleFileDialog.show()
            }
        }

        imgListRecyclerView.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false)
        // Snaps each fling so exactly one page settles in view.
        PagerSnapHelper().attachToRecyclerView(imgListRecyclerView)

        // Zero durations and no change animations make notifyItemChanged after a replacement swap
        // the page without a fade.
        imgListRecyclerView.itemAnimator?.setChangeDuration(0)
        imgListRecyclerView.itemAnimator?.setRemoveDuration(0)
        imgListRecyclerView.itemAnimator?.setAddDuration(0)
        imgListRecyclerView.itemAnimator?.setMoveDuration(0)
        (imgListRecyclerView.itemAnimator as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
        scrollListener?.let {
            imgListRecyclerView.addOnScrollListener(it)
        }
        // Captured once here; the listener below keeps this count even if the list changes later.
        val pageCount = getPageCount() ?: 1
        // Restored text wins so the indicator matches what was shown before recreation.
        pageIndicator.text = savedPageIndicator ?: getString(R.string.viewpager_indicator,defaultIndex+1,pageCount)
        imgListRecyclerView.addOnScrollListener(object : PagingScrollListener() {
            // e is set when scrolling enters settling, so only a settle, not a plain drag, updates
            // the indicator once; d holds the last page shown, and the text changes only when the
            // position differs, e.g. settling from 0 to 2 of 5 passes 3 and 5.
            private var e = false
            private var d = defaultIndex
            override fun onScrollStateUpdated(state: Int) {
                if (state == RecyclerView.SCROLL_STATE_SETTLING) {
                    e = true
                }
            }

            override fun onVisiblePositionChanged(position: Int, offset: Int) {
                if (e) {
                    e = false
                    if (position in 0..(pageCount - 1)) {
                        if (d != position) {
                            pageIndicator.text = getString(R.string.viewpager_indicator, position + 1, pageCount)
                        }
                        d = position
                    }
                }
            }
        })
        // With no arguments the indicator keeps the visibility from the layout.
        arguments?.let {
            val isShowIndicator = it.getBoolean("key_is_show_indicator")
            pageIndicator.visibility = if (isShowIndicator) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // Immediate jump; an index outside the adapter's range is ignored.
        scrollToIndex(defaultIndex,false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // savedPaths always holds a LinkedHashMap here, from mutableMapOf or map plus, which is
        // Serializable.
        outState.putSerializable("key_save_path", (savedPaths as Serializable))
        outState.putString("key_save_page_indicator", pageIndicator?.text?.toString())
        // Skipped when the view is gone; the missing key then reads as -1 on restore and the
        // argument index is used.
        getFirstVisiblePosition()?.let { outState.putInt("key_save_page_index", it) }
    }

    override fun onDestroyView() {
        // The dialog is only created on long press, so this avoids building it just to dismiss it.
        if (selectedImage != null) handleFileDialog.dismiss()
        super.onDestroyView()
    }

    /**
     * Sets the indicator directly because a non-settling scroll does not trigger the listener's
     * update.
     */
    fun setCurrentPage(page: Int) {
        if (page >= 0 && page < adapter.data.size) {
            scrollToPage(page)
            val pageCount = getPageCount() ?: 1
            pageIndicator.text = getString(R.string.viewpager_indicator,page+1,pageCount)
        }
    }

    private fun scrollToPage(page: Int) {
        if (page >= 0 && page < adapter.data.size) {
            imgListRecyclerView.scrollToPosition(page)
            (imgListRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(page, 0)
    }
    }
    /**
     * Counts the argument list, not adapter.data.
     */
    fun getPageCount(): Int? {
        if (isViewDestroyed) return null
        return paths.size
    }

    fun getFirstVisiblePosition(): Int? {
        if (isViewDestroyed) return null
        // Returns null when the synthetic view lookup finds no RecyclerView.
        val layoutManager = (imgListRecyclerView ?: return null).layoutManager as LinearLayoutManager
        return layoutManager.findFirstVisibleItemPosition()
    }

    fun getImageAt(position: Int?): Image? {
        if (isViewDestroyed) return null
        // A null position means the first visible item; the lookup reads adapter.data.
        val realPosition = position ?: (imgListRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        return adapter.data.let { paths ->
            if (realPosition in 0..(paths.size - 1)) {
                paths[realPosition]
            } else null
        }
    }

    fun getFirstVisibleImage(): Image? {
        if (isViewDestroyed) return null
        val layoutManager = imgListRecyclerView.layoutManager as LinearLayoutManager
        // Indexes the paths property rather than adapter.data, unlike getImageAt.
        return paths.let { paths ->
            val realPosition = layoutManager.findFirstVisibleItemPosition()
            if (realPosition in 0..(paths.size - 1)) {
                paths[realPosition]
            } else null
        }
    }
    fun refreshList():Image? {
        if (isViewDestroyed) return null
        val layoutManager = imgListRecyclerView.layoutManager as LinearLayoutManager
        // Only returns the image at the first visible position; the list is not redrawn.
        return getImageAt(layoutManager.findFirstVisibleItemPosition())
    }

    fun replaceImage(oldImage: Image?, newImage: Image?) {
        if (isViewDestroyed) return
        if (oldImage != null && newImage != null) {
            val paths = adapter.data
            val index = paths.indexOf(oldImage)
            if (index in 0..(paths.size - 1)) {
                paths[index] = newImage
                // If oldImage is itself a replacement, its original key is reused so the map keeps
                // original to latest, e.g. {A→A2} and replacing A2 with A3 gives {A→A3}.
                val key = savedPaths.entries.firstOrNull { it.value == oldImage }?.key ?: oldImage
                savedPaths = savedPaths + (key to newImage)
                adapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * 刷新整个列表
     */
    fun refreshImages() {
        // Refills adapter.data from the paths property and redraws everything; the page indicator
        // is not updated.
        adapter.data.clear()
        val paths = paths
        adapter.data.addAll(paths)
        adapter.notifyDataSetChanged()
    }

    /**
     * Scrolls only within the adapter's range; this fragment only calls it with isSmooth false.
     */
    private fun scrollToIndex(index: Int,isSmooth:Boolean) {
        if (index in 0..(adapter.data.size - 1)) {
            if (isSmooth){
                imgListRecyclerView.smoothScrollToPosition(index)
            } else {
                imgListRecyclerView.scrollToPosition(index)
            }
        }
    }

}
