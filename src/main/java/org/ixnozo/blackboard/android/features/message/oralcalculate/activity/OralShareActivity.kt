/*
 * Shows a captured result image under a pass or fail banner and lets the user share a screenshot
 * of that content area to one of four platforms. `launch` requests the activity start and then
 * posts a sticky EventBus `Payload` with index 1000. The key carries the bitmap and the value
 * carries a Boolean. Because the event is sticky, `onCreate` still receives it when it registers,
 * even though the post comes after `startActivity`. When the activity is really finishing,
 * `onDestroy` removes that sticky event. On a configuration change it stays, so the recreated
 * instance gets it again.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.params.ShareImage
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.hunter.library.event.EventDispatcher
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.entity.Payload
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.ShareAdapter
import org.ixnozo.blackboard.android.support.share.ShareBean
import org.ixnozo.blackboard.android.ui.widget.ResizableImageView
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 生图分享页面
 * 
 * @see [SharePlatform]
 */
class OralShareActivity : BaseActivity() {
    private var statusBarCompat: com.ding.statusbarlib.e? = null

    /**
     * Sticky delivery hands over the most recent `Payload` as soon as this instance registers, so
     * the image arrives even though it was posted before the activity existed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventNotify(event: Payload) {
        val bitmap = event.key
        // Index 1000 marks the share payload, and any other index is ignored. An event with index
        // 1000 whose key is not a `Bitmap` also changes nothing.
        if (event.index == 1000 && bitmap is Bitmap) {
            val value = event.value
            // If the value is not a Boolean, the title and badge keep their layout defaults, but
            // the bitmap is still shown.
            if (value is Boolean) {
                val title = findViewById<TextView>(R.id.tv_title)
                if (value) {
                    title.text = getString(R.string.activity_oral_share_state_allright)
                    findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.img_325px_sharegrade1)
                } else {
                    title.text = getString(R.string.activity_oral_share_state_error)
                    findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.img_325px_sharegrade2)
                }
            }
            findViewById<ResizableImageView>(R.id.iv_content)
                .setImageBitmap(bitmap)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The full-screen flag is set before `super.onCreate` and `setContentView`, so the window
        // is created without the status bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oral_share)
        setupViews()
        // Registration comes after `setupViews` and `setContentView`, because the sticky event can
        // be delivered during this call and `onEventNotify` looks up views by id.
        EventBus.getDefault().register(this@OralShareActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this@OralShareActivity)
        // `isFinishing` is false during a configuration change, which keeps the sticky image
        // available for the recreated activity.
        if (isFinishing) {
            // Only the latest sticky `Payload` is checked. It is removed only when it carries
            // index 1000, so a `Payload` used for another purpose is left alone.
            EventBus.getDefault().getStickyEvent(Payload::class.java)
                ?.takeIf { it.index == 1000 }
                ?.let { EventBus.getDefault().removeStickyEvent(it) }
        }
    }

    private fun setupViews() {
        statusBarCompat = com.ding.statusbarlib.e(this).apply { b() }
        findViewById<TextView>(R.id.tv_cancel)
            .setOnClickListener {
                EventDispatcher.onViewClick(it)
                finish()
            }
        val layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_share).layoutManager = layoutManager
        val adapter = ShareAdapter()
        findViewById<RecyclerView>(R.id.rv_share).adapter = adapter
        adapter.setListener(object : ShareAdapter.OnShareClickListener {
            override fun onShareClick(bean: ShareBean?) {
                // A null bean or a bean without a platform is ignored.
                bean?.platform?.let {
                    // The `FrameLayout` is captured at click time, so the shared image contains
                    // the current title, badge and bitmap together.
                    cn.ixravel.onekeyshare.ShareLauncher.shareContent(
                        this@OralShareActivity, it, ShareImage(
                            bitmap = ContentUtils.captureView(findViewById<FrameLayout>(R.id.fl_share_content))
                        )
                    )
                }
            }
        })
        // List order is grid order. With four items and four columns, the grid is one row.
        val list = ArrayList<ShareBean>()
        list.add(
            ShareBean(
                SharePlatform.WECHAT, getString(R.string.wechat_friend),
                ContextCompat.getDrawable(this, R.drawable.ic_new_icons_share_wechat), null, null
            )
        )
        list.add(
            ShareBean(
                SharePlatform.WECHAT_MOMENTS, getString(R.string.wechat_moments),
                ContextCompat.getDrawable(this, R.drawable.ic_new_icons_share_moment), null, null
            )
        )
        list.add(
            ShareBean(
                SharePlatform.QQ, getString(R.string.qq),
                ContextCompat.getDrawable(this, R.drawable.ic_new_icons_share_qq), null, null
            )
        )
        list.add(
            ShareBean(
                SharePlatform.QQ_ZONE, getString(R.string.qq_zone),
                ContextCompat.getDrawable(this, R.drawable.ic_new_icons_share_qq_group), null, null
            )
        )
        adapter.setNewData(list)
    }

    companion object {

        @JvmStatic
        fun launch(aContext: Context, aBitmap: Bitmap, aSuccess: Boolean) {
            // `startActivity` only queues the launch. The sticky post that follows is picked up
            // when the new instance registers.
            aContext.startActivity(
                Intent(aContext, OralShareActivity::class.java)
            )
            // Index 1000 must match the checks in `onEventNotify` and `onDestroy`.
            val payload = Payload().let {
                it.index = 1000
                it.key = aBitmap
                it.value = aSuccess
                it
            }
            EventBus.getDefault().postSticky(payload)
        }
    }
}
