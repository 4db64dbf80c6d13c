/*
 * Shows a full-screen, swipeable gallery with one ImageDetailFragment per page and a position
 * indicator. The image list is not put in the Intent: buildIntent stores a copy in the static
 * pendingImages, so startAt or startAtWithOptions must run before onCreate. onCreate copies that
 * list into imagePagerList, or finishes at once when it is null or empty. onDestroy clears the
 * list unless the page is being recreated for a configuration change. When a result with code 1001
 * arrives, the album images that match no page are posted over RxBusUtils under an event picked by
 * edit type, the selected image's tag and the launching activity, and the page then closes.
 */
package org.ixnozo.blackboard.android.support.media.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.growth.GrowthRecord
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.topic.TopicMessage

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.activity.GrowthDetailsActivity
import org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkResultDetailActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchResultDetailActivity
import org.ixnozo.blackboard.android.features.message.topic.activity.ChatSpeechDetailsActivity
import org.ixnozo.blackboard.android.model.EditImageResult
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.media.fragment.ImageDetailFragment
import org.ixnozo.blackboard.android.ui.widget.HackyViewPager
import org.ixnozo.blackboard.android.ui.widget.smoothview.SmoothImageView

class ImagePagerActivity : BaseActivity(), ImageDetailFragment.ImageSelectListener {

    companion object {
        val imageIndexKey = "image_index"
        val defaultResourceKey = "EXTRA_DEFAULT_RESOURCE"
        private const val statePositionKey = "STATE_POSITION"
        private const val canEditKey = "KEY_CAN_EDIT"
        private const val activityNameKey = "KEY_ACTIVITY_NAME"

        // 启动时设置，页面创建时读取，onDestroy 时清空
        private var pendingImages: MutableList<Image>? = null

        @JvmStatic
        @JvmOverloads
        fun startAt(activity: Context, images: List<Image>, defaultResource: Int = R.drawable.img_600px_head_portrait) {
            // Opens at the first image with canEdit 0.
            startAtWithOptions(activity, images, 0, defaultResource, 0)
        }

        @JvmStatic
        @JvmOverloads
        fun startAtWithOptions(activity: Context, images: List<Image>, index: Int, defaultResource: Int, canEdit: Int = 0) {
            val intent = buildIntent(activity, images, index, defaultResource, canEdit)
            activity.startActivity(intent)
            (activity as Activity).overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out)
        }

        private fun buildIntent(context: Context, images: List<Image>, index: Int, defaultResource: Int, canEdit: Int): Intent {
            val intent = Intent(context, ImagePagerActivity::class.java)
            val bundle = Bundle()
            // The copy means later changes to the caller's list do not reach the pager.
            pendingImages = ArrayList(images)
            bundle.putInt(imageIndexKey, index)
            bundle.putInt(defaultResourceKey, defaultResource)
            bundle.putInt(canEditKey, canEdit)
            // The launcher's class name is compared later in onActivityResult to choose the detail
            // or non-detail event name.
            bundle.putString(activityNameKey, context.javaClass.name)
            intent.putExtras(bundle)
            return intent
        }
    }

    private var currentPosition: Int = 0
    private var defaultResource: Int = 0
    private var canEdit: Int = 0

    /**
     * Set through onImageSelected; its tag picks the event family for edit type 2.
     */
    private var selectedImage: Image? = null
    val imagePagerList = ArrayList<Image>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyFullscreenWindow()
        setContentView(R.layout.image_detail_pager)

        val intent = intent
        // This check runs before any extras are read, so a page recreated without a fresh launch
        // closes with a parameter-error toast.
        if (!hasPendingImages()) {
            ToastHelper.show(R.string.param_error)
            finish()
            return
        }
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                val extraIndex = extras.getInt("currentPos")
                // The imageIndexKey extra wins. If it is absent, the "currentPos" extra is used,
                // which itself defaults to 0.
                currentPosition = intent.getIntExtra(imageIndexKey, extraIndex)
                // The non-null assertion holds because of the emptiness check above. Copying also
                // keeps the adapter's data after the static list is cleared.
                imagePagerList.addAll(pendingImages!!)
                defaultResource = extras.getInt(defaultResourceKey, R.drawable.img_600px_head_portrait)
                canEdit = extras.getInt(canEditKey)
            }
        }

        val mPager = findViewById<HackyViewPager>(R.id.pager)
        mPager.adapter = ImagePagerAdapter(supportFragmentManager)

        // This always shows page 1 at first. For 5 images with currentPosition 3, setCurrentItem
        // below fires onPageSelected(3), which reformats the indicator with 4 and 5.
        findViewById<TextView>(R.id.indicator).text = getString(R.string.viewpager_indicator, 1, mPager.adapter!!.count)

        findViewById<HackyViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                val text = getString(R.string.viewpager_indicator, position + 1, findViewById<HackyViewPager>(R.id.pager).adapter!!.count)
                findViewById<TextView>(R.id.indicator).text = text
                currentPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        if (savedInstanceState != null) {
            // A restored position overrides the index from the Intent, so rotation keeps the page
            // being viewed.
            currentPosition = savedInstanceState.getInt(statePositionKey)
        }
        findViewById<HackyViewPager>(R.id.pager).setCurrentItem(currentPosition, true)
    }

    private fun applyFullscreenWindow() {
        window?.apply {
            // Lets the content draw under the status and navigation bars, which the next two lines
            // make transparent.
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
        }
    }

    private fun hasPendingImages(): Boolean {
        return pendingImages?.isNotEmpty() == true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back at the restore step in onCreate.
        outState.putInt(statePositionKey, findViewById<HackyViewPager>(R.id.pager).currentItem)
    }

    override fun onImageSelected(pos: Image?) {
        selectedImage = pos
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1001 && data != null) {
            // Assumes the editor put an ArrayList of AlbumImage under "albumlist". Any other type
            // throws here.
            val dataList = data.getSerializableExtra("albumlist") as ArrayList<AlbumImage>
            // Removes from dataList the first album image whose path equals a page's original or
            // preview. For pages A and B and returned paths A and C, dataList becomes [C], so only
            // images not already shown go on.
            for (image in imagePagerList) {
                var hasImage: AlbumImage? = null
                for (albumImage in dataList) {
                    if ((TextUtils.equals(albumImage.path, image.original))
                            || (TextUtils.equals(albumImage.path, image.preview))) {
                        hasImage = albumImage
                        break
                    }
                }
                if (hasImage != null) {
                    dataList.remove(hasImage)
                }
            }
            var editType = data.getIntExtra("KEY_EDIT_TYPE", 0)
            // Returns without finishing, so the gallery stays open when every returned image was
            // already shown.
            if (dataList.isEmpty()) {
                return
            }
            //根据不同的状态选择
            if (editType == 1) {//编辑并上传
                RxBusUtils.postEvent("EDIT_AND_SEND_IMAGE", dataList)
            } else if (editType == 2) {//编辑图片后添加评论
                //根据图片标签的类型发送不同的事件
                if (null == selectedImage) {
                    return
                }

                // For edit type 2, a missing selection or tag returns early and the page stays
                // open.
                if (selectedImage?.tag == null) {
                    return
                }
                val activityName = intent.getStringExtra(activityNameKey)
                // The tag's type picks the event family. The _DETAIL variant is used only when the
                // launcher is that family's detail activity.
                when (val tagData = selectedImage?.tag ?: return) {
                    is TopicMessage -> {
                        RxBusUtils.postEvent(if (ChatSpeechDetailsActivity::class.java.name == activityName)
                            "EDIT_AND_COMMENT_IMAGE_TOPIC_DETAIL"
                        else
                            "EDIT_AND_COMMENT_IMAGE_TOPIC",
                                EditImageResult(dataList, tagData))
                    }
                    is PunchResult -> {
                        RxBusUtils.postEvent(if (PunchResultDetailActivity::class.java.name == activityName)
                            "EDIT_AND_COMMENT_IMAGE_PUNCH_DETAIL"
                        else
                            "EDIT_AND_COMMENT_IMAGE_PUNCH",
                                EditImageResult(dataList, tagData))
                    }
                    is GrowthRecord -> {
                        RxBusUtils.postEvent(if (GrowthDetailsActivity::class.java.name == activityName)
                            "EDIT_AND_COMMENT_IMAGE_GROWTH_DETAIL"
                        else
                            "EDIT_AND_COMMENT_IMAGE_GROWTH",
                                EditImageResult(dataList, tagData))
                    }
                    is HomeworkResult -> {
                        RxBusUtils.postEvent(if (HomeworkResultDetailActivity::class.java.name == activityName)
                            "EDIT_AND_COMMENT_IMAGE_HOMEWORK_DETAIL"
                        else
                            "EDIT_AND_COMMENT_IMAGE_HOMEWORK",
                                EditImageResult(dataList, tagData))
                    }
                }
            }
            // Reached for edit type 1, for type 2 with any tag (including a type that posts
            // nothing), and for any other edit type, which posts nothing.
            finish()
        }
    }

    /**
     * Makes the fragment's root transparent and closes the page when its SmoothImageView animation
     * ends.
     */
    fun initDetailFragment(imageDetailFragment: ImageDetailFragment) {
        imageDetailFragment.setRootBackground(Color.TRANSPARENT)
        imageDetailFragment.setAnimationListener(object : SmoothImageView.OnAnimationEndListener {
            override fun onAnimationEnd() {
                finish()
                // This call comes after finish() and so replaces the zoom transition that finish
                // applies, closing with no animation.
                overridePendingTransition(0, 0)
            }
        })
    }

    override fun finish() {
        super.finish()
        // Every close uses the zoom pair unless a later overridePendingTransition replaces it, as
        // initDetailFragment does.
        overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the static list lets the images be released after this page is gone. A
        // configuration change keeps it for the recreated page; otherwise a page recreated
        // without a new launch fails the hasPendingImages check.
        if (!isChangingConfigurations) {
            pendingImages?.clear()
            pendingImages = null
        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
     * for positions that have no fragment yet.
     */
    private inner class ImagePagerAdapter internal constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return imagePagerList.size
        }

        override fun getItem(position: Int): Fragment {
            // Every page gets the same defaultResource and canEdit read in onCreate.
            return ImageDetailFragment.newInstance(imagePagerList[position], true, defaultResource, canEdit)
        }

    }
}
