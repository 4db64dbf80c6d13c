/*
 * Hosts a vertical ViewPager2 of pages, each a MultiplePagesGraffitiVerticalChildFragment built
 * from a MultipleDataWrapper's people value and image list. The data arrives through the arguments
 * written by newInstance and is turned into pages in onActivityCreated. Later, addHomeworkResults
 * can append pages and removeHomeworkResult can drop one, and the adapter is notified after each
 * change. Most current* and replace/refresh methods forward to the page at the pager's current
 * item, and do nothing or return null once the view is destroyed or that item has no page. Scroll
 * state from each page is relayed to loadingListener and pageScrollListener, and page selection is
 * relayed to imageSelectListener.
 */
package org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.common.collect.Lists
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.Image

import java.io.Serializable

import kotlinx.android.synthetic.main.fragemtn_multiple_page_graffiti_child.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.fragment.PageFragment
import org.ixnozo.blackboard.android.ui.widget.scroll.PagingScrollListener

class MultiplePagesChildFragment : PageFragment<String>() {

  /**
   * Reports the newly selected page with its index and the page count; the range check drops
   * positions that pages no longer covers, such as after a removal shrank the list.
   */
  private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback(){
    override fun onPageSelected(position: Int) {
      if (position in pages.indices){
        //这里选中了新的 page
        imageSelectListener?.invoke(pages[position], position, pages.size)
      }
    }
  }

  var loadingListener: ((loading: Boolean) -> Unit)? = null//滚动中为 false, 静止或只有一张图时为 true
  var pageScrollListener: ((from: Int, to: Int, count: Int) -> Unit)? = null//page 之间的来回切换
  var imageSelectListener: ((selectPage: MultiplePagesGraffitiVerticalChildFragment, index: Int, count: Int) -> Unit)? = null//选中新的页时回调, 返回: 选中的 页、选中的页 index、总页数
  var refreshListener: ((SmartRefreshLayout) -> Unit)? = null//刷新监听
  /**
   * Read only when a page is created and handed to it as dialogGuard, so assigning a new provider
   * afterwards does not reach pages that already exist.
   */
  var pageLockProvider: (() -> Boolean)? = null

  /**
   * After setupPager this is the same list instance that was given to MultiplePagesAdapter;
   * addHomeworkResults and removeHomeworkResult change it in place and then notify the adapter.
   */
  private var pages = mutableListOf<MultiplePagesGraffitiVerticalChildFragment>()

  /**
   * Returns null when the view is gone or the pager's item has no matching page; otherwise the
   * current page answers for the given index, and its answer may also be null. The methods below
   * use the same guard.
   */
  fun currentImageAt(index: Int? = null): Image? {
    if (isViewDestroyed){
      return null
    }
    val pager = multiplePagesOverallViewPager
    val current = pager.currentItem
    if (current !in pages.indices){
      return null
    }
    return pages[current].getImageAt(index)
  }

  fun currentFirstVisibleImage(): Image? {
    if (isViewDestroyed){
      return null
    }
    val pager = multiplePagesOverallViewPager
    val index = pager.currentItem
    if (index !in pages.indices){
      return null
    }
    return pages[index].getFirstVisibleImage()
  }

  fun currentPageIndex(): Int? {
    if (isViewDestroyed){
      return null
    }
    // Unlike its neighbours, this does not check the item against pages, so it can report 0 while
    // no page exists.
    return multiplePagesOverallViewPager.currentItem
  }

  fun currentRefreshedImage(): Image? {
    if (isViewDestroyed){
      return null
    }
    val pager = multiplePagesOverallViewPager
    val index = pager.currentItem
    if (index !in pages.indices){
      return null
    }
    return pages[index].refreshList()
  }

  fun currentPeople(): Any? {
    if (isViewDestroyed){
      return null
    }
    val pager = multiplePagesOverallViewPager
    val index = pager.currentItem
    if (index !in pages.indices){
      return null
    }
    return pages[index].people
  }

  fun currentFirstVisiblePosition(): Int? {
    if (isViewDestroyed){
      return null
    }
    val pager = multiplePagesOverallViewPager
    val index = pager.currentItem
    if (index !in pages.indices){
      return null
    }
    return pages[index].getFirstVisiblePosition()
  }

  fun setCurrentFragmentPage(page: Int) {
    if (isViewDestroyed){
      return
    }
    val pager = multiplePagesOverallViewPager
    val index = pager.currentItem
    if (index !in pages.indices){
      return
    }
    pages[index].setCurrentPage(page)
  }

  fun currentPageCount(): Int? {
    if (isViewDestroyed){
      return null
    }
    val pager = multiplePagesOverallViewPager
    val index = pager.currentItem
    if (index !in pages.indices){
      return null
    }
    return pages[index].getPageCount()
  }

  fun replaceCurrentImage(oldImage: Image?, newImage: Image?){
    if (isViewDestroyed){
      return
    }
    val pager = multiplePagesOverallViewPager
    val index = pager.currentItem
    if (index !in pages.indices){
      return
    }
    pages[index].replaceImage(oldImage, newImage)
  }

  fun refreshCurrentImages(){
    if (isViewDestroyed){
      return
    }
    val pager = multiplePagesOverallViewPager
    val index = pager.currentItem
    if (index !in pages.indices){
      return
    }
    return pages[index].refreshImages()
  }

  fun removeHomeworkResult(homeworkResult: HomeworkResult){
    val pager = multiplePagesOverallViewPager
    val adapter = pager.adapter
    // Matches the first page whose people is a HomeworkResult with the same id; TextUtils.equals
    // treats two null ids as equal, and pages holding other people types never match.
    val removed = pages.find {
      val people = it.people
      if (people is HomeworkResult){
        return@find TextUtils.equals(people.id, homeworkResult.id)
      }
      return@find false
    }
    if (removed != null){
      pages.remove(removed)
    }
    // Removing the last page closes the host activity instead of leaving an empty pager; when
    // nothing matched, nothing is removed but the adapter is still notified.
    if (pages.size == 0){
      hostActivity.finish()
    }else{
      adapter?.notifyDataSetChanged()
    }
  }

  /**
   * 添加 homework result, 添加到最后
   */
  fun addHomeworkResults(results: List<HomeworkResult>){
    if (isViewDestroyed){
        return
    }

    val dataList = mutableListOf<MultipleDataWrapper>()
    results.forEach {
      // Results with no images get no page; each kept list is copied into a new ArrayList, so the
      // page does not share the result's own list.
      if (it.images.isNotEmpty()){
        val removeDuplicate = Lists.newArrayList(it.images)
        dataList.add(MultipleDataWrapper(it, removeDuplicate))
      }
    }
    val fragments = mutableListOf<MultiplePagesGraffitiVerticalChildFragment>()
    dataList.forEach {
      val images = it.images
      val people = it.people
      // Appended pages always open at their first image.
      val defaultIndex = kotlin.run {
        return@run 0
      }
      val fragment = createPageFragment(people, images, defaultIndex)
      fragments.add(fragment)
    }
    pages.addAll(fragments)
    val pager = multiplePagesOverallViewPager
    val adapter = pager.adapter
    adapter?.notifyDataSetChanged()
  }

  /**
   * Moves one page down with animation; does nothing on the last page.
   */
  fun scrollToNextPage() {
    val pager = multiplePagesOverallViewPager
    val next = pager.currentItem + 1
    if (next !in pages.indices){
      return
    }
    multiplePagesOverallViewPager.setCurrentItem(next, true)
  }

  override fun createContentView(inflater: LayoutInflater): View =
    inflater.inflate(R.layout.fragemtn_multiple_page_graffiti_child, null, false)

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    setLoading(false)

    // If either argument is missing, the method returns before setupPager, which leaves the pager
    // without an adapter and refreshListener uncalled.
    val dataList = pageDataFromArguments()
    if (dataList == null){
      return
    }
    val defaultPeople = defaultPeopleFromArguments()
    if (defaultPeople == null){
      return
    }
    val defaultIndex = arguments?.getInt("key_default_select_index", 0) ?: 0
    setupPager(dataList, defaultPeople, defaultIndex)
    // Called once, after the pager is set up, with the pull-to-refresh layout.
    refreshListener?.let {
      val refreshLayout = homeworkGraffitiSmartRefreshLayout
      it.invoke(refreshLayout)
    }
  }

  private fun setupPager(dataList: ArrayList<MultipleDataWrapper>, defaultPeople: Any, defaultIndex: Int) {
    var defaultFragment: MultiplePagesGraffitiVerticalChildFragment? = null
    val fragments = mutableListOf<MultiplePagesGraffitiVerticalChildFragment>()

    for (wrapper in dataList) {
      val images = wrapper.images
      val people = wrapper.people
      // Uses equals, so the default people must equal one wrapper's people value as both were read
      // back from the arguments. Example: with defaultIndex 3, the matching page opens at image 3
      // and every other page at 0; if several match, the last one becomes defaultFragment.
      val shouldSelectThisScreen = people == defaultPeople
      val defaultIndex = when {
        shouldSelectThisScreen -> defaultIndex
        else -> 0
      }
      val fragment = createPageFragment(people, images, defaultIndex)
      if (shouldSelectThisScreen){
        defaultFragment = fragment
      }
      fragments.add(fragment)
    }

    pages = fragments
    val adapter = MultiplePagesAdapter(this, fragments)

    val pager = multiplePagesOverallViewPager
    pager.adapter = adapter
    pager.orientation = ViewPager2.ORIENTATION_VERTICAL
    // Keeps one neighbouring page alive on each side of the visible one.
    pager.offscreenPageLimit = 1
    pager.registerOnPageChangeCallback(pageChangeCallback)
    // Jumps without animation; with no match the pager stays on the first page.
    if (defaultFragment != null) {
      multiplePagesOverallViewPager.setCurrentItem(fragments.indexOf(defaultFragment), false)
    }
  }

  private fun createPageFragment(
    people: Any,
    images: ArrayList<Image>,
    defaultIndex: Int
  ): MultiplePagesGraffitiVerticalChildFragment {
    val fragment = MultiplePagesGraffitiVerticalChildFragment.newInstance(people, images, defaultIndex, true)
    // Each page gets its own listener instance, so skipNextScroll and currentIndex are tracked per
    // page, starting from that page's default index.
    fragment.setScrollListener(object : PagingScrollListener() {
      private var skipNextScroll = false
      private var currentIndex = defaultIndex
      override fun onScrollStateUpdated(newState: Int) {

        // Settling skips the next position report only when the current index is at neither end
        // of the list.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING
          && (currentIndex != 0 && currentIndex != images.size - 1)) {//惯性滚动时跳过下一次位置变化回调
          // Example: with 5 images and currentIndex 2, settling sets the flag and the next
          // onVisiblePositionChanged report is swallowed; at index 0 or 4 the flag is not set.
          skipNextScroll = true
        }
        // A single image counts as not loading even while its list is moving.
        if (newState == RecyclerView.SCROLL_STATE_IDLE || images.size == 1) {
          loadingListener?.invoke(true)
        } else {
          loadingListener?.invoke(false)
        }
      }

      override fun onVisiblePositionChanged(curIndex: Int, count: Int) {
        when {
          // A swallowed report still updates currentIndex below, so the next reported move starts
          // from the settled position.
          skipNextScroll -> skipNextScroll = false
          else -> pageScrollListener?.invoke(currentIndex, curIndex, images.size)
        }
        // A position outside the image list can still be reported as the target, but it is never
        // stored as the next starting index.
        if (curIndex in 0 until images.size){
          currentIndex = curIndex
        }
      }
    })
    fragment.dialogGuard = pageLockProvider
    return fragment
  }

  /**
   * The cast yields null when key_data is absent or holds something that is not an ArrayList.
   */
  private fun pageDataFromArguments() = arguments?.run {
    getSerializable("key_data") as? ArrayList<MultipleDataWrapper>
  }
  private fun defaultPeopleFromArguments() = arguments?.run {
    getSerializable("key_default_select_people")
  }

  override fun onDestroyView() {
    // Done before super so the pager view is still reachable when the callback is removed.
    multiplePagesOverallViewPager.unregisterOnPageChangeCallback(pageChangeCallback)
    super.onDestroyView()
  }

  companion object FragmentFactory{
    /**
     * The keys written here are the ones read back by pageDataFromArguments,
     * defaultPeopleFromArguments and onActivityCreated; the people value must be Serializable to
     * fit in the bundle.
     */
    fun newInstance(pageData: ArrayList<MultipleDataWrapper>, defaultSelectPeople: Serializable, defaultSelectIndex: Int): MultiplePagesChildFragment{
      val fragment = MultiplePagesChildFragment()
      val arguments = Bundle()
      arguments.putSerializable("key_data", pageData)
      arguments.putSerializable("key_default_select_people", defaultSelectPeople)
      arguments.putInt("key_default_select_index", defaultSelectIndex)
      fragment.arguments = arguments
      return fragment
    }
  }
}
