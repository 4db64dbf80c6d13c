/*
 * Shows a swipeable pager of images with a "current / total" indicator and fades the page in once
 * it is first laid out. The images and start position from showImages are kept in fields. If the
 * view already exists they go straight to the pager. If not, onViewCreated applies them when it
 * builds the adapter. The presenter reaches the adapter only in onViewCreated, so it must be set
 * before the view is created. The lifecycle overrides forward their events to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.ImagePagerAdapter
import org.ixnozo.blackboard.android.features.message.punchcard.listener.RefreshListener
import org.ixnozo.blackboard.android.ui.widget.HackyViewPager

class ImageViewPagerFragment : Fragment() {
    companion object Factory {
        fun create(): ImageViewPagerFragment {
            return ImageViewPagerFragment()
        }
    }

    /**
     * Holds the latest showImages data so onViewCreated can apply it when showImages ran before
     * the view existed.
     */
    private var images: ArrayList<Image>? = null
    private var currentPosition = 0
    private var pagerAdapter: ImagePagerAdapter? = null
    private var rootView: View? = null
    /**
     * Passed to the adapter only in onViewCreated; a presenter set afterwards does not reach an
     * adapter that is already built.
     */
    private var presenter: RefreshListener? = null

    fun setPresenter(presenter: RefreshListener?) {
        this.presenter = presenter
    }

    /**
     * Example: showImages(list of 5, 2) on a live view jumps to index 2 without animation and sets
     * the indicator text from 3 and 5.
     */
    fun showImages(images: ArrayList<Image>, position: Int) {
        this.images = images
        this.currentPosition = position

        // 更新图片数据后刷新 viewPager
        val pager = view?.findViewById<HackyViewPager>(R.id.pager) ?: return
        // If the view does not exist yet, the return above leaves only the stored fields, which
        // onViewCreated picks up later.
        pagerAdapter?.setImages(this.images)
        view?.findViewById<HackyViewPager>(R.id.pager)?.setCurrentItem(position, false)
        // Reads pager.currentItem rather than position, so the indicator shows the page the pager
        // actually settled on.
        view?.findViewById<TextView>(R.id.indicator)?.text =
                getString(R.string.viewpager_indicator, pager.currentItem + 1, pagerAdapter?.count ?: 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.image_detail_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view

        // A new adapter is built each time the view is created, using childFragmentManager so the
        // pages belong to this fragment.
        val adapter: ImagePagerAdapter = ImagePagerAdapter(childFragmentManager)
        this.pagerAdapter = adapter

        presenter?.let {
            adapter.setDetailListener(it)
        }

        val pager: HackyViewPager = view.findViewById<HackyViewPager>(R.id.pager)
        pager.adapter = adapter
        // The images may still be null here if showImages has not been called yet.
        adapter.setImages(images)
        val indicator = view.findViewById<TextView>(R.id.indicator)
        // The indicator starts at the page the pager shows after the initial jump; later changes
        // arrive through onPageSelected.
        pager.setCurrentItem(currentPosition, false)
        indicator.text = getString(R.string.viewpager_indicator, pager.currentItem + 1, adapter.count)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
            }

            override fun onPageSelected(index: Int) {
                indicator.text = getString(R.string.viewpager_indicator,
                        index + 1,
                        adapter.count)
            }

            override fun onPageScrollStateChanged(arg0: Int) {
            }
        })

        // Waits for the first layout pass before fading in, and removes itself so the fade plays
        // only once per view.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rootView?.let {
                    it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    playFadeIn()
                }
            }
        })
    }

    /**
     * Drops the root to 30% opacity and animates it back to full over 300 ms; does nothing before
     * onViewCreated has set rootView.
     */
    fun playFadeIn() {
        val view = rootView ?: return
        view.alpha = 0.3f
        view.animate().alpha(1f).setDuration(300).start()
    }

    /**
     * This and the overrides below each forward one lifecycle or visibility event to
     * EventDispatcher.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventDispatcher.onRestore(this, savedInstanceState)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        EventDispatcher.onFocusChange(this, hidden)

    }

    override fun onPause() {
        super.onPause()

        EventDispatcher.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        EventDispatcher.onPageShow(this)

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        EventDispatcher.onVisibilityChange(this, isVisibleToUser)
    }

}
