/*
 * Supplies the message screen's category pages and tab views from a list of MessageTypeBean
 * titles, choosing each page's fragment by matching its title text against localized category
 * names. It keeps a reference to the most recently created fragment of each kind so the visibility
 * methods can reach them. Because getItemPosition always reports POSITION_NONE, updateTitles makes
 * the pager drop its pages and call getItem again, which creates fresh fragments and replaces
 * those references.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ixravel.logic.model.MessageCategory

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.model.MessageTypeBean
import org.ixnozo.blackboard.android.features.message.home.callback.ItemCounter
import org.ixnozo.blackboard.android.features.message.home.fragment.HomeworkCategoryListFragment
import org.ixnozo.blackboard.android.features.message.home.fragment.MessageCategoryListFragment
import org.ixnozo.blackboard.android.features.message.home.fragment.MsgInfoFragment
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 消息类型
 */
class MessageCategoryPagerAdapter(fm: FragmentManager, private val context: Context, private var titles:MutableList<MessageTypeBean>) : FragmentStatePagerAdapter(fm) {

    /**
     * Starts with an empty title list for callers that fill it later through updateTitles.
     */
    constructor(fm: FragmentManager, context: Context) : this(fm, context, ArrayList())

    /**
     * Handed to the all-messages fragment only when getItem creates it, so a later change reaches
     * no existing fragment until the page is rebuilt.
     */
    var adapter: ItemCounter?=null
    private var infoFragment:MsgInfoFragment?=null
    private var liveFragment:MessageCategoryListFragment?=null
    private var noticeFragment:MessageCategoryListFragment?=null
    private var punchCardFragment:MessageCategoryListFragment?=null
    private var topicFragment:MessageCategoryListFragment?=null
    private var surveyFragment:MessageCategoryListFragment?=null
    private var activityFragment:MessageCategoryListFragment?=null
    private var scoreFragment:MessageCategoryListFragment?=null
    private var newsWeeklyFragment:MessageCategoryListFragment?=null
    private var homeworkFragment:HomeworkCategoryListFragment?=null

    /**
     * Clears and refills the list held in titles, which for the primary constructor is the
     * caller's own list, then triggers a full page rebuild.
     */
    fun updateTitles(list:List<MessageTypeBean>){
        titles.clear()
        titles.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The info and homework pages get setRefreshEnabled and the other list pages get
     * setRefreshing. The live page is not touched, and pages not yet created are skipped.
     */
    fun setCategoriesUserVisible(visible: Boolean) {
        infoFragment?.apply { setRefreshEnabled(visible) }
        noticeFragment?.apply { setRefreshing(visible) }
        punchCardFragment?.apply { setRefreshing(visible) }
        topicFragment?.apply { setRefreshing(visible) }
        surveyFragment?.apply { setRefreshing(visible) }
        activityFragment?.apply { setRefreshing(visible) }
        scoreFragment?.apply { setRefreshing(visible) }
        newsWeeklyFragment?.apply { setRefreshing(visible) }
        homeworkFragment?.apply { setRefreshEnabled(visible) }
    }

    fun setInfoUserVisible(visible: Boolean) {
        infoFragment?.setVisibleToUser(visible)
    }

    /**
     * Each call builds a new fragment and overwrites the stored one for its category. A title that
     * matches no category name falls back to the all-messages page, as in the first branch.
     */
    override fun getItem(position: Int): Fragment {
        val typeName = titles.get(position).typeName
        when(typeName){
            context.getString(R.string.msg_category_all) ->{
                infoFragment = MsgInfoFragment.newInstance(0)
                infoFragment!!.setCurrentTab(adapter)
                return infoFragment!!
            }
            context.getString(R.string.msg_category_live_tab)->{
                liveFragment = MessageCategoryListFragment.newInstance(MessageCategory.Category.LIVE)
                return liveFragment!!
            }
            context.getString(R.string.msg_category_notice)->{
                noticeFragment = MessageCategoryListFragment.newInstance(MessageCategory.Category.NOTICE)
                return noticeFragment!!
            }
            context.getString(R.string.msg_category_punch_title)->{
                punchCardFragment = MessageCategoryListFragment.newInstance(MessageCategory.Category.PUNCHCARD)
                return punchCardFragment!!
            }
            context.getString(R.string.msg_category_topic)->{
                topicFragment = MessageCategoryListFragment.newInstance(MessageCategory.Category.TOPIC)
                return topicFragment!!
            }
            context.getString(R.string.msg_category_homework)->{
                homeworkFragment = HomeworkCategoryListFragment.create()
                return homeworkFragment!!
            }
            context.getString(R.string.msg_category_survey)->{
                surveyFragment = MessageCategoryListFragment.newInstance(MessageCategory.Category.SURVEY)
                return surveyFragment!!
            }
            context.getString(R.string.msg_category_activity)->{
                activityFragment = MessageCategoryListFragment.newInstance(MessageCategory.Category.ACTIVITY)
                return activityFragment!!
            }
            context.getString(R.string.msg_category_transcript)->{
                scoreFragment = MessageCategoryListFragment.newInstance(MessageCategory.Category.SCORE)
                return scoreFragment!!
            }
            context.getString(R.string.msg_category_weekly)->{
                newsWeeklyFragment = MessageCategoryListFragment.newInstance(MessageCategory.Category.NEWS_WEEKLY)
                return newsWeeklyFragment!!
            }
            else->{
                infoFragment = MsgInfoFragment.newInstance(0)
                infoFragment!!.setCurrentTab(adapter)
                return infoFragment!!
            }
        }
    }

    override fun getCount(): Int {
        return titles.size
    }

    /**
     * The tab label is the same typeName that picks the page's fragment.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return titles.get(position).typeName
    }

    /**
     * Inflated without a parent; layout_tab's params are cast to RelativeLayout.LayoutParams, so
     * its parent in the layout must be a RelativeLayout.
     */
    fun getTabView(position: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.commonlib_tablayout_item, null)
        val tab = view.findViewById<TextView>(R.id.tab_item_text)
        tab.text = titles.get(position).typeName
        val layoutTab = view.findViewById<View>(R.id.layout_tab)
        val params = layoutTab.layoutParams as RelativeLayout.LayoutParams
        // Only the outer ends get margins: with three tabs, tab 0 gets a 16dp left margin and tab
        // 2 a 20dp right margin, and a single tab gets both.
        params.setMargins(if(position==0) ContentUtils.dpToPx(16F) else 0,0,if(position == titles.size-1) ContentUtils.dpToPx(20f) else 0,0)
        layoutTab.layoutParams = params
        return view
    }

    /**
     * Reporting every page as gone makes notifyDataSetChanged recreate all pages instead of
     * reusing the old ones.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

}
