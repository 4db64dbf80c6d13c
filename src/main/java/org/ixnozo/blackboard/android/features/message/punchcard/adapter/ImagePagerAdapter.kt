/*
 * Pages through a list of images, making a new ImageDetailFragment for each page with the image, a
 * fixed true flag, a fallback drawable and the current detail listener. setImages copies the given
 * list and refreshes the pager.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.listener.RefreshListener
import org.ixnozo.blackboard.android.support.media.fragment.ImageDetailFragment

/**
 * 图片浏览适配器
 */
class ImagePagerAdapter(fm: FragmentManager) : androidx.fragment.app.FragmentStatePagerAdapter(fm) {
    
    /**
     * A private copy, so later changes to the caller's list do not change the pages until
     * setImages is called again.
     */
    private val images: ArrayList<Image> = ArrayList()
    private var detailListener: RefreshListener? = null
    
    fun setImages(list: ArrayList<Image>?) {
        // A null list keeps the current images, while an empty list clears them.
        if (list != null) {
            images.clear()
            images.addAll(list)
            notifyDataSetChanged()
        }
    }
    
    fun setDetailListener(l: RefreshListener?) {
        detailListener = l
    }
    
    override fun getItem(position: Int): Fragment {
        return ImageDetailFragment.newInstance(images[position], true, R.drawable.img_party_logo).apply {
            // The listener is attached when a page is created, so changing it later affects only
            // pages created afterwards.
            setDetailListener(detailListener)
        }
    }

	override fun getCount(): Int = images.size
}
