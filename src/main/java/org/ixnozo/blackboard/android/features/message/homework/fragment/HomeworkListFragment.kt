/*
 * Shows a homework's submissions on three pages (not operated, not reviewed, reviewed), each a
 * HomeworkResultFragment in a ViewPager with a MagicIndicator tab strip above it. Tab titles are
 * read from resources in onCreate. When onDetailLoaded runs, it builds the three child fragments,
 * the pager adapter, the tab navigator and the page listener. Counts from the presenter arrive in
 * showResultCount, which rewrites the tab titles through the views kept in pagerTitleViews and
 * passes remind state to the review page. Refreshes, page switches and activity results are sent
 * to whichever child fragment is currently shown.
 */
package org.ixnozo.blackboard.android.features.message.homework.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager

import com.common.module.skin.SkinResources
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.request.message.HomeworkResultListRequest
import com.ixravel.logic.http.response.HomeworkResultCountResponse
import com.ixravel.logic.model.Message

import kotlinx.android.synthetic.main.frag_homework_list.appBarLayout as layoutAppBarLayout
import kotlinx.android.synthetic.main.frag_homework_list.coordinatorLayout as layoutCoordinatorLayout
import kotlinx.android.synthetic.main.frag_homework_list.magicIndicator
import kotlinx.android.synthetic.main.frag_homework_list.smartRefreshLayout
import kotlinx.android.synthetic.main.frag_homework_list.titleView as layoutTitleView
import kotlinx.android.synthetic.main.frag_homework_list.viewPager

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.adapter.FragmentTabAdapter
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkTabTitleHelper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkRemind
import org.ixnozo.blackboard.android.ui.widget.TitleView

/**
 * 作业，作业列表
 */
class HomeworkListFragment : BaseHomeworkListFragment() {
    companion object {
        /**
         * Puts the message into the arguments under the key "message", so it survives the fragment
         * being recreated by the system.
         */
        fun newInstance(message: Message): HomeworkListFragment {
            val args = Bundle().apply {
                putSerializable("message", message)
            }
            val fragment = HomeworkListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Tab title views keyed by tab index. It stays empty until the navigator creates its title
     * views, and creating them again replaces the entry at the same index.
     */
    private val pagerTitleViews = SparseArray<SimplePagerTitleView>()

    /**
     * The adapter and the navigator pair titles with fragments by index, so the resource array's
     * order must match the add order in onDetailLoaded.
     */
    private val tabTitles = arrayListOf<String>()
    private val resultFragments = arrayListOf<HomeworkResultFragment>()
    //未操作
    private var noOperateFragment: HomeworkResultFragment? = null
    //未批阅
    private var reviewFragment: HomeworkResultFragment? = null
    //已批阅
    private var passFragment: HomeworkResultFragment? = null
    /**
     * Kept so that a repeated onDetailLoaded can remove the old listener first; otherwise
     * listeners would pile up and one page change would call onRefresh several times.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    override val titleView: TitleView
        get() = layoutTitleView
    override val appBarLayout: AppBarLayout
        get() = layoutAppBarLayout
    override val coordinatorLayout: CoordinatorLayout
        get() = layoutCoordinatorLayout
    override val refreshLayout: SmartRefreshLayout
        get() = smartRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabTitles.clear()
        // Clearing first keeps the list at exactly the array's size, so tab count and titles stay
        // in step with the three fragments.
        tabTitles.addAll(resources.getStringArray(R.array.homework_detail_tab).toList())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_homework_list, container, false)
    }

    override fun setupViews() {
        super.setupViews()
        magicIndicator.setBackgroundColor(SkinResources.getInstance().getColor2(R.color.home_card_bg_color))
    }

    /**
     * The counts are applied to the tab titles. Only the review page gets remind state, and before
     * onDetailLoaded reviewFragment is null, so the remind part is skipped.
     */
    override fun showResultCount(homeworkResultCountResponse: HomeworkResultCountResponse) {
        HomeworkTabTitleHelper.updateTabTitles(homeworkResultCountResponse.counts, tabTitles, pagerTitleViews)
        //更新提醒按钮状态
        reviewFragment?.let {
            it.updateRemind(
                homeworkResultCountResponse.isNeedRemind,
                homeworkResultCountResponse.canRemind(),
                homeworkResultCountResponse.remindCount()
            )
        }
    }

    /**
     * 内部类变量
     */
    private val typeChangeListener: (HomeworkResultListRequest.Type) -> Unit = {
        refreshLayout.finishRefresh()
        presenter.loadResultCount(message.homeworkView.id)
    }

    override fun onDetailLoaded() {
        super.onDetailLoaded()
        presenter.loadResultCount(message.homeworkView.id)
        // onDetailLoaded can run more than once, so the list is rebuilt and the three field
        // references are replaced by fresh fragments.
        resultFragments.clear()
        noOperateFragment = HomeworkResultFragment.newInstance(message, HomeworkResultListRequest.Type.NO_OPERATE)
            .apply {
                this.onTypeChanged = typeChangeListener
            }
        // Only the review page gets a HomeworkRemind, built from the REVIEW type and the message
        // id.
        reviewFragment = HomeworkResultFragment.newInstance(message, HomeworkResultListRequest.Type.REVIEW, HomeworkRemind(HomeworkResultListRequest.Type.REVIEW, message.id)).apply {
            this.onTypeChanged = typeChangeListener
        }
        passFragment = HomeworkResultFragment.newInstance(message, HomeworkResultListRequest.Type.PASS).apply {
            this.onTypeChanged = typeChangeListener
        }
        // This add order fixes the page indexes that onRefresh and onActivityResult map back: 0 is
        // not operated, 1 is review, 2 is pass.
        resultFragments.add(noOperateFragment!!)
        resultFragments.add(reviewFragment!!)
        resultFragments.add(passFragment!!)
        //viewPager
        val tabAdapter = FragmentTabAdapter(childFragmentManager, tabTitles, resultFragments)
        viewPager.adapter = tabAdapter
        // With three pages, a limit of 3 keeps every page instantiated, so swiping never destroys
        // a child that the fields above still point to.
        viewPager.offscreenPageLimit = resultFragments.size
        //创建ViewPager指示器
        val commonNavigator = CommonNavigator(hostActivity)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // The selection callbacks look the view up by index in pagerTitleViews. That
                // lookup finds this same view once it is registered below, and finds none if no
                // view is stored at that index.
                val simplePagerTitleView = object : ColorTransitionPagerTitleView(context) {
                    override fun onSelected(index: Int, totalCount: Int) {
                        super.onSelected(index, totalCount)
                        pagerTitleViews[index]?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        super.onDeselected(index, totalCount)
                        pagerTitleViews[index]?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                }
                // Registered before returning, so that the selection callbacks and
                // HomeworkTabTitleHelper can reach this view by its index.
                pagerTitleViews.put(index, simplePagerTitleView)
                simplePagerTitleView.apply {
                    setNormalColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
                    // Normal and selected colours are the same, so the selected tab is marked only
                    // by bold text and the indicator line.
                    setSelectedColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
                    text = tabTitles[index]
                    setOnClickListener { view ->
                        EventDispatcher.onViewClick(view)
                        // Changing the page this way fires onPageSelected, which calls onRefresh
                        // for the newly shown tab.
                        viewPager.currentItem = index
                    }
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.apply {
                    mode = LinePagerIndicator.MODE_WRAP_CONTENT
                    setColors(SkinResources.getInstance().getColor2(R.color.vi_main_color))
                    // The corner radius and horizontal offset come from dimension resources, so
                    // they scale with screen density.
                    roundRadius = this@HomeworkListFragment.resources.getDimension(R.dimen.space_small_4)
                    xOffset = this@HomeworkListFragment.resources.getDimension(R.dimen.space_small_8)
                }
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
        //ViewPager滑动监听
        pageChangeListener?.let { viewPager.removeOnPageChangeListener(it) }
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Every page switch reloads the counts and the results of the newly selected tab.
            override fun onPageSelected(position: Int) {
                //调用下拉刷新
                onRefresh()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
        viewPager.addOnPageChangeListener(pageChangeListener!!)
        //指示器与ViewPager关联
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    /**
     * Reloads the counts, then only the visible page. For example, with currentItem 1 the review
     * fragment reloads. Any index other than 0 to 2 falls back to the not-operated page, and
     * before onDetailLoaded all three are null, so only the counts load.
     */
    override fun onRefresh() {
        super.onRefresh()
        presenter.loadResultCount(message.homeworkView.id)
        val fragment = when (viewPager.currentItem) {
            0 -> noOperateFragment
            1 -> reviewFragment
            2 -> passFragment
            else -> noOperateFragment
        }
        fragment?.reloadResults()
    }

    /**
     * The result goes only to the child on the current page, picked with the same index mapping as
     * onRefresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = when (viewPager.currentItem) {
            0 -> noOperateFragment
            1 -> reviewFragment
            2 -> passFragment
            else -> noOperateFragment
        }
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
