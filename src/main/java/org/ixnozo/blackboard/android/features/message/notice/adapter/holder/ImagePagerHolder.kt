/*
 * Shows a message's images as swipeable pages with a circle indicator. When a FragmentManager is
 * given, the constructor attaches an ImagePagerAdapter to the ViewPager. It also links a
 * CircleNavigator to the MagicIndicator, so swipes move the dots and tapping a dot moves the
 * pager. bindPagers then sets the dot count and hands the images to the adapter.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.common.module.skin.SkinResources
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.ImagePagerAdapter
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImagePage

/**
 * 图片Pager Holder
 */
class ImagePagerHolder(itemView: View, fragmentManager: FragmentManager?)
    : RecyclerView.ViewHolder(itemView) {
    private val navigator = CircleNavigator(itemView.context)
    /**
     * Stays null when no FragmentManager is supplied; bindPagers then updates only the dots.
     */
    private var pagerAdapter: ImagePagerAdapter? = null

    init {
        if (fragmentManager != null) {
            pagerAdapter = ImagePagerAdapter(fragmentManager)
            itemView.findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        }

        // Starts at one dot until the first bind supplies the real count.
        navigator.circleCount = 1
        navigator.setCircleColor(SkinResources
                .getInstance().getColor2(R.color.calendar_future_day_color))
        navigator.setFollowTouch(false)
        navigator.setCircleClickListener(object: CircleNavigator.OnCircleClickListener {
            override fun onClick(index: Int) {
                itemView.findViewById<ViewPager>(R.id.viewPager).currentItem = index
            }
        })

        itemView.findViewById<MagicIndicator>(R.id.magicIndicator).navigator = navigator
        // Feeds the pager's scroll and selection events to the indicator so the highlighted dot
        // tracks the current page.
        ViewPagerHelper.bind(itemView.findViewById(R.id.magicIndicator),
                itemView.findViewById(R.id.viewPager))
    }

    fun bindPagers(messageImagePage: MessageImagePage) {
        val imageList = messageImagePage.imageList
        // Clamped to at least one dot: an empty list still shows 1 circle, while five images show
        // 5.
        navigator.circleCount = Math.max(1, imageList.size)
        pagerAdapter?.setData(imageList)
    }

    companion object
}
